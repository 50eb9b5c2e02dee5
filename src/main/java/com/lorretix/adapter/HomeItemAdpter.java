/*
 * Shows home feed items two per row; each list row has a left and a right pane, and row n shows
 * items 2n and 2n+1. getView gives makeviews the child view last placed in each pane. makeviews
 * rebinds it with the item's picture, shortened title and name, and a type-dependent title style,
 * or returns null past the end. Tapping an item opens the info screen with the item's detail
 * address.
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

import com.lorretix.activity.InforActivity;
import com.lorretix.activity.R;
import com.lorretix.model.MainItemData;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.AsyncImageLoader;

import java.util.ArrayList;

public class HomeItemAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	int groupId;
	int childId;

	private Context mContext;
	private int mTitleMaxLength;
	private ArrayList<MainItemData> mData;
	private AsyncImageLoader mAsyncImageLoader;
	private LayoutInflater mLayoutInflater;
	private boolean mIsFirst = true;
	private int mCount;

	public HomeItemAdpter(Context context, ArrayList<MainItemData> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAsyncImageLoader = new AsyncImageLoader();
		mData = data;
		// Read once here; titles and names longer than this many characters are cut to it, and
		// "..." is appended.
		mTitleMaxLength = mContext.getResources().getInteger(R.integer.video_item_title_lenght);
	}

	// Two items per row
	public int getCount() {
		// Rounds up to whole rows, e.g. 7 items give 4 rows, the last with an empty right pane;
		// the result is also stored in mCount.
		int count = mData.size();
		
		if (count == 1) {
			mCount = count;
		} else {
			if (count%2==0) {
				count = count/2;
				mCount = count;
			} else {
				count = (count/2) + 1;
				mCount = count;
			}
			
		}
		return count;
	}

	/**
	 * Takes an item index and returns that item's detail address, which the click passes as
	 * "extra_data".
	 */
	public String getItem(int position) {
		return mData.get(position).getDetailUrl();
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

	public View getView(int position, View convertView, ViewGroup parent) {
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

		// Row position p binds item 2p on the left and item 2p+1 on the right.
		View leftview = makeviews((View) layoutHolder.left
				.getTag(),position*2);

		// The old child is removed first, since the same view may be added back and a view can
		// have only one parent.
		layoutHolder.left.removeAllViews();
		if (null != leftview) {
			layoutHolder.left.addView(leftview);

			layoutHolder.left.setTag(leftview);
		}

		View rightview = makeviews((View) layoutHolder.right
				.getTag(), position*2+1);
		layoutHolder.right.removeAllViews();
		if (null != rightview) {
			layoutHolder.right.addView(rightview);

			layoutHolder.right.setTag(rightview);
		}

		convertView.setTag(layoutHolder);

		return convertView;
	}
	
	private View makeviews(View convertView, final int position) {
		// An index past the data, e.g. 7 when there are 7 items, returns null, and the caller
		// leaves that pane empty.
		if (position >= mData.size()) {
			return null;
		}
		
		// mIsFirst is cleared once any item after the first is bound, and nothing here sets it
		// back to true.
		if (position!=0) {
			mIsFirst = false;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.main_list_item, null);
			holder = new ViewHolder(convertView);
		} else {
			// A reused child already carries its holder from an earlier makeviews call.
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView != null) {
			// The placeholder background is set before each load starts.
			holder.icon.setBackgroundResource(R.drawable.main_item_default_bg);
			if (mData.get(position).getPicUrl() != null) {
				mAsyncImageLoader.loadDrawable("http://media.example/public/"
						+ mData.get(position).getPicUrl(), holder.icon, false);
			}
			// The title is filtered before it is measured, so the limit counts filtered
			// characters; e.g. with a limit of 10, a 14-character title keeps its first 10 and
			// ends as 13 characters with "...".
			StringBuilder title = new StringBuilder(Utils.stringFilter(mData.get(position).getTitle()));
			
			int len = title.length();
			if(len > mTitleMaxLength){
			    title.delete(mTitleMaxLength, len)  
			       .append("...");  
			}
			
			StringBuilder name = new StringBuilder(Utils.stringFilter(mData.get(position).getName()));
			int len1 = name.length();
			if(len1 > mTitleMaxLength){
			    name.delete(mTitleMaxLength, len1)  
			       .append("...");  
			}
			
			holder.title.setText(title);
			holder.name.setText(name);
			
			// The title view's style is set from the item's type after its text.
			Utils.setType(mContext, mData.get(position).getType(), holder.title);
		}
		
		convertView.setTag(holder);
		
		// A new listener on each bind captures the current item position, so a reused view opens
		// the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(mContext, InforActivity.class);
				detail.putExtra("extra_data", getItem(position));
				mContext.startActivity(detail);
			}
		});

		return convertView;
	}

	/**
	 * Only swaps the list reference; getCount reads the new size the next time the list asks.
	 */
	public void setUpdateData(ArrayList<MainItemData> data) {
		mData = data;
	}

	private static class ViewHolder {
		ImageView icon;
		ImageView type;
		TextView title;
		TextView name;

		ViewHolder(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.pic);
			title = (TextView) baseView.findViewById(R.id.title);
			name = (TextView) baseView.findViewById(R.id.name);
		}
	}

}
