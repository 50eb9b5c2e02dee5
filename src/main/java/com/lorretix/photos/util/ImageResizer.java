package com.lorretix.photos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An {@link ImageWorker} whose items are picture files, decoded sampled down so that their
 * longer side stays no smaller than the size given at construction.
 */
public class ImageResizer extends ImageWorker {

	protected int mImageSize;

	/**
	 * @param imageSize the longest side a picture needs (the longer screen side)
	 */
	public ImageResizer(int imageSize) {
		mImageSize = imageSize;
	}

	/**
	 * @param data the path of a picture file
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		String fileName = String.valueOf(data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		// 按2的幂缩小, 但长边不小于mImageSize
		int sampleSize = 1;
		while (mImageSize > 0 && longer / (sampleSize * 2) >= mImageSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(fileName, options);
	}
}
