/*
 * EditText that shows a clear icon in its right drawable slot only while it is focused and
 * non-empty, and empties the field when a tap is released over that icon. The view listens to its
 * own focus and text changes, and both paths go through updateClearIcon.
 */
package com.tortemex.duobao.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tortemex.duobao.R;

/**
 * 带有清除按钮的EditText
 */
public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Drawable clearDrawable;
	private boolean focused;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A right drawable set in XML is reused as the icon; otherwise the default resource is
		// loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.mipmap.login_clear);
		}
		// Bounds are required because setCompoundDrawables draws with the drawable's own bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		updateClearIcon(false);
		// A caller that later sets its own focus listener replaces this one, and the icon then
		// stops following focus.
		setOnFocusChangeListener(this);
		this.addTextChangedListener(this);
	}

	/**
	 * 点击清除内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit zone is the right padding area minus the plain padding: with width 600,
				// total right padding 80 and padding 20, x between 520 and 580 clears the text.
				boolean touchable = event.getX() > getWidth()
						- getTotalPaddingRight()
						&& event.getX() < getWidth() - getPaddingRight();
				if (touchable) {
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 当ClearEditText焦点发生变化时，
	 * 有焦点且不为空时，显示右侧清除按钮。
	 * 无焦点时不显示
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			boolean clear = getText().length() > 0;
			updateClearIcon(clear);
		} else {
			updateClearIcon(false);
		}
	}

	private void updateClearIcon(boolean clear) {
		Drawable rightDrawable = clear ? clearDrawable : null;
		// The other three slots are passed back unchanged, so only the right one changes.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
				rightDrawable, getCompoundDrawables()[3]);
	}

	/*
	 * 当输入框里面内容发生变化的时候调用的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The focused flag stops programmatic text changes on an unfocused field from showing the
		// icon.
		if (focused) {
			updateClearIcon(s.length() > 0);
		}
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
