/*
 * Holds one image address, read through its only getter.
 */
package com.tortemex.duobao.model;

public class ImageUrl {
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
