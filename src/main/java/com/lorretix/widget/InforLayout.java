/*
 * Turns this layout's height changes into keyboard events for one listener. A shrink at unchanged
 * width reports -3 and a growth reports -2.
 */
package com.lorretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 文章页的根布局：高度变小说明软键盘弹出(-3)，变回来说明软键盘隐藏(-2)。
 */
public class InforLayout extends RelativeLayout {
	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;

	public InforLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null turns reporting off.
	 */
	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局和横竖屏切换不算
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		// Equal heights match neither branch, so a relayout at the same size reports nothing.
		if (h < oldh) {
			mListener.onKeyboardStateChanged(-3);
		} else if (h > oldh) {
			mListener.onKeyboardStateChanged(-2);
		}
	}
}
