/*
 * Base activity for content screens: it removes the window title, prepares a cancelable loading
 * dialog that subclasses show around fetches, and keeps mIsNetAvailable current. The network flag
 * is rechecked on every resume and on each connectivity broadcast. The receiver registered in
 * onCreate is unregistered in onDestroy, so the two must stay paired. Helpers set the top title
 * and turn on a back button.
 */
package com.lorretix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.utility.TelInfo;

public class MainBaseActivity extends Activity {
	protected boolean mIsNetAvailable=true;
	protected ProgressDialog mProgressDialog;
    TextView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which subclasses call after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setTitle(getResources().getString(R.string.tip));
		mProgressDialog.setMessage(getResources().getString(R.string.loading));
		mProgressDialog.setCancelable(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Broadcasts update mIsNetAvailable while the activity lives, and onResume covers changes
		// missed while it was paused.
		registerReceiver(connectionReceiver,intentFilter);
	}
	public void setTitleText(int txt){
    	mTitle=(TextView)findViewById(R.id.top_title);
    	mTitle.setText(txt);
    }
	/**
	 * A null or empty string leaves the current title unchanged, unlike the int overload, which
	 * always sets it.
	 */
	public void setTitleText(String txt){
		mTitle=(TextView)findViewById(R.id.top_title);	
		if(!TextUtils.isEmpty(txt)){
			mTitle.setText(txt);
		}
	}
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (TelInfo.isNetAvailable(MainBaseActivity.this)) {
				mIsNetAvailable=true;
			} else {
				mIsNetAvailable=false;
			}
		}
	};
	protected void onResume(){
		super.onResume();
		if (TelInfo.isNetAvailable(this)) {
			mIsNetAvailable=true;
		} else {
			mIsNetAvailable=false;
		}
	}
	/**
	 * Requires a layout containing back and user views. The back icon finishes this activity, and
	 * the user icon is hidden while keeping its space.
	 */
	public void setGoBack(){
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			finish();	
			}
		});
		findViewById(R.id.user).setVisibility(View.INVISIBLE);
	}
	public void makeNoNetToast(int id){
		Toast.makeText(this,id,Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onDestroy() {
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		super.onDestroy();
	}

}
