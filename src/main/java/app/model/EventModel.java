/*
 * Describes one event: identity, name, organizer, timing, location, distance unit, status, images,
 * category, class and group lists, participation data, and limits such as speed and geo circle.
 * Gson fills fields by their serialized names, and because the no-arg constructor runs the field
 * initializers, keys missing from the JSON keep the defaults declared near the bottom.
 * writeToParcel and the parcel constructor move all 29 fields in one fixed order, and nested
 * arrays go through each element type's CREATOR. The parcel constructor rejects null for uid,
 * eventTime, eventDate and the four arrays, so those must stay non-null when written.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

public final class EventModel implements Parcelable {
    /*----------------------------------------------------------------------------------------------
    private / protected / public attributes
    ----------------------------------------------------------------------------------------------*/

    @SerializedName("participantNumber")
    private String participantNumber;

    /**
     * Returned both by getSpeedLimit and by its alias getSpeed; defaults to 0.
     */
    @SerializedName("speedLimit")
    private int speedLimit;

    /**
     * Returned both by getGeoCircle and by its alias getStartRadius.
     */
    @SerializedName("geoCircle")
    private int geoCircle;

    /*----------------------------------------------------------------------------------------------
    private / protected / public methods
    ----------------------------------------------------------------------------------------------*/
    // no-arg constructor for Parcelable & Gson

    public EventModel() {}

    /**
     * Calls this() first so every field initializer runs, then overwrites each field from the
     * parcel. The read order must match writeToParcel value for value, because one mismatch shifts
     * every later field.
     */
    public EventModel(Parcel parcel) {
        this();
        // requireNonNull turns a null string in the parcel into a NullPointerException here, so
        // uid, eventTime and eventDate must never be written as null.
        uid = Objects.requireNonNull(parcel.readString());
        eventName = parcel.readString();
        organizerName = parcel.readString();
        duration = parcel.readInt();
        viewCount = parcel.readInt();
        eventTime = Objects.requireNonNull(parcel.readString());
        eventDate = Objects.requireNonNull(parcel.readString());
        endDate = parcel.readString();
        logoPath = parcel.readString();
        description = parcel.readString();
        distanceUnit = parcel.readInt();
        status = parcel.readInt();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();;
        type = parcel.readInt();
        startType = parcel.readInt();
        // createTypedArray yields null when the array was written as null, and requireNonNull
        // rejects that; an empty array round-trips as empty, matching the new EventImage[0]
        // default.
        images = Objects.requireNonNull(parcel.createTypedArray(EventImage.CREATOR));
        categories = Objects.requireNonNull(parcel.createTypedArray(IdValue.CREATOR));
        classes = Objects.requireNonNull(parcel.createTypedArray(IdValue.CREATOR));
        groups = Objects.requireNonNull(parcel.createTypedArray(IdValue.CREATOR));
        participationUid = parcel.readString();
        participatedUserCount = parcel.readInt();
        confirmation = parcel.readInt();
        isTeamMember = parcel.readInt();
        // Each flag was written as a single byte, and any non-zero byte reads back as true.
        isArchived = parcel.readByte() != 0;
        isPinned = parcel.readByte() != 0;
        participantNumber = parcel.readString();
        speedLimit = parcel.readInt();
        geoCircle = parcel.readInt();
    }

    public int getStartType() {
        return startType;
    }

    public int getStatus() {
        return status;
    }

    public int getIsTeamMember() {
        return isTeamMember;
    }

    public String getEventName() {
        return eventName;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    /**
     * The value must stay non-null, because the parcel constructor rejects a null eventTime with
     * NullPointerException.
     */
    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setStatus(int status) {this.status = status;}

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public IdValue[] getCategories() {
        return categories;
    }

    public IdValue[] getClasses() {
        return classes;
    }

    public int getConfirmation() {
        return confirmation;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public int getDuration() {
        return duration;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public int getGeoCircle() {
        return geoCircle;
    }

    public IdValue[] getGroups() {
        return groups;
    }

    public String getUid() {
        return uid;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public EventImage[] getImages() {
        return images;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public String getParticipantNumber() {
        return participantNumber;
    }

    public int getParticipatedUserCount() {
        return participatedUserCount;
    }

    public String getParticipationUid() {
        return participationUid;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    // The start point and its limits, under the names the start screen reads them by.

    public int getSpeed() {
        // Pure delegation: each alias returns the same field as its plain getter, so there is no
        // separate start point or limit to keep in sync.
        return getSpeedLimit();
    }

    public double getStartLatitude() {
        return getLatitude();
    }

    public double getStartLongitude() {
        return getLongitude();
    }

    public int getStartRadius() {
        return getGeoCircle();
    }

    /**
     * Writes 29 values in the exact order the parcel constructor reads them; a new field has to be
     * added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        parcel.writeString(eventName);
        parcel.writeString(organizerName);
        parcel.writeInt(duration);
        parcel.writeInt(viewCount);
        parcel.writeString(eventTime);
        parcel.writeString(eventDate);
        parcel.writeString(endDate);
        parcel.writeString(logoPath);
        parcel.writeString(description);
        parcel.writeInt(distanceUnit);
        parcel.writeInt(status);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeInt(type);
        parcel.writeInt(startType);
        // Each array is written as a length followed by its elements through their own
        // writeToParcel, with flags passed on; the reading side rebuilds it with the matching
        // CREATOR.
        parcel.writeTypedArray(images, flags);
        parcel.writeTypedArray(categories, flags);
        parcel.writeTypedArray(classes, flags);
        parcel.writeTypedArray(groups, flags);
        parcel.writeString(participationUid);
        parcel.writeInt(participatedUserCount);
        parcel.writeInt(confirmation);
        parcel.writeInt(isTeamMember);
        // Each boolean goes as one byte, 1 or 0, matching the readByte calls in the parcel
        // constructor.
        parcel.writeByte((byte) (isArchived ? 1 : 0));
        parcel.writeByte((byte) (isPinned ? 1 : 0));
        parcel.writeString(participantNumber);
        parcel.writeInt(speedLimit);
        parcel.writeInt(geoCircle);
    }

    /**
     * Android finds the creator through this public static field named CREATOR.
     */
    public static final EventModelCreator CREATOR = new EventModelCreator();

    /**
     * Starts empty rather than null, so a freshly built or partly filled event still parcels and
     * passes the non-null check on reading.
     */
    @SerializedName("UID")
    private String uid = "";

    @SerializedName("eventTime")
    private String eventTime = "".intern();

    @SerializedName("eventDate")
    private String eventDate = "".intern();

    /**
     * Field initializers from here down set the defaults used whenever the no-arg constructor
     * runs: distance unit 2, status 3, type and start type 1, confirmation 1, team-member value 2,
     * and empty arrays.
     */
    @SerializedName("distanceUnit")
    private int distanceUnit = 2;

    @SerializedName("status")
    private int status = 3;

    @SerializedName("type")
    private int type = 1;

    @SerializedName("startType")
    private int startType = 1;

    /**
     * Empty arrays rather than null, so a fresh instance survives the requireNonNull checks after
     * a parcel round trip.
     */
    @SerializedName("images")
    private EventImage[] images = new EventImage[0];

    @SerializedName("categories")
    private IdValue[] categories = new IdValue[0];

    @SerializedName("classes")
    private IdValue[] classes = new IdValue[0];

    @SerializedName("groups")
    private IdValue[] groups = new IdValue[0];

    @SerializedName("confirmation")
    private int confirmation = 1;

    @SerializedName("isTeamMember")
    private int isTeamMember = 2;
    @SerializedName("eventName")
    private String eventName;

    @SerializedName("organizerName")
    private String organizerName;

    @SerializedName("duration")
    private int duration;

    @SerializedName("viewCount")
    private int viewCount;

    @SerializedName("endDate")
    private String endDate;

    @SerializedName("logoPath")
    private String logoPath;

    @SerializedName("description")
    private String description;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("participationUID")
    private String participationUid;

    @SerializedName("participatedUserCount")
    private int participatedUserCount;

    /**
     * Has no SerializedName; like isPinned it carries the Exclude annotation, and it is still
     * parcelled as one byte.
     */
    @app.http.json.Exclude
    private boolean isArchived;

    @app.http.json.Exclude
    private boolean isPinned;

    /*----------------------------------------------------------------------------------------------
    parcelable creator
    ----------------------------------------------------------------------------------------------*/
    public static final class EventModelCreator implements Creator<EventModel> {
        private EventModelCreator() {}

        @Override public EventModel createFromParcel(Parcel parcel) {
            return new EventModel(parcel);
        }

        @Override public EventModel[] newArray(int i) {
            return new EventModel[i];
        }
    }
}
