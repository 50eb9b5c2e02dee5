/*
 * Composes a short post with an optional picture and sends it through one of two accounts chosen
 * by the "type" extra. TYPE_SINA goes through Weibo with an AsyncWeiboRunner that reports back to
 * this activity as its RequestListener; any other type goes through TAPI with the OAuthV2 passed
 * in the "oauth" extra. onCreate fills the text from the "title" extra and, when an "image" extra
 * is present, downloads the picture on a worker thread before sending is enabled. The send button
 * checks the network and the text, then runs UpdateStatusThread off the UI thread. Results come
 * back through onComplete/onError/onIOException or through handle, and mPicpath decides between a
 * picture post and a text-only post.
 */
package com.lorretix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.share.tencent.OAuthV2;
import com.fenmevik.share.tencent.TAPI;
import com.sina.weibo.net.AccessToken;
import com.sina.weibo.net.AsyncWeiboRunner;
import com.sina.weibo.net.Oauth2AccessTokenHeader;
import com.sina.weibo.net.Utility;
import com.sina.weibo.net.Weibo;
import com.sina.weibo.net.WeiboException;
import com.sina.weibo.net.WeiboParameters;
import com.lorretix.photos.util.FileUtils;
import com.lorretix.photos.util.StringUtils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ImageUtil;
import com.lorretix.utility.InfoHelper;
import com.lorretix.utility.MediaUtils;
import com.lorretix.utility.TelInfo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public class ShareMainActivity extends BaseActivity implements AsyncWeiboRunner.RequestListener,
		View.OnClickListener {
	private Button mSendButton = null;
	private EditText contentEditText = null;
	private ProgressDialog dialog = null;
	/**
	 * Request codes that tell onActivityResult whether a gallery pick or a camera capture is
	 * returning.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

	/**
	 * Full path of the chosen picture: set by a gallery pick, or to the newest media-store image
	 * before a capture; nulled by handle and by menu item 2.
	 */
	private String thisLarge = null;

	/**
	 * Path the camera is asked to write to; read after capture in onActivityResult.
	 */
	private String theSmall = null;
	private static final int TOOLBAR0 = 0;
	private static final int TOOLBAR1 = 1;
	private static final String TYPE_SINA = "sina";
	private static final String TYPE_TENCENT = "tencent";
	/**
	 * Limit enforced by isChecked and shown by textCountSet, counted in Java chars (UTF-16 units)
	 * of the edit text.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;
	private static final String TYPE = "type";
	private FrameLayout mPiclayout;
	private TextView mTextNum;
	private String mWhich_type;
	/**
	 * Only assigned on the non-sina path in onCreate.
	 */
	private OAuthV2 oAuthV2;
	/**
	 * Read from the intent extras by UpdateStatusThread; a missing key gives "".
	 */
	private String accessToken;
	private String accessSecret;
	private String mShareTitle;
	/**
	 * Picture to send, or empty for a text-only post: the downloaded file or URL, a gallery path,
	 * or "" after the delete dialog.
	 */
	private String mPicpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_main);
		// A null or unknown type is not equal to TYPE_SINA, so it takes the else branch, which
		// then needs the "oauth" extra.
		mWhich_type = getIntent().getStringExtra(TYPE);
		if (TYPE_SINA.equals(mWhich_type)) {
			setTitleText(R.string.share_to_sina);
			// The consumer key and secret are set as process-wide JVM system properties, not per
			// activity.
			System.setProperty("weibo4j.oauth.consumerKey",
					getString(R.string.app_sina_consumer_key));
			System.setProperty("weibo4j.oauth.consumerSecret",
					getString(R.string.app_sina_consumer_secret));
		} else {
			setTitleText(R.string.share_to_tencent);
			// Expects an extras bundle that holds a serialized OAuthV2 under "oauth".
			oAuthV2 = (OAuthV2) getIntent().getExtras().getSerializable("oauth");
		}
		// Must run before the lines below, which use contentEditText, mSendButton and mPiclayout;
		// these stay null until initViews sets them.
		initViews();
		mShareTitle = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(mShareTitle)) {
			contentEditText.setText(mShareTitle);
		}
		mPicpath = getIntent().getStringExtra("image");
		final ImageView image = (ImageView) findViewById(R.id.share_img);
		if (!TextUtils.isEmpty(mPicpath)) {
			// The relative name from the extra is appended to a fixed base URL; mPicpath holds
			// that URL until the download replaces it.
			final String url = mPicpath = "http://share-images.example/public/" + mPicpath;
			// The picture is fetched on its own thread. The preview, the path and the send button
			// are set back on the UI thread through handle; sending waits until then.
			mSendButton.setEnabled(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Defaults used if the download throws: no preview, and the path stays the
					// URL.
					Bitmap bitmap = null;
					String imagePath = url;
					try {
						// The picture is fetched twice: once as a drawable for the preview, once
						// as raw bytes saved to a local file.
						bitmap = ImageUtil.drawableToBitmap(ImageUtil.getDrawableFromUrl(url));
						imagePath = ImageUtil.saveImage(
								HttpUtils.getRequest(url), url)
								.getAbsolutePath();
					} catch (Exception e) {
						e.printStackTrace();
					}
					final Bitmap preview = bitmap;
					final String path = imagePath;
					// handle was created on the UI thread, so this Runnable runs there; a posted
					// Runnable bypasses handleMessage, so it does not toast or finish.
					handle.post(new Runnable() {

						@Override
						public void run() {
							if (preview != null) {
								image.setImageBitmap(preview);
							}
							// unless the picture was removed or replaced meanwhile
							if (url.equals(mPicpath)) {
								mPicpath = path;
							}
							mSendButton.setEnabled(true);
						}
					});
				}
			}).start();
		} else {
			// Without an image extra, the picture frame stays hidden until a gallery pick shows
			// it.
			mPiclayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the views and wires the send button, the text-limit and delete-picture clicks, and
	 * the character counter.
	 */
	private void initViews() {
		setGoBack();
		mSendButton = (Button) findViewById(R.id.send);
		mSendButton.setVisibility(View.VISIBLE);
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		// Matches the remaining count for empty text; later edits, including the title set in
		// onCreate, refresh it through the watcher.
		mTextNum.setText("140");
		mPiclayout = (FrameLayout) findViewById(R.id.flPic);
		findViewById(R.id.ll_text_limit_unit).setOnClickListener(this);
		findViewById(R.id.ivDelPic).setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.share_content);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TelInfo.isNetAvailable(getApplicationContext())) {
					Toast.makeText(ShareMainActivity.this,
							R.string.nonetwork, Toast.LENGTH_LONG).show();
				} else {
					// isChecked shows its own toast when it refuses, so no else branch is needed.
					if (isChecked()) {
						// mProgressDialog is inherited; makeToast dismisses it when the result
						// arrives.
						mProgressDialog.setTitle("");
						mProgressDialog.setMessage("正在发送...");
						mProgressDialog.show();
						Thread thread = new Thread(new UpdateStatusThread());
						thread.start();
					}
				}
			}
		});

		// All three callbacks recount; beforeTextChanged still sees the old text, but the later
		// calls overwrite the count with the new length.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textCountSet();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textCountSet();

			}

			@Override
			public void afterTextChanged(Editable s) {
				textCountSet();
			}
		};
		contentEditText.addTextChangedListener(watcher);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows chars left in black, or the overflow in red. Example: 100 chars shows 40 in black; 150
	 * chars shows 10 in red.
	 */
	private void textCountSet() {
		String text = contentEditText.getText().toString();
		int len = text.length();
		if (len <= WEIBO_MAX_LENGTH) {
			len = WEIBO_MAX_LENGTH - len;
			mTextNum.setTextColor(getResources().getColor(R.color.black));
		} else {
			len = len - WEIBO_MAX_LENGTH;
			mTextNum.setTextColor(Color.RED);
		}
		mTextNum.setText(String.valueOf(len));
	}

	/**
	 * Item 0 opens a content picker, item 1 starts the camera, and item 2 only nulls thisLarge,
	 * leaving mPicpath and the preview as they are.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(
				this).setTitle("增加图片").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent,
									REQUEST_CODE_GETIMAGE_BYSDCARD);
						} else if (item == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							String camerName = InfoHelper.getFileName();
							String fileName = "Share" + camerName + ".tmp";
							File camerFile = new File(InfoHelper.getCamerPath(),
									fileName);

							// Recorded so onActivityResult can find the captured file; it is built
							// by string concatenation, while camerFile uses the parent/child File
							// constructor.
							theSmall = InfoHelper.getCamerPath() + fileName;
							// Taken before the camera runs, so it is the newest image that existed
							// before this capture.
							thisLarge = getLatestImage();
							Uri originalUri = Uri.fromFile(camerFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									originalUri);

							startActivityForResult(intent,
									REQUEST_CODE_GETIMAGE_BYCAMERA);
						} else if (item == 2) {
							thisLarge = null;
						}
					}
				}).create();

		imageDialog.show();
	}

	/**
	 * A gallery pick resolves the Uri to a file path, checks its type, and shows a thumbnail; a
	 * capture only scales the file at theSmall.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {// 从相册中选取图片
			if (resultCode == RESULT_OK) {
				// A picker that returns no data changes nothing.
				if (data == null) {
				} else {
					Uri thisUri = data.getData();
					String thePath = InfoHelper
							.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (StringUtils.isBlank(thePath)) {
						thisLarge = getAbsoluteImagePath(thisUri);
					} else {
						thisLarge = thePath;
					}
					// thisLarge has already been overwritten by this point, even if the type check
					// below rejects the file.
					String ext = FileUtils.getFileFormat(thisLarge);
					if (!"photo".equals(MediaUtils
							.getContentType(ext))) {
						Toast.makeText(mContext, "请\ufffd?择图片文件！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					String imgName = FileUtils.getFileName(thisLarge);
					// Sets the preview and mPicpath; the name argument is not used by
					// loadImgThumbnail.
					loadImgThumbnail(imgName, 3);
				}
			}
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {// 拍照
			if (resultCode == RESULT_OK) {
				// A capture neither changes mPicpath nor shows a preview, so sending keeps
				// whatever picture was chosen before.
				super.onActivityResult(requestCode, resultCode, data);
				InfoHelper.getScaleBitmap(getApplicationContext(), theSmall);
			}
		}
	}

	/** 媒体库里最新一张图片的路径 */
	private String getLatestImage() {
		// Rows are sorted by DATE_ADDED descending and only the first row's DATA column is read;
		// no rows or a null cursor gives null.
		String latestImage = null;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				latestImage = cursor.getString(0);
			}
			cursor.close();
		}
		return latestImage;
	}

	/** 媒体库 Uri 对应的文件路径 */
	private String getAbsoluteImagePath(Uri uri) {
		// Reads the DATA column of the first row for this Uri; null if the query returns nothing.
		String imagePath = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(0);
			}
			cursor.close();
		}
		return imagePath;
	}

	/** 显示选中图片 thisLarge 的缩略图，发送时带上这张图片 */
	private void loadImgThumbnail(String imgName, int kind) {
		// kind is passed straight to ThumbnailUtils.createImageThumbnail.
		ImageView image = (ImageView) findViewById(R.id.share_img);
		image.setImageBitmap(ThumbnailUtils.createImageThumbnail(thisLarge, kind));
		mPiclayout.setVisibility(View.VISIBLE);
		mPicpath = thisLarge;
	}

	/**
	 * Refuses blank text, or text over WEIBO_MAX_LENGTH, and shows a toast for each. Example: 145
	 * chars toasts an overflow of 5.
	 */
	private boolean isChecked() {
		boolean ret = true;
		if (StringUtils.isBlank(contentEditText.getText().toString())) {
			Toast.makeText(this, "说点什么吧!", Toast.LENGTH_SHORT).show();

			ret = false;
		} else if (contentEditText.getText().toString().length() > WEIBO_MAX_LENGTH) {
			int currentLength = contentEditText.getText().toString().length();
			Toast.makeText(this, "已超" + (currentLength - WEIBO_MAX_LENGTH) + "字",
					Toast.LENGTH_SHORT).show();
			ret = false;
		}
		return ret;
	}

	/**
	 * Dismisses the progress dialog before showing the result toast, so it must run on the UI
	 * thread; every caller posts it there or runs it in handle.
	 */
	public void makeToast(boolean ok) {
		mProgressDialog.dismiss();
		Toast toast = new Toast(this);
		View toastView = getLayoutInflater().inflate(
				R.layout.send_comment_result, null);
		TextView tv = (TextView) toastView.findViewById(R.id.send_result);
		ImageView image = (ImageView) toastView.findViewById(R.id.result_img);
		if (ok) {
			tv.setText(R.string.share_ok);
			image.setImageResource(R.drawable.smile);
		} else {
			tv.setText(R.string.share_fail);
			image.setImageResource(R.drawable.cry);
		}
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 图片上传接口<br>
	 * Picture upload interface
	 * <p>
	 * 
	 * @param weibo
	 * @param source
	 * @param file
	 * @param status
	 * @param lon
	 * @param lat
	 * @return
	 * @throws WeiboException
	 */
	private String upload(Weibo weibo, String source, String file,
			String status, String lon, String lat) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		// Empty coordinates are left out of the request; both callers pass "".
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/upload.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}

	/**
	 * 发布一条微博信息接口<br>
	 * A interface for publishing one piece of micro blogging information
	 * <p>
	 * 
	 * @param weibo
	 * @param source
	 * @param status
	 * @param lon
	 * @param lat
	 * @return
	 * @throws WeiboException
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	private String update(Weibo weibo, String source, String status,
			String lon, String lat) throws MalformedURLException, IOException,
			WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}

		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}

	@Override
	public void onComplete(String response) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				makeToast(true);
			}
		});
		finish();
	}

	@Override
	public void onIOException(IOException e) {
		// A network error is reported as onError reports a Sina error.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				makeToast(false);
			}
		});
	}

	@Override
	public void onError(WeiboException e) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				makeToast(false);
			}
		});
	}

	/**
	 * The sina branch only starts an asynchronous request and returns. The other branch calls TAPI
	 * synchronously and reports through handle.
	 */
	class UpdateStatusThread implements Runnable {

		@Override
		public void run() {
			try {

				// Stays -1 unless the TAPI call returns normally; handle treats any value above 0
				// as success.
				int what = -1;

				if (TYPE_SINA.equals(mWhich_type)) {
					Bundle bundle = getIntent().getExtras();
					// With no extras bundle, the token fields keep their previous values, which
					// are null at first.
					if (bundle != null) {
						if (bundle.containsKey("accessToken"))
							accessToken = bundle.getString("accessToken");
						else {
							accessToken = "";
						}
						if (bundle.containsKey("accessSecret"))
							accessSecret = bundle.getString("accessSecret");
						else {
							accessSecret = "";
						}
					}
					Weibo weibo = Weibo.getInstance();
					weibo.setAccessToken(new AccessToken(accessToken,
							accessSecret));
					Utility.setAuthorization(new Oauth2AccessTokenHeader());
					// The typed text is inserted into the share_content format resource before
					// sending.
					String msg = String.format(getString(R.string.share_content),
							contentEditText.getText().toString());
					if (!TextUtils.isEmpty(mPicpath)) {
						upload(weibo, Weibo.getAppKey(), mPicpath, msg, "", "");
					} else {
						update(weibo, Weibo.getAppKey(), msg, "", "");
					}
				} else {
					TAPI tAPI = new TAPI("2.a");
					String msg = contentEditText.getText().toString();
					try {
						if (!TextUtils.isEmpty(mPicpath)) {
							tAPI.addPic(oAuthV2, "json", String.format(
									getString(R.string.share_content), msg),
									"127.0.0.1", mPicpath);
						} else {
							tAPI.add(oAuthV2, "json", String.format(
									getString(R.string.share_content), msg),
									"127.0.0.1");
						}
						what = 1;
					} catch (Exception e) {
						// On failure, shutdownConnection runs here and again just below.
						tAPI.shutdownConnection();
						e.printStackTrace();
					}
					tAPI.shutdownConnection();
					handle.sendEmptyMessage(what);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SharedPreferences preferences = getSharedPreferences(
						"shareto", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("sina");
				editor.commit();
				handle.sendEmptyMessage(-1);
				finish();
			}
		}

	}

	/**
	 * Handles the message from the TAPI branch: it clears thisLarge and the text, shows the
	 * outcome, then closes the activity. Posted Runnables skip this.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			thisLarge = null;
			contentEditText.setText("");
			if (msg.what > 0) {
				makeToast(true);
			} else {
				makeToast(false);
			}
			ShareMainActivity.this.finish();
		}

	};

	/**
	 * Closes the activity on any message it receives.
	 */
	Handler endSessionHandle = new Handler() {

		public void handleMessage(Message msg) {
			ShareMainActivity.this.finish();
		}

	};

	/**
	 * Both handled views ask for confirmation first: one clears the text, the other hides the
	 * picture.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ll_text_limit_unit) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage("删除全部")
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									contentEditText.setText("");
								}

							}).setNegativeButton(R.string.cancel, null)
					.create();
			dialog.show();

		} else if (viewId == R.id.ivDelPic) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage("删除图片")
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mPiclayout.setVisibility(View.GONE);
									// An empty path makes UpdateStatusThread send text only;
									// thisLarge is left unchanged.
									mPicpath = "";
								}

							}).setNegativeButton(R.string.cancel, null)
					.create();
			dialog.show();
		}
	}
}
