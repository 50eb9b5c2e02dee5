/*
 * ViewPager adapter whose pages are the ImageViews in the given list. It keeps the caller's list
 * itself, so changes to that list show after notifyDataSetChanged.
 */
package com.lorretix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 热点图片的 ViewPager 适配器，每页是列表中的一张图片。
 */
public class HotImageAdapter extends PagerAdapter {
	private ArrayList<ImageView> mImageViews;

	public HotImageAdapter(ArrayList<ImageView> imageViews) {
		mImageViews = imageViews;
	}

	@Override
	public int getCount() {
		return mImageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page object is the view itself, attached to the container here.
		ImageView view = mImageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view as its own key.
		return view == object;
	}

	/**
	 * POSITION_NONE makes the ViewPager destroy and rebuild every page on each
	 * notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		// 列表重新填充后旧的图片都要换掉
		return POSITION_NONE;
	}
}
