/*
 * Bridge object exposed to a WebView's JavaScript: the page calls dbPayResult with a URL-encoded
 * JSON string, and its "YBPayBack" field is kept for native code to read through getYBPayBack.
 */
package com.tortemex.duobao.model;

import android.webkit.JavascriptInterface;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 
 * 此类是WebView与H5交互类
 */
public class WebModel {

	private String YBPayBack;

	@JavascriptInterface
	public void dbPayResult(String result) {
		try {
			String s = URLDecoder.decode(result, "UTF-8");
			JSONObject json = new JSONObject(s);
			YBPayBack = json.optString("YBPayBack");
		} catch (Exception e) {
		}
	}

	public String getYBPayBack() {
		return YBPayBack;
	}

}
