/*
 * Shows a clear icon at the right end of the field only while it has focus and text, and empties
 * the field when a touch is released over that icon. Construction, every text change and every
 * focus change recompute the icon through setDrawable. The other three compound drawables are left
 * as they are.
 */
package com.gardarel.ncp.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gardarel.ncp.R;

/**
 * 说明：带删除按钮的输入框。获得焦点且有内容时右侧显示删除图标，点击图标清空内容
 */
public class EditTextWithDel extends EditText {
	/** 删除图标 */
	private Drawable imgDel;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		imgDel = context.getResources().getDrawable(R.drawable.button_x);
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws with the bounds already on the drawable.
		imgDel.setBounds(0, 0, imgDel.getIntrinsicWidth(), imgDel.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		// The initial call covers text set from XML attributes by the super constructor, before
		// the watcher existed.
		setDrawable();
	}

	/**
	 * 说明：有焦点且有内容时显示删除图标，否则隐藏；其余方向的图标保持不变
	 */
	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], (isFocused() && length() > 0) ? imgDel : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右侧删除图标上时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// The hit test uses the right padding, which includes the icon: with width 600 and
			// total right padding 60, any x above 540 clears. setText("") then fires the watcher,
			// which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
