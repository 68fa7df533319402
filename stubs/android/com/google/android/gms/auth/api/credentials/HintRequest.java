// Stand-in for the Play services auth class com.google.android.gms.auth.api.credentials.HintRequest (it can't run here).
package com.google.android.gms.auth.api.credentials;

/**
 * Unlike the Play services builder, which also accepts an email request, build here succeeds only
 * when the phone identifier is asked for.
 */
public final class HintRequest {
    final CredentialPickerConfig pickerConfig;
    final boolean phoneNumberIdentifierSupported;

    private HintRequest(CredentialPickerConfig pickerConfig, boolean phoneNumberIdentifierSupported) {
        this.pickerConfig = pickerConfig;
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public static final class Builder {
        private CredentialPickerConfig pickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean phoneNumberIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            if (config == null) {
                throw new NullPointerException("hint picker config must not be null");
            }
            pickerConfig = config;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phoneNumberIdentifierSupported = supported;
            return this;
        }

        /** As with the real builder, a request must ask for at least one kind of identifier. */
        public HintRequest build() {
            if (!phoneNumberIdentifierSupported) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            return new HintRequest(pickerConfig, phoneNumberIdentifierSupported);
        }
    }
}
