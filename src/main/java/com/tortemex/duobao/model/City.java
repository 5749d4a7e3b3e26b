package com.tortemex.duobao.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A province, city or town of the region picker. Parcelable so the picker can take its lists as
 * arguments.
 */
public class City implements Parcelable {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.code);
	}

	protected City(Parcel in) {
		this.name = in.readString();
		this.code = in.readString();
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
