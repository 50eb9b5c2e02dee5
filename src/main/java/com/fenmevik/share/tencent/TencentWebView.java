/*
 * Binds a Tencent Weibo account. It loads the authorize page, catches the redirect to the callback
 * address and fills an OAuthV2 from the URL fragment. On a worker thread it registers the openid
 * and nickname with the backend. On success it saves the user, then saves the OAuthV2 with an
 * absolute expiry. It returns the OAuthV2 to the caller, with expiry in seconds, as the "oauth"
 * result extra; any failure gives RESULT_CANCELED and a toast.
 */
package com.fenmevik.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;
import com.lorretix.model.UserInfo;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;

import java.net.URLEncoder;

/**
 * 绑定腾讯微博：授权页跳转到回调地址时取出授权信息，保存并到后台注册用户，
 * 结果以 extra "oauth" 返回（有效期为秒数）
 */
public class TencentWebView extends Activity {
	private String mCallback;
	/**
	 * Set by the first onCallback call, so the second hook that sees the callback URL does
	 * nothing.
	 */
	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_web);
		mCallback = getString(R.string.app_tencent_callback);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the callback address itself.
				if (url.startsWith(mCallback)) {
					onCallback(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Covers callback loads that reach page start without going through
				// shouldOverrideUrlLoading.
				if (url.startsWith(mCallback)) {
					view.stopLoading();
					onCallback(url);
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		web.loadUrl("http://t.qq.example/cgi-bin/oauth2/authorize?client_id="
				+ Uri.encode(getString(R.string.app_tencent_consumer_key)) + "&redirect_uri="
				+ Uri.encode(mCallback) + "&response_type=token");
	}

	/** 回调地址的 # 后面是 access_token、expires_in、openid、openkey、name、nick **/
	private void onCallback(String url) {
		if (mDone) return;
		mDone = true;
		// Reparses the fragment as a query string, e.g. "cb#access_token=t&openid=o" becomes
		// "?access_token=t&openid=o".
		Uri params = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
		final OAuthV2 oAuth = new OAuthV2();
		oAuth.setClientId(getString(R.string.app_tencent_consumer_key));
		oAuth.setAccessToken(params.getQueryParameter("access_token"));
		oAuth.setExpiresIn(params.getQueryParameter("expires_in"));
		oAuth.setOpenid(params.getQueryParameter("openid"));
		oAuth.setName(params.getQueryParameter("name"));
		String nick = params.getQueryParameter("nick");
		// nick is preferred and name is the fallback: with nick empty and name "abc" the backend
		// gets "abc".
		final String nickname = TextUtils.isEmpty(nick) ? oAuth.getName() : nick;
		// With no token the activity finishes as cancelled, and no request is made.
		if (TextUtils.isEmpty(oAuth.getAccessToken())) {
			done(null);
			return;
		}
		new Thread() {
			public void run() {
				OAuthV2 result = null;
				try {
					// A null openid or nickname makes URLEncoder.encode throw; the catch leaves
					// result null.
					UserInfo user = ReadXmlByPullService.parseUserInfo(HttpUtils.getRequest(ConfigInfo.GET_USER_PATH
							+ "?type=tencent&uid=" + URLEncoder.encode(oAuth.getOpenid(), "UTF-8") + "&nickname="
							+ URLEncoder.encode(nickname, "UTF-8")));
					if (user != null && !TextUtils.isEmpty(user.getUserID())) {
						Utils.saveToShare(getApplicationContext(), user, "tencentUser");
						// 保存时有效期换成绝对毫秒，返回给调用者的仍是秒数
						String seconds = oAuth.getExpiresIn();
						// Status 0 marks the authorization as bound before it is saved.
						oAuth.setStatus(0);
						// With expires_in "7200" the saved copy holds getSystemTime() + 7200000; a
						// non-numeric value throws and the bind fails.
						oAuth.setExpiresIn(String.valueOf(Utils.getSystemTime() + Long.valueOf(seconds) * 1000));
						Utils.saveToShare(getApplicationContext(), oAuth, "tencent");
						// Put back to seconds after saving, so the returned extra carries "7200"
						// again.
						oAuth.setExpiresIn(seconds);
						result = oAuth;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final OAuthV2 bound = result;
				runOnUiThread(new Runnable() {
					public void run() {
						done(bound);
					}
				});
			}
		}.start();
	}

	private void done(OAuthV2 oAuth) {
		// A non-null OAuthV2 goes back as a Serializable extra with RESULT_OK.
		if (oAuth != null) {
			Intent data = new Intent();
			data.putExtra("oauth", oAuth);
			setResult(RESULT_OK, data);
		} else {
			Utils.showToast(this, R.string.bund_fail);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
