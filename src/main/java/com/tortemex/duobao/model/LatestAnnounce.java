/*
 * Plain holder for thirteen text fields, each with a getter and setter, among them several
 * pUser-prefixed values such as head image, code and buy count. Unlike the Parcelable models in
 * this package it has no parcel form: there is no describeContents, writeToParcel or CREATOR here,
 * and no check ties any field to another.
 */
package com.tortemex.duobao.model;

public class LatestAnnounce {
	private String u_nickName;
	private String issueId;
	private String pUserHeadImg;
	private String buyNum;
	private String pUid;
	/**
	 * Field names mix the p_, p and u_ prefixes, and the accessor names follow them exactly, so
	 * renaming a field also renames its getter and setter for every caller.
	 */
	private String p_pics;
	private String laveNum;
	private String pUserCode;
	private String pId;
	/**
	 * endTime is text, not a date or number, so ordering or formatting it is left to callers.
	 */
	private String endTime;
	private String title;
	private String pStatus;
	
	
	// 中奖者购买总人次
	private String pUserBuyNum;

	public String getpUserBuyNum() {
		return pUserBuyNum;
	}

	public void setpUserBuyNum(String pUserBuyNum) {
		this.pUserBuyNum = pUserBuyNum;
	}

	public String getU_nickName() {
		return u_nickName;
	}

	public void setU_nickName(String u_nickName) {
		this.u_nickName = u_nickName;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getpUserHeadImg() {
		return pUserHeadImg;
	}

	public void setpUserHeadImg(String pUserHeadImg) {
		this.pUserHeadImg = pUserHeadImg;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getpUid() {
		return pUid;
	}

	public void setpUid(String pUid) {
		this.pUid = pUid;
	}

	public String getP_pics() {
		return p_pics;
	}

	public void setP_pics(String p_pics) {
		this.p_pics = p_pics;
	}

	public String getLaveNum() {
		return laveNum;
	}

	public void setLaveNum(String laveNum) {
		this.laveNum = laveNum;
	}

	public String getpUserCode() {
		return pUserCode;
	}

	public void setpUserCode(String pUserCode) {
		this.pUserCode = pUserCode;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getpStatus() {
		return pStatus;
	}

	public void setpStatus(String pStatus) {
		this.pStatus = pStatus;
	}
}
