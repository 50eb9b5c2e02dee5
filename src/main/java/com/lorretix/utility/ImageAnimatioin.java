/*
 * Two translate animations that leave the view at its end position: a 500 ms one that then hides
 * the view, and a 300 ms one that only slides it.
 */
package com.lorretix.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 平移动画
 */
public class ImageAnimatioin {

	/** 平移后隐藏(启动画面) */
	public static void SetImageOut(final View view, float fromX, float toX, float fromY,
			float toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(500);
		// fillAfter keeps the view drawn at the end offset instead of snapping back to where it
		// was laid out.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// GONE also releases the space the view took in its parent.
				view.setVisibility(View.GONE);
				// 结束的动画留在视图上会让隐藏的视图照样接收点击
				view.clearAnimation();
			}
		});
		view.startAnimation(animation);
	}

	/** 平移并停在终点(标签游标) */
	public static void SetImageSlide(View view, float fromX, float toX, float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(300);
		// Only the drawing moves; the view's layout position and touch area stay where they were.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
