package com.lorretix.photos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoded pictures kept in memory, and compressed in a {@link DiskLruCache} under the app's
 * cache directory.
 */
public class ImageCache {

	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;
	private static final int DISK_CACHE_QUALITY = 80;

	// one cache a cache folder
	private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final DiskLruCache mDiskCache;

	private ImageCache(FragmentActivity activity, String uniqueName) {
		mDiskCache = DiskLruCache.openCache(activity, uniqueName, DISK_CACHE_SIZE);
		// 内存缓存用可用内存的八分之一, 以KB计
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * @return the one cache named uniqueName in this app's cache directory, created on first use
	 */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, String uniqueName) {
		String path = DiskLruCache.getDiskCacheDir(activity, uniqueName).getAbsolutePath();
		ImageCache cache = sCaches.get(path);
		if (cache == null) {
			cache = new ImageCache(activity, uniqueName);
			sCaches.put(path, cache);
		}
		return cache;
	}

	/**
	 * Keeps bitmap in memory and, if not there yet, on disk.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
		synchronized (mDiskCache) {
			if (mDiskCache.get(key) != null) {
				return;
			}
			File file = mDiskCache.createFilePath(key);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, DISK_CACHE_QUALITY, out);
				out.close();
				out = null;
				mDiskCache.put(key);
			} catch (Exception e) {
				e.printStackTrace();
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
				file.delete();
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (mDiskCache) {
			File file = mDiskCache.get(key);
			return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		}
	}

	/**
	 * Empties the memory cache and the disk cache.
	 */
	public void clearCaches() {
		mMemoryCache.evictAll();
		mDiskCache.clearCache();
	}
}
