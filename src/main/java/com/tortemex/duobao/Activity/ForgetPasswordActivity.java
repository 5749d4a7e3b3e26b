/*
 * First step of password recovery: the user enters an email, which is checked locally and then
 * sent to the server to request a validation code. On success the email is handed to
 * SetPasswordActivity for the second step. The activity registers itself with ActivityTaskManager
 * under its tag. The same tag labels its network requests, so onDestroy can cancel any that are
 * still pending.
 */
package com.tortemex.duobao.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.util.ActivityTaskManager;
import com.tortemex.duobao.util.DialogManager;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;

import org.json.JSONObject;

/**
 * 忘记密码界面(步骤1——填写邮箱)
 * 
 * 
 */
public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener {

	private EditText emailInput;
	private Button nextStepButton;
	TextView errorMessage;

	/**
	 * Serves as both the ActivityTaskManager key and the Volley request tag, so every request sent
	 * from here can be cancelled by this one name.
	 */
	private String activityTag = "ForgetPasswordActivity";

	/**
	 * Progress dialog for the current request; each click that passes validation replaces it, and
	 * both callbacks close it before doing anything else.
	 */
	Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setHeadTitle(getResources().getString(R.string.forgetpassword));
		initViews();
		ActivityTaskManager.getInstance().putActivity(activityTag, this);
	}

	@Override
	protected final void initViews() {
		super.initViews();
		emailInput = (EditText) findViewById(R.id.et_mainbox);
		nextStepButton = (Button) findViewById(R.id.nextStep);
		errorMessage = (TextView) findViewById(R.id.erroMessage);
		
		nextStepButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with activityTag so their callbacks are not delivered to this
		// finished activity's views.
		DuobaoApplication.getInstance().cancelPendingRequests(activityTag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextStep:
			// Declared final so the anonymous listener can capture it and forward it to the next
			// step.
			final String email = emailInput.getText().toString();
			// Empty input, or a string StaticMethod.isEmail rejects, only shows the inline error;
			// no dialog is opened and nothing is sent.
			if (TextUtils.isEmpty(email)||!StaticMethod.isEmail(email)) {
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText("请输入正确的邮箱格式");
				break;
			} else {
				dialog = DialogManager.getInstance().createDialog(this,"正在提交请求...");
				dialog.show();
				RequestTool.userSendValidateCode(
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Success is signalled by a non-null "response" object in the
								// reply; otherwise the whole reply is passed to ShowToastMessage.
								if (response.optJSONObject("response") != null) {
									DialogManager.getInstance().closeDialog(dialog);
									Intent intent = new Intent(
											ForgetPasswordActivity.this,
											SetPasswordActivity.class);
									// SetPasswordActivity reads this "email" extra and sends it
									// along with the code and the new password.
									intent.putExtra("email", email);
									startActivity(intent);
								} else {
									DialogManager.getInstance().closeDialog(dialog);
									ShowToastMessage(response);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DialogManager.getInstance().closeDialog(dialog);
								errorMessage.setVisibility(View.VISIBLE);
								errorMessage.setText("网络繁忙，请稍后重试~");
							}
						}, email, activityTag);
			}
			break;
		default:
			break;
		}
	}

}
