/*
 * Builds the main screen: a horizontal scroll container holding a side menu list and the tabbed
 * content view, with a launch view shown for two seconds before four tabs are set up. onCreate
 * inflates the root and passes it to initAll, which wires the scroll container, menu, tab bar
 * buttons and cursor. A delayed runnable starts the launch view's exit animation and then posts
 * message 0, which the handler turns into initHost. initHost adds the four child activities and,
 * three seconds later, calls getAppInfo. getAppInfo fetches update info on a worker thread and
 * sends it back as message 1, which may open an update dialog.
 */
package com.lorretix.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.adapter.CenterListAdapter;
import com.lorretix.adapter.MenuListAdapter;
import com.lorretix.config.ConfigInfo;
import com.lorretix.model.AppUpdate;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ImageAnimatioin;
import com.lorretix.utility.MenuHorizontalScrollView;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.SizeCallBackForMenu;
import com.lorretix.utility.TelInfo;

/**
 * 
 * the main activity to form all functions
 *
 */
public class MainActivity extends ActivityGroup implements android.view.View.OnClickListener {
	/**
	 * The inflated main_tab layout, which holds the tab host, tab buttons, title and cursor; it
	 * becomes the second child of the scroll container.
	 */
	private View mMainTabView;
	private LinearLayout mLaunchView;
	private TabHost mTabHost;
	private MenuHorizontalScrollView mScrollView;
	private ImageView menuBtn;
	/**
	 * Two children handed to mScrollView.initViews: a transparent placeholder first, then the main
	 * tab view.
	 */
	private View[] children;
	private ListView menuList;
	private MenuListAdapter menuListAdapter;   //menu adapter
	private CenterListAdapter acbuwaListAdapter;  //acbuwa list adapter
	private ImageView mCursor;//虚拟线
	/**
	 * mStartX is the x offset where the cursor currently rests and where the next slide starts;
	 * mItemWidth is a quarter of the screen width, one tab's span.
	 */
	private int mStartX=0,mItemWidth=0;//当前起始位置x,标签宽度
	private LinearLayout mHome,mPhoto,mBobo,mComeon;
	/** * 内部消息 */
	private Handler mEventHandler;
	TextView mTitle;
	/** * 菜单点击 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			mScrollView.clickMenuBtn();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent because initAll installs it as the content view itself.
		View root=this.getLayoutInflater().inflate(R.layout.main_scroll_view, null);
		
		this.initAll(root);
		// 消息句柄
		mEventHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// What 0 comes from the launch runnable, what 1 from getAppInfo.
				if(msg.what==0){
					initHost();
				}else{
					AppUpdate infor=(AppUpdate) msg.obj;
					// A null result or a closing activity ends handling here, so no dialog is
					// built over a window that is going away.
					if(null==infor||isFinishing()){
						return;
					}
					// The dialog appears only when the flag is exactly "1"; any other value,
					// including null, is ignored.
					if("1".equals(infor.getIsNeed())){
						showUpdateDialog(infor);
					}
				}
			}
		};
		final Runnable runnable=new Runnable() {	
			@Override
			public void run() {
				ImageAnimatioin.SetImageOut(mLaunchView, 0, -1000, 0, 0);
				// The 500 ms delay lets the exit animation get under way before the tabs and their
				// child activities are created.
				mEventHandler.sendEmptyMessageDelayed(0, 500);
			}
		};
		// Keeps the launch view on screen for 2000 ms before the runnable fires.
		root.postDelayed(runnable, 2000);
		
		if(!TelInfo.isNetAvailable(this)){
			Toast.makeText(this,R.string.nonetwork,Toast.LENGTH_LONG).show();
			// Cancelling the launch runnable means initHost never runs, so mTabHost stays null and
			// onClick ignores tab taps until the activity finishes two seconds later, leaving time
			// for the toast.
			root.removeCallbacks(runnable);
			root.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 2000);
			
			// Returning here also skips the app state report below.
			return;
		}
		String  snum=Utils.getFromShare(this,"system");
		// reportAppState is called whenever the stored "system" value is not "ok", including when
		// nothing is stored.
		if(!"ok".equals(snum)){
			Utils.reportAppState(this);
		}	
	}
	/** * 弹出更新框 */
	private void getAppInfo() {
		// The request runs off the main thread, and its result returns through mEventHandler as
		// message 1. An exception is only printed, so no message is sent and no dialog appears.
		new Thread() {
			public void run() {
				try {
					AppUpdate infor = ReadXmlByPullService.paseUpdateApp(HttpUtils.getRequest(ConfigInfo.UPDATE_APP_PATH));
					Message msg = new Message();
					msg.obj = infor;
					msg.what = 1;
					mEventHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * The positive button dismisses the dialog and hands the update URL to Utils.downLoadFile; the
	 * negative button only dismisses it.
	 */
	private void showUpdateDialog(final AppUpdate infor){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.apk_update);
		builder.setTitle(R.string.new_update);
		builder.setPositiveButton(getResources().getString(R.string.sure),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				Utils.downLoadFile(MainActivity.this,String.valueOf(infor.getUpdateUrl()));
			}

		});
		builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void initAll(View root){
		// The content view is set first so that the activity-level findViewById calls in
		// initViews, for search and launch, can resolve.
		setContentView(root);
		mScrollView = (MenuHorizontalScrollView) root.findViewById(R.id.mScrollView);
		menuListAdapter=new MenuListAdapter(this, 0);
		menuList=(ListView) root.findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		mMainTabView=this.getLayoutInflater().inflate(R.layout.main_tab, null);
		menuBtn = (ImageView) mMainTabView.findViewById(R.id.user);
		menuBtn.setOnClickListener(onClickListener);
		View leftView=new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] {leftView, mMainTabView };
		mScrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
		mScrollView.setMenuBtn(menuBtn);
		// initViews runs after the scroll container has received its children, and initCursor uses
		// the same mMainTabView.
		this.initViews();
		this.initCursor();
	}
	/**
	 * setup with the LocalActivityManager is needed so that tabs whose content is an Intent can
	 * host child activities inside this ActivityGroup. The tab order 0 to 3 here must match the
	 * indices used in onClick.
	 */
	private void initHost(){
		mTabHost=(TabHost) mMainTabView.findViewById(android.R.id.tabhost);
		mTabHost.setup(this.getLocalActivityManager());
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("a").setContent(new Intent(getApplicationContext(),HomeActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("photo").setIndicator("b").setContent(new Intent(getApplicationContext(),PhotosActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("bobo").setIndicator("c").setContent(new Intent(getApplicationContext(),BoboActivity.class)));	
		mTabHost.addTab(mTabHost.newTabSpec("comeon").setIndicator("d").setContent(new Intent(getApplicationContext(),CheerActivity.class)));
		mTabHost.setCurrentTab(0);
		// The update check waits 3000 ms after the tabs exist, so the first tab appears before any
		// network request for updates.
		mTabHost.postDelayed(new Runnable() {			
			@Override
			public void run() {
				getAppInfo();
			}
		}, 3000);
		
	}
	/**
	 * Centers the cursor under the first tab. For example, on a 1080 px wide screen mItemWidth is
	 * 270, and with a 90 px selected drawable the offset is (270-90)/2 = 90 px.
	 */
	private void initCursor(){
		mCursor=(ImageView)mMainTabView.findViewById(R.id.cursor);
	    DisplayMetrics dm =new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    mItemWidth=dm.widthPixels/4;
	    int width= BitmapFactory.decodeResource(getResources(), R.drawable.selected).getWidth();
	    int offSet=(mItemWidth-width)/2;
	    Matrix matrix=new Matrix();
        matrix.postTranslate(offSet, 0);
        mCursor.setImageMatrix(matrix);		
	}
	private void initViews() {
		mHome=(LinearLayout) mMainTabView.findViewById(R.id.home);
		mPhoto=(LinearLayout) mMainTabView.findViewById(R.id.photos);
		mBobo=(LinearLayout) mMainTabView.findViewById(R.id.bobo);
		mComeon=(LinearLayout) mMainTabView.findViewById(R.id.comeon);
		mHome.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mBobo.setOnClickListener(this);
		mComeon.setOnClickListener(this);
		mTitle=(TextView) mMainTabView.findViewById(R.id.top_title);
		mTitle.setText(R.string.app_name);
		
		ImageView search=(ImageView) findViewById(R.id.search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			   Intent search=new Intent(MainActivity.this,SearchActivity.class);
				startActivity(search);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		mLaunchView=(LinearLayout) findViewById(R.id.launch);
	}
	
	@Override
	public void onClick(View v) {
		// the tab host is set up once the splash has gone, and never without a network
		if(mTabHost==null){
			return;
		}
		// Each case slides the cursor from mStartX to index times mItemWidth, then stores that
		// target so the next slide starts from it. For example, going from photos to comeon with a
		// 270 px width animates from 270 to 810.
		switch (v.getId()) {
		case R.id.home:
			ImageAnimatioin.SetImageSlide(mCursor, mStartX, 0, 0, 0);	
			mStartX=0;
			mTabHost.setCurrentTab(0);
			mTitle.setText(R.string.app_name);
			break;
		case R.id.photos:
			ImageAnimatioin.SetImageSlide(mCursor, mStartX, mItemWidth, 0, 0);
			mStartX=mItemWidth;
			mTabHost.setCurrentTab(1);
			mTitle.setText(R.string.photos);
			break;
		case R.id.bobo:
			ImageAnimatioin.SetImageSlide(mCursor, mStartX, mItemWidth*2, 0, 0);
			mStartX=mItemWidth*2;
			mTabHost.setCurrentTab(2);
			mTitle.setText(R.string.bobo);
			break;
		case R.id.comeon:
			ImageAnimatioin.SetImageSlide(mCursor, mStartX, mItemWidth*3, 0, 0);
			mStartX=mItemWidth*3;
			mTabHost.setCurrentTab(3);
			mTitle.setText(R.string.comeon);
			break;
		default:
			break;
		}
	}
	/**
	 * Only a back key-up while the menu is open (the static menuOut flag) is consumed and closes
	 * the menu, returning true. Every other back event and every other key goes to the default
	 * dispatch.
	 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event){
	boolean bool=true;
		if(event.getKeyCode() ==KeyEvent.KEYCODE_BACK){
		 if(event.getAction()==KeyEvent.ACTION_UP&&MenuHorizontalScrollView.menuOut){
			 mScrollView.clickMenuBtn();
		 }else{
			 bool=super.dispatchKeyEvent(event);
		 }
		}else{
			bool=super.dispatchKeyEvent(event);
		}
		return bool;
		
	}


}
