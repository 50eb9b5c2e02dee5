/*
 * Binds a ranked list of people to rows showing avatar, name, rank badge and hot count, and sends
 * a vote when a row's button is pressed. The click builds the request on the UI thread and posts
 * it on a new thread. It then hands the reply, the person's index, the count read at that time and
 * the count view to the main-looper handler. The handler raises the count and shows the reply in a
 * single reused toast. Tapping elsewhere on a row opens the detail screen with the person's
 * userview value.
 */
package com.lorretix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.activity.PlayerDetailActivity;
import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;
import com.lorretix.model.Dreamer;
import com.lorretix.utility.AsyncImageLoader;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;

public class CheerItemAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	int groupId;
	int childId;

	private Activity mContext;
	private ArrayList<Dreamer> mData;
	private AsyncImageLoader mAsyncImageLoader;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	private Toast mToast;

	public CheerItemAdpter(Activity context, ArrayList<Dreamer> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAsyncImageLoader = new AsyncImageLoader();
		mData = data;
		// One toast is created up front and centered; every reply reuses it through
		// makeCheekToast.
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// Shows the server reply; on a successful vote the hot count on screen is raised by one
		mHandler = new Handler(mContext.getMainLooper()) {
			public void dispatchMessage(Message msg) {
				Bundle bundle = msg.getData();
				String back = bundle.getString("back");
				int cheer = bundle.getInt("cheer");
				// Only a reply equal to the vote string resource counts as success; any other
				// reply is only shown in the toast.
				if (mContext.getResources().getString(R.string.vote).equals(back)) {
					TextView personRank = (TextView) msg.obj;
					// The shown count is the value read at click time plus one, e.g. hot "41"
					// becomes "42"; it is not fetched again. It is kept in the voted person's data
					// (item msg.arg1), and shown only while this count view still shows that person.
					mData.get(msg.arg1).setHot(String.valueOf(cheer + 1));
					if (personRank.getTag() == mData.get(msg.arg1)) {
						personRank.setText(String.valueOf(cheer + 1));
					}
				}
				makeCheekToast(back);
				super.dispatchMessage(msg);
			};
		};
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the person's id rather than the Dreamer; the vote sends it as "userid".
	 */
	public String getItem(int position) {
		return mData.get(position).getId();
	}

	public String getItemView(int position) {
		return mData.get(position).getUserview();
	}

	public String getItemTitle(int position) {
		return mData.get(position).getName();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.cheer_item, null);
		}

		// A freshly inflated row has no tag yet, so its holder is built here and stored at the end
		// of getView.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder(convertView);
		}

		if (convertView != null) {
			// Clearing the old image first keeps a recycled row from showing the previous person's
			// avatar until the new one loads.
			holder.personIcon.setImageDrawable(null);
			if (mData.get(position).getHeader() != null) {
				mAsyncImageLoader.loadDrawable("http://media.example/public/"
						+ mData.get(position).getHeader(), holder.personIcon, true);
			}
			holder.personName.setText(mData.get(position).getName());
		}

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.center_bg2);
		} else {
			convertView.setBackgroundResource(R.drawable.center_bg1);
		}
		
		// Positions 0 to 2 get the three top badges; from position 3 on the badge alternates, e.g.
		// position 3 gets top4 and position 4 gets top5.
		switch (position) {
		case 0:
			holder.rankPostion.setBackgroundResource(R.drawable.top1);
			break;
		case 1:
			holder.rankPostion.setBackgroundResource(R.drawable.top2);
			break;
		case 2:
			holder.rankPostion.setBackgroundResource(R.drawable.top3);
			break;
		default:
			break;
		}
		
		if (position>2) {
			if (position % 2 == 0) {
				holder.rankPostion.setBackgroundResource(R.drawable.top5);
			} else {
				holder.rankPostion.setBackgroundResource(R.drawable.top4);
			}
		} 
		
		// The shown rank is one-based, so position 0 shows "1".
		holder.rankPostion.setText(String.valueOf(position+1));
		holder.personRank.setText(mData.get(position).getHot());
		// Tagging the count view with its person lets the handler check, when the reply arrives,
		// that the view still shows that person and hasn't been recycled.
		holder.personRank.setTag(mData.get(position));
		
		convertView.setTag(holder);
		// The button carries the count view so the click can pass it to the handler as msg.obj.
		holder.cheerUp.setTag(holder.personRank);
		holder.cheerUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", getItem(position));
				// The device id is sent as "udid", and "flag" is the MD5 of that id followed by
				// the config token.
				String devId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				params.put("udid", devId);
				params.put("flag", MD5Util.getMD5String(devId+ConfigInfo.TOKEN_STRING));
				new Thread(){
					public void run() {
						String back = HttpUtils.sendByPost("http://media.example/cheer.php", params);
						Message msg = new Message();					   
						Bundle b = new Bundle();
						b.putString("back", back);
						// Runs on the worker thread after the reply and parses the hot string as
						// an int; a non-numeric hot value throws NumberFormatException on that
						// thread.
						b.putInt("cheer", Integer.parseInt(mData.get(position).getHot()));
						msg.setData(b);
						msg.obj = v.getTag();
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					};
				}.start();  
			}
		});
		
		// A new listener is set on every bind so a recycled row opens the person it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goComment = new Intent(mContext, PlayerDetailActivity.class);
				goComment.putExtra("detail", getItemView(position));
				mContext.startActivity(goComment);
			}
		});

		return convertView;
	}

	private void makeCheekToast(String text) {
		mToast.setText(text);
		mToast.show();
	}

	/**
	 * Only swaps the list reference; getCount and getView read the new list on their next calls.
	 */
	public void setUpdateData(ArrayList<Dreamer> data) {
		mData = data;
	}

	private static class ViewHolder {
		ImageView personIcon;
		TextView rankPostion;
		Button cheerUp;
		TextView personName;
		TextView personRank;

		ViewHolder(View baseView) {
			personIcon = (ImageView) baseView.findViewById(R.id.person_icon);
			rankPostion = (TextView) baseView.findViewById(R.id.rank_position);
			cheerUp = (Button) baseView.findViewById(R.id.cheerup);
			personName = (TextView) baseView.findViewById(R.id.person_name);
			personRank = (TextView) baseView.findViewById(R.id.popularity_rank);
		}
	}

}
