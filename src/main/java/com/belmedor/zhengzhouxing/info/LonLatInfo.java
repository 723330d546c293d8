/*
 * A track point that can travel in an Intent as a Parcelable or be stored through Serializable.
 * The parcel holds longitude first, then latitude.
 */
package com.belmedor.zhengzhouxing.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 轨迹点(WGS-84)
 */
public class LonLatInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	public Double lat;
	public Double lng;

	public LonLatInfo() {
	}

	public LonLatInfo(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	/**
	 * Unboxes the Double field, so it throws NullPointerException if lat was never set, as after
	 * the no-arg constructor.
	 */
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lng);
		dest.writeDouble(lat);
	}

	public static final Creator<LonLatInfo> CREATOR = new Creator<LonLatInfo>() {
		@Override
		public LonLatInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first double read becomes lng,
			// matching the order writeToParcel writes. Changing either side alone would swap the
			// coordinates.
			return new LonLatInfo(source.readDouble(), source.readDouble());
		}

		@Override
		public LonLatInfo[] newArray(int size) {
			return new LonLatInfo[size];
		}
	};
}
