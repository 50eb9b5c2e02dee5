/*
 * Shows the comments for one item, loads further pages on request and posts a new comment under a
 * Sina or Tencent account. Loading runs getComments on a worker thread that builds mComments and
 * posts a code to mEventHandler, which refreshes the adapter on the UI thread. Posting runs from
 * the send button to showShareChoose. It then goes to startSend directly, or, when the chosen
 * account is unbound, to a binding screen whose outcome returns through onActivityResult or a
 * RECEIVER_ACTION broadcast to BundReceiver. A successful post clears the list and reloads it from
 * position 0.
 */
package com.lorretix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.OAuthV2;
import com.fenmevik.share.tencent.TencentWebView;
import com.sina.weibo.net.AccessToken;
import com.lorretix.adapter.CommentItemAdpter;
import com.lorretix.model.CommentData;
import com.lorretix.model.UserInfo;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView mListView;
	private EditText mContent;
	/**
	 * Shared between the loader thread, which replaces it with an enlarged copy, and the handler,
	 * which passes that copy to the adapter.
	 */
	private ArrayList<CommentData> mComments = new ArrayList<CommentData>();
	private CommentItemAdpter mAdapter;
	/**
	 * Message codes for mEventHandler; UPDATE_CURRENT_HOT_PIC is handled exactly like
	 * INIT_DATA_OK.
	 */
	private static final int UPDATE_CURRENT_HOT_PIC = 0;
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;
	private static final int SEND_DATA_FAIL = 3;
	private static final int SEND_DATA_OK = 4;
	protected static final int INIT_DATA_NO_MORE = 5;
	private View mHeadview;
	private Button mSendButton = null;
	/**
	 * Key of the stored UserInfo for the account picked in the share dialog, either sinaUser or
	 * tencentUser; UpdateStatusThread reads it.
	 */
	private String mAccoutType = null;
	/** 文章id **/
	private String mPlayerId;
	private BundReceiver mBundReceiver;
	public static final String RECEIVER_ACTION = "com.sendcomment.action";
	/** 如果在onWindowFocusChanged里直接弹出键盘，每次回调时键盘都会自动弹出，为防止这种情况，用一个变量判断是否需要show **/
	private boolean mImNeedShow;
	
	/**
	 * Runs on the UI thread for each code the worker threads post, and every code first dismisses
	 * the progress dialog.
	 */
	private Handler mEventHandler = new Handler() {
		
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			mProgressDialog.dismiss();
			
			switch (msg.what) {
			case UPDATE_CURRENT_HOT_PIC:
			case INIT_DATA_OK:
				// The "no comment" header stays only while the list is empty; once any comment has
				// arrived it is taken off.
				if(mComments.size() != 0) mListView.removeHeaderView(mHeadview);
				
				mAdapter.setUpdateData(mComments);
				mAdapter.notifyDataSetChanged();
				break;
			case INIT_DATA_FAIL:
				Utils.showToast(CommentActivity.this, R.string.nodata);
				break;
			case SEND_DATA_FAIL:
				mImNeedShow = false;
				mContent.setCursorVisible(false);
				Utils.showToast(CommentActivity.this, R.string.comment1_fail);
				break;
			case SEND_DATA_OK:
				mImNeedShow = false;
				mContent.setCursorVisible(false);
				// The list is emptied and fetched again from position 0, so the posted comment
				// shows up in a fresh first page.
				mComments.clear();
				mAdapter.notifyDataSetChanged();
				getComments(mPlayerId, 0);
				Utils.showToast(CommentActivity.this, R.string.comment1_ok);
				mContent.setText("");
				break;
			// Falls through to default, which only breaks.
			case INIT_DATA_NO_MORE:
				Utils.showToast(CommentActivity.this, R.string.no_more);
			default:
				break;
			}
		}
	};
	/**
	 * Comment category sent as cid in both the list and the post URL; it is 2 when the intent has
	 * no type extra.
	 */
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		initViews();
		
		Intent i = getIntent();
		
		// Nothing loads without a non-empty id extra, and mPlayerId then stays null.
		if (i != null && !TextUtils.isEmpty(i.getStringExtra("id"))) {				
			mType = i.getIntExtra("type", 2);
			getComments(mPlayerId = i.getStringExtra("id"), 0);
		}
	}
	
	private void initViews() {
		mListView = (ListView) findViewById(R.id.commentlistview);
		mAdapter = new CommentItemAdpter(this, mComments);
		// The footer goes in before the header, and both before setAdapter, which older ListView
		// versions require for header and footer views.
		makeView(false);
		makeView(true);
		mListView.setAdapter(mAdapter);
		
		setTitleText(R.string.comment);
		
		setGoBack();
		mContent = (EditText) findViewById(R.id.edit_comment);
		mContent.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motionEvent) {
			            // A touch marks the keyboard as wanted for the next focus change;
			            // returning false lets the EditText handle the touch as usual.
			            mImNeedShow = true;        
		               mContent.setCursorVisible(true);
		               return false;
			}
		});
		mSendButton = (Button) findViewById(R.id.send);
		mSendButton.setVisibility(View.VISIBLE);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TelInfo.isNetAvailable(getApplicationContext()) == false) {
					Toast.makeText(CommentActivity.this, R.string.nonetwork, Toast.LENGTH_LONG).show();
				} else {
					if (isChecked()) {
						showShareChoose();
					} else {
						Toast.makeText(getApplicationContext(), R.string.comment_null, Toast.LENGTH_SHORT).show();
					}
				}

			}

			private boolean isChecked() {
				if (!TextUtils.isEmpty(mContent.getText().toString())) {
					return true;
				} else
					return false;
			}
		});
		
		mBundReceiver = new BundReceiver();
		// registered once, until onDestroy: the binding screen sends its broadcast while this one is paused
		registerReceiver(mBundReceiver, new IntentFilter(RECEIVER_ACTION));
	
	}
	
	/**
	 * Builds a dialog label of the share text followed by the account name in brackets, or by the
	 * unbound text when no token is stored or its expiry value is below getSystemTime. Any type
	 * other than sina reads the tencent entry. showShareChoose detects an unbound account by that
	 * text in the label.
	 */
	private String getBund(String type) {
		String bund;
		if ("sina".equals(type)) {
			AccessToken authInfo = (AccessToken) Utils.getOauthInfo(getApplicationContext(), type);
			if (authInfo != null && Long.valueOf(authInfo.getExpiresIn()) < Utils.getSystemTime()) authInfo = null;
			
			if (authInfo != null) {
				UserInfo sinaInfo = (UserInfo) Utils.getOauthInfo(getApplicationContext(), "sinaUser");
				bund = new StringBuffer(getResources().getString(R.string.share_to_sina)).append("(")
						.append(sinaInfo.getNickName()).append(")").toString();
			} else {
				bund = new StringBuffer(getResources().getString(R.string.share_to_sina)).append("(")
						.append(getResources().getString(R.string.unbounded)).append(")").toString();
			}
		} else {
			OAuthV2 oauthInfo = (OAuthV2) Utils.getOauthInfo(getApplicationContext(), "tencent");
			if (oauthInfo != null && Long.valueOf(oauthInfo.getExpiresIn()) < Utils.getSystemTime()) oauthInfo = null;
			
			if (oauthInfo != null) {
				bund = new StringBuffer(getResources().getString(R.string.share_to_tencent)).append("(")
						.append(oauthInfo.getName()).append(")").toString();
			} else {
				bund = new StringBuffer(getResources().getString(R.string.share_to_tencent)).append("(")
						.append(getResources().getString(R.string.unbounded)).append(")").toString();
			}
		}
		return bund;
	}
	
	public void showShareChoose() {
	
		final String[] items = {getBund("sina"), getBund("tencent")};
		
		AlertDialog.Builder orderDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {
				Intent share = null;
				// Item 1 is Tencent and item 0 is Sina, matching the items array; an unbound label
				// sends the user off to bind instead of posting.
				if (item == 1) {
					mAccoutType = "tencentUser";
					if (items[1].contains(getResources().getString(R.string.unbounded))) {
						share = new Intent(CommentActivity.this, TencentWebView.class);
						// Request code 2 is the one onActivityResult checks before saving the
						// token and sending.
						startActivityForResult(share, 2);
						return;
					}
				} else {
					mAccoutType = "sinaUser";
					if (items[0].contains(getResources().getString(R.string.unbounded))) {
						share = new Intent(CommentActivity.this, SplashActivity.class);
						share.putExtra("bund", true);
						share.putExtra("sendcomment", true);
						// Started without a result; the post resumes only when a RECEIVER_ACTION
						// broadcast reaches BundReceiver.
						startActivity(share);
						return;
					}
				}
				
				startSend();
			}
			
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		orderDialog.show();
	}
	
	/**
	 * mEventHandler dismisses this dialog when UpdateStatusThread reports SEND_DATA_OK or
	 * SEND_DATA_FAIL.
	 */
	private void startSend() {
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(getResources().getString(R.string.sending));
		mProgressDialog.show();
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}
	
	/**
	 * Fetches a page of comments, with pos sent as sid: 0 for the first load, the last shown
	 * comment's id for the next. A non-empty result is appended and gives INIT_DATA_OK, an empty
	 * one gives INIT_DATA_NO_MORE, and null, an exception or no network gives INIT_DATA_FAIL.
	 */
	private void getComments(final String id, final int pos) {
		if (!TelInfo.isNetAvailable(this)) mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
		else {
			mProgressDialog.show();
			new Thread() {
				public void run() {
					try {
						ArrayList<CommentData> datas = ReadXmlByPullService.parseCommentDetail(HttpUtils
								.getRequest("http://comments.example/commentlist.php?cid=" + mType + "&mid=" + id
										+ "&sid=" + pos));
						if (null != datas) {
							if(datas.size() > 0) {
								// added to a copy: the adapter keeps the shown list until the handler hands it this one
								mComments = new ArrayList<CommentData>(mComments);
								mComments.addAll(datas);
								mEventHandler.sendEmptyMessage(INIT_DATA_OK);
							} else {
								mEventHandler.sendEmptyMessage(INIT_DATA_NO_MORE);
							}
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
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Inflates the listfooter_more layout either as the "no comment" header or as the footer whose
	 * getmore text loads the next page.
	 */
	private void makeView(boolean ishead) {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.listfooter_more, null);
		if (ishead) {
			mHeadview = layout;
			mListView.addHeaderView(layout);
			TextView textview = (TextView) layout.findViewById(R.id.getmore);
			textview.setBackgroundDrawable(null);
			textview.setTextColor(getResources().getColor(R.color.black));
			textview.setText(R.string.no_comment);
		} else {
			mListView.addFooterView(layout);
			layout.findViewById(R.id.getmore).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int size = mComments.size();
					if (size > 0) {
						// The last comment's id must parse as an int, so last id "57" requests
						// sid=57, while a non-numeric id throws NumberFormatException. With no
						// comments the tap does nothing.
						int pos =  Integer.parseInt(mComments.get(size-1).getId());
						getComments(mPlayerId, pos);
					}
				}
			});
		}
		
	}
	
	/**
	 * Posts the typed text under the account named by mAccoutType. No stored UserInfo for it, a
	 * false result or an exception all report SEND_DATA_FAIL.
	 */
	class UpdateStatusThread implements Runnable {

		public void run() {
			boolean result = false;
			String comment = mContent.getText().toString();
			UserInfo oauthInfo = (UserInfo) Utils.getOauthInfo(getApplicationContext(), mAccoutType);
			if (oauthInfo != null) {
				String request = null;
				try {
					// The comment is URL-encoded as UTF-8, so "a b" is sent as a+b.
					request = "http://comments.example/postcomment.php?cid=" + mType + "&id=" + mPlayerId + "&comment=" + URLEncoder.encode(comment, "UTF-8") + "&userid="
							+ oauthInfo.getUserID() + "&flag=" + Utils.getFlag(oauthInfo.getUserID());
					result = HttpUtils.sendRequestByGet(request);
					if (result) mEventHandler.sendEmptyMessage(SEND_DATA_OK);
					else mEventHandler.sendEmptyMessage(SEND_DATA_FAIL);
				} catch (Exception e1) {
					e1.printStackTrace();
					mEventHandler.sendEmptyMessage(SEND_DATA_FAIL);
				}

			} else {
				mEventHandler.sendEmptyMessage(SEND_DATA_FAIL);
			}

		}

	}
	
	private class BundReceiver extends BroadcastReceiver {
		
		/**
		 * Any broadcast matching RECEIVER_ACTION posts the current text with the mAccoutType
		 * picked earlier in the dialog.
		 */
		public void onReceive(Context context, Intent intent) {
			startSend();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		unregisterReceiver(mBundReceiver);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 2) {
			OAuthV2 oauth = (OAuthV2) data.getExtras().getSerializable("oauth");
			
			// Only a binding with status 0 is kept.
			if (oauth != null && oauth.getStatus() == 0) {
				// Turns the relative expiresIn into an absolute value, the current time plus the
				// figure times 1000, so "3600" becomes now + 3600000, which getBund compares with
				// getSystemTime.
				String expiresIn = String.valueOf(Utils.getSystemTime() + Long.valueOf(oauth.getExpiresIn()) * 1000);
				oauth.setExpiresIn(expiresIn);
				Utils.saveToShare(this, oauth, "tencent");
			}
			// Sending follows only a status-0 binding, the same one that was just saved.
			if (oauth != null && oauth.getStatus() == 0) {
				startSend();
			}
		}
	};

	/**
	 * When mImNeedShow is false the keyboard is hidden and the flag set back to true. So the first
	 * focus change and the one right after a send keep it down, and any later change forces it
	 * open.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        if(mImNeedShow){
        	imm.showSoftInput(mContent,InputMethodManager.SHOW_FORCED);
        }else{
        	imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);  
        	mImNeedShow = true; 
        }
        super.onWindowFocusChanged(hasFocus);  
	}
}
