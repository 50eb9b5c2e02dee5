/*
 * Helpers for taking and picking photos: time-based file names, the camera folder path, paths from
 * file: URIs, and decoding a picture sampled down toward the screen size.
 */
package com.lorretix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照与选图辅助
 */
public class InfoHelper {

	/** 以时间命名 */
	public static String getFileName() {
		// The name has one-second resolution, so two calls in the same second give the same name.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** 相机目录，以"/"结尾 */
	public static String getCamerPath() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing "/" lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/** file:类型的Uri返回其路径，否则null */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			// content: and other schemes return null, so callers must resolve those URIs another
			// way.
			return uri.getPath();
		}
		return null;
	}

	/** 按屏幕大小缩小采样读取图片 */
	public static Bitmap getScaleBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		// The sample doubles while the halved image would still exceed the screen in either
		// dimension; 3000x2000 on 1080x1920 stops at 2, giving 1500x1000.
		while (options.outWidth / (sample * 2) > dm.widthPixels
				|| options.outHeight / (sample * 2) > dm.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
