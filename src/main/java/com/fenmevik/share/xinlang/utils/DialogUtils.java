/*
 * Dialog helpers. dialogBuilder shows a confirm dialog whose two buttons run optional callbacks.
 * shareTo lists the share targets. For the chosen target it opens ShareMainActivity with
 * credentials that are saved and not yet expired; if there are none, it opens the binding
 * activity.
 */
package com.fenmevik.share.xinlang.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.OAuthV2;
import com.fenmevik.share.tencent.TencentWebView;
import com.lorretix.activity.R;
import com.lorretix.activity.ShareMainActivity;
import com.lorretix.photos.util.Utils;
import com.sina.weibo.net.AccessToken;

public class DialogUtils {

	/**
	 * Run by a dialog button click, on the UI thread.
	 */
	public interface DialogCallBack {
		void callBack();
	}

	/** 确定执行 ok，取消执行 cancel（为 null 时只关闭） **/
	public static void dialogBuilder(Activity activity, String title, String message,
			final DialogCallBack ok, final DialogCallBack cancel) {
		// Each button also closes the dialog, as AlertDialog buttons do, so a null callback just
		// dismisses it.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (ok != null) ok.callBack();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cancel != null) cancel.callBack();
					}
				}).show();
	}

	/**
	 * 分享到 R.array.share 中的服务（第一项新浪，最后一项取消，其余腾讯）：已绑定且未过期时打开分享页，否则先去绑定
	 */
	public static void shareTo(final Activity activity, final String title, String content,
			final String picPath) {
		// The index picks the target: 0 is Sina, the last item is cancel, and every other index is
		// Tencent.
		final String[] items = activity.getResources().getStringArray(R.array.share);
		new AlertDialog.Builder(activity).setTitle(R.string.share_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing the last item only closes the dialog.
						if (which == items.length - 1) return;
						Intent intent;
						if (which == 0) {
							AccessToken token = (AccessToken) Utils.getOauthInfo(activity, "sina");
							// The stored expiry is absolute milliseconds; when it lies before the
							// current time the token counts as unbound, e.g. 1000 stored against a
							// clock of 1001 sends the user to bind again.
							if (token != null && Long.valueOf(token.getExpiresIn()) < Utils.getSystemTime()) token = null;
							if (token == null) {
								intent = new Intent(activity, SplashActivity.class);
								intent.putExtra("bund", true);
							} else {
								intent = new Intent(activity, ShareMainActivity.class);
								intent.putExtra("type", "sina");
								// The share page gets the token and secret strings rather than the
								// AccessToken object.
								intent.putExtra("accessToken", token.getToken());
								intent.putExtra("accessSecret", token.getSecret());
							}
						} else {
							OAuthV2 oAuth = (OAuthV2) Utils.getOauthInfo(activity, "tencent");
							// The same expiry rule applies to the saved Tencent OAuthV2, whose
							// expiresIn was saved as absolute milliseconds.
							if (oAuth != null && Long.valueOf(oAuth.getExpiresIn()) < Utils.getSystemTime()) oAuth = null;
							if (oAuth == null) {
								intent = new Intent(activity, TencentWebView.class);
							} else {
								intent = new Intent(activity, ShareMainActivity.class);
								intent.putExtra("type", "tencent");
								intent.putExtra("oauth", oAuth);
							}
						}
						// Both the bind and share intents carry the title and picture path.
						intent.putExtra("title", title);
						intent.putExtra("image", picPath);
						activity.startActivity(intent);
					}
				}).show();
	}
}
