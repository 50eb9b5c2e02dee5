/*
 * A side menu built on a horizontal scroll view. initViews wraps the given children in one
 * horizontal row and sizes them once after the first layout through SizeCallBack. The first
 * child's width becomes the scroll offset at which the main page covers the screen. clickMenuBtn
 * toggles the shared static menuOut flag and scrolls between 0 (menu shown) and that offset,
 * onLayout holds the closed position, and the touch overrides keep dragging from scrolling the
 * view.
 */
package com.lorretix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 主页的侧滑菜单：子视图并排放在滚动视图里，第一个是透明的，菜单列表在它下面。
 * 平时滚到主页盖住整屏，点菜单按钮把主页滑到一边露出菜单，再点滑回来。
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/** 菜单是否打开 */
	public static boolean menuOut;
	private View[] mChildren;
	private SizeCallBack mSizeCallBack;
	private ImageView mMenuBtn;
	/** 透明子视图的宽，也就是主页盖住整屏时的滚动位置 */
	private int mMenuWidth;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews(View[] children, SizeCallBack sizeCallBack, ListView menu) {
		mChildren = children;
		mSizeCallBack = sizeCallBack;
		// menuOut is static and shared by every instance, so each new setup starts it closed.
		menuOut = false;
		LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.HORIZONTAL);
		addView(parent);
		for (View child : children) {
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener at once makes the sizing run only after the first layout
				// pass.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mSizeCallBack.onGlobalLayout();
				int[] dims = new int[2];
				for (int i = 0; i < mChildren.length; i++) {
					// The callback fills dims with width and height for child i, based on this
					// view's measured size.
					mSizeCallBack.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
					mChildren[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
					if (i == 0) {
						// Until this first layout runs, mMenuWidth is 0, so a closed menu scrolls
						// to 0.
						mMenuWidth = dims[0];
					}
				}
			}
		});
	}

	public void setMenuBtn(ImageView menuBtn) {
		mMenuBtn = menuBtn;
	}

	/** 打开或收起菜单 */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		// Scrolling to 0 shows the transparent first child and the menu list beneath it, while
		// mMenuWidth brings the page back over the screen.
		smoothScrollTo(menuOut ? 0 : mMenuWidth, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!menuOut) {
			// Each relayout re-applies the closed position, so a layout change cannot leave the
			// page half-scrolled.
			scrollTo(mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不用手指拖动，只用菜单按钮滑动
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 菜单打开时，透明部分的触摸交给下面的菜单列表
		return !menuOut || ev.getX() >= mMenuWidth;
	}
}
