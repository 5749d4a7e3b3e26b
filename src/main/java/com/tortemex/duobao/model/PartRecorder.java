/*
 * Read-only record of one purchase: six string fields, each exposed through a getter, none set by
 * this class.
 */
package com.tortemex.duobao.model;

/**
 * One purchase in an issue's participation records.
 */
public class PartRecorder {
	private String headImgBig;
	private String nickName;
	private String address;
	private String ip;
	private String buyTime;
	private String buyNum;

	public String getHeadImgBig() {
		return headImgBig;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAddress() {
		return address;
	}

	public String getIp() {
		return ip;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public String getBuyNum() {
		return buyNum;
	}
}
