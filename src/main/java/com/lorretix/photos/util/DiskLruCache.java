package com.lorretix.photos.util;

import android.content.Context;

import com.lorretix.utility.MD5Util;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files kept under the app's cache directory, one a key (named by the key's MD5), the least
 * recently used going first when they pass the size limit.
 */
public class DiskLruCache {

	private final File mCacheDir;
	private final long mMaxCacheBytes;
	private long mCacheBytes = 0;
	// key -> file length, in order of use (oldest first)
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(32, 0.75f, true);

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheBytes = maxByteSize;
	}

	/**
	 * Opens the cache in the cache directory's folder uniqueName, creating the folder if needed.
	 * A file left there by an earlier run is taken up when its key is asked for.
	 */
	public static DiskLruCache openCache(Context context, String uniqueName, long maxByteSize) {
		DiskLruCache cache = new DiskLruCache(getDiskCacheDir(context, uniqueName), maxByteSize);
		cache.mCacheDir.mkdirs();
		return cache;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * Deletes every file of the cache named uniqueName.
	 */
	public static void clearCache(Context context, String uniqueName) {
		deleteFiles(getDiskCacheDir(context, uniqueName));
	}

	/**
	 * @return where the file for key goes; write it, then call {@link #put(String)}
	 */
	public File createFilePath(String key) {
		mCacheDir.mkdirs();
		return new File(mCacheDir, MD5Util.getMD5String(key));
	}

	/**
	 * Records the file written at {@link #createFilePath(String)} for key, deleting the least
	 * recently used files while the cache is over its size.
	 */
	public synchronized void put(String key) {
		long length = createFilePath(key).length();
		Long old = mEntries.put(key, length);
		mCacheBytes += length - (old != null ? old : 0);
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		while (mCacheBytes > mMaxCacheBytes && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			if (eldest.getKey().equals(key)) {
				break;
			}
			mCacheBytes -= eldest.getValue();
			createFilePath(eldest.getKey()).delete();
			it.remove();
		}
	}

	/**
	 * @return the file cached for key, or null
	 */
	public synchronized File get(String key) {
		File file = createFilePath(key);
		Long length = mEntries.get(key);
		if (!file.isFile() || file.length() == 0) {
			if (length != null) {
				// deleted by clearCache(Context, String)
				mEntries.remove(key);
				mCacheBytes -= length;
			}
			return null;
		}
		if (length == null) {
			mEntries.put(key, file.length());
			mCacheBytes += file.length();
		}
		return file;
	}

	/**
	 * Deletes every file of this cache.
	 */
	public synchronized void clearCache() {
		mEntries.clear();
		mCacheBytes = 0;
		deleteFiles(mCacheDir);
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
