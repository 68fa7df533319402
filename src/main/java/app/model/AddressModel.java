/*
 * Holds a postal address as six nullable strings plus a latitude and longitude, and carries it
 * across Android Parcels. writeToParcel and CREATOR use the same fixed order: the six strings
 * first, then the two doubles. equals and hashCode cover all eight fields, so two addresses that
 * match field by field count as the same key in hash-based collections. The masked constructor
 * resets selected arguments to null or 0.0, and the no-argument constructor uses it with every bit
 * set.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AddressModel implements Parcelable {

    /**
     * Android finds this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AddressModel> CREATOR = new CREATOR();
    private String street;
    private String city;
    private String state;
    private String country;
    private String pinCode;
    private String other;
    private double latitude;
    private double longitude;

    public static final class CREATOR implements Creator<AddressModel> {
        @Override
        public final AddressModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six strings and then the two doubles
            // are read in exactly the order writeToParcel writes them, matching the constructor's
            // parameter order.
            return new AddressModel(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble());
        }

        @Override
        public final AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    }

    public final String getCity() {
        return this.city;
    }

    public final String getCountry() {
        return this.country;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getOther() {
        return this.other;
    }

    @Override
    public boolean equals(Object other) {
        String mine;
        String theirs;
        if (this != other) {
            AddressModel that;
            if (other instanceof AddressModel) {
                that = (AddressModel)other;
                mine = this.street;
                theirs = that.street;
                if (mine == theirs || mine != null && mine.equals(theirs)) {
                    mine = this.city;
                    theirs = that.city;
                    if (mine == theirs || mine != null && mine.equals(theirs)) {
                        mine = this.state;
                        theirs = that.state;
                        if (mine == theirs || mine != null && mine.equals(theirs)) {
                            mine = this.country;
                            theirs = that.country;
                            if (mine == theirs || mine != null && mine.equals(theirs)) {
                                mine = this.pinCode;
                                theirs = that.pinCode;
                                if (mine == theirs || mine != null && mine.equals(theirs)) {
                                    mine = this.other;
                                    theirs = that.other;
                                    if (mine == theirs || mine != null && mine.equals(theirs)) {
                                        if (Double.compare(this.latitude, that.latitude) == 0) {
                                            if (Double.compare(this.longitude, that.longitude) == 0) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }

        return true;
    }

    public final String getPinCode() {
        return this.pinCode;
    }

    @Override
    public int hashCode() {
        // Folds the six strings in field order with multiplier 31, treating null as 0, then mixes
        // in each double's 64 bits folded to 32. An all-null address at 0.0, 0.0 hashes to 0.
        String street = this.street;
        int result = 31 * (street != null ? street.hashCode() : 0);
        String value = this.city;
        result = 31 * (result + (value != null ? value.hashCode() : 0));
        value = this.state;
        result = 31 * (result + (value != null ? value.hashCode() : 0));
        value = this.country;
        result = 31 * (result + (value != null ? value.hashCode() : 0));
        value = this.pinCode;
        result = 31 * (result + (value != null ? value.hashCode() : 0));
        value = this.other;
        int hash = result + (value != null ? value.hashCode() : 0);
        // The unsigned shift binds tighter than the XOR, so the high 32 bits are XORed onto the
        // low 32 before the cast keeps the low half.
        hash = 31 * hash + (int)(Double.doubleToLongBits(this.latitude) ^ Double.doubleToLongBits(this.latitude) >>> 32);
        hash = 31 * hash + (int)(Double.doubleToLongBits(this.longitude) ^ Double.doubleToLongBits(this.longitude) >>> 32);
        return hash;
    }

    public final String getState() {
        return this.state;
    }

    public final String getStreet() {
        return this.street;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.append("AddressModel(street=").append(this.street).append(", city=").append(this.city).append(", state=").append(this.state).append(", country=").append(this.country).append(", pinCode=").append(this.pinCode).append(", other=").append(this.other).append(", lat=").append(this.latitude).append(", lng=").append(this.longitude).append(")").toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.street);
        parcel.writeString(this.city);
        parcel.writeString(this.state);
        parcel.writeString(this.country);
        parcel.writeString(this.pinCode);
        parcel.writeString(this.other);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
    }

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public AddressModel(String street, String city, String state, String country, String pinCode, String other, double latitude, double longitude) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pinCode = pinCode;
        this.other = other;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // Each set bit of mask replaces the matching argument with its default (null or 0.0).
    public AddressModel(String street, String city, String state, String country, String pinCode, String other, double latitude, double longitude, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : street,
                (mask & 2) != 0 ? null : city,
                (mask & 4) != 0 ? null : state,
                (mask & 8) != 0 ? null : country,
                (mask & 16) != 0 ? null : pinCode,
                (mask & 32) != 0 ? null : other,
                (mask & 64) != 0 ? 0.0D : latitude,
                (mask & 128) != 0 ? 0.0D : longitude);
    }

    public AddressModel() {
        // 255 sets all eight mask bits, so every field ends up null or 0.0 whatever values are
        // passed alongside the mask.
        this(null, null, null, null, null, null, 0.0D, 0.0D, 255, null);
    }
}
