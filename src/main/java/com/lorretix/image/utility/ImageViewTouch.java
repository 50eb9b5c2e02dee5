package com.lorretix.image.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap fitted to the view (never enlarged, centred) and zooms and
 * pans it with a matrix. A scale of 1 is the fitted picture.
 */
public class ImageViewTouch extends ImageView {

	private static final int FRAME_DELAY = 16;
	private static final float CENTER_ZOOM_DURATION = 300f;

	/** The bitmap shown, or null. */
	public Bitmap mBitmapDisplayed;

	// 把图片放进View的矩阵
	private final Matrix mBaseMatrix = new Matrix();
	// 用户的缩放和平移, 作用在mBaseMatrix之后
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmapDisplayed = bitmap;
		mSuppMatrix.reset();
		fitToView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitToView();
		}
	}

	/**
	 * @return the zoom over the fitted picture
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale about the view's centre at once.
	 */
	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Zooms to scale about the view's centre over a short animation.
	 */
	public void centerZoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, CENTER_ZOOM_DURATION);
	}

	/**
	 * Zooms to scale about the view point (centerX, centerY) over durationMs milliseconds.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				float fraction = durationMs > 0 ? Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs) : 1f;
				zoomToPoint(oldScale + (scale - oldScale) * fraction, centerX, centerY);
				if (fraction < 1f) {
					postDelayed(this, FRAME_DELAY);
				}
			}
		});
	}

	/**
	 * Zooms to scale about the view point (x, y) at once.
	 */
	public void zoomToPoint(float scale, float x, float y) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, x, y);
		center();
	}

	/**
	 * Pans the picture by (dx, dy), keeping a picture larger than the view over all of it.
	 */
	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
	}

	private void fitToView() {
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		if (hasPicture(drawable) && viewWidth > 0 && viewHeight > 0) {
			float w = drawable.getIntrinsicWidth();
			float h = drawable.getIntrinsicHeight();
			float scale = Math.min(Math.min(viewWidth / w, viewHeight / h), 1f);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
		}
		center();
	}

	/**
	 * Centres the picture along each side where it is smaller than the view, else closes any gap
	 * at that side's edges, and shows the result.
	 */
	private void center() {
		Drawable drawable = getDrawable();
		if (hasPicture(drawable)) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			getImageViewMatrix().mapRect(rect);
			mSuppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()),
					centerDelta(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getImageViewMatrix());
	}

	private static boolean hasPicture(Drawable drawable) {
		return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
	}

	private static float centerDelta(float start, float end, float viewSize) {
		if (end - start < viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}
}
