/*
 * Holds a person's name, gender, email, latitude and longitude, several location strings, an image
 * path and phone details as a Parcelable, using Gson names for the JSON keys. The no-argument
 * constructor goes through the masked constructor to pick defaults. The twelve-argument
 * constructor requires non-null name and email, and UserProfileModelCreator rebuilds objects
 * through it, so the checks also apply to parcelled data. writeToParcel and createFromParcel must
 * keep the same field order. Unlike ParticipatedCrewModel, it defines no equals, hashCode or
 * toString, so comparisons fall back to object identity.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserProfileModel implements Parcelable {
    /**
     * The framework looks up this public static field by the name CREATOR to rebuild instances
     * from a Parcel.
     */
    public static final Parcelable.Creator<UserProfileModel> CREATOR = new UserProfileModel.UserProfileModelCreator();
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private int gender;
    @SerializedName("email")
    private String email;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("state")
    private String state;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("pincode")
    private String pincode;
    @SerializedName("imagePath")
    private String imagePath;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("countryCode")
    private int countryCode;

    public final String getCity() {
        return this.city;
    }

    public final String getCountry() {
        return this.country;
    }

    public final int getCountryCode() {
        return this.countryCode;
    }

    public final String getEmail() {
        return this.email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getGender() {
        return this.gender;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getMobileNumber() {
        return this.mobileNumber;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPincode() {
        return this.pincode;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getState() {
        return this.state;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public final void setEmail(String email) {
        // Rejects null, keeping email non-null as the constructor requires. The name setter does
        // the same, while the other string setters accept null.
        Intrinsics.checkNotNullParameter(email, "<set-?>");
        this.email = email;
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public final void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public UserProfileModel() {
        // Mask 4095 covers all twelve bits, so every value passed here is replaced. name and email
        // become "", gender becomes 1, and latitude and longitude become 0.0; state, city,
        // country, pincode, imagePath and mobileNumber become null, and countryCode becomes 91.
        // The empty strings satisfy the main constructor's null checks.
        this(null, 0, null, 0.0D, 0.0D, null, null, null, null, null, null, 0, 4095, null);
    }

    public UserProfileModel(String name, int gender, String email, double latitude, double longitude, String state, String city, String country, String pincode, String imagePath, String mobileNumber, int countryCode) {
        // Throws on a null name or email; these are the only two required strings.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(email, "email");
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.state = state;
        this.city = city;
        this.country = country;
        this.pincode = pincode;
        this.imagePath = imagePath;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public UserProfileModel(String name, int gender, String email, double latitude, double longitude, String state, String city, String country, String pincode, String imagePath, String mobileNumber, int countryCode, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2050 (2 + 2048) keeps every argument except two, setting gender to 1 and
        // countryCode to 91. The marker is never read.
        this((mask & 1) != 0 ? "" : name,
                (mask & 2) != 0 ? 1 : gender,
                (mask & 4) != 0 ? "" : email,
                (mask & 8) != 0 ? 0.0D : latitude,
                (mask & 16) != 0 ? 0.0D : longitude,
                (mask & 32) != 0 ? null : state,
                (mask & 64) != 0 ? null : city,
                (mask & 128) != 0 ? null : country,
                (mask & 256) != 0 ? null : pincode,
                (mask & 512) != 0 ? null : imagePath,
                (mask & 1024) != 0 ? null : mobileNumber,
                (mask & 2048) != 0 ? 91 : countryCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The wire order is string, int, string, two doubles, six strings, int, and
        // createFromParcel must read them in the same sequence.
        parcel.writeString(this.name);
        parcel.writeInt(this.gender);
        parcel.writeString(this.email);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.state);
        parcel.writeString(this.city);
        parcel.writeString(this.country);
        parcel.writeString(this.pincode);
        parcel.writeString(this.imagePath);
        parcel.writeString(this.mobileNumber);
        parcel.writeInt(this.countryCode);
    }

    public static final class UserProfileModelCreator implements Parcelable.Creator<UserProfileModel> {
        @Override
        public final UserProfileModel createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Arguments are evaluated left to right, so the reads follow the write order. A null
            // name or email in the parcel makes the constructor throw.
            return new UserProfileModel(in.readString(), in.readInt(), in.readString(), in.readDouble(), in.readDouble(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public final UserProfileModel[] newArray(int size) {
            // The framework uses this to size arrays of this type, and every slot starts as null.
            return new UserProfileModel[size];
        }
    }
}
