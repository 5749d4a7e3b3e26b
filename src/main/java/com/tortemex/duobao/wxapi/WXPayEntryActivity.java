/*
 * Receives WeChat Pay's callback. The launching intent goes to the WeChat API, which calls onReq
 * or onResp, and every path ends with finish().
 */
package com.tortemex.duobao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortemex.duobao.util.StaticConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's answer: a paid one is broadcast as WXPAYSUCESS.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, StaticConfig.APPID, true);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a pay response with ERR_OK is broadcast. The intent has no extras, so listeners
		// learn that a payment succeeded but not which one. Failures and cancellations close
		// silently.
		if (resp.getType() == PayReq.TYPE && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(StaticConfig.WXPAYSUCESS));
		}
		finish();
	}
}
