/*
 * Holds one item as nine text fields, such as counts, ids, a status and an image string, and gives
 * it an Android Parcel form. writeToParcel and the Parcel constructor share one field order,
 * buyNum first and pImg last, and CREATOR ties the two together for Android. All counts are
 * strings, so comparing buyNum, laveNum and totalNum needs parsing first.
 */
package com.tortemex.duobao.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IndextDuobao implements Parcelable {
	private String buyNum;

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	/**
	 * laveNum, like buyNum and totalNum, is stored as raw text; nothing in this class checks that
	 * the three agree or are numeric.
	 */
	private String laveNum;
	private String pId;
	private String issueId;
	private String pStatus;
	private String products;
	private String title;
	private String totalNum;
	private String pImg;

	public String getLaveNum() {
		return laveNum;
	}

	public void setLaveNum(String laveNum) {
		this.laveNum = laveNum;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getpStatus() {
		return pStatus;
	}

	public void setpStatus(String pStatus) {
		this.pStatus = pStatus;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getpImg() {
		return pImg;
	}

	public void setpImg(String pImg) {
		this.pImg = pImg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the parcel format: buyNum, laveNum, pId, issueId, pStatus, products, title,
	 * totalNum, pImg; the constructor below must read the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.buyNum);
		dest.writeString(this.laveNum);
		dest.writeString(this.pId);
		dest.writeString(this.issueId);
		dest.writeString(this.pStatus);
		dest.writeString(this.products);
		dest.writeString(this.title);
		dest.writeString(this.totalNum);
		dest.writeString(this.pImg);
	}

	/**
	 * Reads the nine strings back in writeToParcel's order; a mismatch would not fail but would
	 * silently put values in the wrong fields.
	 */
	protected IndextDuobao(Parcel in) {
		this.buyNum = in.readString();
		this.laveNum = in.readString();
		this.pId = in.readString();
		this.issueId = in.readString();
		this.pStatus = in.readString();
		this.products = in.readString();
		this.title = in.readString();
		this.totalNum = in.readString();
		this.pImg = in.readString();
	}

	/**
	 * Static factory Android needs to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<IndextDuobao> CREATOR = new Parcelable.Creator<IndextDuobao>() {
		@Override
		public IndextDuobao createFromParcel(Parcel source) {
			return new IndextDuobao(source);
		}

		@Override
		public IndextDuobao[] newArray(int size) {
			return new IndextDuobao[size];
		}
	};
}
