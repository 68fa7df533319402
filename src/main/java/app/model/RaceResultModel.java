/*
 * Carries one participant's race result as a Parcelable, with Gson names for the JSON keys; only
 * overSpeedPenalty and timeTaken have setters. The no-argument constructor sets non-zero defaults.
 * The Parcel constructor runs it first, then overwrites every field in the order writeToParcel
 * writes them. RaceResultModelCreator only delegates to that constructor, and the checkpoint array
 * is the last item written and must not be read back as null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RaceResultModel implements Parcelable {
    /**
     * Typed as the concrete creator rather than Parcelable.Creator, but the framework still finds
     * it by the public static name CREATOR. The null argument goes to the marker constructor,
     * which ignores it.
     */
    public static final RaceResultModelCreator CREATOR = new RaceResultModelCreator(null);
    @SerializedName("eventName")
    private String eventName;
    @SerializedName("organizerName")
    private String organizerName;
    @SerializedName("logoPath")
    private String logoPath;
    @SerializedName("totalDistanceCovered")
    private double totalDistanceCovered;
    @SerializedName("averageSpeed")
    private int averageSpeed;
    @SerializedName("overSpeedPenalty")
    private int overSpeedPenalty;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("timeTaken")
    private String timeTaken;
    @SerializedName("participantNumber")
    private String participantNumber;
    @SerializedName("totalScore")
    private int totalScore;
    @SerializedName("checkpointCompleted")
    private int checkpointCompleted;
    @SerializedName("bonus")
    private int bonus;
    @SerializedName("status")
    private int status;
    @SerializedName("distanceUnit")
    private int distanceUnit;
    @SerializedName("checkPoints")
    private NamedTimeStamp[] checkPoints;

    public final int getAverageSpeed() {
        return this.averageSpeed;
    }

    public final int getBonus() {
        return this.bonus;
    }

    public final int getCheckpointCompleted() {
        return this.checkpointCompleted;
    }

    public final NamedTimeStamp[] getCheckPoints() {
        return this.checkPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final double getTotalDistanceCovered() {
        return this.totalDistanceCovered;
    }

    public final int getDistanceUnit() {
        return this.distanceUnit;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final String getLogoPath() {
        return this.logoPath;
    }

    public final String getEventName() {
        return this.eventName;
    }

    public final String getOrganizerName() {
        return this.organizerName;
    }

    public final int getOverSpeedPenalty() {
        return this.overSpeedPenalty;
    }

    public final String getParticipantNumber() {
        return this.participantNumber;
    }

    public final String getStartTime() {
        return this.startTime;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getTimeTaken() {
        return this.timeTaken;
    }

    public final void setOverSpeedPenalty(int overSpeedPenalty) {
        this.overSpeedPenalty = overSpeedPenalty;
    }

    public final void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public RaceResultModel() {
        // Until something overwrites them, distanceUnit reads as 2 and every other field keeps
        // Java's default of zero, false or null.
        this.distanceUnit = 2;
        this.checkPoints = new NamedTimeStamp[0];
    }

    public RaceResultModel(Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.eventName = parcel.readString();
        this.organizerName = parcel.readString();
        this.logoPath = parcel.readString();
        // Reads match writeToParcel one for one: fifteen scalar values, then the typed array. Any
        // mismatch shifts every read that follows.
        this.totalDistanceCovered = parcel.readDouble();
        this.averageSpeed = parcel.readInt();
        this.overSpeedPenalty = parcel.readInt();
        this.startTime = parcel.readString();
        this.endTime = parcel.readString();
        this.timeTaken = parcel.readString();
        this.participantNumber = parcel.readString();
        this.totalScore = parcel.readInt();
        this.checkpointCompleted = parcel.readInt();
        this.bonus = parcel.readInt();
        this.status = parcel.readInt();
        this.distanceUnit = parcel.readInt();
        Object[] checkPointArray = parcel.createTypedArray(NamedTimeStamp.CREATOR);
        // Intrinsics.checkNotNull throws if the array came back null, which keeps checkPoints
        // non-null.
        Intrinsics.checkNotNull(checkPointArray);
        this.checkPoints = (NamedTimeStamp[]) checkPointArray;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.eventName);
        parcel.writeString(this.organizerName);
        parcel.writeString(this.logoPath);
        parcel.writeDouble(this.totalDistanceCovered);
        parcel.writeInt(this.averageSpeed);
        parcel.writeInt(this.overSpeedPenalty);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.timeTaken);
        parcel.writeString(this.participantNumber);
        parcel.writeInt(this.totalScore);
        parcel.writeInt(this.checkpointCompleted);
        parcel.writeInt(this.bonus);
        parcel.writeInt(this.status);
        parcel.writeInt(this.distanceUnit);
        // Written last to match the final createTypedArray read, and the flags are passed on to
        // each element's own writeToParcel.
        parcel.writeTypedArray(this.checkPoints, flags);
    }

    public static final class RaceResultModelCreator implements Parcelable.Creator<RaceResultModel> {
        private RaceResultModelCreator() {
        }

        /**
         * The marker is never read. This public constructor only delegates to the private one, and
         * the CREATOR field uses it to build its instance.
         */
        public RaceResultModelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public RaceResultModel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new RaceResultModel(parcel);
        }

        @Override
        public RaceResultModel[] newArray(int size) {
            return new RaceResultModel[size];
        }
    }
}
