/*
 * Registration screen: collects nickname, email and password, checks them locally in that order,
 * then posts them through RequestTool.RegisterWithMail while a progress dialog is shown. A reply
 * whose status equals Constant.CODE_SUCCESS_INT closes the screen. Any other reply is passed to
 * ShowToastMessage, and a network failure shows a toast. Tapping the service-agreement text opens
 * a web page through ActivityHelper. Requests carry activityTag and are cancelled in onDestroy.
 */
package com.tortemex.duobao.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.Constant;
import com.tortemex.duobao.util.DialogManager;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;

import org.json.JSONObject;

/**
 * 注册界面
 * 
 * 
 */
public class RegisterActivty extends BaseActivity implements OnClickListener {

	private EditText emailInput;
	private EditText passwordInput;
	private EditText nicknameInput;
	private TextView serviceAgreementText;
	private Button submitButton;

	/**
	 * Request tag for every call made from this screen; onDestroy cancels pending requests by it.
	 */
	private String activityTag = "RegisterActivty";

	Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_activty);

		setHeadTitle(getString(R.string.register));

		initViews();
	}

	@Override
	protected final void initViews() {
		super.initViews();

		nicknameInput = (EditText) findViewById(R.id.et_setnickname);
		passwordInput = (EditText) findViewById(R.id.et_password);
		emailInput = (EditText) findViewById(R.id.et_email);

		submitButton = (Button) findViewById(R.id.btn_submit);
		serviceAgreementText = (TextView) findViewById(R.id.serviceagreement);
		// Both clickable views share this activity as their listener; onClick tells them apart by
		// view id.
		serviceAgreementText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DuobaoApplication.getInstance().cancelPendingRequests(activityTag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String email = emailInput.getText().toString();
			String password = passwordInput.getText().toString();
			String nickname = nicknameInput.getText().toString();
			// Checks run nickname, then email, then password; the first failure shows a toast and
			// returns before any dialog or request is created.
			if (TextUtils.isEmpty(nickname)) {
				Toast.makeText(this, "请输入用户昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only emptiness is tested for the email at this point.
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
				return;
			}
			// Acceptance is decided entirely by isPwValide; the toast text states a 6 to 22
			// character range.
			if (!StaticMethod.isPwValide(password)) {
				Toast.makeText(this, "密码长度应为6~22个字符", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			dialog = DialogManager.getInstance().createDialog(this,"正在注册...");
			dialog.show();
			RequestTool.RegisterWithMail(new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// A null reply, or any status other than the success code, falls through to
					// the else branch.
					if (response != null
							&& response.optInt("status") == Constant.CODE_SUCCESS_INT) {
						DialogManager.getInstance().closeDialog(dialog);
						Toast.makeText(RegisterActivty.this, "注册成功",
								Toast.LENGTH_SHORT).show();
						// finish returns to the screen that opened registration; no result is set
						// for it.
						finish();
					} else {
						DialogManager.getInstance().closeDialog(dialog);
						ShowToastMessage(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogManager.getInstance().closeDialog(dialog);
					Toast.makeText(RegisterActivty.this, "网络繁忙，请稍后重试~",
							Toast.LENGTH_SHORT).show();
				}
			}, email, password, nickname, activityTag);

			break;
		case R.id.serviceagreement:
			// Opens the web screen with the client_agreement and serviceagreement string resources
			// as its two text arguments.
			ActivityHelper.GotoWebActivity(RegisterActivty.this,
					getString(R.string.client_agreement),
					getString(R.string.serviceagreement));
			break;
		}
	}

}
