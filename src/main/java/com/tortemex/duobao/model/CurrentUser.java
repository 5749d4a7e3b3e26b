package com.tortemex.duobao.model;

/**
 * A recent buyer shown in the home tip. buyTime is a millisecond timestamp.
 */
public class CurrentUser {
	private String buyTime;
	private String nickName;
	private String title;

	public String getBuyTime() {
		return buyTime;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTitle() {
		return title;
	}
}
