/*
 * Pairs a name with a time stamp string, both defaulting to "", and carries them across Gson JSON
 * and Android Parcels. The two strings are written and read in the same order, and a null in
 * either one makes reading the parcel back throw NullPointerException.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NamedTimeStamp implements Parcelable {
	
	/**
	 * Android finds this static field to rebuild instances. Passing null only selects the public
	 * creator constructor.
	 */
	public static final NamedTimeStampCreator CREATOR = new NamedTimeStampCreator(null);
	@SerializedName("name")
	private String name;
	@SerializedName("timeStamp")
	private String timeStamp;
	
	public NamedTimeStamp() {
		this.name = "";
		this.timeStamp = "";
	}
	
	public NamedTimeStamp(Parcel parcel) {
		this();
		// Both strings must be present in the parcel.
		String text;
		if ((text = parcel.readString()) != null) {
			this.name = text;
			if ((text = parcel.readString()) != null) {
				this.timeStamp = text;
			} else {
				throw new NullPointerException();
			}
		} else {
			throw new NullPointerException();
		}
		
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final String getTimeStamp() {
		return this.timeStamp;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Reads happen in this same order. Setting either field to null makes the Parcel
		// constructor throw when the parcel is read back.
		parcel.writeString(this.name);
		parcel.writeString(this.timeStamp);
	}
	
	public static final class NamedTimeStampCreator implements Creator<NamedTimeStamp> {
		private NamedTimeStampCreator() {
		}
		
		@Override
		public NamedTimeStamp createFromParcel(Parcel parcel) {
			return new NamedTimeStamp(parcel);
		}
		
		@Override
		public NamedTimeStamp[] newArray(int size) {
			return new NamedTimeStamp[size];
		}
		
		public NamedTimeStampCreator(DefaultConstructorMarker marker) {
			this();
		}
	}
}
