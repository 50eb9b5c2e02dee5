package com.lorretix.photos.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorretix.activity.R;
import com.lorretix.image.utility.ImageViewTouch;
import com.lorretix.image.utility.MyGestureListener;
import com.lorretix.image.utility.ScaleDetectorListener;
import com.lorretix.image.utility.ScrollHandler;
import com.lorretix.photos.util.ImageWorker;
import com.lorretix.photos.util.LoadImageCallBack;
import com.lorretix.photos.util.Utils;

/**
 * This fragment will populate the children of the ViewPager from
 * {@link ImageDetailActivity}.
 */
public class ImageDetailFragment extends Fragment implements View.OnTouchListener{

    private static final String IMAGE_DATA_EXTRA = "resId";
    private int mImageNum;
    private ImageViewTouch mImageView;
    private ProgressBar mProgressBar;
    Bitmap mBitmap;
    
    
    private ScrollHandler mScroller;
    private ImageWorker mImageWorker;
    GestureDetector mGestureDetector;
    
    
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    int mode = NONE;
    PointF prev = new PointF();
    PointF mid = new PointF();
    float dist = 1f;
    float minScaleR;// 最小缩放比例
    static final float MAX_SCALE = 4f;// 最大缩放比例

    static ViewPager mPager;
    DisplayMetrics dm;
    View mRootView;// 根View
    /**
     * Factory method to generate a new instance of the fragment given an image
     * number.
     *
     * @param imageNum The number of the image to load
     * @return A new instance of ImageDetailFragment with imageNum extras
     */
    public static ImageDetailFragment newInstance(int imageNum) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, imageNum);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the fragment was created without arguments.
        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mRootView=v;
        
        mImageView = (ImageViewTouch) v.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        mScroller=(ScrollHandler)v.findViewById(R.id.scroller);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
        // Loads only when hosted by ImageDetailActivity, which owns the one worker shared by all
        // pages. The progress bar hides when the load callback fires.
        if(ImageDetailActivity.class.isInstance(getActivity())){
            mImageWorker = ((ImageDetailActivity)getActivity()).getImageWorker();
            mImageWorker.loadImage(mImageNum, mImageView, new LoadImageCallBack() {
                @Override
                public void onFinish(Bitmap bitmap) {
                    mBitmap = bitmap;
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
        setupOnTouchListeners();
        updateMultiTouchSupport(getActivity().getApplicationContext());
        if(View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()){
            mImageView.setOnClickListener((View.OnClickListener)getActivity());
        }
    }
    
    
    /**
     * Called from the pager adapter's destroyItem. Afterwards mImageView is null, so nothing in
     * this fragment may use it again.
     */
    public void cancelWork(){
        ImageWorker.cancelWork(mImageView);
        mImageView.setImageDrawable(null);
        mImageView = null;
    }

    /**
     * Creates the scale gesture detector used for pinch zooming, if it does
     * not exist yet.
     * 
     * @param context
     *            the application context
     */
    void updateMultiTouchSupport(final Context context) {
        // Created once, with its listener bound to the mImageView of that moment.
        if (mScaleDetector == null) {
            mScaleDetector = new ScaleGestureDetector(context, new ScaleDetectorListener(mImageView));
        }
    }
    
    private void setupOnTouchListeners() {
        final MyGestureListener gesListener = new MyGestureListener(mScroller, mImageView);
        mGestureDetector = new GestureDetector(getActivity().getApplicationContext(), gesListener);
        
        
        View.OnTouchListener touchListener=new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Two or more fingers go to pinch zoom only if no drag has started. Once a drag
            	// has begun, later pointers keep feeding the gesture detector until ACTION_UP or
            	// ACTION_CANCEL (the pager taking the drag over).
            	if(!gesListener.mIsSlideImg&&event.getPointerCount()>1){
            		return handleMultitouchZoom(event);
            	}else{
            		int  action = event.getAction();
            		// Every ACTION_UP or ACTION_CANCEL clears the drag flag and snaps the scroller
            		// before the detector sees the event.
            		if(action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL){
            			if(gesListener.mIsSlideImg){
            				gesListener.mIsSlideImg=false;
            			}
            			mScroller.snapToDestination();
            		}
            		mGestureDetector.onTouchEvent(event);
            		return true;
            	}
                
            }
        };
        // The listener sits on the root view, so touches anywhere in the page reach it.
        mRootView.setOnTouchListener(touchListener);
    }

    private ScaleGestureDetector mScaleDetector = null;

    private boolean handleMultitouchZoom(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The event counts as consumed only while a scale gesture is in progress.
        return mScaleDetector.isInProgress();// 放大缩小事件捕捉
    }

   
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
}
