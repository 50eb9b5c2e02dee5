/*
 * Shows one player's detail: cover image, name, description and a comment count button. onCreate
 * passes the "detail" extra, a path added to the server base, to getDreamer. getDreamer fetches
 * and parses on a worker thread into mPlayerDetail, then posts a success or failure message. The
 * handler fills the views on the main thread. The comment button opens CommentActivity with the
 * loaded player's id.
 */
package com.lorretix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.model.PlayerDao;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.AsyncImageLoader;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;

public class PlayerDetailActivity extends MainBaseActivity{
	private ImageView mPlayerCover;
	private TextView mPlayerName;
	private TextView mPlayerDescrip;
	private Button mCommentCount;
	
	private static final int UPDATE_CURRENT_HOT_PIC=0;
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;
	private PlayerDao mPlayerDetail;//选手详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_detail);
		initViews();
		Intent intent=getIntent();
		if(null!=intent){
			this.getDreamer(getIntent().getStringExtra("detail"));
		}
	}
	private void initViews() {
		mPlayerCover=(ImageView) findViewById(R.id.cover);
		mPlayerName=(TextView) findViewById(R.id.player_name);
		mPlayerDescrip=(TextView) findViewById(R.id.player_descrip);

		// Reuses the shared top bar: a back button, a different background, the search icon
		// hidden, and the send button turned into the comment count button.
		setGoBack();
		findViewById(R.id.toptitleroot).setBackgroundResource(R.drawable.top_title_bg_back);
		findViewById(R.id.search).setVisibility(View.GONE);
		mCommentCount=(Button) findViewById(R.id.send);
		mCommentCount.setVisibility(View.VISIBLE);
		mCommentCount.setBackgroundResource(R.drawable.comment_countsbg);
		mCommentCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the person's detail has loaded.
				if (mPlayerDetail == null) return;
				Intent goComment=new Intent(PlayerDetailActivity.this,CommentActivity.class);
				goComment.putExtra("id", mPlayerDetail.getId());
				startActivity(goComment);
			}
		});
	}
	private Handler mEventHandler=new Handler(){
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			// Dismissed on every message, even when the no-network path never showed it.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case UPDATE_CURRENT_HOT_PIC:
			case INIT_DATA_OK:
				// The cover path from the parsed detail is appended to the public image base and
				// loaded into mPlayerCover.
				AsyncImageLoader asyncImageLoader=new AsyncImageLoader();
				asyncImageLoader.loadDrawable("http://mobile.example/public/"+mPlayerDetail.getCover(), mPlayerCover, false);
				setTitleText(mPlayerDetail.getName());
				mPlayerName.setText(mPlayerDetail.getName()+"");
				mPlayerDescrip.setText(mPlayerDetail.getDescription()+"");	
				// The comment count is followed by the localized comment label, for example 12
				// followed by that label.
				mCommentCount.setText(mPlayerDetail.getComments()+getString(R.string.comment));
				break;
			case INIT_DATA_FAIL:
				Utils.showToast(PlayerDetailActivity.this,R.string.nodata);
				break;
			}
		}
	};
	private void getDreamer(final String detail){
		// Without a network only the no-data toast appears and mPlayerDetail stays null, which
		// keeps the comment button inactive.
		if(!TelInfo.isNetAvailable(this)){
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
			return;
		}
		mProgressDialog.show();	
		new Thread(){
			public void run(){		
				try {
					// The field is assigned before any message is sent, and success is posted only
					// when it is non-null, so the handler's success branch always has a parsed
					// object to read.
					mPlayerDetail=ReadXmlByPullService.parsePlayerInfo
							(HttpUtils.getRequest("http://mobile.example/"+detail));
					if(null!=mPlayerDetail){
						mEventHandler.sendEmptyMessage(INIT_DATA_OK);
					}else{
						mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
			}
		}.start();
	


	}
}
