/*
 * Starts WeChat authorization from a button, waits for the account data to come back as a
 * broadcast, and passes it to the server login. The receiver is registered in onCreate and removed
 * in onDestroy, where requests under this screen's tag are also cancelled, so a pending login is
 * dropped with the screen. Visits are reported to analytics on resume and pause.
 */
package com.tortemex.duobao.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticConfig;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * Sign-in with WeChat: WXEntryActivity broadcasts the account's data, which is sent to the
 * server's login. The answer is stored as the logged-in user.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Tag on every request this screen sends, used to cancel them all in onDestroy.
	 */
	private final String TAG = "LoginActivity";
	private IWXAPI api;
	private WeixinInfoReceiver myreceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActionBarTitleLeft("登录");
		// The app is registered with WeChat under its app id before any request is sent.
		api = WXAPIFactory.createWXAPI(this, StaticConfig.APPID, true);
		api.registerApp(StaticConfig.APPID);
		findViewById(R.id.btn_weixin_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks for the user's profile, not only their identity.
				req.scope = "snsapi_userinfo";
				req.state = "duobao_login";
				api.sendReq(req);
			}
		});
		myreceiver = new WeixinInfoReceiver();
		// Only broadcasts with the GETWEIINFOSUCCESS action arrive here; they carry the account
		// data in the userData extra.
		registerReceiver(myreceiver, new IntentFilter(StaticConfig.GETWEIINFOSUCCESS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(myreceiver);
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}

	/**
	 * On code 0 keeps the whole answer under UserInfo and the user's id under UID, then tells the
	 * other screens and closes.
	 */
	private void login(String userData) {
		RequestTool.login(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
				if (br != null && RequestTool.httpResponseSuccess(br.getCode())) {
					DictionaryUtils.getInstance().putString(DictionaryUtils.UserInfo, response);
					DictionaryUtils.getInstance().putString(DictionaryUtils.UID,
							br.getData().getAsJsonObject().get("uId").getAsString());
					// REFESHUSER tells other screens to reload the user before this one closes.
					sendBroadcast(new Intent(StaticConfig.REFESHUSER));
					finish();
				} else {
					Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "网络繁忙，请稍后重试~", Toast.LENGTH_SHORT).show();
			}
		}, userData, TAG);
	}

	public class WeixinInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			login(intent.getStringExtra("userData"));
		}
	}
}
