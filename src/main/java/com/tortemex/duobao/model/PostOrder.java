/*
 * Plain holder for one order entry: ids, several counts, a picture string, text fields and a
 * status, each with a getter and setter and no checks between them. It has no parcel form, unlike
 * DuobaoNote, IndextDuobao and User.
 */
package com.tortemex.duobao.model;

public class PostOrder {
	private String pId;
	private String issueId;
	// 用户参加总人次
	private String buyNum;
	// 用户已购买人次
	private String myBuyNum;
	/**
	 * totalNum is text like the other counts, so relating it to buyNum, myBuyNum, real_buyNum and
	 * real_laveNum requires parsing by the caller; the class keeps no sum or limit.
	 */
	private String totalNum;
	private String pic;
	// 商品描述信息
	private String desc;
	// 商品的详细信息
	private String title;

	// 实际购买的数量
	private String real_buyNum;
	// 实际未购买的数量
	private String real_laveNum;
	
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

	public String getReal_buyNum() {
		return real_buyNum;
	}

	public void setReal_buyNum(String real_buyNum) {
		this.real_buyNum = real_buyNum;
	}

	public String getReal_laveNum() {
		return real_laveNum;
	}

	public void setReal_laveNum(String real_laveNum) {
		this.real_laveNum = real_laveNum;
	}

	public String getpStatus() {
		return pStatus;
	}

	public void setpStatus(String pStatus) {
		this.pStatus = pStatus;
	}

	/**
	 * Declared after its accessors, which Java allows, since the position of a field inside a
	 * class does not affect access to it.
	 */
	private String pStatus;

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getMyBuyNum() {
		return myBuyNum;
	}

	public void setMyBuyNum(String myBuyNum) {
		this.myBuyNum = myBuyNum;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
