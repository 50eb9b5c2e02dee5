/*
 * Shows one information item (title, time, text, an optional video thumbnail and a paged strip of
 * up to seven photos) and lets the user post a comment on it through a sina or tencent account
 * picked in a dialog. onCreate builds the views, then getData downloads and parses the item on a
 * worker thread, stores it in mDatas and posts a message to mEventHandler, which builds the UI on
 * the main thread through makePhotosView, initHotPicture, initImage and setUpContent. Sending a
 * comment runs from the send button through showShareChoose and startSend to UpdateStatusThread,
 * which reports back through the same handler. Keyboard state reported by InforLayout swaps the
 * send and share buttons and sets mImNeedShow, which onWindowFocusChanged reads.
 */
package com.lorretix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.share.sina.SplashActivity;
import com.fenmevik.share.tencent.OAuthV2;
import com.fenmevik.share.tencent.TencentWebView;
import com.fenmevik.share.xinlang.utils.DialogUtils;
import com.fenmevik.vplayer.VideoPlayer;
import com.sina.weibo.net.AccessToken;
import com.lorretix.adapter.HotImageAdapter;
import com.lorretix.model.InforDetailDao;
import com.lorretix.model.UserInfo;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.AsyncImageLoader;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;
import com.lorretix.widget.InforLayout;

import java.net.URLEncoder;
import java.util.ArrayList;

public class InforActivity extends BaseActivity {
	private InforDetailDao mDatas;
	private LinearLayout mImgRootView;
	private ImageView mShare;
	private AsyncImageLoader mAsyncImageLoader;
	private ImageView mCommentSend;
	private EditText mCommentEdit;
	private Button mCommentCount;
	private InforLayout mRootView;
	private ImageView mGoHome;
	private boolean mInitOK;
	private ArrayList<ImageView> mImageViews;
	private ArrayList<ImageView> mDots;
	private HotImageAdapter mHotImageAdapter;
	/**
	 * Read by onWindowFocusChanged to force the keyboard open or closed; set true when the
	 * keyboard reports hidden, false when it shows, after a successful send, or on a video tap.
	 */
	private boolean mImNeedShow;
	private String mTitle;
	private String mContent;
	private String mPicPath;
	/**
	 * Key passed to Utils.getOauthInfo by UpdateStatusThread; stays null until the user picks an
	 * entry in showShareChoose.
	 */
	private String mAccoutType=null;

	/**
	 * Message codes for mEventHandler; UPDATE_CURRENT_HOT_PIC shares the INIT_DATA_OK branch.
	 */
	private static final int UPDATE_CURRENT_HOT_PIC = 0;
	private static final int INIT_DATA_OK = 1;
	private static final int INIT_DATA_FAIL = 2;
	private static final int SEND_DATA_FAIL = 3;
	private static final int SEND_DATA_OK = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infor);
		initViews();
		mAsyncImageLoader = new AsyncImageLoader();
		// The extra is appended as is to the base URL in getData.
		String path = getIntent().getStringExtra("extra_data");
		getData(path);
	}

	private void getData(final String path) {
		// Without a network the fail branch of the handler shows a toast and finishes the
		// activity, so the screen closes at once.
		if (!TelInfo.isNetAvailable(this)) {
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
		} else {
			mProgressDialog.show();
			new Thread() {
				public void run() {
					try {
						// mDatas is assigned before INIT_DATA_OK is sent, so the handler sees it;
						// a null parse result and any exception, network or parse, both end as
						// INIT_DATA_FAIL.
						InforDetailDao datas = ReadXmlByPullService
								.paseInforDetail(HttpUtils
										.getRequest("http://mobile.example/"
												+ path));
						if (datas != null) {
							mDatas = datas;
							mEventHandler.sendEmptyMessage(INIT_DATA_OK);
						} else {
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

	private void initViews() {
		setTitleText(R.string.information);
		setGoBack();
		setHome();
		mImgRootView = (LinearLayout) findViewById(R.id.img_video_root);
		mShare = (ImageView) findViewById(R.id.share);
		// Shares the title, content and first photo path that makePhotosView stores; these stay
		// null until data has loaded.
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TelInfo.isNetAvailable(InforActivity.this)) {
					makeNoNetToast(R.string.nonetwork);
				} else {
					DialogUtils.shareTo(InforActivity.this, mTitle, mContent,
							mPicPath);
				}
			}
		});
		mCommentEdit = (EditText) findViewById(R.id.edit_comment);
		// The box starts as TYPE_NULL, so the first touch switches it to plain text input and
		// swaps share for send; returning false lets the EditText still take focus and place the
		// cursor.
		mCommentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCommentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				mCommentEdit.setCursorVisible(true);
				mCommentSend.setVisibility(View.VISIBLE);
				mShare.setVisibility(View.GONE);
				return false;
			}
		});
		mCommentEdit.setInputType(InputType.TYPE_NULL);
		mCommentSend = (ImageView) findViewById(R.id.sendcomment);
		mCommentSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment goes through only with a network and non-empty text; only then is the
				// account dialog shown.
				if (!TelInfo.isNetAvailable(getApplicationContext())) {
					Toast.makeText(InforActivity.this, R.string.nonetwork,
							Toast.LENGTH_LONG).show();
				} else {
					if (isChecked()) {
						showShareChoose();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.comment_null, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		findViewById(R.id.search).setVisibility(View.GONE);
		mCommentCount = (Button) findViewById(R.id.send);
		mCommentCount.setVisibility(View.VISIBLE);
		mCommentCount.setBackgroundResource(R.drawable.comment_countsbg);
		mCommentCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goComment = new Intent(InforActivity.this,
						CommentActivity.class);
				goComment.putExtra("id", mDatas.getId());
				goComment.putExtra("type", 1);
				startActivity(goComment);
			}
		});
		mRootView = (InforLayout) findViewById(R.id.inforroot);
		mRootView
				.setOnKeyboardStateChangedListener(new InforLayout.IOnKeyboardStateChangedListener() {
					// -2 and -3 are the hidden and shown states from InforLayout; any other value
					// is ignored.
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case -2:
							// 软键盘隐藏
							setStateChange(false);
							break;
						case -3:
							// 软键盘显示
							setStateChange(true);
							break;
						}
					}
				});
	}

	/**
	 * Builds a dialog label for "sina", or for tencent on any other type, suffixed bounded or
	 * unbounded. A stored token counts as unbound when its expiresIn, parsed as a long, is below
	 * Utils.getSystemTime(): expiresIn "1000" against time 2000 gives the unbounded label. A
	 * non-numeric expiresIn throws NumberFormatException.
	 */
	private String getBund(String type) {
		String bund = "";
		if ("sina".equals(type)) {
			AccessToken accessToken = (AccessToken) Utils.getOauthInfo(getApplicationContext(), type);
			if (accessToken != null) {
				if (Long.valueOf(accessToken.getExpiresIn()) < Utils.getSystemTime()) {
					accessToken = null;
				}
			}
			bund = accessToken != null ? new StringBuffer(getResources().getString(R.string.share_to_sina))
					.append("(").append(getResources().getString(R.string.bounded)).append(")").toString() : new StringBuffer(
					getResources().getString(R.string.share_to_sina)).append("(").append(getResources().getString(R.string.unbounded)).append(")")
					.toString();
		} else {
			OAuthV2 oAuthV2 = (OAuthV2) Utils.getOauthInfo(getApplicationContext(), "tencent");
			if (oAuthV2 != null) {
				if (Long.valueOf(oAuthV2.getExpiresIn()) < Utils.getSystemTime()) {
					oAuthV2 = null;
				}
			}
			bund = oAuthV2 != null ? new StringBuffer(getResources().getString(R.string.share_to_tencent)).append("(")
					.append(getResources().getString(R.string.bounded)).append(")").toString() : new StringBuffer(
					getResources().getString(R.string.share_to_tencent)).append("(").append(getResources().getString(R.string.unbounded)).append(
					")").toString();
		}
		return bund;
	}

	public void showShareChoose() {
		// Item 0 is sina and item 1 tencent; the click handler reads binding state back from these
		// label texts.
		final String[] items = new String[] { getBund("sina"), getBund("tencent") };
		AlertDialog.Builder orderDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// An unbound account starts its login screen (tencent for result with code 2, sina
				// with bund and sendcomment extras) and returns without sending; mAccoutType is
				// set either way, and startSend runs only when the chosen label is bound.
				if (item == 1) {
					mAccoutType = "tencentUser";
					if (items[1].contains(getResources().getString(R.string.unbounded))) {
						Intent share = new Intent(InforActivity.this, TencentWebView.class);
						startActivityForResult(share, 2);
						return;
					}
				} else {
					mAccoutType = "sinaUser";
					if (items[0].contains(getResources().getString(R.string.unbounded))) {
						Intent share = new Intent(InforActivity.this, SplashActivity.class);
						share.putExtra("bund", true);
						share.putExtra("sendcomment", true);
						startActivity(share);
						return;
					}
				}
				startSend();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		orderDialog.show();
	}

	private void startSend() {
		// The progress dialog is dismissed by the handler when UpdateStatusThread posts its
		// result.
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(getResources().getString(R.string.sending));
		mProgressDialog.show();
		Thread thread = new Thread(new UpdateStatusThread());
		thread.start();
	}

	private boolean isChecked() {
		return !TextUtils.isEmpty(mCommentEdit.getText().toString());
	}

	private Handler mEventHandler = new Handler() {
		// The super call runs the default handling first; then every message, including unmatched
		// codes, dismisses the progress dialog.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			mProgressDialog.dismiss();
			switch (msg.what) {
			case INIT_DATA_OK:
			case UPDATE_CURRENT_HOT_PIC:
				// mDatas is non-null here only because getData sets it before sending
				// INIT_DATA_OK; each pass through this case appends another photo block, since
				// makePhotosView adds a new view every time.
				if (mDatas.getPhotos().size() == 0) {
					mInitOK = false;
				} else {
					mInitOK = true;
				}
				makePhotosView();
				setUpContent();
				mCommentCount.setText(mDatas.getCommentCounts()
						+ getString(R.string.comment));
				break;
			case INIT_DATA_FAIL:
				Toast.makeText(InforActivity.this, R.string.nodata,
						Toast.LENGTH_SHORT).show();	
				mInitOK = false;
				finish();
				break;
			case SEND_DATA_FAIL:
				Utils.showToast(InforActivity.this, R.string.comment1_fail);
				break;
			case SEND_DATA_OK:
				mImNeedShow = false;
				// The count is incremented locally, not refetched: "5" becomes 6 and shows as "6"
				// plus the comment label; a non-numeric count throws NumberFormatException.
				int comment_num = Integer.parseInt(mDatas.getCommentCounts()) + 1;
				mDatas.setCommentCounts(String.valueOf(comment_num));
				mCommentCount.setText(comment_num + getString(R.string.comment));
				Utils.showToast(InforActivity.this, R.string.comment1_ok);
				mCommentEdit.setText("");
				break;
			default:
				break;
			}
		}

		// Title and content pass through Utils.stringFilter; the time is shown unfiltered.
		private void setUpContent() {
			TextView title = (TextView) findViewById(R.id.title);
			TextView time = (TextView) findViewById(R.id.time);
			TextView content = (TextView) findViewById(R.id.connext);
			title.setText(Utils.stringFilter(mDatas.getTitle()));
			time.setText(mDatas.getTime());
			content.setText(Utils.stringFilter(mDatas.getContent()));
		}
	};

	private class HotPicPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot now shown as focused; 0 matches the dot initHotPicture highlights on
		 * first load.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moving from page 0 to 2 resets dot 0 and focuses dot 2; positions at or past the
			// photo count leave the dots unchanged.
			if (position < mDatas.getPhotos().size()) {

				mDots.get(oldPosition)
						.setBackgroundResource(R.drawable.dot_normal);
				mDots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
			}
		}

	}

	private void makePhotosView() {
		mTitle = mDatas.getTitle();
		mContent = mDatas.getContent();
		// The first photo path, or empty when there are no photos, is what the share button sends.
		mPicPath = mDatas.getPhotos().size() > 0 ? mDatas.getPhotos().get(0)
				: "";
		View photoroot = getLayoutInflater().inflate(R.layout.infor_photos,
				null);
		ImageView thumbnail = (ImageView) photoroot
				.findViewById(R.id.thumbnail);
		// The video URL is kept as a tag keyed by the R.string.home id, and the click handler
		// reads it back from the view rather than from mDatas.
		thumbnail.setTag(R.string.home, mDatas.getVideoUrl());
		if (!TextUtils.isEmpty(mDatas.getVideoUrl())) {
			mAsyncImageLoader.loadDrawable(mDatas.getVideoThumbnail(),
					thumbnail, false);
			thumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mImNeedShow = false;
					// The listener is set only when the URL is non-empty, so the branch turns on
					// the player check: failing it offers a download of the Vitamio installer,
					// passing it plays the URL.
					if (!TextUtils.isEmpty((String) v.getTag(R.string.home))
							&& !Utils.checkPlayerEncode(InforActivity.this)) {

						DialogUtils.dialogBuilder(InforActivity.this,
								getString(R.string.tip),
								getString(R.string.player_encode),
								new DialogUtils.DialogCallBack() {

									@Override
									public void callBack() {
										Utils.downLoadFile(
												InforActivity.this,
												Utils.getInstallerVitamioPath(InforActivity.this));

									}
								}, null);
					} else {

						// 点击播放
						Intent detail = new Intent(InforActivity.this,
								VideoPlayer.class);
						detail.putExtra("isLiving", false);
						detail.putExtra("title", getResources().getString(R.string.app_name));
						detail.setData(Uri.parse((String) v
								.getTag(R.string.home)));
						startActivity(detail);
					}

				}
			});
		} else {
			// With no video the thumbnail background is hidden.
			View thumbnail_bg = photoroot.findViewById(R.id.thumbnail_bg);
			thumbnail_bg.setVisibility(View.GONE);
		}

		// initHotPicture looks up the pager and dots inside this newly added view.
		mImgRootView.addView(photoroot);
		initHotPicture(photoroot);

	}

	private void initImage() {
		// Pages are capped by the seven dots: 10 photos give 7 images and 7 visible dots, while 3
		// photos make dots 1 to 3 visible and leave dots 4 to 7 as the layout sets them.
		for (int i = 0; i < mDatas.getPhotos().size() && i < mDots.size(); i++) {
			mDots.get(i).setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusableInTouchMode(false);
			imageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.infor_img_default_bg));
			// Photo paths are relative and are loaded under the base "public/" URL.
			mAsyncImageLoader.loadDrawable("http://mobile.example/public/"
					+ mDatas.getPhotos().get(i), imageView, false);
			mImageViews.add(imageView);
		}

	}

	private void initHotPicture(View rootView) {
		ViewPager page = (ViewPager) rootView.findViewById(R.id.vp);
		page.setOnPageChangeListener(new HotPicPageChangeListener());
		// The page listener is attached even when the pager is hidden.
		if (mDatas.getPhotos().size() == 0) {
			page.setVisibility(View.GONE);
		} else {
			// The lists are cleared rather than replaced, so an adapter made from mImageViews on
			// an earlier pass sees the new images when notifyDataSetChanged runs.
			if (null != mImageViews) {
				mImageViews.clear();
			} else {
				mImageViews = new ArrayList<ImageView>();
			}
			if (null != mDots) {
				mDots.clear();
			} else {
				mDots = new ArrayList<ImageView>();
			}
			mDots.add((ImageView) rootView.findViewById(R.id.dot_1));
			mDots.add((ImageView) rootView.findViewById(R.id.dot_2));
			mDots.add((ImageView) rootView.findViewById(R.id.dot_3));
			mDots.add((ImageView) rootView.findViewById(R.id.dot_4));
			mDots.add((ImageView) rootView.findViewById(R.id.dot_5));
			mDots.add((ImageView) rootView.findViewById(R.id.dot_6));
			mDots.add((ImageView) rootView.findViewById(R.id.dot_7));
			initImage();
			if (mImageViews.size() == 0) {
				// 图片加载失败
			} else {
				// The first load creates the adapter and focuses dot 0; later loads move to page 0
				// and refresh the existing adapter.
				if (mHotImageAdapter == null) {
					mHotImageAdapter = new HotImageAdapter(mImageViews);
					page.setAdapter(mHotImageAdapter);
					mDots.get(0).setBackgroundResource(R.drawable.dot_focused);
				} else {
					page.setCurrentItem(0);
					mHotImageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	class UpdateStatusThread implements Runnable {
		@Override
		public void run() {
			// The comment text is read on this worker thread. The account saved under mAccoutType
			// ("sinaUser" or "tencentUser") supplies the user id; with no saved account the send
			// fails. The comment is URL-encoded as UTF-8, and flag is derived from the user id by
			// Utils.getFlag.
			String msgData = mCommentEdit.getText().toString();
			UserInfo userInfo = (UserInfo) Utils.getOauthInfo(getApplicationContext(), mAccoutType);
			if (userInfo != null) {
				try {
					String request = "http://mobile.example/postcomment.php?cid=" + 
							"1&id="+ mDatas.getId() + 
							"&comment=" + URLEncoder.encode(msgData, "UTF-8") 
							+ "&userid=" + userInfo.getUserID()+
							 "&flag=" + Utils.getFlag(userInfo.getUserID());
					if (HttpUtils.sendRequestByGet(request)) {
						mEventHandler.sendEmptyMessage(SEND_DATA_OK);
					} else {
						mEventHandler.sendEmptyMessage(SEND_DATA_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEventHandler.sendEmptyMessage(SEND_DATA_FAIL);
				}
			} else {
				mEventHandler.sendEmptyMessage(SEND_DATA_FAIL);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs on each focus gain or loss: true forces the keyboard open, false closes it.
		if (mImNeedShow) {
			imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void setStateChange(final boolean b) {
		// When the keyboard hides, the typed text is cleared and mImNeedShow set true, so the next
		// window focus change forces the keyboard back open; showing it sets false and swaps share
		// for send.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (b) {
					mImNeedShow = false;
					mCommentEdit.setCursorVisible(true);
					mShare.setVisibility(View.GONE);
					mCommentSend.setVisibility(View.VISIBLE);
				} else {
					mImNeedShow = true;
					mCommentEdit.setText("");
					mCommentEdit.setCursorVisible(false);
					mCommentSend.setVisibility(View.GONE);
					mShare.setVisibility(View.VISIBLE);
				}

			}

		});
	}
}
