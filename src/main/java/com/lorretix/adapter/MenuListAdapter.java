/*
 * Builds the rows of a five-entry settings menu and runs the action tied to each row. The
 * constructor loads the row labels from a string array resource, sizes the pressed-state flags to
 * them in init, and creates a Handler on the calling thread. Row clicks then go through
 * changeState and gotoActivity. The update-check row starts a worker thread in getAppInfo, and its
 * result comes back to that Handler as a Message, so the dialog or toast that follows is made on
 * the Handler's thread and not on the worker.
 */
package com.lorretix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.activity.AboutUs;
import com.lorretix.activity.FeedBack;
import com.lorretix.activity.R;
import com.lorretix.activity.ShareSetActivity;
import com.lorretix.config.ConfigInfo;
import com.lorretix.model.AppUpdate;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;

import java.util.List;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter {

	private Activity mContext;

	private final int COUNT = 11;

	private LayoutInflater listInflater;

	private int pressedId;

	private List<Map<String, Object>> listItems;

	private int itemCount;

	private boolean isPressed[];

	private int imageId = R.drawable.star_icon;
	private String textContent = "i love xmu";

	/**
	 * Row icons are indexed by list position in the same order as the labels and the cases in
	 * gotoActivity: 0 ShareSetActivity, 1 update check, 2 FeedBack, 3 cache clearing, 4 AboutUs.
	 */
	private int[] mDrawables = { R.drawable.share_set, R.drawable.checkupdate,
			R.drawable.feekback, R.drawable.clear_cache, R.drawable.aboutus };
	private String[] mData = null;

	public MenuListAdapter(Activity context, int pressedId) {
		mContext = context;
		this.pressedId = pressedId;
		// The labels decide getCount, so they have to be loaded before init, which reads getCount
		// to size isPressed.
		mData = context.getApplicationContext().getResources()
				.getStringArray(R.array.center);
		// init marks pressedId as the pressed row, so pressedId must lie between 0 and the label
		// count minus one, or the array write throws.
		init();

		listInflater = LayoutInflater.from(context);
		// A Handler built without a Looper binds to the thread running this constructor, and
		// getAppInfo's worker thread sends its result here.
		mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// obj is null when getAppInfo's request or parse threw, because its catch sends an
				// empty message one second later; that null leads to the nodata toast.
				final AppUpdate infor = (AppUpdate) msg.obj;
				// 解析数据
				if (infor != null) {
					// Only the string "1" counts as needing an update, and comparing from the
					// literal side keeps a null flag from throwing.
					if ("1".equals(infor.getIsNeed())) { // 如果需要升级
						showUpdateDialog(infor);
					} else {
						Toast.makeText(mContext, R.string.no_update,
								Toast.LENGTH_SHORT).show();
					}
				} else { // 网络或解析失败
					Toast.makeText(mContext, R.string.nodata,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 显示版本信息
	 * 
	 * @param infor
	 */
	private void showUpdateDialog(final AppUpdate infor) { // 提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(infor.getUpdateContent());
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(
				mContext.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is closed first, then the update URL is handed to
						// Utils.downLoadFile.
						Utils.downLoadFile(mContext, infor.getUpdateUrl() + "");
					}
				});
		builder.setNegativeButton(
				mContext.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // 关闭对话框
					}
				});
		builder.create().show();

	}

	@Override
	public int getCount() {
		// The row count comes from the label array, while icons come from mDrawables at the same
		// positions.
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// Rows are recycled: a new view looks up its icon and text views once and keeps them in
		// its tag, and a reused view gets them back from the tag.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = listInflater.inflate(R.layout.user_center_item, null);

			listItemsView.menuIcon = (ImageView) convertView
					.findViewById(R.id.menuIcon);
			listItemsView.menuText = (TextView) convertView
					.findViewById(R.id.menuText);
			convertView.setTag(listItemsView);

		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}

		listItemsView.menuIcon.setBackgroundResource(mDrawables[position]);
		listItemsView.menuText.setText(mData[position]);

		// Even positions (0, 2, 4) use center_bg1 and odd ones (1, 3) use center_bg, so the rows
		// alternate in colour.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.center_bg1));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.center_bg));
		}

		// The listener captures this position, so it is set again on every bind to keep a recycled
		// view tied to its current row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(position);
				gotoActivity(position);
				// Asks the list to rebuild its rows once the click has been handled.
				notifyDataSetInvalidated();
				new Handler().post(new Runnable() {
					public void run() {
					}
				});
			}

		});

		return convertView;
	}

	private void gotoActivity(int po) {
		switch (po) {
		case 0:
			Intent share = new Intent(mContext, ShareSetActivity.class);
			mContext.startActivity(share);
			break;
		case 1:
			getAppInfo();
			break;
		case 2:
			Intent feedback = new Intent(mContext, FeedBack.class);
			mContext.startActivity(feedback);
			break;
		case 3:
			// Cache clearing runs on the calling thread, so the toast appears only after
			// Utils.cleanCacheData returns.
			Utils.cleanCacheData(mContext);
			Toast.makeText(mContext, R.string.cleanover, Toast.LENGTH_SHORT)
					.show();
			break;
		case 4:
			Intent aboutus = new Intent(mContext, AboutUs.class);
			mContext.startActivity(aboutus);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击后修改item的状态
	 * 
	 * @param i
	 */
	private void changeState(int i) {
		// Clears every flag and then sets the clicked one, so at most one row is marked pressed.
		for (int j = 0; j < itemCount; j++) {
			isPressed[j] = false;
		}
		isPressed[i] = true;
	}

	private void init() {
		itemCount = getCount();
		isPressed = new boolean[itemCount];
		for (int i = 0; i < itemCount; i++) {
			isPressed[i] = false;
		}
		// For example, with five labels and pressedId 2, the flags end as false, false, true,
		// false, false.
		isPressed[pressedId] = true;
		listInflater = LayoutInflater.from(mContext);

	}

	public final class ListItemsView {
		public ImageView menuIcon;
		public TextView menuText;

	}

	private Handler mEventHandler;

	/**
	 * 获取最新版本信息并更新
	 */
	private void getAppInfo() {
		// The request and the XML parse run off the calling thread, and either outcome ends with a
		// message to mEventHandler.
		Thread t = new Thread() {
			public void run() {
				AppUpdate infor;
				// 解析XML
				try {
					infor = ReadXmlByPullService
							.paseUpdateApp(HttpUtils.getRequest(ConfigInfo.UPDATE_APP_PATH));
					Message msg = new Message();
					msg.obj = infor;
					mEventHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mEventHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};

		t.start();
	}

}
