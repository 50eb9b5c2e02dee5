/*
 * Static helpers shared by the app's screens. They cover toasts, reading and writing the shared
 * preferences file (plain strings or Base64-encoded serialized objects), cleaning HTML from text,
 * and marking titles by content type. They also report device info on a background thread,
 * download an APK with progress and hand it to the package installer, delete cached files, and
 * check the Vitamio player decoder. saveToShare and getOauthInfo are a pair: whatever one stores
 * under a key, the other reads back.
 */
package com.lorretix.photos.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;
import com.lorretix.utility.DownloadApk;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.MD5Util;

import io.vov.vitamio.VitamioInstaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 公共工具
 */
public class Utils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static long getSystemTime() {
		return System.currentTimeMillis();
	}

	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** 读取"dreamshare"中保存的字符串 */
	public static String getFromShare(Context context, String key) {
		// A key that was never saved yields null, which getOauthInfo treats the same as an empty
		// value.
		return context.getSharedPreferences(ConfigInfo.SHEARPREFENCE_FILE, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	/** 把可序列化对象以Base64保存到"dreamshare" */
	public static void saveToShare(Context context, Object object, String key) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// The object graph has to be Serializable, or writeObject throws and nothing is
			// stored.
			out.writeObject(object);
			out.close();
			// commit writes synchronously, so the value is on disk when this returns; Base64 makes
			// the binary stream storable as a preference string.
			context.getSharedPreferences(ConfigInfo.SHEARPREFENCE_FILE, Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取saveToShare保存的对象，没有或无法读取时为null */
	public static Object getOauthInfo(Context context, String key) {
		String value = getFromShare(context, key);
		// Null or empty means nothing was saved, so deserialization is skipped.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(
					value, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getFlag(String userId) {
		// The flag is the MD5 hex of the user id with a fixed config string appended, so the same
		// id always yields the same 32-character flag.
		return MD5Util.getMD5String(userId + ConfigInfo.TOKEN_STRING);
	}

	/** 去掉文字中的标签和&nbsp; */
	public static String stringFilter(String str) {
		if (str == null) {
			return "";
		}
		// [^>]* stops each match at the first '>', so "<b>a</b>&nbsp;b" becomes "a b" without
		// swallowing the text between tags.
		return str.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ");
	}

	/** 标题前加上视频或图片标记 */
	public static void setType(Context context, String type, TextView textView) {
		Drawable mark = null;
		if ("video".equals(type) || "live".equals(type)) {
			mark = context.getResources().getDrawable(R.drawable.type_video);
		} else if ("photo".equals(type)) {
			mark = context.getResources().getDrawable(R.drawable.type_image);
		}
		if (mark != null) {
			// setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
			// used; for other types mark stays null and any earlier left mark is cleared.
			mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
		}
		textView.setCompoundDrawables(mark, null, null, null);
	}

	/** 后台上报设备信息，成功后记下"ok" */
	public static void reportAppState(Context context) {
		// The thread keeps only the application context, so it does not hold an activity alive
		// while the request runs.
		final Context appContext = context.getApplicationContext();
		new Thread() {
			public void run() {
				try {
					String udid = Settings.Secure.getString(appContext.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					// Every value is URL-encoded; String.valueOf turns a null model or id into the
					// text "null" instead of failing.
					String url = ConfigInfo.SYSTEM_INFO_PATH + "version="
							+ URLEncoder.encode(ConfigInfo.APP_VERSION, "UTF-8") + "&model="
							+ URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8") + "&sdk="
							+ Build.VERSION.SDK_INT + "&udid="
							+ URLEncoder.encode(String.valueOf(udid), "UTF-8");
					// Only a 200 reply records "ok", so failed reports leave the flag unset.
					if (HttpUtils.sendRequestByGet(url)) {
						appContext
								.getSharedPreferences(ConfigInfo.SHEARPREFENCE_FILE,
										Context.MODE_PRIVATE).edit()
								.putString(ConfigInfo.SYSTEM_INFO_EXTRA, "ok").commit();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 下载并安装 */
	public static void downLoadFile(Context context, String url) {
		new DownloadApk(context).downLoad(url);
	}

	/** 下载到下载缓存目录，同时更新进度框 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		// Any non-200 reply gives null instead of a file, and the caller must handle that.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		// getContentLength is -1 when the server sends no length, and the progress maximum then
		// follows that value.
		pd.setMax(conn.getContentLength());
		File dir = new File(ConfigInfo.DWONLOAD_CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The saved name is the last path segment of the URL, so a repeated download overwrites
		// the earlier file.
		File file = new File(dir, FileUtils.getFileName(path));
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			int total = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} catch (IOException e) {
			out.close();
			file.delete();
			throw e;
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed when the context is not an activity, or startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 清除SD卡缓存与应用缓存 */
	public static void cleanCacheData(Context context) {
		deleteFiles(new File(ConfigInfo.CACHE_DIR_PATH));
		deleteFiles(context.getCacheDir());
	}

	/**
	 * Depth-first: a directory's contents are removed before the directory itself, since
	 * File.delete fails on non-empty directories; the top directory is kept.
	 */
	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when the path is missing or not a directory, which ends the
		// recursion quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file);
			}
			file.delete();
		}
	}

	/** 播放器解码包是否已安装 */
	public static boolean checkPlayerEncode(Context context) {
		try {
			// The check throws when the decoder is either missing or incompatible, and both cases
			// are reported as false.
			VitamioInstaller.checkVitamioInstallation(context);
		} catch (VitamioInstaller.VitamioNotCompatibleException e) {
			return false;
		} catch (VitamioInstaller.VitamioNotFoundException e) {
			return false;
		}
		return true;
	}

	public static String getInstallerVitamioPath(Context context) {
		// The device's primary ABI picks the package, e.g. "armeabi-v7a" gives VITAMIO_PATH +
		// "armeabi-v7a.apk".
		return ConfigInfo.VITAMIO_PATH + Build.CPU_ABI + ".apk";
	}
}
