/*
 * Holds an image path and its thumbnail path, filled either by Gson from the imagePath and
 * thumbPath keys or from a parcel. writeToParcel and the parcel constructor use the same order,
 * image then thumbnail. EventImageCreator wraps that constructor so EventModel can rebuild its
 * images array with createTypedArray.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public final class EventImage implements Parcelable {
    /*----------------------------------------------------------------------------------------------
    private / protected / public attributes
    ----------------------------------------------------------------------------------------------*/

    @SerializedName("imagePath")
    private String imagePath;
    @SerializedName("thumbPath")
    private String thumbPath;
    /*----------------------------------------------------------------------------------------------
    private / protected / public methods
    ----------------------------------------------------------------------------------------------*/
    // no-arg constructor for Parcelable & Gson

    public EventImage() {}

    /**
     * Reads the two strings in writeToParcel's order; swapping either side would silently exchange
     * the image and thumbnail paths, and either may come back null.
     */
    public EventImage(Parcel parcel) {
        this();
        imagePath = parcel.readString();
        thumbPath = parcel.readString();
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(imagePath);
        parcel.writeString(thumbPath);
    }

    /**
     * Declared with its concrete creator type; Android still finds it by the required name
     * CREATOR.
     */
    public static final EventImageCreator CREATOR = new EventImageCreator();

    /*----------------------------------------------------------------------------------------------
    parcelable creator
    ----------------------------------------------------------------------------------------------*/
    public static final class EventImageCreator implements Creator<EventImage> {
        /**
         * Private, so CREATOR is the only instance.
         */
        private EventImageCreator() {}

        @Override public EventImage createFromParcel(Parcel parcel) {
            return new EventImage(parcel);
        }

        @Override public EventImage[] newArray(int i) {
            return new EventImage[i];
        }
    }

}
