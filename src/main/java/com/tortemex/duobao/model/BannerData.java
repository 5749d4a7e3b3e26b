package com.tortemex.duobao.model;

/**
 * One home banner page: its image, and where a tap goes (redirectType "1" a product, "2" a page).
 */
public class BannerData {
	private String webImg;
	private String redirectType;
	private String redirectId;
	private String activityUrl;

	public String getWebImg() {
		return webImg;
	}

	public String getRedirectType() {
		return redirectType;
	}

	public String getRedirectId() {
		return redirectId;
	}

	public String getActivityUrl() {
		return activityUrl;
	}
}
