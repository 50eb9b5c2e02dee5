/*
 * Lists dreamers. onCreate binds a CheerItemAdpter to the list view, then getDreamer fetches and
 * parses the dreamer XML on a worker thread and replaces mDreamers with the result. It then posts
 * a message to mEventHandler, which on the main thread dismisses the progress dialog and either
 * passes the new list to the adapter or shows a no-data toast.
 */
package com.lorretix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.lorretix.adapter.CheerItemAdpter;
import com.lorretix.model.Dreamer;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;

import java.util.ArrayList;

public class CheerActivity extends MainBaseActivity {
	private ListView mListView;
	// 需要更新的数据
	private ArrayList<Dreamer> mDreamers = new ArrayList<Dreamer>();
	private CheerItemAdpter mAdapter;
	private static final int UPDATE_CURRENT_HOT_PIC = 0;
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheer);
		initViews();
		getDreamer();

	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.cheerlistview);
		mAdapter = new CheerItemAdpter(this, mDreamers);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * 获取梦想者列表数据
	 */
	private void getDreamer() {
		// When offline, failure is reported at once and the progress dialog is never shown, though
		// the handler still dismisses it.
		if (!TelInfo.isNetAvailable(this)) {
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
			return;
		}
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<Dreamer> tp = ReadXmlByPullService
							.parseDreamer(HttpUtils
									.getRequest("http://portal.example/dreamer.php"));
					// A non-null empty list counts as success and clears the displayed list, while
					// a null result keeps the old one.
					if (tp != null) {
						mDreamers = tp;
						mEventHandler.sendEmptyMessage(INIT_DATA_OK);
						return;
					}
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
			// The dialog is dismissed before the switch, so it closes on success and failure
			// alike.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case UPDATE_CURRENT_HOT_PIC:
			case INIT_DATA_OK:
				mAdapter.setUpdateData(mDreamers);
				mAdapter.notifyDataSetChanged();
				break;
			case INIT_DATA_FAIL:
				Utils.showToast(CheerActivity.this, R.string.nodata);
				break;
			}
		}

	};

}
