package com.tortemex.duobao.Activity;

import android.os.Bundle;

import com.tortemex.duobao.R;

/**
 * Shown when a recharge order was not paid.
 */
public class RechargeHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_help);
		initActionBarTitleLeft("充值帮助");
	}
}
