/*
 * Second step of password recovery: takes the email passed in the intent by the first step, plus
 * the validation code and the new password typed twice, and sends them through
 * RequestTool.modifyPwd. Input checks run in order: the code must be present, both passwords must
 * pass isPwValide, then they must be equal. The first check that fails stops the submission with
 * an inline error or a toast. Touching any of the three fields schedules a delayed scroll so the
 * form stays visible above the soft keyboard. A reply holding a "response" object finishes the
 * screen; requests carry activityTag and are cancelled in onDestroy.
 */
package com.tortemex.duobao.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.util.DialogManager;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;

import org.json.JSONObject;

/**
 * 忘记密码界面(步骤2——填写验证码，新密码)
 * 
 * 
 */
public class SetPasswordActivity extends BaseActivity implements
		OnClickListener {

	ScrollView scrollView;
	EditText confirmCodeInput;
	EditText passwordInput;
	EditText confirmPasswordInput;
	private Button submitButton;
	TextView errorMessage;
	/**
	 * Filled from the "email" extra in initViews; it is null if the launching intent lacks that
	 * extra, and it is sent unchanged with the request.
	 */
	private String email;
	private String activityTag = "SetPasswordActivity";

	Dialog dialog;

	// 延迟300毫秒滚动，等待输入法弹出
	private void scrollDelayed(View view) {
		// postDelayed runs the scroll on the UI thread 300 ms later; each touch posts another
		// runnable, and every one scrolls to the same fixed offset, so the touched view only
		// supplies the handler.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The target is always y = 170 pixels from the top, whichever field was touched.
				scrollView.scrollTo(0, 170);
			}
		}, 300L);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		setHeadTitle(getResources().getString(R.string.setpassword));
		initViews();
	}

	@Override
	protected final void initViews() {
		super.initViews();
		// Read once here, so the same email is used for every submit while this screen is alive.
		email = getIntent().getStringExtra("email");
		scrollView = (ScrollView) findViewById(R.id.mainscrollview);
		confirmCodeInput = (EditText) findViewById(R.id.et_confirmcode);
		passwordInput = (EditText) findViewById(R.id.et_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirmpassword);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		errorMessage = (TextView) findViewById(R.id.erroMessage);

		// Each listener returns false, leaving the touch unconsumed, so the EditText still takes
		// focus and opens the keyboard after the scroll is scheduled.
		confirmCodeInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollDelayed(v);
				return false;
			}
		});
		passwordInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollDelayed(v);
				return false;
			}
		});
		confirmPasswordInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollDelayed(v);
				return false;
			}
		});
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
			String code = confirmCodeInput.getText().toString();
			String pw = passwordInput.getText().toString();
			String pw_confirm = confirmPasswordInput.getText().toString();
			// An empty code shows the inline error and returns before either password is examined.
			if (TextUtils.isEmpty(code)) {
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText("请输入正确的验证码");
				return;
			} else {
				// Both entries must pass isPwValide before they are compared; if either is
				// rejected, the length toast appears instead of the mismatch message, even when
				// the two entries are identical.
				if (StaticMethod.isPwValide(pw)
						&& StaticMethod.isPwValide(pw_confirm)) {
					if (pw.equals(pw_confirm)) {
						dialog = DialogManager.getInstance().createDialog(this,"正在提交请求...");
						dialog.show();
						RequestTool.modifyPwd(
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// Success needs a non-null reply holding a "response"
										// object; anything else is passed to ShowToastMessage.
										if (response != null && response.optJSONObject("response")!=null) {
											DialogManager.getInstance().closeDialog(dialog);
											Toast.makeText(
													SetPasswordActivity.this,
													"修改完成",
													Toast.LENGTH_SHORT).show();
											// finish closes only this step; nothing in this class
											// closes the first step.
											finish();
										} else {
											DialogManager.getInstance().closeDialog(dialog);
											ShowToastMessage(response);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										DialogManager.getInstance().closeDialog(dialog);
										Toast.makeText(
												SetPasswordActivity.this,
												"网络繁忙，请稍后重试~",
												Toast.LENGTH_SHORT).show();
									}
								}, email, pw, code, activityTag);
					} else {
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText("两次填写的密码不一致");
						return;
					}
				} else {
					Toast.makeText(this, "密码长度应为6~22个字符",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		}
	}

}
