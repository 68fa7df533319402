/*
 * Value holder for a place search result: two text lines, a coordinate pair and a place id,
 * parcelled for passing between Android components. equals, hashCode and toString cover all five
 * fields. Setters exist for every field except placeId, so equality and the hash change when they
 * are called.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class SearchModel implements Parcelable {
    public static final Creator<SearchModel> CREATOR = new SearchModelCreator();
    private String primary;
    private String secondary;
    private double latitude;
    private double longitude;
    private String placeId;

    public SearchModel() {
        // Mask 31 is 1+2+4+8+16, every bit set, so all five fields take their defaults: null
        // strings and 0.0 coordinates.
        this(null,null, 0.0, 0.0, null, 31, null);
    }

    public SearchModel(String primary, String secondary,double latitude, double longitude, String placeId) {
        super();
        this.primary = primary;
        this.secondary = secondary;
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeId = placeId;
    }

    // Default-arguments constructor: each set bit of mask replaces that argument with its default.
    public SearchModel(String primary, String secondary, double latitude, double longitude, String placeId, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // For example, mask 5 (bits 1 and 4) drops primary to null and latitude to 0.0 and keeps
        // the other three arguments.
        this((mask & 1) != 0 ? null : primary,
                (mask & 2) != 0 ? null : secondary,
                (mask & 4) != 0 ? 0.0D : latitude,
                (mask & 8) != 0 ? 0.0D : longitude,
                (mask & 16) != 0 ? null : placeId);
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getPlaceId() {
        return this.placeId;
    }

    public final String getPrimary() {
        return this.primary;
    }

    public int describeContents() {
        return 0;
    }

    public final String getSecondary() {
        return this.secondary;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SearchModel) {
                SearchModel other = (SearchModel)o;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
                // ==.
                if (Intrinsics.areEqual(this.primary, other.primary) && Intrinsics.areEqual(this.secondary, other.secondary) && Double.compare(this.latitude, other.latitude) == 0 && Double.compare(this.longitude, other.longitude) == 0 && Intrinsics.areEqual(this.placeId, other.placeId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Combines the fields in declaration order with the usual 31 multiplier. It uses
     * doubleToLongBits, so the hash agrees with Double.compare in equals. The default instance
     * hashes to 0, because every field contributes 0.
     */
    public int hashCode() {
        String text = this.primary;
        int part = 0;
        int result;
        if (text != null) {
            result = text.hashCode();
        } else {
            result = 0;
        }

        text = this.secondary;
        if (text != null) {
            part = text.hashCode();
        }

        result = (result * 31 + part) * 31;
        long bits = Double.doubleToLongBits(this.latitude);
        // bits ^ bits >>> 32 folds the 64-bit pattern into an int, the same way Double.hashCode
        // does.
        result = (result + (int)(bits ^ bits >>> 32)) * 31;
        bits = Double.doubleToLongBits(this.longitude);
        // part now carries the running total, and result is reused for the placeId hash that is
        // added last.
        part = (result + (int)(bits ^ bits >>> 32)) * 31;
        text = this.placeId;
        result = text != null ? text.hashCode() : 0;

        return part + result;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setPrimary(String primary) {
        this.primary = primary;
    }

    public final void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String toString() {
        return "SearchModel(primary=" + this.primary + ", secondary=" + this.secondary + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", placeId=" + this.placeId + ")";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
        // This write order must match the read order in createFromParcel.
        parcel.writeString(this.primary);
        parcel.writeString(this.secondary);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.placeId);
    }


    public static final class SearchModelCreator implements Creator<SearchModel> {
        @Override
        public final SearchModel createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Java evaluates arguments left to right, so the reads follow constructor order: two
            // strings, latitude, longitude, then place id. This is the same order that
            // writeToParcel writes them.
            return new SearchModel(in.readString(),in.readString(), in.readDouble(), in.readDouble(), in.readString());
        }


        @Override
        public final SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    }
}
