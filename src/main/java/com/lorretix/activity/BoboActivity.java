/*
 * Shows a pull-to-refresh list of news items under a header picture, with a footer button that
 * loads more. getHotImage fetches and parses XML on a worker thread, stores the results in
 * mHotPictures and mHotDatas, and posts INIT_DATA_OK or INIT_DATA_FAIL to mEventHandler. On the
 * main thread the handler dismisses the progress dialog, fills the header from the first picture
 * item and hands the item list to the adapter. mIsGetMore chooses between a first-page load that
 * replaces both lists and a paged load that appends items after the last loaded id. Tapping the
 * header picture opens InforActivity with that picture's detail URL.
 */
package com.lorretix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretix.adapter.HomeItemAdpter;
import com.lorretix.model.MainItemData;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.AsyncImageLoader;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;
import com.lorretix.widget.UpdateListView;

import java.util.ArrayList;

public class BoboActivity extends MainBaseActivity {
	private UpdateListView mGridView;
	// 需要更新的数据
	private ArrayList<MainItemData> mHotPictures = new ArrayList<MainItemData>();
	private ArrayList<MainItemData> mHotDatas = new ArrayList<MainItemData>();
	private HomeItemAdpter mAdapter;
	private View mHeadView;
	private ImageView mPictureDiscrp;
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Set true when a successful load yields at least one header picture, and false when it yields
	 * none or fails.
	 */
	private boolean mInitOK;
	/**
	 * Read on the worker thread to pick the request: set by the footer button, cleared by
	 * pull-to-refresh and after a successful append.
	 */
	private boolean mIsGetMore;
	private static final int UPDATE_CURRENT_HOT_PIC = 0;
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bobo);
		initViews();
		// The handler gets this call's messages from the main looper only after onCreate returns,
		// so mAsyncImageLoader is assigned before the handler uses it.
		getHotImage(0);
		mAsyncImageLoader = new AsyncImageLoader();
	}

	private void initViews() {
		mGridView = (UpdateListView) findViewById(R.id.listview);
		mHeadView = getLayoutInflater().inflate(R.layout.bobo_head, null);
		mPictureDiscrp = (ImageView) mHeadView.findViewById(R.id.bobopic);
		mPictureDiscrp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until a load has filled the header list, a tap does nothing.
				if (mHotPictures != null && mHotPictures.size() > 0) {
					String detailurl = mHotPictures.get(0).getDetailUrl();
					Intent detail = new Intent(BoboActivity.this,
							InforActivity.class);
					detail.putExtra("extra_data", detailurl);
					startActivity(detail);
				}

			}
		});
		mGridView.addHeaderView(mHeadView);
		mAdapter = new HomeItemAdpter(this, mHotDatas);
		// makeView adds the footer; header and footer are added before setAdapter because older
		// ListView versions reject them once an adapter is set.
		makeView();
		mGridView.setAdapter(mAdapter);
		mGridView.setonRefreshListener(new UpdateListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mIsGetMore = false;
				getHotImage(0);
			}
		});

	}

	private void initHeadView() {

	}

	/**
	 * 获取热门图片数据，会更新头标题图与俱体的详细图的绑定
	 */
	private void getHotImage(final int pos) {
		if (!TelInfo.isNetAvailable(this)) {
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
			return;
		}
		// The handler dismisses this dialog for every message it receives; the offline path above
		// sends its failure without ever showing it.
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<ArrayList<MainItemData>> tp = null;
					if (!mIsGetMore) {
						tp = ReadXmlByPullService.parseMain(HttpUtils
								.getRequest("http://portal.example/topic.php?id=1"));
					} else {
						tp = ReadXmlByPullService
								.parseMain(HttpUtils
										.getRequest("http://portal.example/morenews.php?topicid=1&sid="
												+ pos));
					}
					// A first-page result puts header pictures at index 0 and list items at index
					// 1, while a paged result puts the new items at index 0; a first-page result
					// with only one inner list makes tp.get(1) throw, and the catch reports
					// failure.
					if (tp != null && tp.size() > 0) {
						if (!mIsGetMore) {
							mHotPictures = tp.get(0);
							mHotDatas = tp.get(1);
						} else {
							// appended to a copy: the adapter keeps the shown list until the handler hands it this one
							mHotDatas = new ArrayList<MainItemData>(mHotDatas);
							mHotDatas.addAll(tp.get(0));
							// The flag is cleared after a successful append; a refresh clears it too.
							mIsGetMore = false;
						}
						mEventHandler.sendEmptyMessage(INIT_DATA_OK);
						return;
					}
					// A null or empty parse reports failure without touching either list, so the
					// data already shown stays.
					mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
				} catch (final Exception e) {
					e.printStackTrace();
					mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			}
		}.start();

	}

	private Handler mEventHandler = new Handler() {

		@Override
		public void dispatchMessage(final Message msg) {
			super.dispatchMessage(msg);
			mProgressDialog.dismiss();
			switch (msg.what) {
			case UPDATE_CURRENT_HOT_PIC:
			case INIT_DATA_OK:
				// With no header pictures the header keeps its previous content, but the list
				// below is still refreshed.
				if (mHotPictures.size() == 0) {
					mInitOK = false;
				} else {
					TextView name = (TextView) mHeadView.findViewById(R.id.name);
					// Concatenating with an empty string shows a null name as the text "null"
					// instead of throwing.
					name.setText(mHotPictures.get(0).getName() + "");

					TextView title = (TextView) mHeadView
							.findViewById(R.id.title);
					String te = mHotPictures.get(0).getTitle();
					if (!TextUtils.isEmpty(te)) {
						title.setVisibility(View.VISIBLE);
						title.setText(te);
					} else {
						// An empty title hides its view instead of showing blank text; a later title shows it again.
						title.setVisibility(View.GONE);
					}
					mAsyncImageLoader.loadDrawable("http://portal.example/public/"+mHotPictures.get(0).getPicUrl(),
							mPictureDiscrp, false);
				Utils.setType(BoboActivity.this.getApplicationContext(), mHotPictures.get(0).getType(), title);
				initHeadView();
				mInitOK = true;
				}
				// Ends the pull-to-refresh state on success as well as on failure.
				mGridView.onRefreshComplete();
				mAdapter.setUpdateData(mHotDatas);
				mAdapter.notifyDataSetChanged();
				break;
			case INIT_DATA_FAIL:
				mGridView.onRefreshComplete();
				Utils.showToast(BoboActivity.this, R.string.nodata);
				mInitOK = false;
				break;
			}
		}

	};

	private void makeView() {
		LinearLayout footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.listfooter_more, null);
		mGridView.addFooterView(footer);
		footer.findViewById(R.id.getmore).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For example, if the last loaded item has id "57", the next page is
						// requested with sid=57; an empty list requests sid=0, and an id that is
						// not a decimal integer makes parseInt throw.
						int position = 0;
						if (mHotDatas.size() > 0) {
							position = Integer.parseInt(mHotDatas.get(
									mHotDatas.size() - 1).getId());
						}
						mIsGetMore = true;
						getHotImage(position);
					}
				});
	}

}
