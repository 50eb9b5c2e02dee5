/*
 * Collects feedback text and an optional contact and sends them through HttpUtils.commitFeedback
 * on a worker thread. A non-empty reply is toasted and closes the screen. An empty reply shows the
 * failure text and keeps what was typed.
 */
package com.lorretix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretix.utility.HttpUtils;

/**
 * 意见反馈
 * 
 */
public class FeedBack extends BaseActivity {
	private EditText mCommentEdit;
	private EditText mContactEdit;
	private Button mCommit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		setTitleText(R.string.feedback);
		setGoBack();
		
		mCommentEdit = (EditText) findViewById(R.id.edit_comment);
		mContactEdit = (EditText) findViewById(R.id.edit_contact);
		mCommit = (Button) findViewById(R.id.comment_commit);
		mCommit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final String comment = mCommentEdit.getText().toString();
				final String contact = "" + mContactEdit.getText().toString();
				// Only the comment is required; an empty contact is sent as it is.
				if(TextUtils.isEmpty(comment)) {
					Toast.makeText(FeedBack.this, R.string.input_please, Toast.LENGTH_SHORT).show();
				} else {
					// sent on a thread of its own; the answer is shown on the UI thread
					new Thread() {
						public void run() {
							// The reply's text itself is what gets shown, and any non-empty reply
							// counts as success.
							final String response = HttpUtils.commitFeedback(comment, contact);
							runOnUiThread(new Runnable() {
								public void run() {
									if(!TextUtils.isEmpty(response)) {
										makeToast(response);
										finish();
									} else {
										makeToast(getResources().getString(R.string.commint_fail));
									}
								}
							});
						}
					}.start();
				}
			}
		});
	}
	
	private void makeToast(String back) {
		Toast.makeText(this, back, Toast.LENGTH_SHORT).show();
	}

}
