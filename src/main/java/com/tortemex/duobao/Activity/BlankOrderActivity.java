package com.tortemex.duobao.Activity;

import android.os.Bundle;

import com.tortemex.duobao.R;

/**
 * Shown instead of the order when the issue has nothing left to buy.
 */
public class BlankOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_order);
		initActionBarTitleLeft("提交订单");
	}
}
