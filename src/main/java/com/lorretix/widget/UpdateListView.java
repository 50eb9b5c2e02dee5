/*
 * Adds a pull-to-refresh header to a ListView. The constructor measures the header and hides it
 * above the list with negative top padding. onTouchEvent turns a drag from the top into the four
 * states, and changeHeaderView redraws the header for the current state. The owner calls
 * onRefreshComplete when its onRefresh work ends, which returns the list to DONE. mState and
 * mStartY are shared between touch handling and the header.
 */
package com.lorretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretix.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的列表：顶部自带一个刷新头，拉下超过头的高度松手就刷新。
 */
public class UpdateListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;
	/**
	 * Once set to REFRESHING, only onRefreshComplete moves it back to DONE: touch handling ignores
	 * moves and releases while refreshing.
	 */
	private int mState = DONE;
	/** 按下时的 y，-1 表示还没记下 */
	private int mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public UpdateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.update_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with unspecified specs before any layout so the header's natural height is
		// known. That height is both the hidden offset and the drag distance needed to reach
		// release.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Passing false for isSelectable keeps the header from being clicked as an item.
		addHeaderView(mHeadView, null, false);
		changeHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 刷新完成：收起刷新头，显示更新时间 */
	public void onRefreshComplete() {
		mState = DONE;
		mLastUpdatedTextView.setText(getContext().getString(R.string.last_updatetime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The start y is taken only while the first row is visible, on a DOWN or on the first
			// MOVE after the list reaches the top. Earlier moves only scroll.
			if (mStartY == -1) {
				if (getFirstVisiblePosition() == 0) {
					mStartY = y;
				}
			} else if (mState != REFRESHING) {
				int offset = y - mStartY;
				// Example with a header 80 high: a 30 px drag gives PULL_TO_REFRESH and top
				// padding -50, 80 px or more gives RELEASE_TO_REFRESH, and dragging back to the
				// start or above gives DONE.
				int state = offset <= 0 ? DONE
						: offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (state != mState) {
					mState = state;
					changeHeaderView();
				}
				// In DONE the padding is left as changeHeaderView set it, which hides the header.
				if (mState != DONE) {
					mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// Without a listener, a release-ready drag falls to the else branch and is reset to
			// DONE instead of refreshing.
			if (mState == RELEASE_TO_REFRESH && mRefreshListener != null) {
				mState = REFRESHING;
				changeHeaderView();
				mRefreshListener.onRefresh();
			} else if (mState != REFRESHING) {
				mState = DONE;
				changeHeaderView();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 按状态摆刷新头 */
	private void changeHeaderView() {
		switch (mState) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setImageResource(mState == PULL_TO_REFRESH ? R.drawable.arrow_down
					: R.drawable.arrow_up);
			mTipsTextView.setText(R.string.pull_update);
			break;
		case REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.loading);
			break;
		default:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setImageResource(R.drawable.arrow_down);
			mTipsTextView.setText(R.string.pull_update);
			break;
		}
	}
}
