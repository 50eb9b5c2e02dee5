package com.lorretix.photos.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the adapter's pictures into ImageViews: from the memory cache at once, otherwise on a
 * worker thread (disk cache, then {@link #processBitmap}), and sets them on the main thread.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;

	// 后台加载线程
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageWorker");
			thread.setDaemon(true);
			return thread;
		}
	});

	// The load still pending for each view; an entry goes when its load is delivered or
	// cancelled. Only touched on the main thread.
	private static final Map<ImageView, LoadTask> sPendingWork = new HashMap<ImageView, LoadTask>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	protected ImageWorkerAdapter mImageWorkerAdapter;

	/**
	 * Loads item num of the adapter (a picture URL) into imageView and then calls callBack,
	 * both on the main thread.
	 */
	public void loadImage(int num, ImageView imageView, LoadImageCallBack callBack) {
		if (mImageWorkerAdapter == null) {
			return;
		}
		final Object data = mImageWorkerAdapter.getItem(num);
		cancelWork(imageView);
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (callBack != null) {
				callBack.onFinish(bitmap);
			}
			return;
		}
		LoadTask task = new LoadTask(data, imageView, callBack);
		sPendingWork.put(imageView, task);
		task.mFuture = sExecutor.submit(task);
	}

	/**
	 * Stops the load still pending for imageView, if any; its picture is then never set.
	 */
	public static void cancelWork(ImageView imageView) {
		LoadTask task = sPendingWork.remove(imageView);
		if (task != null) {
			task.mCancelled = true;
			task.mFuture.cancel(false);
		}
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/**
	 * Makes the bitmap for data (an adapter item). Runs on a worker thread.
	 *
	 * @return the bitmap, or null when it cannot be had
	 */
	protected abstract Bitmap processBitmap(Object data);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		if (mFadeInBitmap) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(FADE_IN_TIME);
			imageView.startAnimation(fadeIn);
		}
	}

	private class LoadTask implements Runnable {
		private final Object mData;
		private final ImageView mImageView;
		private final LoadImageCallBack mCallBack;
		volatile boolean mCancelled;
		Future<?> mFuture;

		LoadTask(Object data, ImageView imageView, LoadImageCallBack callBack) {
			mData = data;
			mImageView = imageView;
			mCallBack = callBack;
		}

		@Override
		public void run() {
			final String key = String.valueOf(mData);
			Bitmap bitmap = null;
			if (mImageCache != null && !mCancelled) {
				bitmap = mImageCache.getBitmapFromDiskCache(key);
			}
			if (bitmap == null && !mCancelled) {
				bitmap = processBitmap(mData);
			}
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
			final Bitmap result = bitmap;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCancelled || sPendingWork.get(mImageView) != LoadTask.this) {
						return;
					}
					sPendingWork.remove(mImageView);
					if (result != null) {
						setImageBitmap(mImageView, result);
					}
					if (mCallBack != null) {
						mCallBack.onFinish(result);
					}
				}
			});
		}
	}

	/**
	 * The pictures a worker loads: item num is what {@link #processBitmap} is given.
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
