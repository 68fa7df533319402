/*
 * Holds one recorded location sample: position, time stamp, speed, accuracy, bearing, the running
 * distance and average speed as text, an SOS value and an upload flag. Gson maps the annotated
 * fields by their serialized names. writeToParcel and DistanceModelCreator carry all thirteen
 * fields, the two transient ones included, across Android parcels. The write order in
 * writeToParcel and the read order in createFromParcel must stay identical, because each read
 * takes the next value in the stream. equals, hashCode and toString all cover the same thirteen
 * fields.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Data model for a location sample with the distance covered so far
 *
 */
public final class DistanceModel  implements Parcelable {
    /*----------------------------------------------------------------------------------------------
    private / protected / public attributes
    ----------------------------------------------------------------------------------------------*/

    @SerializedName("id")
    private int recordId;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("timeStamp")
    private String timeStamp;

    @SerializedName("speed")
    private int speed;

    @SerializedName("accuracy")
    private int accuracy;

    /**
     * The running distance is held as text rather than a number; the no-arg constructor starts it,
     * and speedAvgSoFar, at "0".
     */
    @SerializedName("distanceCoveredSoFar")
    private String distanceCovered;

    @SerializedName("averageSpeedSoFar")
    private String speedAvgSoFar;

    @SerializedName("bearingAngle")
    private int bearingAngle;

    /**
     * Boxed so it can be null; writeToParcel marks null with a separate int, and the no-arg
     * constructor sets it to 2.
     */
    @SerializedName("isSOSActive")
    private Integer sosActive;

    /**
     * Transient, so Gson leaves it out of JSON by default, yet it is still written to the parcel,
     * compared in equals and hashed; only the full constructor can set it.
     */
    private transient String testData;

    @SerializedName("is_uploaded")
    private boolean isUploaded;

    /**
     * Transient like testData: skipped by Gson's default handling but carried by the parcel and
     * part of equality.
     */
    private transient String speedData;

    /*----------------------------------------------------------------------------------------------
    private / protected / public methods
    ----------------------------------------------------------------------------------------------*/
    public DistanceModel() {
        // Defaults are zero for id, coordinates, speed, accuracy and bearing, empty time stamp and
        // text fields, "0" for distance and average speed, SOS value 2, and not uploaded.
        this(0, 0.0, 0.0, "", 0, 0, "0", "0", 0, 2, "", "", false);
    }

    /**
     * Parameter order is the order createFromParcel reads values from the parcel, so adding or
     * moving a parameter means changing writeToParcel and the creator in step.
     */
    public DistanceModel(int recordId, double latitude, double longitude, String timeStamp,
                         int speed, int accuracy, String distanceCovered, String speedAvgSoFar,
                         int bearingAngle, Integer sosActive, String testData, String speedData,
                         boolean isUploaded) {
        this.recordId = recordId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
        this.speed = speed;
        this.accuracy = accuracy;
        this.distanceCovered = distanceCovered;
        this.speedAvgSoFar = speedAvgSoFar;
        this.bearingAngle = bearingAngle;
        this.sosActive = sosActive;
        this.testData = testData;
        this.speedData = speedData;
        this.isUploaded = isUploaded;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getBearingAngle() {
        return this.bearingAngle;
    }

    public String getDistanceCovered() {
        return distanceCovered;
    }

    public int getId() {
        return recordId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Integer getSosActive() {
        return sosActive;
    }

    public int getSpeed() {
        return speed;
    }

    public String getSpeedAvgSoFar() {
        return speedAvgSoFar;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    /**
     * Like every setter here, this changes a field that equals and hashCode read, so a sample kept
     * in a HashSet or as a HashMap key has to be taken out before the call and put back after it.
     */
    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setBearingAngle(int bearingAngle) {
        this.bearingAngle = bearingAngle;
    }

    public void setDistanceCovered(String distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public void setId(int recordId) {
        this.recordId = recordId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSosActive(Integer sosActive) {
        this.sosActive = sosActive;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpeedAvgSoFar(String speedAvgSoFar) {
        this.speedAvgSoFar = speedAvgSoFar;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DistanceModel)) return false;
        DistanceModel that = (DistanceModel) o;
        // Doubles go through Double.compare, which counts NaN equal to NaN and 0.0 different from
        // -0.0; this matches the doubleToLongBits values used in hashCode, so equal samples always
        // hash alike.
        return recordId == that.recordId &&
                Double.compare(latitude, that.latitude) == 0 &&
                Double.compare(longitude, that.longitude) == 0 &&
                speed == that.speed &&
                accuracy == that.accuracy &&
                bearingAngle == that.bearingAngle &&
                isUploaded == that.isUploaded &&
                Objects.equals(timeStamp, that.timeStamp) &&
                Objects.equals(distanceCovered, that.distanceCovered) &&
                Objects.equals(speedAvgSoFar, that.speedAvgSoFar) &&
                Objects.equals(sosActive, that.sosActive) &&
                Objects.equals(testData, that.testData) &&
                Objects.equals(speedData, that.speedData);
    }

    @Override
    public int hashCode() {
        int result = recordId;
        long latitudeBits = Double.doubleToLongBits(latitude);
        // Folds the 64 bits of the double into 32 by XOR-ing the high half onto the low half,
        // before the usual multiply by 31.
        result = 31 * result + (int) (latitudeBits ^ (latitudeBits >>> 32));
        long longitudeBits = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (longitudeBits ^ (longitudeBits >>> 32));
        // A null string adds 0, just as Objects.equals treats two nulls as equal, which keeps
        // hashCode consistent with equals.
        result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
        result = 31 * result + speed;
        result = 31 * result + accuracy;
        result = 31 * result + (distanceCovered != null ? distanceCovered.hashCode() : 0);
        result = 31 * result + (speedAvgSoFar != null ? speedAvgSoFar.hashCode() : 0);
        result = 31 * result + bearingAngle;
        result = 31 * result + (sosActive != null ? sosActive.hashCode() : 0);
        result = 31 * result + (testData != null ? testData.hashCode() : 0);
        result = 31 * result + (speedData != null ? speedData.hashCode() : 0);
        // The boolean adds 1 or 0; every field compared in equals is folded in here, so adding a
        // field to equals means adding it here too.
        result = 31 * result + (isUploaded ? 1 : 0);
        return result;
    }

    /**
     * Lists every field, the transient ones included, so this text shows more than the JSON form
     * of the same sample.
     */
    @Override
    public String toString() {
        return "DistanceModel(" +
                "id=" + recordId +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", timeStamp=" + timeStamp +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", distanceCovered=" + distanceCovered +
                ", speedAvgSoFar=" + speedAvgSoFar +
                ", bearingAngle=" + bearingAngle +
                ", sosActive=" + sosActive +
                ", testData=" + testData +
                ", speedData=" + speedData +
                ", isUploaded=" + isUploaded +
                ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(recordId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(timeStamp);
        parcel.writeInt(speed);
        parcel.writeInt(accuracy);
        parcel.writeString(distanceCovered);
        parcel.writeString(speedAvgSoFar);
        parcel.writeInt(bearingAngle);
        // a non-null value is written as 1 followed by the value, null as a single 0
        if (sosActive != null) {
            parcel.writeInt(1);
        }
        // One write serves both cases: the unboxed value after the marker, or the 0 that alone
        // stands for null; for example 5 is written as 1, 5 and null as 0.
        parcel.writeInt(sosActive != null ? sosActive : 0);
        parcel.writeString(testData);
        parcel.writeString(speedData);
        // The boolean travels as int 1 or 0 and comes back as true for any non-zero value.
        parcel.writeInt(isUploaded ? 1 : 0);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances, so this name must
     * not change.
     */
    public static final Creator<DistanceModel> CREATOR = new DistanceModelCreator();

    /*----------------------------------------------------------------------------------------------
    parcelable creator
    ----------------------------------------------------------------------------------------------*/
    public static final class DistanceModelCreator implements Creator<DistanceModel> {
        @Override public DistanceModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in exactly the order
            // writeToParcel wrote them. The SOS argument reads the marker and takes a second int
            // only when the marker is non-zero, turning 1, 5 back into 5 and a lone 0 into null.
            return new DistanceModel(in.readInt(), in.readDouble(), in.readDouble(), in.readString(),
                    in.readInt(), in.readInt(), in.readString(), in.readString(),
                    in.readInt(), in.readInt() != 0 ? in.readInt() : null, in.readString(),
                    in.readString(), in.readInt() != 0);
        }

        /**
         * Returns an array of nulls of the requested size for the parcel machinery to fill.
         */
        @Override public DistanceModel[] newArray(int i) {
            return new DistanceModel[i];
        }
    }

}
