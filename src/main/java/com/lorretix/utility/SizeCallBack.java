/*
 * Declares callbacks for a global-layout event and for passing view size values.
 */
package com.lorretix.utility;

public interface SizeCallBack {
	void onGlobalLayout();
	void getViewSize(int l,int t,int r,int[] parSize);
}
