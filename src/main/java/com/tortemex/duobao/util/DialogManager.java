/*
 * Builds transparent-styled Android dialogs centred on screen and sized as fractions of it, and
 * dismisses them. Each create call returns a new Dialog that is not yet shown, so the caller shows
 * it and later hands it to closeDialog.
 */
package com.tortemex.duobao.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortemex.duobao.R;

public class DialogManager {

	private static DialogManager dialogManager;

	private DialogManager() {
	};

	public static DialogManager getInstance() {
		if (dialogManager == null) {
			return new DialogManager();
		} else {
			return dialogManager;
		}
	}

	public Dialog createDialog(Context context, String msg) {
		Dialog pd = new Dialog(context, R.style.DialogTransparent);
		pd.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
		pd.setContentView(view);
		Window dialogWindow = pd.getWindow();
		TextView progressText = (TextView) view.findViewById(R.id.content);
		progressText.setText(msg);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// Integer division: a 1080 × 1920 screen gives 864 px wide and 1920 * 3 / 20 = 288 px
		// high.
		lp.width = d.widthPixels * 8 / 10; // 宽度设置为屏幕的80%
		lp.height = d.heightPixels * 3 / 20;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		return pd;
	}

	public Dialog createBlackDialog(Context context) {
		Dialog pd = new Dialog(context, R.style.DialogTransparent);
		pd.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.progressdialogmain, null);
		view.setBackgroundResource(R.drawable.blackdialogbg);
		pd.setContentView(view);
		Window dialogWindow = pd.getWindow();
		view.findViewById(R.id.content);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels * 3 / 10; // 宽度设置为屏幕的30%
		// Height also comes from the screen width, so the window is square: 1080 px wide gives 324
		// × 324.
		lp.height = d.widthPixels * 3 / 10;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		return pd;
	}

	public void closeDialog(Dialog dialog) {
		// A null or already hidden dialog is ignored, so a second call does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
