/*
 * Turns pinch gestures into zoom steps on an ImageViewTouch about the pinch focus, and snaps back
 * to 1x when a pinch ends below it.
 */
package com.lorretix.image.utility;

import android.view.ScaleGestureDetector;

public class ScaleDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {

	private static float MINIMUM_SCALE_INCREMENT = 0.01f;

	private static float DEFAULT_MIN_ZOOM_SCALE = 0.5f;

	private static float DEFAULT_MAX_ZOOM_SCALE = 8f;

	ImageViewTouch mImageView;
	public ScaleDetectorListener(ImageViewTouch imageView) {
		mImageView = imageView;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The target is the factor times the current scale, rounded to two decimals. Changes under
		// 0.01 return false, so the detector keeps accumulating the factor until the step is big
		// enough.
		float scale=(float) ((Math.round(detector.getScaleFactor()* mImageView.getScale()*100))/100.0);
		
		float actualScale=mImageView.getScale();
		
		boolean scaleEvent = false;
		
		if (Math.abs(scale - actualScale) >= MINIMUM_SCALE_INCREMENT) {
			if (scale > actualScale) {
				// Each event moves at most 25% up or 20% down, so at 2.0 a target of 2.8 becomes
				// 2.5. The result is then clamped to 0.5 through 8.
				scale =Math.min(scale, 1.25f*actualScale);
			}else
				scale= Math.max(scale, 0.8f*actualScale);
			
			float zoomCenterX=detector.getFocusX();
			float zoomCenterY=detector.getFocusY();
			
			scale = scale > DEFAULT_MAX_ZOOM_SCALE ? DEFAULT_MAX_ZOOM_SCALE
					: scale < DEFAULT_MIN_ZOOM_SCALE ? DEFAULT_MIN_ZOOM_SCALE
							: scale;
			
			mImageView.zoomToPoint(scale, zoomCenterX, zoomCenterY);
			scaleEvent = true;
		}
		return scaleEvent;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		float scale=(float) ((Math.round(detector.getScaleFactor()* mImageView.getScale()*100))/100.0);
		if(scale<1f)
    		mImageView.centerZoomTo(1f);
	}

}
