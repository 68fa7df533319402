/*
 * Holds a named, ranked entry with code and value strings plus a tag, note, score and selection
 * flag, and carries all eight fields through an Android parcel. The public constructor sets only
 * name, rank, code and value. Tag and note start null, score at 0 and selected at false until they
 * are set or read from a parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RankedItem implements Parcelable {

    private String name;
    private String tag;
    private String note;
    private String code;
    private String value;
    private int rank;
    private int score;
    private boolean selected;

    public RankedItem(String name, int rank, String code, String value) {
        this.name = name;
        this.rank = rank;
        this.code = code;
        this.value = value;
    }

    /**
     * Reads in writeToParcel's order: name, rank, tag, note, code, value, selected, score. Tag can
     * only be filled this way.
     */
    private RankedItem(Parcel in) {
        name = in.readString();
        rank = in.readInt();
        tag = in.readString();
        note = in.readString();
        code = in.readString();
        value = in.readString();
        selected = in.readByte() != 0;
        score = in.readInt();
    }

    /**
     * Anonymous creator behind the required CREATOR field; it builds each item through the private
     * parcel constructor.
     */
    public static final Creator<RankedItem> CREATOR = new Creator<RankedItem>() {
        @Override
        public RankedItem createFromParcel(Parcel in) {
            return new RankedItem(in);
        }

        @Override
        public RankedItem[] newArray(int size) {
            return new RankedItem[size];
        }
    };

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(rank);
        dest.writeString(tag);
        dest.writeString(note);
        dest.writeString(code);
        dest.writeString(value);
        // Selected goes as one byte and is read back as true when non-zero.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(score);
    }
}
