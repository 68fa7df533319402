/*
 * Id/value pair that Gson maps from the JSON names "id" and "value", and that is passed between
 * Android components as a Parcelable.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class IdValue implements Parcelable {
    public static final IdValueCreator CREATOR = new IdValueCreator(null);
    @com.google.gson.annotations.SerializedName("id")
    private int identifier;
    @com.google.gson.annotations.SerializedName("value")
    private String value;

    public IdValue() {

    }

    /**
     * Reads the int and then the string, the same order that writeToParcel uses. Changing one
     * order without the other scrambles both fields.
     */
    public IdValue(Parcel parcel) {
        this();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.identifier = parcel.readInt();
        this.value = parcel.readString();
    }


    public final String getValue() {
        return this.value;
    }

    /**
     * The id sent back to the server for the chosen value (ParticipateActivity).
     */
    public final int getId() {
        return this.identifier;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.identifier);
        parcel.writeString(this.value);
    }


    public static final class IdValueCreator implements Creator<IdValue> {
        private IdValueCreator() {
        }

        /**
         * Overload that takes a Kotlin default-constructor marker. The marker is ignored.
         */
        public IdValueCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public IdValue createFromParcel(Parcel parcel) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Delegates to the Parcel constructor, which reads the fields in write order.
            return new IdValue(parcel);
        }


        @Override
        public IdValue[] newArray(int size) {
            return new IdValue[size];
        }
    }
}
