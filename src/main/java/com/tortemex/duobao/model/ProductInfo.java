/*
 * Groups two nested records, UserInfo and IssueInfo, under one object with a getter and setter for
 * each. Both are non-static inner classes, so each instance is tied to an enclosing ProductInfo,
 * and creating one directly takes the form outer.new IssueInfo(). Every value inside them is a
 * string, including counts and times.
 */
package com.tortemex.duobao.model;

import java.util.List;

public class ProductInfo {
	private UserInfo userInfo;
	private IssueInfo issueInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public IssueInfo getIssueInfo() {
		return issueInfo;
	}

	public void setIssueInfo(IssueInfo issueInfo) {
		this.issueInfo = issueInfo;
	}

	/**
	 * Holds two strings, myStatus and myNums. As a non-static inner class it keeps a hidden
	 * reference to the ProductInfo that created it.
	 */
	public class UserInfo {
		private String myStatus;

		public String getMyStatus() {
			return myStatus;
		}

		public void setMyStatus(String myStatus) {
			this.myStatus = myStatus;
		}

		public String getMyNums() {
			return myNums;
		}

		public void setMyNums(String myNums) {
			this.myNums = myNums;
		}

		private String myNums;
	}

	class pImg {
		private List<String> imgUrl;

		public List<String> getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(List<String> imgUrl) {
			this.imgUrl = imgUrl;
		}
	}

	/**
	 * Holds the issue's text fields with plain getters and setters; nothing here relates laveNum,
	 * buyNum and totalNum to one another or checks that they are numeric.
	 */
	public class IssueInfo {
		private String pUid;
		private String totalNum;
		/**
		 * contents and desc are separate text fields; this class does not derive one from the
		 * other.
		 */
		private String contents;
		private String laveNum;
		// 商品详情
		private String desc;
		private String issueId;
		private String buyNum;
		private String pId;
		private String title;
		private String pStatus;
		// 上期中奖者的夺宝码
		private String pUserCode;
		// 上期中奖者的头像url
		private String pUserHeadImg;
		// 上期中奖者的昵称
		private String pUserNickName;
		// 上期中奖者购买总人次
		private String pUserBuyNum;
		

		// 上期中奖时间
		private String pUserBuyTime;

		public String getpUserBuyTime() {
			return pUserBuyTime;
		}

		public void setpUserBuyTime(String pUserBuyTime) {
			this.pUserBuyTime = pUserBuyTime;
		}

		public String getpUserBuyNum() {
			return pUserBuyNum;
		}

		public void setpUserBuyNum(String pUserBuyNum) {
			this.pUserBuyNum = pUserBuyNum;
		}

		public String getpUserNickName() {
			return pUserNickName;
		}

		public void setpUserNickName(String pUserNickName) {
			this.pUserNickName = pUserNickName;
		}

		public String getpUserHeadImg() {
			return pUserHeadImg;
		}

		public void setpUserHeadImg(String pUserHeadImg) {
			this.pUserHeadImg = pUserHeadImg;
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

		public String getpUid() {
			return pUid;
		}

		public void setpUid(String pUid) {
			this.pUid = pUid;
		}

		public String getTotalNum() {
			return totalNum;
		}

		public void setTotalNum(String totalNum) {
			this.totalNum = totalNum;
		}

		public String getContents() {
			return contents;
		}

		public void setContents(String contents) {
			this.contents = contents;
		}

		public String getLaveNum() {
			return laveNum;
		}

		public void setLaveNum(String laveNum) {
			this.laveNum = laveNum;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		/**
		 * endTime sits between the accessors but is an ordinary private field of IssueInfo like
		 * the rest.
		 */
		private String endTime;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getIssueId() {
			return issueId;
		}

		public void setIssueId(String issueId) {
			this.issueId = issueId;
		}

		public String getBuyNum() {
			return buyNum;
		}

		public void setBuyNum(String buyNum) {
			this.buyNum = buyNum;
		}

	}
}
