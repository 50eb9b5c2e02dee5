/*
 * Static device helpers: network availability, media time formatting, and reading the system
 * screen brightness or setting the current window's brightness, both on a 0 to 255 scale.
 */
package com.lorretix.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Locale;

/**
 * 设备信息
 */
public class TelInfo {

	/** 网络是否可用 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/** 毫秒转为"mm:ss"，一小时以上为"H:mm:ss" */
	public static String getFormatTime(Context context, long ms) {
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			// 3725000 ms is 3725 s, so one hour gives "1:02:05".
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		// Under an hour the minutes stay below 60; 59999 ms gives "00:59".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 系统屏幕亮度(0..255) */
	public static int getScreenBrightness(Activity activity) {
		return Settings.System.getInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** 设置当前窗口亮度(0..255) */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window takes a 0 to 1 fraction, so 255 becomes 1.0 and 128 about 0.5; this changes
		// only this window, not the system setting.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
