/*
 * Shows the recharge success layout under its title bar and holds no other logic.
 */
package com.tortemex.duobao.Activity;

import android.os.Bundle;

import com.tortemex.duobao.R;

public class RechargeSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_success);
		initActionBarTitleLeft("充值成功");
	}
}
