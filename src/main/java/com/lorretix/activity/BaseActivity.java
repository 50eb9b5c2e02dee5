/*
 * Base class for second-level pages: it adds mContext and setHome, which shows the title bar's
 * home button. setHome looks up R.id.gohome, so it must run after a layout containing that view is
 * set.
 */
package com.lorretix.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

/**
 * 二级页面的基类：在 MainBaseActivity 之上加 mContext 和回首页按钮。
 */
public class BaseActivity extends MainBaseActivity {
	/**
	 * Refers to this activity itself.
	 */
	protected Context mContext = this;

	/** 显示标题栏的回首页按钮：回到 MainActivity 并关闭本页 */
	public void setHome() {
		ImageView goHome = (ImageView) findViewById(R.id.gohome);
		goHome.setVisibility(View.VISIBLE);
		goHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MainActivity, then finishes this page so Back does not return to it.
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
