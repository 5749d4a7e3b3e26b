/*
 * Shows a title-less dialog, centered and 80% of the screen wide, that ignores touches outside it.
 * The back button only closes the dialog. The feedback button broadcasts the action "canclepay",
 * finishes the hosting Activity and closes the dialog. The context passed in must be an Activity,
 * because the feedback click casts it to one.
 */
package com.tortemex.duobao.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortemex.duobao.R;

public class CanclePayDialog extends Dialog implements View.OnClickListener {

    private EditText phoneNumber;
    private Button confirmBtn, cancelBtn;
    private Context p_conContext;
    private String phoneContent;
    private boolean m_bOK;
    private ImageView close;
    private LinearLayout back, feedback;

    public CanclePayDialog(Context context, int style) {
        super(context, style);
        p_conContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the layout's root size attributes are not applied; the
        // window width set below controls the size instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.canclepaydialog, null);
        setContentView(contentView);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // On a 1080-pixel-wide screen this sets the width to 864 pixels.
        params.width = (int) (width * 0.8);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(false);

        feedback = (LinearLayout) contentView.findViewById(R.id.t_close_feedback);
        back = (LinearLayout) contentView.findViewById(R.id.t_close_back);
        feedback.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_close_back:
                dismiss();
                break;
            case R.id.t_close_feedback:
                // The broadcast is implicit, so it reaches any receiver registered for the action
                // "canclepay".
                Intent intent = new Intent();
                intent.setAction("canclepay");
                p_conContext.sendBroadcast(intent);
                Activity activity = (Activity) p_conContext;
                activity.finish();
                dismiss();

            default:
                break;
        }
    }
}
