/*
 * Holds a user profile as thirty text fields with a getter and setter each, and gives it an
 * Android Parcel form. writeToParcel writes the fields in one fixed sequence, u_gender first and
 * u_resideProvince last, and the Parcel constructor reads them back in that same sequence; CREATOR
 * is how Android reaches that constructor. That sequence differs from the order in which the
 * fields are declared, so it, not the declaration order, is the format to keep in step.
 * Numeric-looking values such as u_balance, u_age and u_overplusNum are stored as strings.
 */
package com.tortemex.duobao.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

	/**
	 * u_status is declared first but parcelled third, after u_gender and u_birthDay.
	 */
	private String u_status;
	private String u_gender;
	private String u_birthDay;
	private String u_telePhone;
	private String u_regIp;
	private String u_constellation;
	private String u_fromType;
	private String u_birthMonth;

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getU_birthDay() {
		return u_birthDay;
	}

	public void setU_birthDay(String u_birthDay) {
		this.u_birthDay = u_birthDay;
	}

	public String getU_status() {
		return u_status;
	}

	public void setU_status(String u_status) {
		this.u_status = u_status;
	}

	public String getU_telePhone() {
		return u_telePhone;
	}

	public void setU_telePhone(String u_telePhone) {
		this.u_telePhone = u_telePhone;
	}

	public String getU_regIp() {
		return u_regIp;
	}

	public void setU_regIp(String u_regIp) {
		this.u_regIp = u_regIp;
	}

	public String getU_constellation() {
		return u_constellation;
	}

	public void setU_constellation(String u_constellation) {
		this.u_constellation = u_constellation;
	}

	public String getU_fromType() {
		return u_fromType;
	}

	public void setU_fromType(String u_fromType) {
		this.u_fromType = u_fromType;
	}

	public String getU_birthMonth() {
		return u_birthMonth;
	}

	public void setU_birthMonth(String u_birthMonth) {
		this.u_birthMonth = u_birthMonth;
	}

	public String getU_listenCode() {
		return u_listenCode;
	}

	public void setU_listenCode(String u_listenCode) {
		this.u_listenCode = u_listenCode;
	}

	public String getU_oaLoginName() {
		return u_oaLoginName;
	}

	public void setU_oaLoginName(String u_oaLoginName) {
		this.u_oaLoginName = u_oaLoginName;
	}

	public String getU_qq() {
		return u_qq;
	}

	public void setU_qq(String u_qq) {
		this.u_qq = u_qq;
	}

	public String getU_headImgBig() {
		return u_headImgBig;
	}

	public void setU_headImgBig(String u_headImgBig) {
		this.u_headImgBig = u_headImgBig;
	}

	public String getU_nickName() {
		return u_nickName;
	}

	public void setU_nickName(String u_nickName) {
		this.u_nickName = u_nickName;
	}

	public String getU_resideCommunity() {
		return u_resideCommunity;
	}

	public void setU_resideCommunity(String u_resideCommunity) {
		this.u_resideCommunity = u_resideCommunity;
	}

	public String getU_introduce() {
		return u_introduce;
	}

	public void setU_introduce(String u_introduce) {
		this.u_introduce = u_introduce;
	}

	public String getU_country() {
		return u_country;
	}

	public void setU_country(String u_country) {
		this.u_country = u_country;
	}

	public String getU_resideDist() {
		return u_resideDist;
	}

	public void setU_resideDist(String u_resideDist) {
		this.u_resideDist = u_resideDist;
	}

	public String getU_mobile() {
		return u_mobile;
	}

	public void setU_mobile(String u_mobile) {
		this.u_mobile = u_mobile;
	}

	public String getU_balance() {
		return u_balance;
	}

	public void setU_balance(String u_balance) {
		this.u_balance = u_balance;
	}

	public String getU_regTime() {
		return u_regTime;
	}

	public void setU_regTime(String u_regTime) {
		this.u_regTime = u_regTime;
	}

	public String getU_birthYear() {
		return u_birthYear;
	}

	public void setU_birthYear(String u_birthYear) {
		this.u_birthYear = u_birthYear;
	}

	public String getU_age() {
		return u_age;
	}

	public void setU_age(String u_age) {
		this.u_age = u_age;
	}

	public String getU_realName() {
		return u_realName;
	}

	public void setU_realName(String u_realName) {
		this.u_realName = u_realName;
	}

	public String getU_interest() {
		return u_interest;
	}

	public void setU_interest(String u_interest) {
		this.u_interest = u_interest;
	}

	public String getU_resideCity() {
		return u_resideCity;
	}

	public void setU_resideCity(String u_resideCity) {
		this.u_resideCity = u_resideCity;
	}

	public String getU_overplusNum() {
		return u_overplusNum;
	}

	public void setU_overplusNum(String u_overplusNum) {
		this.u_overplusNum = u_overplusNum;
	}

	public String getU_emotionStatus() {
		return u_emotionStatus;
	}

	public void setU_emotionStatus(String u_emotionStatus) {
		this.u_emotionStatus = u_emotionStatus;
	}

	public String getU_addressList() {
		return u_addressList;
	}

	public void setU_addressList(String u_addressList) {
		this.u_addressList = u_addressList;
	}

	public String getU_email() {
		return u_email;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	public String getU_resideProvince() {
		return u_resideProvince;
	}

	public void setU_resideProvince(String u_resideProvince) {
		this.u_resideProvince = u_resideProvince;
	}

	/**
	 * Second block of fields, declared after all the accessors; Java permits this, and their
	 * position has no effect on the parcel order, which writeToParcel alone decides.
	 */
	private String u_listenCode;
	private String u_oaLoginName;
	private String u_qq;
	private String u_headImgBig;
	private String u_nickName;
	private String u_resideCommunity;
	private String u_introduce;

	// 用户所在国家
	private String u_country;
	// 居住地
	private String u_resideDist;

	/**
	 * u_mobile and u_telePhone are separate strings; nothing here fills one from the other.
	 */
	private String u_mobile;
	// 夺宝币
	private String u_balance;
	// 注册时间
	private String u_regTime;
	/**
	 * u_birthYear, u_age and the birth day and month fields are independent strings; the class
	 * never computes u_age from a birth date.
	 */
	private String u_birthYear;
	private String u_age;
	private String u_realName;
	// 兴趣
	private String u_interest;
	// 当前居住城市
	private String u_resideCity;
	/**
	 * u_overplusNum has no conversion or range check; any string, including null or empty, is
	 * accepted and parcelled as is.
	 */
	private String u_overplusNum;
	// 邮箱
	private String u_email;
	// 当前居住省
	private String u_resideProvince;
	// 地址
	private String u_addressList;

	// 情感状态
	private String u_emotionStatus;

	/**
	 * Returns 0 since only strings are written, so the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all thirty fields as strings in the order the Parcel constructor reads them. Note the
	 * tail: u_emotionStatus precedes u_addressList, then come u_email and u_resideProvince, which
	 * is not the declaration order. Example: if u_email and u_addressList were swapped here only,
	 * a user parcelled with email a and address b would come back with email b and address a, with
	 * no error raised. Null values are kept, as writeString accepts null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.u_gender);
		dest.writeString(this.u_birthDay);
		dest.writeString(this.u_status);
		dest.writeString(this.u_telePhone);
		dest.writeString(this.u_regIp);
		dest.writeString(this.u_constellation);
		dest.writeString(this.u_fromType);
		dest.writeString(this.u_birthMonth);
		dest.writeString(this.u_listenCode);
		dest.writeString(this.u_oaLoginName);
		dest.writeString(this.u_qq);
		dest.writeString(this.u_headImgBig);
		dest.writeString(this.u_nickName);
		dest.writeString(this.u_resideCommunity);
		dest.writeString(this.u_introduce);
		dest.writeString(this.u_country);
		dest.writeString(this.u_resideDist);
		dest.writeString(this.u_mobile);
		dest.writeString(this.u_balance);
		dest.writeString(this.u_regTime);
		dest.writeString(this.u_birthYear);
		dest.writeString(this.u_age);
		dest.writeString(this.u_realName);
		dest.writeString(this.u_interest);
		dest.writeString(this.u_resideCity);
		dest.writeString(this.u_overplusNum);
		dest.writeString(this.u_emotionStatus);
		dest.writeString(this.u_addressList);
		dest.writeString(this.u_email);
		dest.writeString(this.u_resideProvince);
	}

	/**
	 * Mirrors writeToParcel read for read; a field added to the class must go into both methods at
	 * the same position, or every later field shifts by one when read.
	 */
	protected User(Parcel in) {
		this.u_gender = in.readString();
		this.u_birthDay = in.readString();
		this.u_status = in.readString();
		this.u_telePhone = in.readString();
		this.u_regIp = in.readString();
		this.u_constellation = in.readString();
		this.u_fromType = in.readString();
		this.u_birthMonth = in.readString();
		this.u_listenCode = in.readString();
		this.u_oaLoginName = in.readString();
		this.u_qq = in.readString();
		this.u_headImgBig = in.readString();
		this.u_nickName = in.readString();
		this.u_resideCommunity = in.readString();
		this.u_introduce = in.readString();
		this.u_country = in.readString();
		this.u_resideDist = in.readString();
		this.u_mobile = in.readString();
		this.u_balance = in.readString();
		this.u_regTime = in.readString();
		this.u_birthYear = in.readString();
		this.u_age = in.readString();
		this.u_realName = in.readString();
		this.u_interest = in.readString();
		this.u_resideCity = in.readString();
		this.u_overplusNum = in.readString();
		this.u_emotionStatus = in.readString();
		this.u_addressList = in.readString();
		this.u_email = in.readString();
		this.u_resideProvince = in.readString();
	}

	/**
	 * Static factory Android requires to rebuild User objects from a parcel and to allocate User
	 * arrays of a given size.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
