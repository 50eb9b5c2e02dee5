/*
 * Shows a home screen: a list whose header is a swipeable strip of featured pictures with a
 * caption and position dots, and whose footer button asks for more items. getHotImage fetches and
 * parses the feed on a new thread, stores the featured and list data in fields, then posts a
 * message code. mEventHandler handles that code on the main thread: it closes the progress dialog
 * and the refresh state, rebuilds the picture strip and hands the list data to the adapter.
 * Pull-to-refresh reloads from the start, while the footer pages on from the id of the last list
 * item.
 */
package com.lorretix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevik.share.xinlang.utils.DialogUtils;
import com.fenmevik.vplayer.VideoPlayer;
import com.lorretix.adapter.HomeItemAdpter;
import com.lorretix.adapter.HotImageAdapter;
import com.lorretix.model.MainItemData;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.AsyncImageLoader;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;
import com.lorretix.widget.UpdateListView;

import java.util.ArrayList;

public class HomeActivity extends MainBaseActivity {
	private View mHeadView = null;
	private ViewPager mHotPicPager;
	private HotImageAdapter mHotImageAdapter;
	private UpdateListView mGridView;
	private AsyncImageLoader mAsyncImageLoader;
	private ArrayList<ImageView> mImageViews;
	private ArrayList<ImageView> mDots;
	private HomeItemAdpter mAdapter;
	private TextView mPictureDiscrp;
	private ArrayList<MainItemData> mHotPictures = new ArrayList<MainItemData>();
	private ArrayList<MainItemData> mHotDatas = new ArrayList<MainItemData>();
	/**
	 * The footer sets mIsGetMore before a load, and it picks the paging URL and the append path.
	 * mIsEnd is set when a load parses to an empty result, and it makes later footer taps skip
	 * loading.
	 */
	private boolean mInitOK, mIsGetMore, mIsEnd;
	private LinearLayout mFooterLayout;

	private static final int UPDATE_CURRENT_HOT_PIC = 0;
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;
	protected static final int LOAD_DATA_NONE = 3;

	/**
	 * This handler is created on the main thread along with the activity, so its messages run
	 * there, and every view change happens here rather than on the worker. Each message first
	 * closes the progress dialog and ends pull-to-refresh, even the no-more notice that a footer
	 * tap sends directly.
	 */
	private Handler mEventHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			mProgressDialog.dismiss();
			mGridView.onRefreshComplete();
			switch (msg.what) {
			case UPDATE_CURRENT_HOT_PIC:
			case INIT_DATA_OK:
				if (mHotPictures.size() == 0) {
					mInitOK = false;
				} else {
					// The caption shows the first picture, matching the pager reset to item 0.
					mPictureDiscrp.setText(""
							+ mHotPictures.get(0).getName());
					initHotPicture();
					mInitOK = true;
				}
				// Any successful load shows the footer again, undoing the GONE set by
				// LOAD_DATA_NONE.
				mFooterLayout.setVisibility(View.VISIBLE);
				// Hands over whichever list the worker last assigned: the fresh second list of a
				// full load, or the grown copy from paging.
				mAdapter.setUpdateData(mHotDatas);
				mAdapter.notifyDataSetChanged();
				break;
			case INIT_DATA_FAIL:
				Utils.showToast(HomeActivity.this, R.string.nodata);
				mInitOK = false;
				break;
			case LOAD_DATA_NONE:
				mFooterLayout.setVisibility(View.GONE);
				Utils.showToast(HomeActivity.this, R.string.no_more_load);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		initViews();
		// The result of this load comes back as a message handled after onCreate returns, so
		// mAsyncImageLoader, created below, is ready when initHotImage uses it.
		getHotImage(0);
		mAsyncImageLoader = new AsyncImageLoader();
		mProgressDialog.setCancelable(false);
	};

	private void initViews() {
		mGridView = (UpdateListView) findViewById(R.id.gridview);
		mHeadView = getLayoutInflater().inflate(R.layout.hot_image, null);
		mHotPicPager = (ViewPager) mHeadView.findViewById(R.id.vp);
		mHotPicPager.setOnPageChangeListener(new HotPicPageChangeListener());
		mPictureDiscrp = (TextView) mHeadView.findViewById(R.id.hot_imagedrip);
		mGridView.addHeaderView(mHeadView);
		mAdapter = new HomeItemAdpter(this,mHotDatas);
		makeView();
		mGridView.setAdapter(mAdapter);
		mGridView.setonRefreshListener(new UpdateListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mIsGetMore = false;
				// Clearing mIsGetMore makes the worker fetch the first page and replace both the
				// picture data and the list data.
				getHotImage(0);
			}
		});
	}

	private class HotPicPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * oldPosition survives reloads, so the previously focused dot is reset when the next page
		 * is chosen.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// The bound check keeps get(position) inside mHotPictures, which the worker can
			// replace with a shorter list.
			if (position < mHotPictures.size()) {
				mPictureDiscrp.setText(mHotPictures.get(position).getName() + "");
				mDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				mDots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
			}
		}
	}

	private void initHotPicture() {
		// The list is cleared and refilled, not replaced, so the object passed to HotImageAdapter
		// on the first build is the one refilled before notifyDataSetChanged.
		if (mImageViews != null) {
			mImageViews.clear();
		} else {
			mImageViews = new ArrayList<ImageView>();
		}
		if (mDots != null) {
			mDots.clear();
		} else {
			mDots = new ArrayList<ImageView>();
		}
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_1));
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_2));
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_3));
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_4));
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_5));
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_6));
		mDots.add((ImageView) mHeadView.findViewById(R.id.dot_7));
		// initHotImage shows one dot per picture; a reload with fewer pictures hides the rest
		for (ImageView dot : mDots) {
			dot.setVisibility(View.GONE);
		}
		initHotImage();
		if (mImageViews.size() != 0) {
			// The first build installs the adapter and focuses dot 0 directly to match page 0.
			// Later reloads jump back to page 0 and refresh the same adapter.
			if (mHotImageAdapter == null) {
				mHotImageAdapter = new HotImageAdapter(mImageViews);
				mHotPicPager.setAdapter(mHotImageAdapter);
				mDots.get(0).setBackgroundResource(R.drawable.dot_focused);
			} else {
				mHotPicPager.setCurrentItem(0);
				mHotImageAdapter.notifyDataSetChanged();
			}
		}
	}

	// pos is the id of the last loaded item when fetching more news
	private void getHotImage(final int pos) {
		// Without a network, the failure also goes through the handler, so the toast and the
		// dialog handling stay on the main thread.
		if (!TelInfo.isNetAvailable(HomeActivity.this)) {
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			new Thread() {
				public void run() {
					try {
						ArrayList<ArrayList<MainItemData>> mainSource = null;
						// mIsGetMore is read on this worker thread. The footer sets it before
						// calling getHotImage, and the refresh listener clears it.
						if (!mIsGetMore) {
							mainSource = ReadXmlByPullService
									.parseMain(HttpUtils
											.getRequest("http://news.example/index.php"));
						} else {
							// With pos 1532, this requests morenews.php with topicid 0 and sid
							// 1532.
							mainSource = ReadXmlByPullService
									.parseMain(HttpUtils
											.getRequest("http://news.example/morenews.php?topicid=0&sid="
													+ pos));
						}
						// A parsed but empty result marks the end of the feed. A null result falls
						// through to the failure branch below.
						if (mainSource != null && mainSource.size() == 0) {
							mIsEnd = true;
							mEventHandler.sendEmptyMessage(LOAD_DATA_NONE);
						} else if (mainSource != null && mainSource.size() > 0) {
							if(mIsGetMore){
								// Paging appends only the first list of the response, to a copy: the
								// adapter keeps the shown list until the handler hands it this one.
								mHotDatas = new ArrayList<MainItemData>(mHotDatas);
								mHotDatas.addAll(mainSource.get(0));
								mIsGetMore = false;
								mIsEnd = false;
							}else{
								// A full load expects the featured pictures first and the list
								// items second. A response with only one list throws here, and the
								// catch reports it as INIT_DATA_FAIL.
								mHotPictures = mainSource.get(0);
								mHotDatas = mainSource.get(1);
								mIsEnd = false;
							}
							mEventHandler.sendEmptyMessage(INIT_DATA_OK);
						} else {
							mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}
				};
			}.start();
		}
	}

	/**
	 * Builds one pager page per featured picture. For each, it shows the picture's dot, starts the
	 * remote image load over a placeholder background, and stores the type and the detail URL on
	 * the view for the click handler.
	 */
	private void initHotImage() {
		for (int i = 0; i < mHotPictures.size(); i++) {
			mDots.get(i).setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusableInTouchMode(false);
			imageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_hot_image));
			mAsyncImageLoader.loadDrawable("http://news.example/public/"
					+ mHotPictures.get(i).getPicUrl(), imageView, false);
			imageView.setTag(mHotPictures.get(i).getType());
			// The keyed tag needs an application resource id as its key, which R.string.home is.
			// The plain tag holds the type, which onClick reads back.
			imageView.setTag(R.string.home, mHotPictures.get(i).getDetailUrl());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String type = (String) v.getTag();
					try {
						Intent detail = null;
						String path = (String) v.getTag(R.string.home);
						// For a live item with a path, a failed player check offers to download
						// the installer and does not open the stream.
						if ("live".equals(type)) {
							if (!TextUtils.isEmpty(path)
									&& !Utils.checkPlayerEncode(HomeActivity.this)) {
								DialogUtils.dialogBuilder(HomeActivity.this,
										getString(R.string.tip),
										getString(R.string.player_encode),
										new DialogUtils.DialogCallBack() {

											@Override
											public void callBack() {
												Utils.downLoadFile(
														HomeActivity.this,
														Utils.getInstallerVitamioPath(HomeActivity.this));
											}
										}, null);
								return;
							}
							detail = new Intent(HomeActivity.this,
									VideoPlayer.class);
							detail.putExtra("isLiving", true);
							detail.putExtra("title", getResources().getString(R.string.app_name));
							// The stream address goes in as the intent's data URI, not as an
							// extra.
							detail.setData(Uri.parse(path));
						} else {
							detail = new Intent(HomeActivity.this,
									InforActivity.class);
							detail.putExtra("extra_data",
									(String) v.getTag(R.string.home));
						}
						if (detail == null)
							return;
						// An ActivityNotFoundException thrown here is caught, so the tap then has
						// no effect.
						startActivity(detail);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
			mImageViews.add(imageView);
		}
	}
	
	/**
	 * Adds the footer row whose button loads the next page and becomes the paging trigger.
	 */
	private void makeView() {
		mFooterLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.listfooter_more, null);
		mGridView.addFooterView(mFooterLayout);
		mFooterLayout.findViewById(R.id.getmore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After an empty page, further taps only repeat the "no more" notice until
						// a paged load or a full reload succeeds.
						if (mIsEnd) {
							mEventHandler.sendEmptyMessage(LOAD_DATA_NONE);
						} else {
							// Paging resumes after the id of the last item shown: a last id of
							// "1532" gives position 1532, and an empty list pages from 0.
							int position = 0;
							if(mHotDatas.size() > 0){
								position = Integer.parseInt(mHotDatas.get(mHotDatas.size() -1).getId());
							}
							// This is set before the call so the worker picks the paging URL and
							// appends to the list instead of replacing it.
							mIsGetMore = true;
							getHotImage(position);
						}
					};
				});
	};
}
