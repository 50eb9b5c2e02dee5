package com.lorretix.photos.util;

import android.graphics.Bitmap;

/**
 * Told on the main thread when {@link ImageWorker#loadImage} has finished with a view.
 */
public interface LoadImageCallBack {

	/**
	 * @param bitmap the picture now shown, or null when it could not be loaded
	 */
	void onFinish(Bitmap bitmap);
}
