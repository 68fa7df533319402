/*
 * Holds one check point of a route, carried both as Gson-mapped JSON via its SerializedName keys
 * and as an Android Parcel. The no-argument constructor sets non-zero defaults. Gson uses that
 * constructor, so any key missing from the JSON keeps its default. writeToParcel and the Parcel
 * constructor must list the fields in the same order with the same types. A null name or check
 * point time stamp written to the parcel makes reading it back throw. The map marker is kept only
 * in memory and is never parceled. The other fields are read and written through getters and
 * setters, and several fields have no setter.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Marker;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CheckPoint implements Parcelable {

    /**
     * Android looks up this static field to rebuild CheckPoint objects from a Parcel. Passing null
     * only selects the public creator constructor.
     */
    public static final CheckPointCreator CREATOR = new CheckPointCreator(null);
    
    /**
     * marker is never written to the parcel, so it is null after unparceling.
     */
    @app.http.json.Exclude
    private Marker marker;
    
    @SerializedName("checkPointId")
    private int checkPointId;
    
    @SerializedName("latitude")
    private double latitude;
    
    @SerializedName("longitude")
    private double longitude;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("checkPointType")
    private int checkPointType;
    
    @SerializedName("geoCircle")
    private double geoCircle;
    
    @SerializedName("bonus")
    private int bonus;
    
    @SerializedName("visibility")
    private int visibility;
    
    @SerializedName("is_completed")
    private boolean isCompleted;
    
    @SerializedName("resultUploaded")
    private boolean resultUploaded;
    
    @SerializedName("startCheckPointTimeStamp")
    private String startCheckPointTimeStamp;
    
    @SerializedName("endCheckPointTimeStamp")
    private String endCheckPointTimeStamp;
    
    @SerializedName("startCheckPointId")
    private int startCheckPointId;
    
    
    @SerializedName("captureTime")
    private int captureTime;
    
    
    @SerializedName("captureEndTime")
    private int captureEndTime;
    
    @SerializedName("speed")
    private int speed;
    
    @SerializedName("overSpeedPeriod")
    private int overSpeedPeriod;
    
    @SerializedName("gpsAccuracy")
    private int gpsAccuracy;
    
    @SerializedName("bearingAngle")
    private int bearingAngle;
    
    @SerializedName("isMandatory")
    private int isMandatory;
    
    
    @SerializedName("angle")
    private int angle;
    
    @SerializedName("partnerInCrime")
    private int partnerInCrime;
    
    @SerializedName("approximateStartTime")
    private String approximateStartTime;
    
    @SerializedName("approximateEndTime")
    private String approximateEndTime;
    
    
    @SerializedName("markedTime")
    private String markedTime;
    
    
    @SerializedName("isAvailable")
    private boolean isAvailable;

    /**
     * These defaults apply to objects built directly and to Gson results for absent keys. Every
     * field not listed here starts at 0, false or null.
     */
    public CheckPoint() {
        this.name = "null";
        this.visibility = 1;
        this.startCheckPointTimeStamp = "";
        this.endCheckPointTimeStamp = "";
        this.isMandatory = 2;
        this.angle = -1;
        this.partnerInCrime = 2;
        this.isAvailable = true;
    }

    public CheckPoint(Parcel parcel) {
        // The defaults come first, but every parceled field is then read over them. Only marker
        // keeps its default.
        this();
        // Reads in the same order and with the same types that writeToParcel uses. Any mismatch
        // shifts every later field.
        this.checkPointId = parcel.readInt();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        
        // The name and both check point time stamps must be present in the parcel.
        String text;
        if ((text = parcel.readString()) != null) {
            this.name = text;
            this.checkPointType = parcel.readInt();
            this.geoCircle = parcel.readDouble();
            this.bonus = parcel.readInt();
            this.visibility = parcel.readInt();
            // Booleans travel as one byte, and any nonzero byte reads as true.
            this.isCompleted = parcel.readByte() != 0;
            this.resultUploaded = parcel.readByte() != 0;
            if ((text = parcel.readString()) != null) {
                this.startCheckPointTimeStamp = text;
                if ((text = parcel.readString()) != null) {
                    this.endCheckPointTimeStamp = text;
                    this.startCheckPointId = parcel.readInt();
                    
                    
                    
                    this.captureTime = parcel.readInt();
                    this.captureEndTime = parcel.readInt();
                    this.speed = parcel.readInt();
                    this.overSpeedPeriod = parcel.readInt();
                    this.gpsAccuracy = parcel.readInt();
                    this.bearingAngle = parcel.readInt();
                    this.isMandatory = parcel.readInt();
                    this.angle = parcel.readInt();
                    this.partnerInCrime = parcel.readInt();
                    // These three strings may be null. Unlike name and the two check point time
                    // stamps, they are stored without a check.
                    this.approximateStartTime = parcel.readString();
                    this.approximateEndTime = parcel.readString();
                    this.markedTime = parcel.readString();
                    this.isAvailable = parcel.readByte() != 0;
                    return;
                }

                throw new NullPointerException();
            }

            throw new NullPointerException();
        }

        throw new NullPointerException();
    }

    public final String getStartCheckPointTimeStamp() {
        return this.startCheckPointTimeStamp;
    }

    public final boolean isAvailable() {
        return this.isAvailable;
    }

    public final boolean isCompleted() {
        return this.isCompleted;
    }

    /**
     * Returns the isMandatory number as stored, 2 by default, not a boolean.
     */
    public final int getMandatory() {
        return this.isMandatory;
    }

    public final void setApproximateEndTime(String approximateEndTime) {
        this.approximateEndTime = approximateEndTime;
    }

    public final void setApproximateStartTime(String approximateStartTime) {
        this.approximateStartTime = approximateStartTime;
    }

    public final void setBearingAngle(int bearingAngle) {
        this.bearingAngle = bearingAngle;
    }

    public final void setCompleted(boolean completed) {
        this.isCompleted = completed;
    }

    public final void setEndCheckPointTimeStamp(String endCheckPointTimeStamp) {
        this.endCheckPointTimeStamp = endCheckPointTimeStamp;
    }

    public final void setGpsAccuracy(int gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public final void setMarker(Marker marker) {
        this.marker = marker;
    }

    public final void setOverSpeedPeriod(int overSpeedPeriod) {
        this.overSpeedPeriod = overSpeedPeriod;
    }

    public final void setResultUploaded(boolean resultUploaded) {
        this.resultUploaded = resultUploaded;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setStartCheckPointId(int startCheckPointId) {
        this.startCheckPointId = startCheckPointId;
    }

    public final void setStartCheckPointTimeStamp(String startCheckPointTimeStamp) {
        this.startCheckPointTimeStamp = startCheckPointTimeStamp;
    }

    public final int getAngle() {
        return this.angle;
    }

    public final String getApproximateEndTime() {
        return this.approximateEndTime;
    }

    public final String getApproximateStartTime() {
        return this.approximateStartTime;
    }

    public final int getBearingAngle() {
        return this.bearingAngle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getBonus() {
        return this.bonus;
    }

    public final int getCaptureEndTime() {
        return this.captureEndTime;
    }

    public final int getCaptureTime() {
        return this.captureTime;
    }

    public final int getCheckPointId() {
        return this.checkPointId;
    }

    public final int getCheckPointType() {
        return this.checkPointType;
    }

    public final String getEndCheckPointTimeStamp() {
        return this.endCheckPointTimeStamp;
    }

    public final double getGeoCircle() {
        return this.geoCircle;
    }

    public final int getGpsAccuracy() {
        return this.gpsAccuracy;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final int getVisibility() {
        return this.visibility;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Null after unparceling, and until setMarker is called.
     */
    public final Marker getMarker() {
        return this.marker;
    }

    public final String getName() {
        return this.name;
    }

    public final int getOverSpeedPeriod() {
        return this.overSpeedPeriod;
    }

    public final boolean isResultUploaded() {
        return this.resultUploaded;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getStartCheckPointId() {
        return this.startCheckPointId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.checkPointId);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        // A null name written here makes the Parcel constructor throw NullPointerException when
        // reading this parcel back. The same applies to the two check point time stamps below.
        parcel.writeString(this.name);
        parcel.writeInt(this.checkPointType);
        parcel.writeDouble(this.geoCircle);
        parcel.writeInt(this.bonus);
        parcel.writeInt(this.visibility);
        parcel.writeByte((byte)(this.isCompleted ? 1 : 0));
        parcel.writeByte((byte)(this.resultUploaded ? 1 : 0));
        parcel.writeString(this.startCheckPointTimeStamp);
        parcel.writeString(this.endCheckPointTimeStamp);
        parcel.writeInt(this.startCheckPointId);
        
        
        
        parcel.writeInt(this.captureTime);
        parcel.writeInt(this.captureEndTime);
        parcel.writeInt(this.speed);
        parcel.writeInt(this.overSpeedPeriod);
        parcel.writeInt(this.gpsAccuracy);
        parcel.writeInt(this.bearingAngle);
        parcel.writeInt(this.isMandatory);
        parcel.writeInt(this.angle);
        parcel.writeInt(this.partnerInCrime);
        parcel.writeString(this.approximateStartTime);
        parcel.writeString(this.approximateEndTime);
        parcel.writeString(this.markedTime);
        parcel.writeByte((byte)(this.isAvailable ? 1 : 0));
    }

    /**
     * Builds CheckPoint objects and arrays for Android's Parcel machinery by delegating to the
     * Parcel constructor.
     */
    public static final class CheckPointCreator implements Creator<CheckPoint> {
        private CheckPointCreator() {}

        @Override
        public CheckPoint createFromParcel(Parcel parcel) {
            return new CheckPoint(parcel);
        }

        @Override
        public CheckPoint[] newArray(int size) {
            return new CheckPoint[size];
        }

        /**
         * The marker argument is ignored. This constructor only exists so that the private
         * constructor can be reached from CREATOR.
         */
        public CheckPointCreator(DefaultConstructorMarker marker) {
            this();
        }
    }
}
