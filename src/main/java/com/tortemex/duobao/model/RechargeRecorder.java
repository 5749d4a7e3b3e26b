package com.tortemex.duobao.model;

/**
 * One balance change: createTime "yyyy-MM-dd HH:mm:ss", the amount, and its type ("3" a refund).
 */
public class RechargeRecorder {
	private String createTime;
	private String payPrice;
	private String type;

	public String getCreateTime() {
		return createTime;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public String getType() {
		return type;
	}
}
