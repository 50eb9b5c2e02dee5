/*
 * Turns single-finger gestures on an image page into pans, page scrolls and zoom changes. onScroll
 * pans the ImageViewTouch when it is zoomed beyond 1x and otherwise scrolls the ScrollHandler
 * sideways, while onDoubleTap switches between 1x and 3x zoom. mIsSlideImg is shared with the
 * fragment's touch listener, which reads it to route multi-touch events and clears it when the
 * finger lifts.
 */
package com.lorretix.image.utility;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Set by onScroll and cleared by the fragment's touch listener on ACTION_UP or ACTION_CANCEL.
	 * While it is set, multi-touch events go to this detector instead of pinch zoom.
	 */
	public boolean mIsSlideImg=false;
	private ScrollHandler mScroller;
	ImageViewTouch mImageView;
	public MyGestureListener(ScrollHandler scroller, ImageViewTouch imageView) {
		this.mScroller = scroller;
		this.mImageView = imageView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		mIsSlideImg=true;
		if (mImageView.getScale() > 1f) {
			// Scroll distances are the previous position minus the current one, so negating them
			// moves the image with the finger.
			mImageView.postTranslateCenter(-distanceX, -distanceY);
		} else {
			// scrolling in the image view area
			mScroller.scrollBy((int) distanceX, 0);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// double tap to zoom in or return to the default size (1x zoom)
		if (mImageView.getScale() > 1f) {
			mImageView.zoomTo(1f);
		} else if ((mImageView.mBitmapDisplayed.getWidth() < mScroller.getWidth())
				&& (mImageView.mBitmapDisplayed.getHeight() < mScroller
						.getHeight())) {
			mImageView.zoomTo(3f,
					mScroller.getWidth() / 2, mScroller.getHeight() / 2, 600f);
		} else {
			// Otherwise find where the fitted image lies inside the view. For a 480x800 view and a
			// 960x1000 bitmap, widthScale is 0.5, heightScale is 0.8 and scale is 0.5.
			float viewWidth = mScroller.getWidth();
			float viewHeight = mScroller.getHeight();
			float w = mImageView.mBitmapDisplayed.getWidth();
			float h = mImageView.mBitmapDisplayed.getHeight();
			float widthScale = Math.min(viewWidth / w, 1f);
			float heightScale = Math.min(viewHeight / h, 1f);
			float scale = Math.min(widthScale, heightScale);
			if ((scale < 1f) && (widthScale < heightScale)) {
				float height = mImageView.mBitmapDisplayed.getHeight() * scale;
				// When width limits the fit, empty bands sit above and below the image. In the
				// example the image is 500 high and space is 150, so taps above y 150 or below y
				// 650 zoom about the centre.
				float space = (mScroller.getHeight() - height) / 2f;
				if ((e.getY() < space) || (e.getY() > height + space)) {
					mImageView.zoomTo(3f,
							mScroller.getWidth() / 2, mScroller.getHeight() / 2,
							600f);
				} else {
					mImageView.zoomTo(3f, e.getX(),
							e.getY(), 600f);
				}
			} else if ((scale < 1f) && (widthScale > heightScale)) {
				float width = mImageView.mBitmapDisplayed.getWidth() * scale;
				float space = (mScroller.getWidth() - width) / 2f;
				if ((e.getX() < space) || (e.getX() > width + space)) {
					mImageView.zoomTo(3f,
							mScroller.getWidth() / 2, mScroller.getHeight() / 2,
							600f);
				} else {
					mImageView.zoomTo(3f, e.getX(),
							e.getY(), 600f);
				}
			} else {
				// A scale of 1 or equal ratios leave no band to test, so the zoom centres on the
				// tap.
				mImageView.zoomTo(3f, e.getX(),
						e.getY(), 600f);
			}
		}
		return true;
	}

}
