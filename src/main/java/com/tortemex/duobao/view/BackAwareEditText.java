/*
 * Lets a screen learn that the user pressed back while this field had the keyboard up. onKeyPreIme
 * sees the key before the input method does and hands this field to the registered listener.
 */
package com.tortemex.duobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key that closes the soft keyboard.
 */
public class BackAwareEditText extends EditText {

    public interface BackPressedListener {
        void onImeBack(BackAwareEditText ctrl);
    }

    /**
     * At most one listener is held. While it is null, the back key is only passed on.
     */
    private BackPressedListener mListener;

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacting only to ACTION_UP reports one press once instead of twice. The event still goes
        // to super and its result is returned, so the listener never consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mListener != null) {
            mListener.onImeBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
