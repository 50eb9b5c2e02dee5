/*
 * Binds a Sina Weibo account. The page loads the authorize page in a WebView with
 * response_type=token and catches the redirect to the callback address. It reads the token,
 * expiry, uid and name from the URL fragment. On a worker thread it then asks the backend for a
 * user with that uid and name. A user with a non-empty ID makes it save the token and the user;
 * the result then goes to done on the UI thread, which toasts and finishes.
 */
package com.fenmevik.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretix.activity.CommentActivity;
import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;
import com.lorretix.model.UserInfo;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.sina.weibo.net.AccessToken;

import java.net.URLEncoder;

/**
 * 绑定新浪微博：授权页跳转到回调地址时取出 token，保存并到后台注册用户
 */
public class SplashActivity extends Activity {
	private String mCallback;
	/**
	 * Set by the first onCallback call, so the second WebViewClient hook that sees the same
	 * callback URL returns at once instead of starting another registration.
	 */
	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set_splash);
		mCallback = getString(R.string.app_sina_callback);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the callback address, which is
				// only a carrier for the fragment.
				if (url.startsWith(mCallback)) {
					onCallback(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checks again here for callback loads that reach page start without passing
				// through shouldOverrideUrlLoading; stopLoading drops the request to the callback
				// host.
				if (url.startsWith(mCallback)) {
					view.stopLoading();
					onCallback(url);
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		web.loadUrl("http://weibo.example/oauth2/authorize?client_id="
				+ Uri.encode(getString(R.string.app_sina_consumer_key)) + "&redirect_uri="
				+ Uri.encode(mCallback) + "&response_type=token");
	}

	/** 回调地址的 # 后面是 access_token、expires_in、uid、name **/
	private void onCallback(String url) {
		if (mDone) return;
		mDone = true;
		// The fragment is placed after "?" so getQueryParameter can read its pairs; for example
		// "cb#access_token=abc&uid=7" becomes "?access_token=abc&uid=7". With no fragment the text
		// is "?null", no token is found, and the bind fails.
		Uri params = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
		final String token = params.getQueryParameter("access_token");
		final String expiresIn = params.getQueryParameter("expires_in");
		final String uid = params.getQueryParameter("uid");
		final String name = params.getQueryParameter("name");
		// A missing or empty token fails at once, with no network request.
		if (TextUtils.isEmpty(token)) {
			done(false);
			return;
		}
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					// URLEncoder.encode throws on a null uid or name, and the catch below turns
					// that into a failed bind.
					UserInfo user = ReadXmlByPullService.parseUserInfo(HttpUtils.getRequest(ConfigInfo.GET_USER_PATH
							+ "?type=sina&uid=" + URLEncoder.encode(uid, "UTF-8") + "&nickname="
							+ URLEncoder.encode(name, "UTF-8")));
					if (user != null && !TextUtils.isEmpty(user.getUserID())) {
						AccessToken accessToken = new AccessToken(token, getString(R.string.app_sina_consumer_secret));
						// Stored as an absolute time: with expires_in "3600" the value is
						// getSystemTime() + 3600000. A missing or non-numeric expires_in throws
						// and the bind fails.
						accessToken.setExpiresIn(String.valueOf(Utils.getSystemTime() + Long.valueOf(expiresIn)
								* 1000));
						Utils.saveToShare(getApplicationContext(), accessToken, "sina");
						Utils.saveToShare(getApplicationContext(), user, "sinaUser");
						ok = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean result = ok;
				// done shows a toast and finishes the activity, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						done(result);
					}
				});
			}
		}.start();
	}

	private void done(boolean ok) {
		// The broadcast goes out only on success and only when the starter passed "sendcomment"
		// true.
		if (ok && getIntent().getBooleanExtra("sendcomment", false)) {
			sendBroadcast(new Intent(CommentActivity.RECEIVER_ACTION));
		}
		Utils.showToast(this, ok ? R.string.bund_ok : R.string.bund_fail);
		finish();
	}
}
