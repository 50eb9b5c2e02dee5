/*
 * Drives ScaleDetectorListener by calling onScale and onScaleEnd directly, with a detector whose
 * scale factor is fixed and whose focus is (100, 100), and reads the result from the
 * ImageViewTouch it scales. A 200×100 bitmap is laid out in a 400×400 view. Single pinch steps,
 * the 0.5 to 8 clamp and the snap back after a pinch are then checked in order, and each step
 * starts from the scale the previous one left.
 */
package com.lorretix.image.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleDetectorListenerTest {
	/**
	 * JUnit creates a new instance for each test, so every test gets its own activity, view and
	 * listener.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ImageViewTouch image = new ImageViewTouch(activity);
	ScaleDetectorListener listener = new ScaleDetectorListener(image);

	private boolean pinch(float factor) {
		return listener.onScale(detector(factor));
	}

	private ScaleGestureDetector detector(final float factor) {
		// Overriding the getters gives onScale a fixed factor and focus without any touch events
		// being fed.
		return new ScaleGestureDetector(activity, listener) {
			@Override
			public float getScaleFactor() {
				return factor;
			}

			@Override
			public float getFocusX() {
				return 100;
			}

			@Override
			public float getFocusY() {
				return 100;
			}
		};
	}

	@Test
	public void stepsAreLimitedAndZoomStaysWithinHalfToEight() {
		// attached, as the animated zoom posts to the view
		activity.setContentView(image, new ViewGroup.LayoutParams(400, 400));
		image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		image.layout(0, 0, 400, 400);

		// under 0.01: no step
		assertFalse(pinch(1.004f));
		assertEquals(1f, image.getScale(), 0.001f);
		// one step: rounded to two decimals, at most 25% up, at most 20% down
		assertTrue(pinch(1.097f));
		// 1.097 rounds to 1.10.
		assertEquals(1.1f, image.getScale(), 0.001f);
		// A factor of 3 is capped at 1.25, so 1.1 × 1.25 = 1.375.
		assertTrue(pinch(3f));
		assertEquals(1.375f, image.getScale(), 0.001f);
		// A factor of 0.1 is capped at 0.8, so 1.375 × 0.8 = 1.1.
		assertTrue(pinch(0.1f));
		assertEquals(1.1f, image.getScale(), 0.001f);

		// clamped to 8x and 0.5x
		image.zoomTo(7f);
		// 7 × 1.2 = 8.4 is within one step's limit, so only the 8x clamp holds the scale at 8.
		pinch(1.2f);
		assertEquals(8f, image.getScale(), 0.001f);
		image.zoomTo(0.55f);
		// 0.55 × 0.8 = 0.44, which is clamped up to 0.5.
		pinch(0.8f);
		assertEquals(0.5f, image.getScale(), 0.001f);

		// a pinch ending below 1x goes back to 1x; one ending above stays
		listener.onScaleEnd(detector(1f));
		// The return to 1x is animated, and one second of looper time lets the animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1f, image.getScale(), 0.001f);
		image.zoomTo(2f);
		listener.onScaleEnd(detector(1f));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Starting from 2x, ending the pinch leaves the scale unchanged.
		assertEquals(2f, image.getScale(), 0.001f);
	}
}
