/*
 * Shows the about screen under its title bar, with the installed version name read from the
 * package manager, or blank when that cannot be read.
 */
package com.tortemex.duobao.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tortemex.duobao.R;
import com.tortemex.duobao.util.StaticMethod;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initActionBarTitleLeft("关于夺宝");
		TextView version = (TextView) findViewById(R.id.version);
		version.setText("版本号：" + StaticMethod.getVersionName(this));
	}
}
