/*
 * Lets the user choose a recharge amount and pay it through WeChat. The preset boxes for 10, 20,
 * 50, 100 and 200 and the free-entry field set rechargenum, and selectNum and unselectNum draw the
 * chosen box red and reset the others. The recharge button sends the amount to getRechargeOrder,
 * which stores the returned orderId and hands the payInfo fields to the WeChat API as a PayReq. A
 * "wxpaysuccess" broadcast then triggers getOrderInfo, which reads that order's status and opens a
 * success or help screen.
 */
package com.tortemex.duobao.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RechageNumActivity extends BaseActivity  implements View.OnClickListener{
	private TextView num_10;
	private TextView num_20;
	private TextView num_50;
	private TextView num_100;
	private TextView num_200;
	private EditText num_other;
	private Button btn_recharge;
	/**
	 * Created in initEvent; getRechargeOrder sends each pay request through it.
	 */
	private IWXAPI api;
	/**
	 * Overwritten by each getRechargeOrder answer and read by getOrderInfo, so the status check
	 * concerns the latest order.
	 */
	private String orderId;
	private PaySuccessReceiver myreceiver;
	private ScrollView mainscrollview;
	/**
	 * 0 means no amount is chosen, which recharge rejects with a toast; initView starts it at 10.
	 */
	private int rechargenum=0;
	private static final String TAG=RechageNumActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechage_num);
		initActionBarTitleLeft("充值金额");
		initView();
		initEvent();
	}
	
	/**
	 * Scrolls the page to its bottom 300 ms later. ScrollView.scrollTo clamps its target, so
	 * height + 50 lands at the lowest position.
	 */
	private void changeScrollView(View view) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				mainscrollview.scrollTo(0,mainscrollview.getHeight() + 50);
			}
		}, 300L);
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
	protected void initView() {
		super.initView();
		num_10=(TextView) findViewById(R.id.num_10);
		num_20=(TextView) findViewById(R.id.num_20);
		num_50=(TextView) findViewById(R.id.num_50);
		num_100=(TextView) findViewById(R.id.num_100);
		num_200=(TextView) findViewById(R.id.num_200);
		num_other=(EditText) findViewById(R.id.num_other);
		mainscrollview=(ScrollView) findViewById(R.id.mainscrollview);
		btn_recharge=(Button) findViewById(R.id.recharge);
		btn_recharge.setOnClickListener(this);
		num_10.setOnClickListener(this);
		num_20.setOnClickListener(this);
		num_50.setOnClickListener(this);
		num_100.setOnClickListener(this);
		num_200.setOnClickListener(this);
		// Touching the free field highlights it and sets rechargenum to 0. Even if the field
		// already holds a number, the amount stays 0 until the text changes again. Returning false
		// lets focus and the keyboard follow as usual.
		num_other.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				selectNum(num_other);
				unselectNum(num_20);
				unselectNum(num_50);
				unselectNum(num_100);
				unselectNum(num_10);
				unselectNum(num_200);
				num_other.selectAll();
				rechargenum=0;
				num_other.setTextColor(getResources().getColor(R.color.textgraycolor));
				changeScrollView(num_other);
				return false;
			}
		});
		num_other.setOnClickListener(this);
		num_other.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text sets rechargenum to 0, so recharge asks for an amount.
				try{
					rechargenum=Integer.valueOf(num_other.getText().toString());
				}catch(Exception e){
					rechargenum=0;
				}
			}
		});
		num_other.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					StaticMethod.hideKeyboard(RechageNumActivity.this);
				}
				return false;
			}
		});
		// The screen opens with 10 selected and the other presets grey.
		rechargenum=10;
		selectNum(num_10);
		unselectNum(num_20);
		unselectNum(num_50);
		unselectNum(num_100);
		unselectNum(num_200);
	}
	
	/**
	 * Uses the orderId stored by getRechargeOrder. Status "2" or "5" opens the success page and
	 * any other status opens the help page; both finish this screen. status is read after the
	 * code check, so a failure answer leaves the screen as it is.
	 */
	public void getOrderInfo() {
		RequestTool.getOrderInfo(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response))
				{
					FMHttpResponse myresponse = RequestTool.parseBaseHttpResponse(response);
					if (myresponse != null) {
						int code = myresponse.getCode();
						if (RequestTool.httpResponseSuccess(code)) {
							String status=myresponse.getData().getAsJsonObject().getAsJsonObject("orderInfo").get("status").getAsString();
							if(status.equals("2")||status.equals("5")){
								ActivityHelper.GotoRechargeSuccessActivity(RechageNumActivity.this);
							}else{
								ActivityHelper.GotoRechargeHelpActivity(RechageNumActivity.this);
							}
							RechageNumActivity.this.finish();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		},DictionaryUtils.getInstance().getString("uid"),orderId, TAG);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Only "wxpaysuccess" is registered, and onDestroy unregisters the receiver.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("wxpaysuccess");
		myreceiver=new PaySuccessReceiver();
		registerReceiver(myreceiver,filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myreceiver);
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}
	
	@Override
	public void onClick(View v) {
		// Each preset hides the keyboard, sets its fixed amount, highlights its box and turns the
		// free field grey. If 30 was typed and then 50 is tapped, rechargenum becomes 50 while the
		// field still shows 30.
		switch (v.getId()) {
		case R.id.num_10:
			StaticMethod.hideKeyboard(this);
			rechargenum=10;
			selectNum(num_10);
			unselectNum(num_20);
			unselectNum(num_50);
			unselectNum(num_100);
			unselectNum(num_200);
			num_other.setBackgroundResource(R.drawable.graybox);
			break;
		case R.id.num_100:
			StaticMethod.hideKeyboard(this);
			rechargenum=100;
			selectNum(num_100);
			unselectNum(num_20);
			unselectNum(num_50);
			unselectNum(num_10);
			unselectNum(num_200);
			num_other.setBackgroundResource(R.drawable.graybox);
			break;
		case R.id.num_20:
			StaticMethod.hideKeyboard(this);
			rechargenum=20;
			selectNum(num_20);
			unselectNum(num_10);
			unselectNum(num_50);
			unselectNum(num_100);
			unselectNum(num_200);
			num_other.setBackgroundResource(R.drawable.graybox);
			break;
		case R.id.num_200:
			StaticMethod.hideKeyboard(this);
			rechargenum=200;
			selectNum(num_200);
			unselectNum(num_20);
			unselectNum(num_50);
			unselectNum(num_100);
			unselectNum(num_10);
			num_other.setBackgroundResource(R.drawable.graybox);
			break;
		case R.id.num_50:
			StaticMethod.hideKeyboard(this);
			rechargenum=50;
			selectNum(num_50);
			unselectNum(num_20);
			unselectNum(num_10);
			unselectNum(num_100);
			unselectNum(num_200);
			num_other.setBackgroundResource(R.drawable.graybox);
			break;
		case R.id.num_other:
			selectNum(num_other);
			unselectNum(num_20);
			unselectNum(num_50);
			unselectNum(num_100);
			unselectNum(num_10);
			unselectNum(num_200);
			num_other.selectAll();
			num_other.setTextColor(getResources().getColor(R.color.textgraycolor));
			changeScrollView(num_other);
			break;
		// An amount of 50, for example, is sent as the string "50" together with the stored uid.
		case R.id.recharge:
			if(rechargenum==0){
				Toast.makeText(this, "请选择金额", Toast.LENGTH_SHORT).show();
				return;
			}
			getRechargeOrder(rechargenum+"");
			break;
		default:
			break;
		}
	}
	/**
	 * 获取微信支付的支付信息并发起支付
	 */
	public void getRechargeOrder(String price) {
		Toast.makeText(this, "正在向微信发起支付请求...", Toast.LENGTH_SHORT).show();
		RequestTool.Rechargeorder(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response))
				{
					FMHttpResponse myresponse = RequestTool.parseBaseHttpResponse(response);
					if (myresponse != null) {
						JsonObject object=null;
						JsonElement payInfo=null;
						JsonElement orderIdelement=null;
						// Missing data or a missing orderId stops processing here. orderId is
						// saved before the pay request, so getOrderInfo can use it once the
						// wxpaysuccess broadcast arrives.
						try{
							object=myresponse.getData().getAsJsonObject();
							payInfo=object.get("payInfo");
							orderIdelement=object.get("orderId");
							orderId=orderIdelement.getAsString();
						}catch(Exception e){
							e.printStackTrace();
							return;
						}
						try{
							// The server's payInfo keys (appid, partnerid, prepayid, package,
							// noncestr, timestamp, sign) map onto the PayReq fields. optString
							// yields "" for an absent key, and a JSON parse error is swallowed, so
							// no request is sent.
							if(!TextUtils.isEmpty(payInfo.toString())){
								JSONObject obj= new JSONObject(payInfo.toString());
								PayReq req = new PayReq();
								req.appId = obj.optString("appid");
								req.partnerId = obj.optString("partnerid");
								req.prepayId = obj.optString("prepayid");
								req.packageValue = obj.optString("package");
								req.nonceStr = obj.optString("noncestr");
								req.timeStamp = obj.optString("timestamp");
								req.sign = obj.optString("sign");
								RechageNumActivity.this.api.sendReq(req);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RechageNumActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		},price,DictionaryUtils.getInstance().getString("uid"), TAG);
	}
	/**
	 * Draws a box as chosen, with red text and a red border; unselectNum restores grey text and a
	 * grey border.
	 */
	private void selectNum(TextView textview){
		textview.setTextColor(getResources().getColor(R.color.normal_red));
		textview.setBackgroundResource(R.drawable.redbox);
	}
	private void unselectNum(TextView textview){
		textview.setTextColor(getResources().getColor(R.color.textgraycolor));
		textview.setBackgroundResource(R.drawable.graybox);
	}
	/**
	 * A "wxpaysuccess" broadcast starts the server-side status check, while "paysuccess" finishes
	 * the screen directly.
	 */
	public class PaySuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("paysuccess".equals(intent.getAction())){
				RechageNumActivity.this.finish();
			}else if("wxpaysuccess".equals(intent.getAction())){
				getOrderInfo();
			}
		}
	}
}
