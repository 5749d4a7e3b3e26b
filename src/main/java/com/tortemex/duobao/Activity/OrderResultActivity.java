/*
 * Shows the outcome screen after an order, choosing one of four layouts from the intent's "type"
 * extra. The same type string decides in initEvent which labels are filled from the title,
 * issueId, buynum, buytime and orderId extras and which buttons get listeners. Each button opens
 * the main screen, the records list or the address screen and finishes this activity. Leaving by
 * the back key or the action bar back arrow sends a "canclepay" broadcast before finishing.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortemex.duobao.R;
import com.tortemex.duobao.util.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

public class OrderResultActivity extends BaseActivity implements View.OnClickListener{
	 private Button addaddress,duobaoatonce,viewduobaonote;
	 private String type;
	 private String title;
	 private String issueId;
	 private TextView duobaotimes,duobaonum,duobaotime,buytime,ordernum,goodsName,issueNum,gotootherproduct;
	 /**
	  * Kept so initEvent can read further extras after onCreate.
	  */
	 private Intent it;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		it = getIntent();
		type = it.getStringExtra("type");
		title = it.getStringExtra("title");
		issueId = it.getStringExtra("issueId");
		// The layout must be set before initActionBarTitleLeft and initView, which look up views
		// in it; a type other than 1 to 4 sets no layout here.
		if(type.equals("1")){
			setContentView(R.layout.postordersuccesslayout);
		}else if(type.equals("2")){
			setContentView(R.layout.postordersuccesswithaddresslayout);
			
		}else if(type.equals("3")){
			setContentView(R.layout.paysuccessfail);
		}else if(type.equals("4")){
			setContentView(R.layout.disorderlayout);
		}
		
		initActionBarTitleLeft("支付成功");
		initView();
		initEvent();
		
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same broadcast as the action bar back arrow set up in initEvent,
		// so both ways out behave alike.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.setAction("canclepay");
			sendBroadcast(it);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initView() {
		// Each layout holds only some of these ids, and findViewById returns null for the rest, so
		// initEvent uses only the views that belong to the chosen type.
		super.initView();
		addaddress=(Button) findViewById(R.id.addaddress);
		duobaoatonce=(Button) findViewById(R.id.duobaoatonce);
		viewduobaonote=(Button) findViewById(R.id.viewduobaonote);
		duobaotimes=(TextView) findViewById(R.id.duobaotimes);
		duobaonum=(TextView) findViewById(R.id.duobaonum);
		duobaotime=(TextView) findViewById(R.id.duobaotime);
		buytime=(TextView) findViewById(R.id.buytime);
		ordernum=(TextView) findViewById(R.id.ordernum);
		goodsName=(TextView) findViewById(R.id.goodsName);
		issueNum=(TextView) findViewById(R.id.issueNum);
		gotootherproduct=(TextView) findViewById(R.id.gotootherproduct);
	}
	
	protected void initEvent() {
		super.initEvent();
		if(type.equals("3")){
			
			issueNum.setText("商品期号：" + issueId);
			goodsName.setText(title);
			duobaoatonce.setOnClickListener(this);
			viewduobaonote.setOnClickListener(this);
		}else if(type.equals("1")){
			addaddress.setOnClickListener(this);
			goodsName.setText(title);
			// The buynum extra fills both duobaonum and duobaotime.
			duobaonum.setText(it.getStringExtra("buynum"));
			duobaotime.setText(it.getStringExtra("buynum"));
			buytime.setText("夺宝时间："+ it.getStringExtra("buytime"));
			ordernum.setText("订单号："+it.getStringExtra("orderId"));
		}else if(type.equals("2")){
			duobaoatonce.setOnClickListener(this);
			viewduobaonote.setOnClickListener(this);
			goodsName.setText(title);
			duobaonum.setText(it.getStringExtra("buynum"));
			duobaotime.setText(it.getStringExtra("buynum"));
			buytime.setText("夺宝时间：" + it.getStringExtra("buytime"));
			ordernum.setText("订单号：" + it.getStringExtra("orderId"));
		
		}else if(type.equals("4")){
			gotootherproduct.setOnClickListener(this);
		}
		
		mActionBarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("canclepay");
				sendBroadcast(it);
				finish();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// Every target opens another screen and finishes this one, so back does not return to the
		// result.
		switch(v.getId()){
		case R.id.duobaoatonce:
			ActivityHelper.GotoMainActivity(OrderResultActivity.this);
			finish();
			break;
			
		case R.id.gotootherproduct:
			ActivityHelper.GotoMainActivity(OrderResultActivity.this);
			finish();
			break;
		case R.id.viewduobaonote:
			ActivityHelper.GotoDuobaoNote(OrderResultActivity.this);
			finish();
			break;
		case R.id.addaddress:
			ActivityHelper.GotoReceiptAddressActivity(OrderResultActivity.this);
			finish();
			break;
		}
	}

}
