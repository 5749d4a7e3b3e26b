/*
 * Holds one record of twelve text fields, with a getter and setter for each, and gives it an
 * Android Parcel form. writeToParcel and the Parcel constructor move the fields as one fixed
 * sequence of strings, and CREATOR is the entry point Android uses to turn such a parcel back into
 * an object. Counts such as p_buyNum and p_totalNum are kept as strings, so any arithmetic on them
 * needs parsing by the caller.
 */
package com.tortemex.duobao.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DuobaoNote implements Parcelable {
	private String p_status;
	private String p_issue;
	private String pId;
	private String title;
	private String p_duobaoTime;
	private String p_uid;
	private String nickName;
	private String p_buyNum;
	private String p_pics;
	private String p_isWinning;

	public String getP_status() {
		return p_status;
	}

	// 该期夺宝需要人次
	private String p_totalNum;

	public String getP_totalNum() {
		return p_totalNum;
	}

	public void setP_totalNum(String p_totalNum) {
		this.p_totalNum = p_totalNum;
	}

	public void setP_status(String p_status) {
		this.p_status = p_status;
	}

	public String getP_issue() {
		return p_issue;
	}

	public void setP_issue(String p_issue) {
		this.p_issue = p_issue;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getP_duobaoTime() {
		return p_duobaoTime;
	}

	public void setP_duobaoTime(String p_duobaoTime) {
		this.p_duobaoTime = p_duobaoTime;
	}

	public String getP_uid() {
		return p_uid;
	}

	public void setP_uid(String p_uid) {
		this.p_uid = p_uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getP_buyNum() {
		return p_buyNum;
	}

	public void setP_buyNum(String p_buyNum) {
		this.p_buyNum = p_buyNum;
	}

	public String getP_pics() {
		return p_pics;
	}

	public void setP_pics(String p_pics) {
		this.p_pics = p_pics;
	}

	/**
	 * Declared apart from the other fields but still part of the parcel: it is written eleventh
	 * and read eleventh, just before p_totalNum.
	 */
	private String p_endTime;


	public String getP_isWinning() {
		return p_isWinning;
	}

	public void setP_isWinning(String p_isWinning) {
		this.p_isWinning = p_isWinning;
	}

	public String getP_endTime() {
		return p_endTime;
	}

	public void setP_endTime(String p_endTime) {
		this.p_endTime = p_endTime;
	}

	/**
	 * Returns 0 because every field is a String, so the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
	 * Adding, removing or reordering a field here without the same change there shifts every later
	 * value into the wrong field. Null fields survive the trip, since Parcel.writeString accepts
	 * null and readString returns it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.p_status);
		dest.writeString(this.p_issue);
		dest.writeString(this.pId);
		dest.writeString(this.title);
		dest.writeString(this.p_duobaoTime);
		dest.writeString(this.p_uid);
		dest.writeString(this.nickName);
		dest.writeString(this.p_buyNum);
		dest.writeString(this.p_pics);
		dest.writeString(this.p_isWinning);
		dest.writeString(this.p_endTime);
		dest.writeString(this.p_totalNum);
	}

	/**
	 * Rebuilds an instance by reading strings in exactly the order writeToParcel wrote them, and
	 * is reached through CREATOR.
	 */
	protected DuobaoNote(Parcel in) {
		this.p_status = in.readString();
		this.p_issue = in.readString();
		this.pId = in.readString();
		this.title = in.readString();
		this.p_duobaoTime = in.readString();
		this.p_uid = in.readString();
		this.nickName = in.readString();
		this.p_buyNum = in.readString();
		this.p_pics = in.readString();
		this.p_isWinning = in.readString();
		this.p_endTime = in.readString();
		this.p_totalNum = in.readString();
	}

	/**
	 * Required by the Parcelable contract: Android looks up this static field to rebuild instances
	 * and to make typed arrays of them.
	 */
	public static final Parcelable.Creator<DuobaoNote> CREATOR = new Parcelable.Creator<DuobaoNote>() {
		@Override
		public DuobaoNote createFromParcel(Parcel source) {
			return new DuobaoNote(source);
		}

		@Override
		public DuobaoNote[] newArray(int size) {
			return new DuobaoNote[size];
		}
	};
}
