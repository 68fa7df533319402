/*
 * Holds the live tracking state of one race run as a Parcelable. This covers a start flag, kill
 * and breakdown intervals, timestamps, checkpoints, an embedded EventModel, and running counters
 * for distance, speed and clues. Field initializers provide non-null empty arrays and an
 * overSpeedPeriod of 10, and most scalars can be changed through setters. writeToParcel and the
 * Parcel constructor form a matched pair that mixes a byte, strings, typed arrays, a nested
 * Parcelable, a double and ints. RaceTrackingModelCreator builds objects only through that
 * constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RaceTrackingModel implements Parcelable {
    /**
     * The framework finds this public static field by the name CREATOR. The null argument goes to
     * the marker constructor, which ignores it.
     */
    public static final RaceTrackingModelCreator CREATOR = new RaceTrackingModelCreator(null);
    @SerializedName("is_started")
    private boolean started;
    @SerializedName("emergencyContactNumber")
    private String emergencyContactNumber;
    @SerializedName("kmlUrl")
    private String kmlUrl;
    /**
     * Starts at 10 and has no setter. Apart from this initializer, only the Parcel constructor in
     * this class assigns it.
     */
    @SerializedName("overSpeedPeriod")
    private int overSpeedPeriod = 10;
    /**
     * Empty rather than null by default. The setter rejects null and the Parcel constructor
     * rejects a null array, so this class's own code paths keep the field non-null.
     */
    @SerializedName("killedTimeStamp")
    private TimeRange[] killedTimeStamps = new TimeRange[0];
    @SerializedName("killStartTimeStamp")
    private String killStartTimeStamp;
    /**
     * Follows the same non-null rules as killedTimeStamps: an empty initializer, a setter that
     * rejects null, and a checked read.
     */
    @SerializedName("breakdownTimeStamp")
    private TimeRange[] breakdownTimeStamps = new TimeRange[0];
    @SerializedName("breakStartTimeStamp")
    private String breakStartTimeStamp;
    @SerializedName("raceStartTimeStamp")
    private String raceStartTimeStamp;
    @SerializedName("raceEndTimeStamp")
    private String raceEndTimeStamp;
    @SerializedName("eventModel")
    private EventModel eventModel;
    /**
     * Has no setter and is replaced only when unparcelling, where a null array makes the
     * constructor throw.
     */
    @SerializedName("checkpoints")
    private CheckPoint[] checkpoints = new CheckPoint[0];
    @SerializedName("distanceCovered")
    private double distanceCovered;
    @SerializedName("status")
    private int status;
    @SerializedName("speedBreakCount")
    private int speedBreakCount;
    @SerializedName("totalAverageSpeed")
    private int totalAverageSpeed;
    @SerializedName("maximumSpeed")
    private int maximumSpeed;
    @SerializedName("gpsAccuracy")
    private int gpsAccuracy;
    @SerializedName("backgroundPutCount")
    private int backgroundPutCount;
    @SerializedName("clueCount")
    private int clueCount;
    @SerializedName("actualClueCount")
    private int actualClueCount;

    public final void setActualClueCount(int actualClueCount) {
        this.actualClueCount = actualClueCount;
    }

    public final void setTotalAverageSpeed(int totalAverageSpeed) {
        this.totalAverageSpeed = totalAverageSpeed;
    }

    public final void setBackgroundPutCount(int backgroundPutCount) {
        this.backgroundPutCount = backgroundPutCount;
    }

    public final void setBreakStartTimeStamp(String breakStartTimeStamp) {
        this.breakStartTimeStamp = breakStartTimeStamp;
    }

    public final void setBreakdownTimeStamps(TimeRange[] breakdownTimeStamps) {
        Intrinsics.checkNotNullParameter(breakdownTimeStamps, "<set-?>");
        this.breakdownTimeStamps = breakdownTimeStamps;
    }

    public final void setClueCount(int clueCount) {
        this.clueCount = clueCount;
    }

    public final void setDistanceCovered(double distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public final void setEventModel(EventModel eventModel) {
        this.eventModel = eventModel;
    }

    public final void setGpsAccuracy(int gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public final void setKillStartTimeStamp(String killStartTimeStamp) {
        this.killStartTimeStamp = killStartTimeStamp;
    }

    public final void setKilledTimeStamps(TimeRange[] killedTimeStamps) {
        Intrinsics.checkNotNullParameter(killedTimeStamps, "<set-?>");
        this.killedTimeStamps = killedTimeStamps;
    }

    public final void setMaximumSpeed(int maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public final void setRaceEndTimeStamp(String raceEndTimeStamp) {
        this.raceEndTimeStamp = raceEndTimeStamp;
    }

    public final void setRaceStartTimeStamp(String raceStartTimeStamp) {
        this.raceStartTimeStamp = raceStartTimeStamp;
    }

    public final void setSpeedBreakCount(int speedBreakCount) {
        this.speedBreakCount = speedBreakCount;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Keeps the field initializers: two empty TimeRange arrays, an empty CheckPoint array and
     * overSpeedPeriod 10, with zero, false or null everywhere else.
     */
    public RaceTrackingModel() {
    }

    public final int getActualClueCount() {
        return this.actualClueCount;
    }

    public final int getTotalAverageSpeed() {
        return this.totalAverageSpeed;
    }

    public final int getBackgroundPutCount() {
        return this.backgroundPutCount;
    }

    public final String getBreakStartTimeStamp() {
        return this.breakStartTimeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final TimeRange[] getBreakdownTimeStamps() {
        return this.breakdownTimeStamps;
    }

    public final int getClueCount() {
        return this.clueCount;
    }

    public final CheckPoint[] getCheckpoints() {
        return this.checkpoints;
    }

    public final double getDistanceCovered() {
        return this.distanceCovered;
    }

    public final String getEmergencyContactNumber() {
        return this.emergencyContactNumber;
    }

    public final EventModel getEventModel() {
        return this.eventModel;
    }

    public final int getGpsAccuracy() {
        return this.gpsAccuracy;
    }

    public final String getKillStartTimeStamp() {
        return this.killStartTimeStamp;
    }

    public final TimeRange[] getKilledTimeStamps() {
        return this.killedTimeStamps;
    }

    public final String getKmlUrl() {
        return this.kmlUrl;
    }

    public final int getMaximumSpeed() {
        return this.maximumSpeed;
    }

    public final int getOverSpeedPeriod() {
        return this.overSpeedPeriod;
    }

    public final String getRaceEndTimeStamp() {
        return this.raceEndTimeStamp;
    }

    public final String getRaceStartTimeStamp() {
        return this.raceStartTimeStamp;
    }

    public final int getSpeedBreakCount() {
        return this.speedBreakCount;
    }

    public final int getStatus() {
        return this.status;
    }

    public final boolean isStarted() {
        return this.started;
    }

    /**
     * Runs the initializers first, then replaces fields in the exact order writeToParcel emits
     * them.
     */
    public RaceTrackingModel(Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Any non-zero byte reads as started, and writeToParcel only ever writes 1 or 0.
        this.started = parcel.readByte() != (byte) 0;
        this.emergencyContactNumber = parcel.readString();
        this.kmlUrl = parcel.readString();
        this.overSpeedPeriod = parcel.readInt();
        this.killStartTimeStamp = parcel.readString();
        // One creator local serves both TimeRange arrays. The kill array is read here and the
        // breakdown array after breakStartTimeStamp, matching the write order.
        Parcelable.Creator<TimeRange> timeRangeCreator = TimeRange.CREATOR;
        Object[] killedArray = parcel.createTypedArray(timeRangeCreator);
        // Throws if the parcel held a null array, keeping the non-null rule that the initializers
        // and setters also maintain.
        Intrinsics.checkNotNull(killedArray);
        this.killedTimeStamps = (TimeRange[]) killedArray;
        this.breakStartTimeStamp = parcel.readString();
        Object[] breakdownArray = parcel.createTypedArray(timeRangeCreator);
        Intrinsics.checkNotNull(breakdownArray);
        this.breakdownTimeStamps = (TimeRange[]) breakdownArray;
        this.raceStartTimeStamp = parcel.readString();
        this.raceEndTimeStamp = parcel.readString();
        Object[] checkpointArray = parcel.createTypedArray(CheckPoint.CREATOR);
        Intrinsics.checkNotNull(checkpointArray);
        this.checkpoints = (CheckPoint[]) checkpointArray;
        // readParcelable needs a class loader to find the written class, so EventModel's own
        // loader is used. The value comes back null if writeToParcel was given a null eventModel.
        this.eventModel = (EventModel) parcel.readParcelable(EventModel.class.getClassLoader());
        // The remaining reads are one double followed by eight ints, in the same order as the end
        // of writeToParcel.
        this.distanceCovered = parcel.readDouble();
        this.status = parcel.readInt();
        this.speedBreakCount = parcel.readInt();
        this.totalAverageSpeed = parcel.readInt();
        this.maximumSpeed = parcel.readInt();
        this.gpsAccuracy = parcel.readInt();
        this.backgroundPutCount = parcel.readInt();
        this.clueCount = parcel.readInt();
        this.actualClueCount = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The boolean is stored as a single byte, 1 or 0, whereas ParticipatedCrewModel writes its
        // boolean as an int.
        parcel.writeByte((byte) (this.started ? 1 : 0));
        parcel.writeString(this.emergencyContactNumber);
        parcel.writeString(this.kmlUrl);
        parcel.writeInt(this.overSpeedPeriod);
        parcel.writeString(this.killStartTimeStamp);
        // Arrays and the nested model sit between the strings. Inserting a field therefore means
        // editing this method and the Parcel constructor at the matching position. The flags reach
        // each element's own writeToParcel.
        parcel.writeTypedArray(this.killedTimeStamps, flags);
        parcel.writeString(this.breakStartTimeStamp);
        parcel.writeTypedArray(this.breakdownTimeStamps, flags);
        parcel.writeString(this.raceStartTimeStamp);
        parcel.writeString(this.raceEndTimeStamp);
        parcel.writeTypedArray(this.checkpoints, flags);
        // Writes the object's class name before its contents, and the constructor resolves that
        // name with EventModel's class loader.
        parcel.writeParcelable(this.eventModel, flags);
        parcel.writeDouble(this.distanceCovered);
        parcel.writeInt(this.status);
        parcel.writeInt(this.speedBreakCount);
        parcel.writeInt(this.totalAverageSpeed);
        parcel.writeInt(this.maximumSpeed);
        parcel.writeInt(this.gpsAccuracy);
        parcel.writeInt(this.backgroundPutCount);
        parcel.writeInt(this.clueCount);
        parcel.writeInt(this.actualClueCount);
    }

    public static final class RaceTrackingModelCreator implements Parcelable.Creator<RaceTrackingModel> {
        private RaceTrackingModelCreator() {
        }

        public RaceTrackingModelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public RaceTrackingModel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Leaves all reading to the Parcel constructor, so the read-side field order lives in
            // one place.
            return new RaceTrackingModel(parcel);
        }

        @Override
        public RaceTrackingModel[] newArray(int size) {
            return new RaceTrackingModel[size];
        }
    }
}
