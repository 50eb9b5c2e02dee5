/*
 * Lists the share accounts named in the "share" string array and lets the user bind or unbind each
 * one. Each row loads its stored token through Utils.getOauthInfo, treats an expired token as
 * absent, and sets its button label from that; the button's click goes to toggleSet. Binding
 * "sina" opens SplashActivity without waiting for a result; binding the other account opens
 * TencentWebView for a result, and onActivityResult turns that result's relative expiry into an
 * absolute time before saving it. onResume refreshes the rows so the labels match the stored
 * tokens.
 */
package com.lorretix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.OAuthV2;
import com.fenmevik.share.tencent.TencentWebView;
import com.sina.weibo.net.AccessToken;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.TelInfo;
import com.lorretix.widget.CornerListView;

public class ShareSetActivity extends BaseActivity {
	private CornerListView mListView;
	private ShareAdapter mAdapter;
	/**
	 * Identifies the TencentWebView result in onActivityResult.
	 */
	private static final int REQUEST_CODE = 2;
	/**
	 * getCount shows one fewer row than this array has entries, so with 3 entries only the first 2
	 * appear.
	 */
	private String[] mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set);
		setTitleText(R.string.share_set);
		setGoBack();
		mListView = (CornerListView) findViewById(R.id.share_list);
		mData = getResources().getStringArray(R.array.share);
		mListView.setAdapter(mAdapter = new ShareAdapter());
	}

	private void makeToast(String back) {
		Toast.makeText(this, back, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		if (mAdapter != null) {
			// Rebuilding the rows re-reads the stored tokens, so a binding made in another screen
			// shows up on return.
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * The label doubles as state: the unbound text means a token is stored, so a tap removes it. A
	 * successful remove flips the label at once, while a binding is shown only after onResume
	 * refreshes the list.
	 */
	private void toggleSet(String type, Button bundBtn) {
		if (getString(R.string.unbound).equals(bundBtn.getText().toString())) {
			// allow unbund
			if (goUnBund(type)) {
				bundBtn.setText(R.string.bound);
			}
		} else {
			// bund
			goBund(type);
		}
	}

	/**
	 * Removes the key from the "dreamshare" preferences and returns whether the commit succeeded.
	 */
	private boolean goUnBund(String type) {
		SharedPreferences preferences = getSharedPreferences("dreamshare",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(type);
		return edit.commit();
	}

	private void goBund(String type) {
		if (!TelInfo.isNetAvailable(this)) {
			makeNoNetToast(R.string.nonetwork);
		} else {
			if ("sina".equals(type)) {
				Intent i = new Intent(this, SplashActivity.class);
				i.putExtra("bund", true);
				startActivity(i);
			} else {
				Intent intent = new Intent(this, TencentWebView.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				// Assumes the returned intent carries extras holding an OAuthV2 under "oauth".
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				// Only a binding with status 0 is kept.
				if (oAuth != null && oAuth.getStatus() == 0) {
					// The returned expiry is multiplied by 1000 and added to the current time.
					// Example: "3600" becomes now plus 3,600,000, which getView then compares
					// against Utils.getSystemTime().
					String expiresIn = String.valueOf(Utils.getSystemTime()
							+ Long.valueOf(oAuth.getExpiresIn()) * 1000);
					oAuth.setExpiresIn(expiresIn);
					Utils.saveToShare(this, oAuth, "tencent");
				}
				if (oAuth != null && oAuth.getStatus() == 0) {
					makeToast(getString(R.string.bund_ok));
				}
			} else {
				makeToast(getString(R.string.bund_fail));
				finish();
			}
		}
	}

	/**
	 * Row 0 is always the "sina" account; every other row reads the "tencent" token.
	 */
	private class ShareAdapter extends BaseAdapter {

		class ViewHolder {
			public TextView shareName;
			public Button bund;

			ViewHolder(View view) {
				shareName = (TextView) view.findViewById(R.id.shareitem);
				bund = (Button) view.findViewById(R.id.bund);

			}
		}

		@Override
		public int getCount() {
			// The last entry of mData is never shown.
			return mData.length - 1;
		}

		@Override
		public Object getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.share_item, null);
				holder = new ViewHolder(convertView);
			} else {
				// Recycled rows reuse the holder stored in the view's tag, which is set at the end
				// of this method.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shareName.setText(mData[position]);
			// The button stores itself as its tag so each click listener can pass it to toggleSet
			// as a Button.
			holder.bund.setTag(holder.bund);
			if (position == 0) {
				AccessToken sina = (AccessToken) Utils.getOauthInfo(getApplicationContext(),
						"sina");
				// A token whose stored expiry is earlier than the current time counts as not
				// bound. Example: expiry 1000, now 2000, so the bound label is shown.
				if (sina != null
						&& Long.valueOf(sina.getExpiresIn()) < Utils.getSystemTime()) {
					sina = null;
				}
				if (sina != null) {
					holder.bund.setText(R.string.unbound);
				} else {
					holder.bund.setText(R.string.bound);
				}
				Drawable d = getResources().getDrawable(R.drawable.sina_weibo);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				holder.shareName.setCompoundDrawables(d, null, null, null);
				holder.bund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSet("sina", (Button) v.getTag());
					}
				});
			} else {
				OAuthV2 oAuth = (OAuthV2) Utils.getOauthInfo(getApplicationContext(),
						"tencent");
				if (oAuth != null
						&& Long.valueOf(oAuth.getExpiresIn()) < Utils.getSystemTime()) {
					oAuth = null;
				}
				if (oAuth != null) {
					// A bound account shows its name in parentheses after the row title.
					holder.shareName.setText(mData[position] + "(" + oAuth.getName() + ")");
					holder.bund.setText(R.string.unbound);
				} else {
					holder.bund.setText(R.string.bound);
				}
				Drawable d = getResources().getDrawable(R.drawable.tencent_weibo);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				holder.shareName.setCompoundDrawables(d, null, null, null);

				holder.bund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSet("tencent", (Button) v.getTag());
					}
				});
			}
			convertView.setTag(holder);
			return convertView;
		}
	}

}
