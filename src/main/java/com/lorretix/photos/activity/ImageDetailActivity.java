/*
 * Shows a photo set fetched over the network as swipeable pages. onCreate starts getHotImage,
 * which downloads and parses the set on a worker thread and posts INIT_DATA_OK or INIT_DATA_FAIL
 * to mEventHandler. On the main thread the handler fills the shared ImageWorker with full picture
 * URLs and only then gives the pager its adapter. Each page fragment pulls that worker through
 * getImageWorker. Page changes keep mCurPosition in step with the caption, and the share and
 * download buttons act on the picture at that index of mPictures.
 */
package com.lorretix.photos.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.share.xinlang.utils.DialogUtils;
import com.lorretix.activity.MainActivity;
import com.lorretix.activity.R;
import com.lorretix.model.PhotosDetailItem;
import com.lorretix.photos.util.DiskLruCache;
import com.lorretix.photos.util.FileUtils;
import com.lorretix.photos.util.ImageCache;
import com.lorretix.photos.util.ImageFetcher;
import com.lorretix.photos.util.ImageResizer;
import com.lorretix.photos.util.ImageWorker;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.utility.TelInfo;

import java.util.ArrayList;

/**
 * Shows the pictures of a photo set in a {@link ViewPager} of
 * {@link ImageDetailFragment} pages, with sharing and downloading of the
 * current picture.
 *
 * @see ImageDetailFragment
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Int extra naming the page to open first. Without it the pager stays on page 0.
     */
    public static final String EXTRA_IMAGE = "extra_image";

    private ImagePagerAdapter mAdapter;
    private ImageResizer mImageWorker;
    private ViewPager mPager;
    
    
    private ImageView mShare;
    private ImageView mDownLoad;
    /**
     * Index into mPictures of the page on screen. It changes only for positions inside mPictures.
     */
    private int mCurPosition=0;
    private ImageView mGoBack;
    private TextView mPictureDiscrp;
    /**
     * Starts empty, so the buttons do nothing before loading. The worker thread replaces the whole
     * list rather than adding to it.
     */
    private ArrayList<PhotosDetailItem>mPictures=new ArrayList<PhotosDetailItem>();
    

    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager); // inflate the layout
        
        
        DisplayMetrics dm=new DisplayMetrics();
        ImageDetailActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// The larger screen side is passed to ImageFetcher, so portrait and landscape give the
		// same value.
		int max=height>width?height:width;
		String path=this.getIntent().getStringExtra("detail_path");
		// Results reach mEventHandler through the main looper, so they are handled only after
		// onCreate returns and the views below are set. This holds even for the immediate
		// no-network failure.
		getHotImage(path);
        
        mImageWorker=new ImageFetcher(this,max);
        // Memory and disk cache under the "images" directory. Fading is off so pages show at once.
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, IMAGE_CACHE_DIR));
        mImageWorker.setImageFadeIn(false);
        

        // Set up ViewPager and backing adapter
        mPager = (ViewPager) findViewById(R.id.pager);
        
        mPictureDiscrp=(TextView)findViewById(R.id.image_desc);

        
        mGoBack = (ImageView)findViewById(R.id.back);
		mGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageDetailActivity.this.finish();
			}
		});
		mGoBack.setVisibility(View.VISIBLE); 
		findViewById(R.id.user).setVisibility(View.GONE);
		findViewById(R.id.search).setVisibility(View.GONE);
		ImageView goHome=(ImageView)findViewById(R.id.gohome);
		goHome.setVisibility(View.VISIBLE);
		// Home opens MainActivity and finishes this screen, so back does not return here.
		goHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ImageDetailActivity.this,MainActivity.class);
				startActivity(intent);
				ImageDetailActivity.this.finish();
			}
		});
        TextView title=(TextView)findViewById(R.id.top_title);
		title.setText(this.getIntent().getStringExtra("detail_title"));
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Full screen hides the status bar, and the layout supplies its own top title bar instead.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
        RelativeLayout topTitle=(RelativeLayout)findViewById(R.id.toptitleroot);
        topTitle.setBackgroundResource(R.drawable.top_title_bg_back);
       
         mShare = (ImageView)findViewById(R.id.share_image);
         mShare.setOnClickListener(this);
         mDownLoad=(ImageView)findViewById(R.id.down_image);
         mDownLoad.setOnClickListener(this);

        // Set up activity to go full screen
        if (Utils.hasActionBar()) {
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            // Start low profile mode and hide ActionBar
            actionBar.hide();

            mPager.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int vis) {
                    if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }
                }
            });
        }

        mPager.setOnPageChangeListener(new PicPageChangeListener());
    }
    private void getHotImage(final String path){
    	// Without a network the failure message closes the screen.
    	if(!TelInfo.isNetAvailable(this)){
			mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
			return ;
		}
    	new Thread(){
    		
    		@Override
    		public void run() {
    			super.run();
    			try {
					// A null or empty parse result and any exception all end in INIT_DATA_FAIL, so
					// the screen never opens with no pictures.
					ArrayList<PhotosDetailItem> datas=ReadXmlByPullService.parsePhotoDetail(HttpUtils.getRequest("http://photos.example/"+path));
					if(datas!=null&&datas.size()>0){
						// Assigned before the message is sent, so the handler finds the new list
						// and its size matches the path array.
						ImageDetailActivity.this.mPictures=datas;
						String[]photos=new String[datas.size()];
						for(int i=0;i<photos.length;i++){
							// photos[i] belongs to mPictures.get(i). Fragments load by page index,
							// so the two arrays must keep the same order.
							photos[i]="http://photos.example/public/"+datas.get(i).getUrl();
						}
						final Message message=new Message();
						message.obj= photos;
						message.what=INIT_DATA_OK;
						mEventHandler.sendMessage(message);
					}else
						mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
				} catch (Exception e) {
					e.printStackTrace();
					mEventHandler.sendEmptyMessage(INIT_DATA_FAIL);
				}
    		}
    	}.start();
    }
    
    private static final String IMAGE_CACHE_DIR = "images";

	private static final int INIT_DATA_OK = 1;

	private static final int INIT_DATA_FAIL = 2;
	private Handler mEventHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			// The base call runs first, then the switch acts on msg.what.
			super.dispatchMessage(msg);
			switch(msg.what){
				// This case shares the INIT_DATA_OK branch, so its message must also carry a
				// String[] in obj.
				case UPDATE_CURRENT_HOT_PIC:
				case INIT_DATA_OK:
					StringBuilder builder=new StringBuilder();
					// The caption is the first picture's description with its position, for
					// example "Sunset(1/5)" for five pictures. INIT_DATA_OK is only sent for a
					// non-empty list, so get(0) is valid.
					builder.append(mPictures.get(0).getDescrible()).append("(").append(1).append("/").append(mPictures.size()).append(")");
					mPictureDiscrp.setText(builder.toString());
					final String[]paths=(String[])msg.obj;
					// The worker resolves page index to URL through this adapter. It must be set
					// before the pager adapter, which creates fragments that call loadImage.
					mImageWorker.setAdapter(new ImageWorker.ImageWorkerAdapter() {
			            @Override
			            public int getSize() {
			                return paths.length;
			            }
			            @Override
			            public Object getItem(int position) {
			                return paths[position];
			            }
			        });
					 // Set up ViewPager and backing adapter
			        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
			        mPager.setAdapter(mAdapter);
			        mAdapter.notifyDataSetChanged();
			        // The page to open is set only now that the pager has its adapter.
			        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
			        if (extraCurrentItem != -1) {
			            // ViewPager clamps an index beyond the last page to the last page.
			            mPager.setCurrentItem(extraCurrentItem);
			        }
					break;
				case DOWNLOAD_DONE:
					// arg1 carries a string resource id set by savePic, and this makeText overload
					// takes that id.
					Toast.makeText(getApplicationContext(), msg.arg1, Toast.LENGTH_SHORT).show();
					break;
				case INIT_DATA_FAIL:
					Utils.showToast(ImageDetailActivity.this, R.string.nodata);
					// Failure closes the screen after the nodata toast.
					ImageDetailActivity.this.finish();
					break;
			}
		}
		
	};
	private static final int UPDATE_CURRENT_HOT_PIC = 0;
	private static final int DOWNLOAD_DONE = 3;
	
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent=new Intent(this,ImageGridActivity.class);
                // CLEAR_TOP returns to an existing ImageGridActivity and removes the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.clear_cache:
                ImageCache cache = mImageWorker.getImageCache() ;
                // Clearing needs a cache set on the worker. It also clears the "http" disk cache,
                // and the toast shows only when clearing ran.
                if (cache != null) {
                    mImageWorker.getImageCache().clearCaches() ;
                    DiskLruCache.clearCache(this, "http") ;
                    Toast.makeText(this, R.string.clear_cache_complete, Toast.LENGTH_SHORT).show() ;
                }
                return true ;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    

    //定义一个Fragment的适配器，用于管理ImageDetailFragment
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageDetailFragment fragment = (ImageDetailFragment)object ;
            // Stops the page's pending load and drops its image before the base class removes it.
            // cancelWork also nulls the fragment's view reference.
            fragment.cancelWork() ;
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Called by the ViewPager child fragments to load images via the one ImageWorker
     */
    public ImageWorker getImageWorker(){
        return mImageWorker;
    }
    
    
    
    @SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Both buttons need the network, so the check comes first.
		if(!TelInfo.isNetAvailable(this)){
			Toast.makeText(getApplicationContext(), R.string.nonetwork, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<PhotosDetailItem>pictures=mPictures;
		// Until the set has loaded there is no picture to share or download.
		if(pictures.isEmpty()){
			return;
		}
		
		if(v.getId() == R.id.share_image){
			// Shares the description with the item's getUrl value as given, not the full path used
			// for loading.
			DialogUtils.shareTo(this, pictures.get(mCurPosition).getDescrible(),"", pictures.get(mCurPosition).getUrl()) ;
		}else if(v.getId()==R.id.down_image){
			// Saving needs mounted external storage.
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if(sdCardExist){
				savePic();
			}else{
				Toast.makeText(getApplicationContext(), R.string.share_sdcard, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Downloads the current picture on a new thread into Environment.DIRECTORY_PICTURES,
	 * named after the url's file name. Both a false write and an exception show download_fail,
	 * through mEventHandler.
	 */
	private void savePic(){
		final String dir=Environment.DIRECTORY_PICTURES;
		// The path is fixed on the main thread before the thread starts, so a page change during
		// the download does not switch the picture.
		final String picPath="http://photos.example/public/"+mPictures.get(mCurPosition).getUrl();
		new Thread(){
			
			@Override
			public void run() {
				try {
					if(FileUtils.writeFile(HttpUtils.getBytesFromUrl(picPath), dir, FileUtils.getFileName(picPath))){
						// obtainMessage puts the resource id in arg1, and the handler shows it as
						// a toast.
						mEventHandler.obtainMessage(DOWNLOAD_DONE, R.string.download_over, 0).sendToTarget();
					}else{
						mEventHandler.obtainMessage(DOWNLOAD_DONE, R.string.download_fail, 0).sendToTarget();
					}
				} catch (Exception e) {
					mEventHandler.obtainMessage(DOWNLOAD_DONE, R.string.download_fail, 0).sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	private class PicPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions beyond mPictures leave mCurPosition and the caption unchanged. Position 2
			// of 5 shows "(3/5)".
			if(position<mPictures.size()){
				mCurPosition=position;
				StringBuilder builder=new StringBuilder();
				builder.append(mPictures.get(position).getDescrible()).append("(").append(position+1).append("/").append(mPictures.size()).append(")");
				mPictureDiscrp.setText(builder.toString());
			}
		}
		
	}
	
}
