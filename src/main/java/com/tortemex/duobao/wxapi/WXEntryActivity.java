/*
 * Receives WeChat's callback after a sign-in request. onCreate hands the launching intent to the
 * WeChat API, which calls onReq or onResp, and every path ends with finish(). A successful
 * authorisation has its code wrapped in a JSON object and broadcast under GETWEIINFOSUCCESS for
 * any listening screen, which then passes it to the server.
 */
package com.tortemex.duobao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortemex.duobao.util.StaticConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat's answer to a sign-in: on success broadcasts GETWEIINFOSUCCESS with the userData that
 * the server's login takes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, StaticConfig.APPID, true);
		// When handleIntent returns false, no callback will come, so the screen closes at once.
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
		// Only a successful SendAuth response is broadcast. Failures, cancellations and other
		// response types just close the screen.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			try {
				JSONObject userData = new JSONObject();
				userData.put("code", ((SendAuth.Resp) resp).code);
				Intent intent = new Intent(StaticConfig.GETWEIINFOSUCCESS);
				intent.putExtra("userData", userData.toString());
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
