/*
 * Lays out cover photos two per row: each list row has a left and a right pane, and row n shows
 * items 2n and 2n+1. getView hands each pane's previous child view, kept in the pane's tag, to
 * makeView. makeView binds that view to the item or returns null past the end. Tapping a cover
 * opens the image detail screen with the item's detail path and title.
 */
package com.lorretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretix.activity.R;
import com.lorretix.model.CoverPhotos;
import com.lorretix.photos.activity.ImageDetailActivity;
import com.lorretix.utility.AsyncImageLoader;

import java.util.ArrayList;

public class CoverItemAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	int groupId;
	int childId;

	private Context mContext;
	private ArrayList<CoverPhotos> mData;
	private AsyncImageLoader mAsyncImageLoader;
	private LayoutInflater mLayoutInflater;
	private int pos;

	public CoverItemAdpter(Context context, ArrayList<CoverPhotos> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAsyncImageLoader = new AsyncImageLoader();
		mData = data;
	}

	// Two items per row
	public int getCount() {
		// Rounds the item count up to whole rows, e.g. 5 items give 3 rows and 4 give 2; a single
		// item gives 1 row and an empty list gives 0.
		int count = mData.size();
		
		if (count != 1) {
			if (count % 2 == 0) {
				count = count / 2;
			} else {
				count = (count / 2) + 1;
			}
		}
		
		return count;
	}

	/**
	 * Takes an item index, not a row index; makeView calls it with item positions.
	 */
	public String getItem(int position) {
		return mData.get(position).getPhotoDetail();
	}

	public String getItemTitle(int position) {
		return mData.get(position).getTitle();
	}

	public long getItemId(int position) {
		return position;
	}

	private class LayoutHolder {
		LinearLayout left;
		LinearLayout right;

		LayoutHolder(View baseView) {
			left = (LinearLayout) baseView.findViewById(R.id.left);
			right = (LinearLayout) baseView.findViewById(R.id.right);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutHolder layoutHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.main_items_root, null);
			layoutHolder = new LayoutHolder(convertView);
		} else {
			layoutHolder = (LayoutHolder) convertView.getTag();
		}
		
		// Only the first row gets the extra top margin above its separator line; a recycled row
		// gets its margin back to 0.
		TextView v = (TextView) convertView.findViewById(R.id.specline);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		lp.topMargin = position == 0 ? mContext.getResources().getInteger(R.integer.main_first_item_margintop) : 0;
		v.setLayoutParams(lp);

		// The left pane shows item position*2, e.g. row 2 shows items 4 and 5 in its two panes.
		View leftview = makeView((View) layoutHolder.left
				.getTag(),position*2);

		// The old child is removed before adding, since the same view object may be added back and
		// a view can have only one parent.
		layoutHolder.left.removeAllViews();
		// When makeView returns null the pane stays empty but keeps its old tag, so a later bind
		// can still reuse that view.
		if (null != leftview) {
			layoutHolder.left.addView(leftview);

			layoutHolder.left.setTag(leftview);
		}

		View rightview = makeView((View) layoutHolder.right
				.getTag(), position*2+1);
		layoutHolder.right.removeAllViews();
		if (null != rightview) {
			layoutHolder.right.addView(rightview);

			layoutHolder.right.setTag(rightview);
		}
		
		pos++;

		convertView.setTag(layoutHolder);

		return convertView;
	}
	
	private View makeView(View convertView, final int position) {
		// There is no item past the end of the data; the caller then leaves that pane empty.
		if (position >= mData.size()) {
			return null;
		}

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.photo_cover_item, null);
		}

		// mHolder is reassigned on every call and read only within that call.
		mHolder = (ViewHolder) convertView.getTag();

		if (mHolder == null) {
			mHolder = new ViewHolder(convertView);
		}

		if (convertView != null) {
			// Clearing first keeps a reused cover view from showing an older image until the new
			// load finishes.
			mHolder.icon.setImageDrawable(null);
			if (mData.get(position).getCover() != null) {
				mAsyncImageLoader.loadDrawable("http://media.example/public/"
						+ mData.get(position).getCover(), mHolder.icon, false);
			}
			mHolder.title.setText(mData.get(position).getTitle());
		}
		
		convertView.setTag(mHolder);
		
		// A new listener on each bind captures the current item position, so a reused view opens
		// the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goDetail = new Intent(mContext, ImageDetailActivity.class);
				goDetail.putExtra("detail_path", getItem(position));
				goDetail.putExtra("detail_title", getItemTitle(position));
				mContext.startActivity(goDetail);
			}
		});

		return convertView;
	}

	public void setUpdateData(ArrayList<CoverPhotos> data) {
		mData = data;
	}

	private ViewHolder mHolder;
	private static class ViewHolder {
		ImageView icon;
		TextView title;

		ViewHolder(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.real_image);
			title = (TextView) baseView.findViewById(R.id.title);
		}
	}

}
