package com.tortemex.duobao.model;

/**
 * The outcome of one order line: type "1" too few shares left, "2" too few coins, "3" paid.
 */
public class ResultInfo {
	private String type;

	public String getType() {
		return type;
	}
}
