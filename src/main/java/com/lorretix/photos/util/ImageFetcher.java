package com.lorretix.photos.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorretix.utility.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An {@link ImageResizer} whose items are picture URLs: each is downloaded once into the "http"
 * disk cache and decoded from there.
 */
public class ImageFetcher extends ImageResizer {

	private static final String HTTP_CACHE_DIR = "http";
	private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

	private final DiskLruCache mHttpDiskCache;

	public ImageFetcher(Context context, int imageSize) {
		super(imageSize);
		mHttpDiskCache = DiskLruCache.openCache(context, HTTP_CACHE_DIR, HTTP_CACHE_SIZE);
	}

	/**
	 * @param data the URL of a picture
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		File file = downloadBitmap(String.valueOf(data));
		return file != null ? super.processBitmap(file.getAbsolutePath()) : null;
	}

	/**
	 * @return the cache file holding the picture at url, or null when it cannot be downloaded
	 */
	private File downloadBitmap(String url) {
		File file = mHttpDiskCache.get(url);
		if (file != null) {
			return file;
		}
		file = mHttpDiskCache.createFilePath(url);
		FileOutputStream out = null;
		try {
			byte[] bytes = HttpUtils.getBytesFromUrl(url);
			if (bytes == null || bytes.length == 0) {
				return null;
			}
			out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			out = null;
			mHttpDiskCache.put(url);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			file.delete();
			return null;
		}
	}
}
