/*
 * Carries one folder entry between screens through a Parcel. All fields are set once, in the
 * constructor.
 */
package com.fy.common.pictrue;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One folder of images on external storage: its path, its name and how many images it holds.
 * Handed to SdcardImageGridActivirty as the "root_dir" extra.
 */
public class ImageFloder implements Parcelable {

	private String dir;//文件夹路径
	private String name;//文件夹名称
	private int count;//图片数量

	public ImageFloder(String dir, String name, int count) {
		this.dir = dir;
		this.name = name;
		this.count = count;
	}

	public String getDir() {
		return dir;
	}
	public String getName() {
		return name;
	}
	public int getCount() {
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in CREATOR: dir, name, count. Java evaluates
		// the constructor's arguments left to right, so the reads there line up.
		dest.writeString(dir);
		dest.writeString(name);
		dest.writeInt(count);
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild the object from an Intent
	 * extra.
	 */
	public static final Creator<ImageFloder> CREATOR = new Creator<ImageFloder>() {
		@Override
		public ImageFloder createFromParcel(Parcel in) {
			return new ImageFloder(in.readString(), in.readString(), in.readInt());
		}

		@Override
		public ImageFloder[] newArray(int size) {
			return new ImageFloder[size];
		}
	};
}
