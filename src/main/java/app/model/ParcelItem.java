/*
 * Holds a title, a note, a count and an index, and carries them across Android Parcels.
 * writeToParcel and the private Parcel constructor use the same order: two strings and then two
 * ints.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelItem implements Parcelable {
	
	public ParcelItem() {
	}
	
	/**
	 * Starts at "" for objects built directly. A null written to a parcel comes back as null.
	 */
	private String title = "";
	private String note = "";
	private int count = 0;
	private int index = 0;
	
	public String getTitle() {
		return title;
	}
	
	public String getNote() {
		return note;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(note);
		dest.writeInt(count);
		dest.writeInt(index);
	}
	
	/**
	 * Only CREATOR calls this constructor. The field initializers run first, then the parcel
	 * values overwrite them.
	 */
	private ParcelItem(Parcel in) {
		// This order must match the order in writeToParcel()
		title = in.readString();
		note = in.readString();
		count = in.readInt();
		index = in.readInt();
	}
	
	/**
	 * Android finds this static field to rebuild ParcelItem objects and arrays.
	 */
	public static final Creator<ParcelItem> CREATOR = new Creator<ParcelItem>() {
		@Override
		public ParcelItem createFromParcel(Parcel source) {
			return new ParcelItem(source);
		}
		
		@Override
		public ParcelItem[] newArray(int size) {
			return new ParcelItem[size];
		}
	};
}
