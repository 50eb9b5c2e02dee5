/*
 * Shows a titled screen with a back control and a WebView that loads the about-us page on open,
 * with JavaScript on, zoom allowed and the cache bypassed so each opening fetches the page from
 * the network.
 */
package com.lorretix.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AboutUs extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_us);
		setTitleText(R.string.aboutme);
		setGoBack();
		WebView view = (WebView) findViewById(R.id.web);
		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		view.requestFocus();
		view.loadUrl("http://portal.example/aboutus.php");
	}
}
