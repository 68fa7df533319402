/*
 * Holds one crew entry as a Parcelable value with twelve fields, using Gson names for the JSON
 * keys. writeToParcel and ParticipatedCrewModelCreator.createFromParcel form a pair that must
 * write and read the fields in the same order. The creator rebuilds each object through the
 * twelve-argument constructor, so that constructor's non-null checks also apply to parcelled data.
 * The no-argument constructor goes through the masked constructor to pick its defaults. equals and
 * hashCode cover the same twelve fields, including selected, so two entries that differ only in
 * selection are unequal.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ParticipatedCrewModel implements Parcelable {
    /**
     * The Android framework looks up a public static field named CREATOR to rebuild instances from
     * a Parcel, so renaming or removing it stops unparcelling.
     */
    public static final Parcelable.Creator<ParticipatedCrewModel> CREATOR = new ParticipatedCrewModel.ParticipatedCrewModelCreator();
    /**
     * Stored under the JSON key "id", and toString also labels it id.
     */
    @SerializedName("id")
    private int participantId;
    @SerializedName("crewName")
    private String crewName;
    @SerializedName("crewMember")
    private String crewMember;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("countryCode")
    private int countryCode;
    @SerializedName("crewCount")
    private int crewCount;
    /**
     * This is the only field without a SerializedName. It is still written to the parcel and still
     * compared in equals and hashCode.
     */
    @app.http.json.Exclude
    private boolean selected;
    @SerializedName("classId")
    private String classId;
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("vehicleNumber")
    private String vehicleNumber;
    @SerializedName("reference")
    private String reference;

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setMobileNumber(String mobileNumber) {
        // The Kotlin null check throws instead of storing null. It keeps mobileNumber non-null,
        // and the setters for crewMember, crewName and reference do the same.
        Intrinsics.checkNotNullParameter(mobileNumber, "<set-?>");
        this.mobileNumber = mobileNumber;
    }

    public final void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public final void setReference(String reference) {
        Intrinsics.checkNotNullParameter(reference, "<set-?>");
        this.reference = reference;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final String getClassId() {
        return this.classId;
    }

    public final int getCountryCode() {
        return this.countryCode;
    }

    public final int getCrewCount() {
        return this.crewCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because writeToParcel writes no file descriptors.
        return 0;
    }

    public final String getCrewMember() {
        return this.crewMember;
    }

    public final String getCrewName() {
        return this.crewName;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final int getParticipantId() {
        return this.participantId;
    }

    public final String getMobileNumber() {
        return this.mobileNumber;
    }

    public final String getReference() {
        return this.reference;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final void setClassId(String classId) {
        this.classId = classId;
    }

    public final void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public final void setCrewCount(int crewCount) {
        this.crewCount = crewCount;
    }

    public final void setCrewMember(String crewMember) {
        Intrinsics.checkNotNullParameter(crewMember, "<set-?>");
        this.crewMember = crewMember;
    }

    public final void setCrewName(String crewName) {
        Intrinsics.checkNotNullParameter(crewName, "<set-?>");
        this.crewName = crewName;
    }

    public ParticipatedCrewModel() {
        // Mask 4095 sets all twelve low bits (1 through 2048), so every value passed here is
        // replaced. participantId becomes 0; crewName, crewMember, mobileNumber and reference
        // become ""; countryCode becomes 91 and crewCount 1; selected becomes false; classId,
        // categoryId, groupId and vehicleNumber become null. The empty strings let the main
        // constructor's null checks pass.
        this(0, null, null, null, 0, 0, false, null, null, null, null, null, 4095, null);
    }

    public ParticipatedCrewModel(int participantId, String crewName, String crewMember, String mobileNumber, int countryCode, int crewCount, boolean selected, String classId, String categoryId, String groupId, String vehicleNumber, String reference) {
        // Throws on a null crewName, crewMember, mobileNumber or reference. createFromParcel also
        // lands here, so a parcel holding null for any of these four fails to unparcel.
        Intrinsics.checkNotNullParameter(crewName, "crewName");
        Intrinsics.checkNotNullParameter(crewMember, "crewMember");
        Intrinsics.checkNotNullParameter(mobileNumber, "mobileNumber");
        Intrinsics.checkNotNullParameter(reference, "reference");
        this.participantId = participantId;
        this.crewName = crewName;
        this.crewMember = crewMember;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
        this.crewCount = crewCount;
        this.selected = selected;
        this.classId = classId;
        this.categoryId = categoryId;
        this.groupId = groupId;
        this.vehicleNumber = vehicleNumber;
        this.reference = reference;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ParticipatedCrewModel(int participantId, String crewName, String crewMember, String mobileNumber, int countryCode, int crewCount, boolean selected, String classId, String categoryId, String groupId, String vehicleNumber, String reference, int mask, DefaultConstructorMarker marker) {
        // Example: mask 48 (16 + 32) keeps every argument except two, setting countryCode to 91
        // and crewCount to 1. The marker argument is never read and only gives this constructor a
        // distinct signature.
        this((mask & 1) != 0 ? 0 : participantId,
                (mask & 2) != 0 ? "" : crewName,
                (mask & 4) != 0 ? "" : crewMember,
                (mask & 8) != 0 ? "" : mobileNumber,
                (mask & 16) != 0 ? 91 : countryCode,
                (mask & 32) != 0 ? 1 : crewCount,
                (mask & 64) != 0 ? false : selected,
                (mask & 128) != 0 ? null : classId,
                (mask & 256) != 0 ? null : categoryId,
                (mask & 512) != 0 ? null : groupId,
                (mask & 1024) != 0 ? null : vehicleNumber,
                (mask & 2048) != 0 ? "" : reference);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // This order is the wire format, because createFromParcel reads the same twelve values in
        // the same sequence. Any added, removed or reordered field must change in both places, or
        // every later read picks up the wrong data.
        parcel.writeInt(this.participantId);
        parcel.writeString(this.crewName);
        parcel.writeString(this.crewMember);
        parcel.writeString(this.mobileNumber);
        parcel.writeInt(this.countryCode);
        parcel.writeInt(this.crewCount);
        // The boolean is written as the int 1 or 0, and the creator turns it back with != 0.
        parcel.writeInt(this.selected ? 1 : 0);
        parcel.writeString(this.classId);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.groupId);
        parcel.writeString(this.vehicleNumber);
        parcel.writeString(this.reference);
    }

    @Override
    public String toString() {
        // Labels participantId as id and prints null fields as "null".
        return "ParticipatedCrewModel(id=" + this.participantId + ", crewName=" + this.crewName + ", crewMember=" + this.crewMember + ", mobileNumber=" + this.mobileNumber + ", countryCode=" + this.countryCode + ", crewCount=" + this.crewCount + ", selected=" + this.selected + ", classId=" + this.classId + ", categoryId=" + this.categoryId + ", groupId=" + this.groupId + ", vehicleNumber=" + this.vehicleNumber + ", reference=" + this.reference + ")";
    }

    @Override
    public int hashCode() {
        // Combines the same twelve fields as equals using the usual multiply-by-31 scheme. Null
        // strings add 0 and selected adds 1 or 0. Example for the first two terms: participantId 2
        // with an empty crewName (hash 0) gives 2 * 31 + 0 = 62 before the next field is folded
        // in. The int arithmetic wraps on overflow, which only changes the hash value.
        int id = this.participantId;
        String value = this.crewName;
        int referenceHash = 0;
        int crewNameHash;
        if (value != null) {
            crewNameHash = value.hashCode();
        } else {
            crewNameHash = 0;
        }

        value = this.crewMember;
        int crewMemberHash;
        if (value != null) {
            crewMemberHash = value.hashCode();
        } else {
            crewMemberHash = 0;
        }

        value = this.mobileNumber;
        int mobileNumberHash;
        if (value != null) {
            mobileNumberHash = value.hashCode();
        } else {
            mobileNumberHash = 0;
        }

        int countryCode = this.countryCode;
        int crewCount = this.crewCount;
        boolean selected = this.selected;
        int selectedHash;
        if (selected) {
            selectedHash = 1;
        } else {
            selectedHash = 0;
        }

        value = this.classId;
        int classIdHash;
        if (value != null) {
            classIdHash = value.hashCode();
        } else {
            classIdHash = 0;
        }

        value = this.categoryId;
        int categoryIdHash;
        if (value != null) {
            categoryIdHash = value.hashCode();
        } else {
            categoryIdHash = 0;
        }

        value = this.groupId;
        int groupIdHash;
        if (value != null) {
            groupIdHash = value.hashCode();
        } else {
            groupIdHash = 0;
        }

        value = this.vehicleNumber;
        int vehicleNumberHash;
        if (value != null) {
            vehicleNumberHash = value.hashCode();
        } else {
            vehicleNumberHash = 0;
        }

        value = this.reference;
        if (value != null) {
            referenceHash = value.hashCode();
        }

        return ((((((((((id * 31 + crewNameHash) * 31 + crewMemberHash) * 31 + mobileNumberHash) * 31 + countryCode) * 31 + crewCount) * 31 + selectedHash) * 31 + classIdHash) * 31 + categoryIdHash) * 31 + groupIdHash) * 31 + vehicleNumberHash) * 31 + referenceHash;
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true at once, and null or any other type fails instanceof and
        // returns false. Otherwise all twelve fields must match, and Intrinsics.areEqual treats
        // two nulls as equal.
        if (this != other) {
            if (other instanceof ParticipatedCrewModel) {
                ParticipatedCrewModel model = (ParticipatedCrewModel) other;
                if (this.participantId != model.participantId || !Intrinsics.areEqual(this.crewName, model.crewName) || !Intrinsics.areEqual(this.crewMember, model.crewMember) || !Intrinsics.areEqual(this.mobileNumber, model.mobileNumber) || this.countryCode != model.countryCode || this.crewCount != model.crewCount || this.selected != model.selected || !Intrinsics.areEqual(this.classId, model.classId) || !Intrinsics.areEqual(this.categoryId, model.categoryId) || !Intrinsics.areEqual(this.groupId, model.groupId) || !Intrinsics.areEqual(this.vehicleNumber, model.vehicleNumber) || !Intrinsics.areEqual(this.reference, model.reference)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public static final class ParticipatedCrewModelCreator implements Parcelable.Creator<ParticipatedCrewModel> {
        @Override
        public final ParticipatedCrewModel createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Java evaluates arguments left to right, so these reads run in exactly the order
            // writeToParcel wrote the values.
            return new ParticipatedCrewModel(in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt() != 0, in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public final ParticipatedCrewModel[] newArray(int size) {
            // The framework calls this to size arrays of this type, and every slot starts as null.
            return new ParticipatedCrewModel[size];
        }
    }
}
