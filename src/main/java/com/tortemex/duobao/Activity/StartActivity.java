package com.tortemex.duobao.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.tortemex.duobao.util.ActivityHelper;

/**
 * The launcher entry, also opened from a push notification: it opens the main screen.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.GotoMainActivity(this);
		finish();
	}
}
