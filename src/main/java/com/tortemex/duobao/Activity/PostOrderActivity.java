/*
 * Lets the user set a purchase count for one product issue and submit it. initEvent reads issueId,
 * buynum and pid from the intent's "bundle" extra and passes them through initpostData to
 * getIssueNew. The first PostOrder in that answer's list fills the views and sets postorder and
 * title. The keyboard's done and back keys clamp the typed count to the remaining count, the minus
 * and plus buttons step it, and the coin label echoes the count each time. Submitting posts the
 * same JSON to checkstatus, which opens the confirm or blank order screen; a "paysuccess" or
 * "canclepay" broadcast finishes this screen.
 */
package com.tortemex.duobao.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.model.PostOrder;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.tortemex.duobao.view.BackAwareEditText;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostOrderActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = PostOrderActivity.class.getSimpleName();
	private Handler handler = new Handler();
	private RecyclingImageView goodsImage;
	private TextView goodsName;
	private TextView goodstotalnum;
	private TextView goodslasthave;
	private BackAwareEditText text_num;
	private Button btn_submit;
	/**
	 * Null until getIssueNew answers. The done and back handlers read it inside try blocks, while
	 * the plus button checks it for null.
	 */
	private PostOrder postorder;
	private TextView numofduobaobi;
	/**
	 * Set by checkstatus from the server's answer and passed on to the confirm screen.
	 */
	private int balance;
	private PaySuccessReceiver myreceiver;
	private ImageButton btn_minus;
	private ImageButton btn_addnum;
	private String pid;
	/**
	 * The initial count string from the intent; parseAndDisplay writes this value into the coin
	 * label.
	 */
	private String buynum;
	private String issueId;
	/**
	 * Filled by parseAndDisplay and forwarded by checkstatus, so it stays null until the issue
	 * request has answered.
	 */
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_order);
		initActionBarTitleLeft("提交订单");
		initView();
		initEvent();
	}
	
	@Override
	protected void initView() {
		super.initView();
		goodsImage = (RecyclingImageView) findViewById(R.id.goodsImage);
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodstotalnum = (TextView) findViewById(R.id.goodstotalnum);
		goodslasthave = (TextView) findViewById(R.id.goodslasthave);
		numofduobaobi = (TextView) findViewById(R.id.numofduobaobi);
		text_num=(BackAwareEditText) findViewById(R.id.text_num);
		// Touching the field selects its whole text, so the next digit typed replaces the count;
		// returning false lets normal focus and cursor handling go on.
		text_num.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				text_num.selectAll();
				return false;
			}
		});
		text_num.setOnClickListener(this);
		text_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On done, an empty value or "0" becomes 1, and a value at or above the remaining
				// count is replaced by that count. With remaining "5", typing "8" gives "5" and
				// "5金币", and typing "3" gives "3金币". Any parse failure, including postorder still
				// being null, is swallowed and leaves the text as typed.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					StaticMethod.hideKeyboard(PostOrderActivity.this);
					String text=text_num.getText().toString();
					if(TextUtils.isEmpty(text)||text.equals("0"))
						text="1";
					try{
						int currentnum=Integer.valueOf(text);
						if(currentnum >= Integer.valueOf(postorder.getReal_laveNum())){
							text_num.setText(postorder.getReal_laveNum());
							numofduobaobi.setText(postorder.getReal_laveNum()+"金币");
						}else{
							text_num.setText(currentnum+"");
							numofduobaobi.setText(currentnum+"金币");
						}
					}catch(Exception e){
						
					}
					text_num.selectAll();
				}
				return false;
			}
		});
		// Closing the keyboard with back runs the same clamping as the done action, so the count
		// is settled whichever way the keyboard closes.
		text_num.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
			@Override
			public void onImeBack(BackAwareEditText ctrl) {
				try{
					StaticMethod.hideKeyboard(PostOrderActivity.this);
					String text=text_num.getText().toString();
					if(TextUtils.isEmpty(text)||text.equals("0"))
						text="1";
					try{
						int currentnum=Integer.valueOf(text);
						if(currentnum >= Integer.valueOf(postorder.getReal_laveNum())){
							text_num.setText(postorder.getReal_laveNum());
							numofduobaobi.setText(postorder.getReal_laveNum()+"金币");
						}else{
							text_num.setText(currentnum+"");
							numofduobaobi.setText(currentnum+"金币");
						}
					}catch(Exception e){
						
					}
					text_num.selectAll();
				}catch(Exception e){
					
				}
			}
		});
		// Places the cursor after whatever text the layout gives the field, before initEvent
		// replaces it.
		Selection.setSelection(text_num.getText(), text_num.getText().length());
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_minus=(ImageButton) findViewById(R.id.btn_minus);
		btn_addnum=(ImageButton) findViewById(R.id.btn_addnum);
		btn_minus.setOnClickListener(this);
		btn_addnum.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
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
	protected void initEvent() {
		super.initEvent();
		// The starting intent must carry a "bundle" extra; its three values are read as strings.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		issueId=bundle.getString("issueId");
		buynum=bundle.getString("buynum");
		pid=bundle.getString("pid");
		// The text is set before initpostData runs, so the issue request sends the incoming count
		// as buyNum.
		text_num.setText(buynum);
		getIssueNew(initpostData());
		// The receiver registered here is released in onDestroy.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("paysuccess");
		filter.addAction("canclepay");
		myreceiver=new PaySuccessReceiver();
		registerReceiver(myreceiver,filter);
	}
	/**
	 * Builds a one-element array such as [{"pId":"p","issueId":"i","buyNum":"3"}] from the current
	 * field text. On a JSON error it returns the empty string.
	 */
	private String initpostData(){
		String postString="";
		try{
			JSONArray jsonarray = new JSONArray();
			JSONObject jsonobj=new JSONObject();
			jsonobj.put("pId", pid);
			jsonobj.put("issueId", issueId);
			jsonobj.put("buyNum", text_num.getText().toString());
			jsonarray.put(jsonobj);
			postString=jsonarray.toString();
		}catch(Exception e){}
		return postString;
	}
	/**
	 * 提交前检查订单状态，根据已购数量跳转到确认订单或空订单页面
	 */
	public void checkstatus(String info){
		RequestTool.checkstatus(new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response))
				{
					FMHttpResponse myresponse = RequestTool
							.parseBaseHttpResponse(response);
					if (myresponse != null) {
						int code = myresponse.getCode();
						if (RequestTool.httpResponseSuccess(code)) {
							try {
								// Only a success code with a parsable data object reaches this
								// point; balance is stored on the activity and copied into the
								// bundle.
								JSONObject object=new JSONObject(myresponse.getData().toString());
								String newPlist=object.getString("list");
								balance=object.getInt("balance");
								JSONArray jsonarray=new JSONArray(newPlist);
								JSONObject newobj = (JSONObject) jsonarray.get(0);
								Bundle bundle=new Bundle();
								bundle.putInt("balance", balance);
								bundle.putString("title", title);
								bundle.putString("pId", newobj.optString("pId"));
								bundle.putString("myBuyNum", newobj.optString("myBuyNum"));
								bundle.putString("issueId", issueId);
								// The first list entry decides: myBuyNum "0" opens the blank order
								// screen and finishes this one, and any other value opens the
								// confirm screen while this one stays open.
								if(newobj.optString("myBuyNum").equals("0")){
									ActivityHelper.GotoBlankOrderActivity(PostOrderActivity.this);
									PostOrderActivity.this.finish();
								}else{
									ActivityHelper.GotoConfirmOrderActivity(PostOrderActivity.this, bundle);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(PostOrderActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}, info, TAG);
	}
	/**
	 * Only a non-empty answer with a success code is used. postorder becomes the first element of
	 * data.list and is displayed; on any other answer the screen keeps no product details.
	 */
	public void getIssueNew(String info) {
		RequestTool.getProNewIssue(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response))
				{
					FMHttpResponse myresponse = RequestTool
							.parseBaseHttpResponse(response);
					if (myresponse != null) {
						int code = myresponse.getCode();
						if (RequestTool.httpResponseSuccess(code)) {
							JsonElement list = myresponse.getData().getAsJsonObject().get("list");
							Type type = new TypeToken<ArrayList<PostOrder>>(){}.getType();
							ArrayList<PostOrder> postorderList = JsonTool.parseArrayList(list.toString(),
									type);
							postorder = postorderList.get(0);
							parseAndDisplay(postorder);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, info, TAG);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests tagged with TAG are cancelled, so their listeners are not called after the
		// screen is destroyed.
		unregisterReceiver(myreceiver);
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}
	/**
	 * A new ImageLoader is made for each call to load the picture. The remaining count is shown as
	 * received, and the total as "总需N人次".
	 */
	private void parseAndDisplay(PostOrder postorder){
		ImageLoader mImageLoader = new ImageLoader(this);
		mImageLoader.loadImage(postorder.getPic(),goodsImage,0);
		title=postorder.getTitle();
		goodsName.setText(title);
		goodslasthave.setText(postorder.getReal_laveNum());
		goodstotalnum.setText("总需"+postorder.getTotalNum()+"人次");
		numofduobaobi.setText(buynum+"金币");
	}
	@Override
	public void onClick(View v) {
		// Empty text counts as 1. The parse runs before the switch for every clicked view,
		// including submit.
		String text=text_num.getText().toString();
		if(TextUtils.isEmpty(text))
			text="1";
		int currentnum=Integer.valueOf(text);
		switch (v.getId()) {
		case R.id.btn_submit:
			checkstatus(initpostData());
			break;
		case R.id.btn_minus:
			// The minus button stops at 1: a count of 3 becomes 2, and a count of 1 stays 1.
			if(currentnum>1){
				text_num.setText(""+(currentnum-1));
				currentnum=currentnum-1;
			}else{
				text_num.setText(""+1);
				currentnum=1;
			}
			numofduobaobi.setText(currentnum+"金币");
			break;
		case R.id.text_num:
			text_num.selectAll();
			break;
		case R.id.btn_addnum:
			// The plus button stops at the remaining count, which is parsed from its string form,
			// once the issue has answered.
			if(postorder!=null && currentnum >= Integer.valueOf(postorder.getReal_laveNum())){
				// With remaining "5", a count of 4 becomes 5 and a count of 5 or 7 becomes 5;
				// while postorder is null, 5 becomes 6 with no upper limit.
				text_num.setText(postorder.getReal_laveNum());
				currentnum=Integer.valueOf(postorder.getReal_laveNum());
			}else{
				currentnum=currentnum+1;
				text_num.setText(""+currentnum);
			}
			numofduobaobi.setText(currentnum+"金币");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Either broadcast action finishes the order screen.
	 */
	public class PaySuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("paysuccess".equals(intent.getAction())){
				PostOrderActivity.this.finish();
			}else if("canclepay".equals(intent.getAction())){
				PostOrderActivity.this.finish();
			}
		}
	}
}
