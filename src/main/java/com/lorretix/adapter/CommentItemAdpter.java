/*
 * Binds comments to rows that show the poster's avatar, nickname, comment text and time, with
 * alternating backgrounds by row parity. Each row keeps a holder of its child views in its tag, so
 * recycled rows reuse the lookups. setUpdateData swaps in a new list that later getCount and
 * getView calls read.
 */
package com.lorretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.activity.R;
import com.lorretix.model.CommentData;
import com.lorretix.utility.AsyncImageLoader;

import java.util.ArrayList;

public class CommentItemAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	int groupId;
	int childId;

	private Context mContext;
	private ArrayList<CommentData> mData;
	private AsyncImageLoader mAsyncImageLoader;
	private LayoutInflater mLayoutInflater;

	public CommentItemAdpter(Context context, ArrayList<CommentData> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAsyncImageLoader = new AsyncImageLoader();
		mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the comment's id rather than the comment object.
	 */
	public String getItem(int position) {
		return mData.get(position).getId();
	}

	public String getItemTitle(int position) {
		return mData.get(position).getNickName();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.player_comment, null);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// A newly inflated row has no tag yet, so its holder is built here and stored before
		// returning.
		if (holder == null) {
			holder = new ViewHolder(convertView);
		}

		if (convertView != null) {
			// Clearing the avatar first keeps a recycled row from showing another commenter's
			// picture while the new one loads; the head picture value is passed to the loader as
			// given, with no host prefix.
			holder.userIcon.setImageDrawable(null);
			if (mData.get(position).getHeadPic() != null) {
				mAsyncImageLoader.loadDrawable(
						mData.get(position).getHeadPic(), holder.userIcon, false);
			}
			holder.userName.setText(mData.get(position).getNickName());
			holder.userComment.setText(mData.get(position).getContent());
			holder.time.setText(mData.get(position).getTime());
		}

		// Even positions use center_bg2 and odd positions center_bg1, giving striped rows.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.center_bg2);
		} else {
			convertView.setBackgroundResource(R.drawable.center_bg1);
		}

		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Only swaps the list reference; nothing here redraws the list.
	 */
	public void setUpdateData(ArrayList<CommentData> data) {
		mData = data;
	}

	private static class ViewHolder {
		ImageView userIcon;
		TextView userName;
		TextView time;
		TextView userComment;
		
		ViewHolder(View baseView) {
			userIcon = (ImageView) baseView.findViewById(R.id.user_head);
			userName = (TextView) baseView.findViewById(R.id.user_name);
			userComment = (TextView) baseView.findViewById(R.id.user_comment);
			time = (TextView) baseView.findViewById(R.id.comment_time);
		}
	}

}
