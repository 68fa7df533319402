/*
 * Holds a start and an end time stamp as plain strings, mapped by Gson from startTimeStamp and
 * endTimeStamp and carried across parcels. The strings are neither parsed nor compared, so nothing
 * here keeps the start before the end. writeToParcel writes start then end, and the parcel
 * constructor behind TimeRangeCreator reads them back in that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public final class TimeRange implements Parcelable {

    /*----------------------------------------------------------------------------------------------
    private / protected / public attributes
    ----------------------------------------------------------------------------------------------*/
    @SerializedName("startTimeStamp")
    private String startTimeStamp;

    @SerializedName("endTimeStamp")
    private String endTimeStamp;

    /*----------------------------------------------------------------------------------------------
    private / protected / public methods
    ----------------------------------------------------------------------------------------------*/
    public TimeRange() { //no-arg constructor for Parcelable & Gson
    }

    /**
     * Runs the empty no-arg constructor, then reads the two strings in write order; null values
     * come back as null.
     */
    public TimeRange(Parcel parcel) {
        this();
        startTimeStamp = parcel.readString();
        endTimeStamp = parcel.readString();
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The second parameter is the parcel flags, which neither string write needs.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(startTimeStamp);
        parcel.writeString(endTimeStamp);
    }

    public static final TimeRangeCreator CREATOR = new TimeRangeCreator();

    /*----------------------------------------------------------------------------------------------
    parcelable creator
    ----------------------------------------------------------------------------------------------*/
    public static final class TimeRangeCreator implements Creator<TimeRange> {
        /**
         * Private, so CREATOR is the only creator instance.
         */
        private TimeRangeCreator() {}

        @Override public TimeRange createFromParcel(Parcel parcel) {
            return new TimeRange(parcel);
        }

        @Override public TimeRange[] newArray(int i) {
            return new TimeRange[i];
        }
    }

}
