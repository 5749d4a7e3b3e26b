/*
 * Confirms a purchase of a number of units for one issue and splits the cost between the user's
 * balance and an external payment. initEvent reads the issue, the amount and the balance from the
 * launching bundle, shows the amount owed and registers a receiver. Submitting posts the order
 * with a pay type. The reply then opens a result screen, queries the order status, or sends a
 * payment request through the payment SDK. After a "wxpaysuccess" broadcast, getOrderInfo queries
 * the status and opens OrderResultActivity. It then broadcasts "paysuccess", which the same
 * receiver uses to finish this activity. The orderId field links the post and the later query.
 */
package com.tortemex.duobao.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.model.ResultInfo;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.view.CanclePayDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView goodsName, addtimes, duobaobinum, paynum, realpaynum;
	private Button btn_submit;
	private String issueId, pId;
	/**
	 * Parsed from the "myBuyNum" string in the bundle; it stays unset if parsing fails.
	 */
	private Integer buynum;
	private PaySuccessReceiver myreceiver;
	public final String TAG = "ConfirmOrderActivity";
	private IWXAPI api;
	private CheckBox checkbox, wxcheckbox;
	/**
	 * Bundle.getInt gives 0 when the key is absent, which locks the balance checkbox off.
	 */
	private int balance;
	private String title;
	private ProgressDialog progressDialog;
	/**
	 * Set from the order-post reply and read by getOrderInfo, so the status query is only
	 * meaningful after a successful post.
	 */
	private String orderId;
	private ResultInfo resultInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		initActionBarTitleLeft("确认订单");
		// initView must run before initEvent, because initEvent writes to the views it looks up.
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		super.initView();
		goodsName = (TextView) findViewById(R.id.goodsName);
		addtimes = (TextView) findViewById(R.id.addtimes);
		duobaobinum = (TextView) findViewById(R.id.duobaobinum);
		paynum = (TextView) findViewById(R.id.paynum);
		realpaynum = (TextView) findViewById(R.id.realpaynum);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		wxcheckbox = (CheckBox) findViewById(R.id.wxcheckbox);
		// Hidden, but its checked state is still toggled below to track whether external payment
		// is needed.
		wxcheckbox.setVisibility(View.GONE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		api = WXAPIFactory.createWXAPI(ConfirmOrderActivity.this,
				"YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// The launching intent must carry a bundle under the key "bundle"; every value below is
		// read from it.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		issueId = bundle.getString("issueId");
		pId = bundle.getString("pId");
		title = bundle.getString("title");
		balance = bundle.getInt("balance");
		goodsName.setText(title);
		addtimes.setText(bundle.getString("myBuyNum") + "人次");
		try {
			buynum = Integer.valueOf(bundle.getString("myBuyNum"));
			// Inside the try, so a non-numeric buy count also skips locking the checkbox.
			if (balance == 0) {
				checkbox.setChecked(false);
				checkbox.setClickable(false);
			}
		} catch (Exception e) {
		}
		paynum.setText("" + buynum);
		// Example: balance 10 and buynum 4 show 4 from the balance and 0元; balance 2 and buynum 5
		// show 2 and 3元.
		if (balance >= buynum) {
			duobaobinum.setText("" + buynum);
			wxcheckbox.setChecked(false);
			realpaynum.setText("0元");
		} else {
			wxcheckbox.setChecked(true);
			try {
				duobaobinum.setText("" + balance);
			} catch (Exception e) {
			}
			realpaynum.setText((buynum - balance) + "元");
		}
		btn_submit.setOnClickListener(this);
		// Replaces the base class's finish-on-back listener, so the top-bar back button opens the
		// cancel dialog through onClick.
		mActionBarBack.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("paysuccess");
		filter.addAction("wxpaysuccess");
		myreceiver = new PaySuccessReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myreceiver, filter);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Strictly greater here; with balance equal to buynum the else branch runs and
					// still shows 0元, because buynum - balance is 0.
					if (balance > buynum) {
						realpaynum.setText("0元");
					} else {
						wxcheckbox.setChecked(true);
						realpaynum.setText((buynum - balance) + "元");
					}
				} else {
					// Without the balance, the whole buynum is payable, e.g. buynum 5 shows 5元.
					wxcheckbox.setChecked(true);
					realpaynum.setText(String.valueOf(buynum) + "元");
				}
			}
		});
	}

	public class PaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "paysuccess" is also sent by getOrderInfo right after it opens the result screen, so
			// this activity closes behind that screen.
			if ("paysuccess".equals(intent.getAction())) {
				ConfirmOrderActivity.this.finish();
			} else if ("wxpaysuccess".equals(intent.getAction())) {
				// External payment finished, so the final order status is fetched from the server.
				getOrderInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Dismissed in both the success and error listeners of Postorder.
			progressDialog = new ProgressDialog(ConfirmOrderActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在提交订单！");
			progressDialog.show();
			// Pay type rules: unchecked gives "1". Checked with balance >= buynum gives "2".
			// Checked with zero balance gives "1". Otherwise "3", e.g. balance 2, buynum 5.
			if (!checkbox.isChecked()) {// 不使用多宝币
				Postorder(initpostData(), "1");
			} else {
				if (balance >= buynum) {// 使用多宝币
					Postorder(initpostData(), "2");
				} else {
					if (balance == 0) {
						Postorder(initpostData(), "1");
					} else {
						Postorder(initpostData(), "3");
					}
				}
			}
			break;
		case R.id.back:
			// Leaving the page goes through the cancel dialog instead of finishing directly.
			CanclePayDialog canclePayDialog = new CanclePayDialog(
					ConfirmOrderActivity.this, R.style.DialogTransparent);
			canclePayDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a JSON array holding one object with pId, issueId and buyNum; any JSON error returns
	 * an empty string.
	 */
	private String initpostData() {
		String postData = "";
		try {
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("pId", pId);
			obj.put("issueId", issueId);
			obj.put("buyNum", buynum);
			arr.put(obj);
			postData = arr.toString();
		} catch (Exception e) {
		}
		return postData;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling requests tagged with TAG stops their listeners from running against this
		// destroyed activity.
		unregisterReceiver(myreceiver);
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Analytics session tracking; paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * Queries the order saved in orderId for the stored uid and routes to OrderResultActivity
	 * based on the returned status.
	 */
	public void getOrderInfo() {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					FMHttpResponse br = RequestTool
							.parseBaseHttpResponse(response);
					if (br != null) {
						int code = br.getCode();
						if (RequestTool.httpResponseSuccess(code)) {
							// The data object is expected to hold isAddress and an orderInfo
							// object with buyNum, buyTime and status.
							JsonObject object = br.getData()
									.getAsJsonObject();
							JsonElement isAddress = object.get("isAddress");
							JsonObject orderInfo = object
									.getAsJsonObject("orderInfo");
							String buyNum = orderInfo.get("buyNum")
									.getAsString();
							String buyTime = orderInfo.get("buyTime")
									.getAsString();
							String status = orderInfo.get("status")
									.getAsString();
							// Status "2" or "5" opens the result screen with type "2" when
							// isAddress is "1", otherwise with type "1"; both cases pass the same
							// extras and close this activity through the "paysuccess" broadcast.
							if (status.equals("2") || status.equals("5")) {
								if (isAddress.getAsString().equals("1")) {
									Intent it = new Intent(
											ConfirmOrderActivity.this,
											OrderResultActivity.class);
									it.putExtra("type", "2");
									it.putExtra("title", title);
									it.putExtra("orderId", orderId);
									it.putExtra("buytime", buyTime);
									it.putExtra("buynum", buyNum);
									startActivity(it);
									Intent broadIntent = new Intent();
									broadIntent.setAction("paysuccess");
									sendBroadcast(broadIntent);
								} else {
									Intent it = new Intent(
											ConfirmOrderActivity.this,
											OrderResultActivity.class);
									it.putExtra("type", "1");
									it.putExtra("title", title);
									it.putExtra("orderId", orderId);
									it.putExtra("buytime", buyTime);
									it.putExtra("buynum", buyNum);
									startActivity(it);
									Intent broadIntent = new Intent();
									broadIntent.setAction("paysuccess");
									sendBroadcast(broadIntent);
								}
							} else if (status.equals("3") || status.equals("4")) {
								Intent it = new Intent(ConfirmOrderActivity.this,
										OrderResultActivity.class);
								it.putExtra("type", "4");
								startActivity(it);
							}
							else if (status.equals("6")) {
								Intent it = new Intent(ConfirmOrderActivity.this,
										OrderResultActivity.class);
								it.putExtra("type", "4");
								startActivity(it);
							} else {
								Intent it = new Intent(ConfirmOrderActivity.this,
										OrderResultActivity.class);
								it.putExtra("type", "4");
								startActivity(it);
							}
						}
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			// Query errors are ignored, so no screen follows a failed status request.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		RequestTool.getOrderInfo(listener, errorListener, DictionaryUtils
				.getInstance().getString("uid"), orderId, TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key shows the same cancel dialog as the top-bar back button; returning
		// true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CanclePayDialog canclePayDialog = new CanclePayDialog(
					ConfirmOrderActivity.this, R.style.DialogTransparent);
			canclePayDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the order and acts on the reply; paytype is chosen in onClick, e.g. "3" for part
	 * balance and part external payment.
	 */
	public void Postorder(String info, String paytype) {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Dismissed first so every branch below leaves the dialog closed.
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(response)) {
					FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
					if (br != null) {
						int code = br.getCode();
						if (RequestTool.httpResponseSuccess(code)) {
							try {
								JsonObject object = br.getData()
										.getAsJsonObject();
								JsonElement list = object.get("list");
								JsonElement payInfo = object.get("payInfo");
								JsonElement orderid = object.get("orderId");
								// Stored before any branching so getOrderInfo, reached either
								// directly or through the later broadcast, can query this order.
								orderId = orderid.getAsString();
								Type listType = new TypeToken<ArrayList<ResultInfo>>() {
								}.getType();
								ArrayList<ResultInfo> resultList = JsonTool
										.parseArrayList(list.toString(),
												listType);
								// A non-empty list decides by its first entry: type "1" or "2"
								// opens result type "4", type "3" queries the status. An empty or
								// missing list means external payment, built from payInfo.
								if (resultList != null
										&& resultList.size() > 0) {
									resultInfo = resultList.get(0);
									if (resultInfo.getType().equals("1") || resultInfo.getType().equals("2")) {
										Intent it = new Intent(
												ConfirmOrderActivity.this,
												OrderResultActivity.class);
										it.putExtra("type", "4");
										startActivity(it);
									} else if (resultInfo.getType().equals("3")) {
										getOrderInfo();
									}
								} else {
									try {
										// A missing payInfo or a JSON null fails here or in the
										// JSONObject constructor, and the catch below opens result
										// type "4".
										if (!TextUtils.isEmpty(payInfo
												.toString())) {
											JSONObject obj = new JSONObject(
													payInfo.toString());
											// Each request field is copied from the matching
											// lower-case payInfo key; optString leaves a missing
											// key as an empty string.
											PayReq req = new PayReq();
											req.appId = obj.optString("appid");
											req.partnerId = obj
													.optString("partnerid");
											req.prepayId = obj
													.optString("prepayid");
											req.packageValue = obj
													.optString("package");
											req.nonceStr = obj
													.optString("noncestr");
											req.timeStamp = obj
													.optString("timestamp");
											req.sign = obj.optString("sign");
											// The outcome is not handled here; this activity
											// reacts later to the "wxpaysuccess" broadcast.
											api.sendReq(req);
										}
									} catch (Exception e) {
										Intent it = new Intent(
												ConfirmOrderActivity.this,
												OrderResultActivity.class);
										it.putExtra("type", "4");
										startActivity(it);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Intent it = new Intent(
										ConfirmOrderActivity.this,
										OrderResultActivity.class);
								it.putExtra("type", "4");
								startActivity(it);
							}
						} else {
							Intent it = new Intent(ConfirmOrderActivity.this,
									OrderResultActivity.class);
							it.putExtra("type", "4");
							startActivity(it);
						}
					} else {
						Intent it = new Intent(ConfirmOrderActivity.this,
								OrderResultActivity.class);
						it.putExtra("type", "4");
						startActivity(it);
					}
				} else {
					Intent it = new Intent(ConfirmOrderActivity.this,
							OrderResultActivity.class);
					it.putExtra("type", "4");
					startActivity(it);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors only close the dialog, leaving the page open so the order can be
				// submitted again.
				progressDialog.dismiss();
			}
		};
		// Tagged with TAG so onDestroy can cancel it.
		RequestTool.PostOrder(listener, errorListener, info, paytype, TAG);
	}
}
