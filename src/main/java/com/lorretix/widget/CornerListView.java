/*
 * Sets each visible row's background from its adapter position after every layout pass, so the
 * rounded ends stay with the first and last rows as the list scrolls and row views are reused.
 */
package com.lorretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lorretix.activity.R;

/**
 * 圆角列表：按行的位置给背景，第一行上圆角，最后一行下圆角，只有一行四角都圆，中间行直角。
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int count = getCount();
		for (int i = 0; i < getChildCount(); i++) {
			// Child index is offset by the first visible position. With 5 rows and first visible
			// 3, child 1 is position 4, which is count - 1, so it gets the bottom piece.
			int position = getFirstVisiblePosition() + i;
			int background;
			if (count == 1) {
				background = R.drawable.app_list_corner_round;
			} else if (position == 0) {
				background = R.drawable.app_list_corner_round_top;
			} else if (position == count - 1) {
				background = R.drawable.app_list_corner_round_bottom;
			} else {
				background = R.drawable.app_list_corner_shape;
			}
			getChildAt(i).setBackgroundResource(background);
		}
	}
}
