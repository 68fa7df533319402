/*
 * Holds an item with an id, title, subtitle and enabled flag, which can pass between Android
 * components as a parcel. Three constructors feed the full one: a no-arg form, and a form that
 * takes a default-argument mask the way a Kotlin caller passes it. writeToParcel and OptionCreator
 * move the four fields in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Option implements Parcelable {
    /*----------------------------------------------------------------------------------------------
    private / protected / public attributes
    ----------------------------------------------------------------------------------------------*/
    private int itemId;

    private String title;

    private String subtitle;

    private boolean enabled;

    /*----------------------------------------------------------------------------------------------
    private / protected / public methods
    ----------------------------------------------------------------------------------------------*/

    public Option(int itemId, String title, String subtitle, boolean enabled) {
        this.itemId = itemId;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
    }

    /**
     * The form a Kotlin caller uses for default arguments: bit 8 of mask means enabled was not
     * given, so it takes its default, false.
     */
    public Option(int itemId, String title, String subtitle, boolean enabled, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Only the value 8 in mask is checked, and the marker is ignored. For example, mask 9
        // gives 9 & 8 = 8, so enabled becomes false, while mask 0 keeps the enabled value passed
        // in.
        this(itemId, title, subtitle, (mask & 8) != 0 ? false : enabled);
    }

    /**
     * Id 0, null title and subtitle, disabled.
     */
    public Option() {
        this(0, null, null, false);
    }

    public int getItemId() {
        return itemId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(itemId);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        // Enabled travels as int 1 or 0 and is read back as true for any non-zero value.
        parcel.writeInt(enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<Option> CREATOR = new OptionCreator();

    /*----------------------------------------------------------------------------------------------
    parcelable creator
    ----------------------------------------------------------------------------------------------*/
    public static final class OptionCreator implements Parcelable.Creator<Option> {
        @Override public Option createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow writeToParcel's order:
            // id, title, subtitle, flag.
            return new Option(in.readInt(), in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override public Option[] newArray(int size) {
            return new Option[size];
        }
    }

}
