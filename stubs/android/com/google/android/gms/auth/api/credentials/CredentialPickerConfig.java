// Stand-in for the Play services auth class com.google.android.gms.auth.api.credentials.CredentialPickerConfig (it can't run here).
package com.google.android.gms.auth.api.credentials;

/**
 * Holds two button flags that CredentialsClient reads; unlike the Play services class, it is not
 * Parcelable.
 */
public final class CredentialPickerConfig {
    final boolean showAddAccountButton;
    final boolean showCancelButton;

    private CredentialPickerConfig(boolean showAddAccountButton, boolean showCancelButton) {
        this.showAddAccountButton = showAddAccountButton;
        this.showCancelButton = showCancelButton;
    }

    public static class Builder {
        private boolean showAddAccountButton;
        private boolean showCancelButton = true;

        public Builder setShowAddAccountButton(boolean show) {
            showAddAccountButton = show;
            return this;
        }

        public Builder setShowCancelButton(boolean show) {
            showCancelButton = show;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showAddAccountButton, showCancelButton);
        }
    }
}
