package com.lorretix.utility;

import android.widget.ImageView;

/**
 * 侧滑菜单的尺寸：第一个(透明)子视图的宽为屏宽减去菜单按钮的宽，其余子视图占满屏。
 */
public class SizeCallBackForMenu implements SizeCallBack {
	private ImageView mMenuBtn;
	private int mMenuBtnWidth;

	public SizeCallBackForMenu(ImageView menuBtn) {
		mMenuBtn = menuBtn;
	}

	@Override
	public void onGlobalLayout() {
		mMenuBtnWidth = mMenuBtn.getMeasuredWidth();
	}

	/**
	 * @param idx 子视图的序号
	 * @param w 滚动视图的宽
	 * @param h 滚动视图的高
	 * @param dims 返回子视图的宽和高
	 */
	@Override
	public void getViewSize(int idx, int w, int h, int[] dims) {
		dims[0] = idx == 0 ? w - mMenuBtnWidth : w;
		dims[1] = h;
	}
}
