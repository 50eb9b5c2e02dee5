/*
 * Shows cover photos fetched from a server page by page. getHotImage downloads and parses XML on a
 * worker thread, replaces or extends mPictures, then posts a message. The handler dismisses the
 * progress dialog and either hands the list to the adapter or shows a toast. onCreate loads the
 * first page with position 0, and the footer button asks for the next page after the last item's
 * id.
 */
package com.lorretix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorretix.adapter.CoverItemAdpter;
import com.lorretix.model.CoverPhotos;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;
import com.lorretix.widget.UpdateListView;

import java.util.ArrayList;

public class PhotosActivity extends MainBaseActivity {
	/**
	 * Replaced by a new list on the worker thread rather than changed in place; the adapter gets
	 * it through setUpdateData on the main thread.
	 */
	private ArrayList<CoverPhotos> mPictures=new ArrayList<CoverPhotos>();
	private UpdateListView mGridView;
	private CoverItemAdpter mAdapter;
	private static final int UPDATE_CURRENT_HOT_PIC=0;
	
	/**
	 * Once set by the footer button, later fetches append to mPictures instead of replacing it.
	 */
	private boolean mIsGetMore;//是否是加载更多的判断
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;
	protected static final int LOAD_DATA_NONE = 3;
	private Handler mEventHandler=new Handler(){
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			// Dismissed for every message, including the no-network case where it was never shown.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case UPDATE_CURRENT_HOT_PIC:
			case INIT_DATA_OK:
				mAdapter.setUpdateData(mPictures);
				mAdapter.notifyDataSetChanged();
				break;
			case INIT_DATA_FAIL:
				Utils.showToast(PhotosActivity.this,R.string.nodata);
				break;
			case LOAD_DATA_NONE:
				Utils.showToast(PhotosActivity.this,R.string.no_more_load);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photos);
		mAdapter=new CoverItemAdpter(this, mPictures);
		initViews();
		getHotImage(0);
	}
	private void initViews() {
		mGridView=(UpdateListView) findViewById(R.id.gridview);
		makeView();
		mGridView.setAdapter(mAdapter);
	}
	private void getHotImage(final int pos){
		// Without a network the failure message is sent at once, giving a toast without showing
		// the dialog.
		if(!TelInfo.isNetAvailable(this)){
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
			return;
		}
		mProgressDialog.show();
		new Thread(){
			public void run(){		
				try {
					// pos is sent as the sid parameter: 0 for the first load, otherwise the last
					// item's id.
					ArrayList<CoverPhotos> datas=ReadXmlByPullService.coverPhotos(HttpUtils.getRequest("http://mobile.example/photos.php?sid="+pos));
					if(null!=datas){
						if(mIsGetMore){
							// An empty page in append mode shows the no-more toast and leaves the
							// list as it was.
							if( datas.size()==0){
							   mEventHandler.sendEmptyMessage(LOAD_DATA_NONE);
							   return;
						   	}
								 mPictures=new ArrayList<CoverPhotos>(mPictures);//副本，适配器在主线程换上
								 mPictures.addAll(datas);
						}else{
							mPictures=datas;
						}
						mEventHandler.sendEmptyMessage(INIT_DATA_OK);
					}else{
						// A null parse result and an exception both end in the same no-data toast.
						mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			}
		}.start();
	}
	
	private void makeView(){
		LinearLayout layout=(LinearLayout) this.getLayoutInflater().inflate(R.layout.listfooter_more, null);
		mGridView.addFooterView(layout);
		layout.findViewById(R.id.getmore).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				int position=0;
				 // The id must be numeric text or parseInt throws. For example, if the last id is
				 // "42" the next request uses 42, and an empty list requests 0 like the first
				 // load.
				 if (mPictures.size() > 0) {
					 position=Integer.parseInt(mPictures.get(
							mPictures.size() - 1).getId());
				 }
				 mIsGetMore=true;
				 getHotImage(position);
			}
		});
	}	
}
