package com.lorretix.image.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The frame around a picture. It is dragged with scrollBy while the picture is not zoomed, and
 * {@link #snapToDestination()} scrolls it back to rest.
 */
public class ScrollHandler extends FrameLayout {

	private static final int SNAP_DURATION = 300;

	private final Scroller mScroller;

	public ScrollHandler(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public ScrollHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * Scrolls back to (0, 0) over a short animation.
	 */
	public void snapToDestination() {
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		if (scrollX != 0 || scrollY != 0) {
			mScroller.startScroll(scrollX, scrollY, -scrollX, -scrollY, SNAP_DURATION);
			invalidate();
		}
	}

	/**
	 * Takes every touch on the picture (which is clickable), so the page's touch listener gets it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
