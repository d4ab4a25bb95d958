/*
 * Carries one app's component, title, flags and row id as a Parcelable. writeToParcel and CREATOR
 * must keep the same field order: component, title, flags, id.
 */
package com.calvafen.launcher.common.services;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvafen.launcher.common.tvupdaterec.RJsonData;

/**
 * An app and its classification, as handed between the provider, the update runnables and the
 * broadcasts that carry them.
 */
public class ClassifiedInfo implements Parcelable {
	public ComponentName component;
	public CharSequence title;
	public int flags;
	/**
	 * Stays -1 until setId or a parcel sets it.
	 */
	public long id = -1;

	public ClassifiedInfo(ComponentName component) {
		this.component = component;
	}

	/**
	 * Takes the component and title from the JSON data; flags stays 0 and id stays -1.
	 */
	public ClassifiedInfo(RJsonData data) {
		this(data.getComponentName());
		this.title = data.getTitle();
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// ComponentName.writeToParcel also writes a null component, which readFromParcel reads
		// back as null.
		ComponentName.writeToParcel(component, dest);
		// The title goes as a plain String, so a CharSequence with spans arrives as its text only;
		// a null title stays null.
		dest.writeString(title == null ? null : title.toString());
		dest.writeInt(this.flags);
		dest.writeLong(id);
	}

	public static final Creator<ClassifiedInfo> CREATOR = new Creator<ClassifiedInfo>() {
		@Override
		public ClassifiedInfo createFromParcel(Parcel source) {
			ClassifiedInfo info = new ClassifiedInfo(ComponentName.readFromParcel(source));
			info.title = source.readString();
			info.flags = source.readInt();
			info.id = source.readLong();
			return info;
		}

		@Override
		public ClassifiedInfo[] newArray(int size) {
			return new ClassifiedInfo[size];
		}
	};
}
