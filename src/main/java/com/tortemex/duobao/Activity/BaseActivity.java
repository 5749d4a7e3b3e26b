/*
 * Gives every screen a shared frame: onCreate loads one base layout holding a content container
 * and a top bar, and the overridden setContentView puts each subclass layout into that container
 * instead of replacing the window content. initActionBar and initActionBarTitleLeft inflate a
 * common action bar into the top bar and send its back button to onTopBarBackClick, which by
 * default finishes the activity. Both slots are found only in onCreate, so subclasses must call
 * super.onCreate before setContentView or any action-bar setup, or a RuntimeException is thrown.
 */
package com.tortemex.duobao.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.duobao.R;
import com.tortemex.duobao.util.StaticMethod;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
	private FrameLayout container;
	private TextView mActionBarTitle;
	public ImageView mActionBarBack;
	public FrameLayout topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass method directly, because this class's own setContentView would try
		// to fill the container, which is still null at this point.
		super.setContentView(R.layout.activity_base);
		container = (FrameLayout) findViewById(R.id.fl_container);
		topBar = (FrameLayout) findViewById(R.id.rl_actionbar);
	}

	@Override
	public void setContentView(int layoutResId) {
		// A null container means super.onCreate has not run yet.
		if (container == null) {
			throw new RuntimeException(
					"must call super.onCreate first before invoke setContentView");
		}
		// With a null parent, the root's layout_ attributes from the XML are not applied; the
		// container's default layout params are used instead.
		View view = getLayoutInflater().inflate(layoutResId, null);
		// Index 0 puts the subclass layout beneath any children already in the container.
		container.addView(view, 0);
	}

	protected void initView() {
	}

	protected void initEvent() {
	}

	protected void initViews() {
	}

	void setHeadTitle(String title) {
		initActionBar(title);
	}

	/**
	 * Shows the message of a failed answer from the account endpoints.
	 */
	void ShowToastMessage(JSONObject response) {
		// optString returns an empty string for a missing key, so both a null response and a
		// missing message show the fallback text.
		String message = response == null ? null : response.optString("message");
		Toast.makeText(this, TextUtils.isEmpty(message) ? "网络繁忙，请稍后重试~" : message,
				Toast.LENGTH_SHORT).show();
	}

	void initActionBar(String title) {
		// Each call inflates and adds a new bar, so calling this twice stacks two bars, and the
		// fields point to the newer one.
		View view = LayoutInflater.from(BaseActivity.this).inflate(
				R.layout.common_actionbar, null);
		initTopBar(view);
		mActionBarBack = (ImageView) view.findViewById(R.id.back);
		mActionBarTitle = (TextView) view.findViewById(R.id.title);
		mActionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopBarBackClick();
			}
		});
		mActionBarTitle.setText(title);
	}

	void initActionBarTitleLeft(String title) {
		View view = LayoutInflater.from(BaseActivity.this).inflate(
				R.layout.common_actionbar, null);
		initTopBar(view);
		mActionBarBack = (ImageView) view.findViewById(R.id.back);
		mActionBarTitle = (TextView) view.findViewById(R.id.title);
		// Same bar as initActionBar, but the title is left-aligned with a 15dp start padding.
		mActionBarTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		mActionBarTitle.setPadding(StaticMethod.dp2px(BaseActivity.this, 15),
				0, 0, 0);
		mActionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopBarBackClick();
			}
		});
		mActionBarTitle.setText(title);
	}

	/**
	 * Default for the back button; subclasses can override it or replace the listener on
	 * mActionBarBack.
	 */
	void onTopBarBackClick() {
		BaseActivity.this.finish();
	}

	void initTopBar(View view) {
		// A null topBar means super.onCreate has not run yet.
		if (topBar == null) {
			throw new RuntimeException(
					"must call super.onCreate first before invoke setContentView");
		}
		topBar.addView(view, 0);
	}

}
