/*
 * Downloads pictures into Drawables while keeping a copy in the image cache folder under the MD5
 * of the URL, converts any Drawable to a Bitmap, and crops bitmaps into a centred circle.
 * getDrawableFromUrl relies on HttpUtils for the bytes and on saveImage for the cached copy.
 */
package com.lorretix.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.lorretix.config.ConfigInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片下载与处理
 */
public class ImageUtil {

	/** 下载图片，SD卡可用时同时存入图片缓存(文件名为url的MD5) */
	public static Drawable getDrawableFromUrl(String url) {
		byte[] data = HttpUtils.getBytesFromUrl(url);
		// Network failure or a non-200 reply both end here with null.
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are not a decodable image give null and are never written to the cache.
		if (bitmap == null) {
			return null;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				// A failed cache write is only logged; the decoded picture is still returned.
				saveImage(new ByteArrayInputStream(data), url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new BitmapDrawable(bitmap);
	}

	/** 把数据流存入图片缓存，返回写入的文件 */
	public static File saveImage(InputStream in, String url) throws IOException {
		File dir = new File(ConfigInfo.IMAGE_CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Naming by the URL's MD5 means the same URL always lands on, and overwrites, the same
		// file.
		File file = new File(dir, MD5Util.getMD5String(url));
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1
		// pixel.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 圆形头像：取中间的正方形裁成圆 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is drawn first, and SRC_IN then keeps the bitmap's pixels only where
		// the circle already is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 300x200 bitmap, size is 200, left is 50 and top is 0, so the middle square is
		// used.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
