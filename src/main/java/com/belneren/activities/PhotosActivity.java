/*
 * Shows a swipeable gallery of images whose URLs arrive in the launching intent. The image list,
 * the current index and which of two stacked image views is in front are kept in the shared
 * application object, so they survive the activity being recreated. ImageLoadTask fetches the
 * image one past the current index. When the user moves onto an image that is still downloading,
 * WaitForImageLoadTask polls until the download signals it through a volatile flag or times out,
 * then retries the move. Each move loads the bitmap into the hidden view, swaps the two views with
 * slide animations and starts the next prefetch.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.ImageItem;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.SimpleGestureFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class PhotosActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	/**
	 * Set by the download thread and read by the polling thread, hence volatile. Setting it true
	 * ends the current wait early; it is reset to false when that wait finishes.
	 */
	private volatile boolean mIsWaitingThreadCancelled;
	//region Members
	// Animation duration
    public static final int ANIM_DURATION = 500;
    /**
     * Slide distance in pixels. The 1000 applies only until onResume replaces it with the screen
     * width, so images slide fully off screen.
     */
    public int ANIM_XDELTA = 1000;

    /**
     * Upper bound in milliseconds for one wait. The loop checks <= before adding 500, so it runs
     * 21 times, about 10.5 s.
     */
    public static final int TIMEOUT_DOWNLOADING_IMAGE = 10000;
    
    // horse market class variable
    private HorseMarket mHorseMarket;

    // Control visibilating variables
    private LinearLayout mLlControlButtons;
    private ImageButton mBtnPrev;
    private ImageButton mBtnNext;
    
    // Text view for titlebar info
    private TextView mTitlebarText;
    
    // Main Image views used for displaying images
    private ImageView mImageView1;
    private ImageView mImageView2;

    // Progress bar and task used while waiting for an image to load
    private ProgressBar mPbLoadImage;
    private WaitForImageLoadTask mWaitForImageLoadTask;
    
    // All image urls size
    private int mImageUrlsSize;

    // Web API class for downloading images
    private CaballoWebAPI mWebAPI = new CaballoWebAPI();
    
  //endregion

    //region Lifecycle
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView; the custom title layout is applied only if the
        // feature was granted.
        boolean wantTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.photos);
        if (wantTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        }  
        
        try {
        	// Looks up the platform's internal title container through reflection. Any failure
        	// just leaves mVgTitleBar null, which turns setControlsVisibility into a no-op.
        	Class<?> c = Class.forName("com.android.internal.R$id");
        	Field f = c.getField("title_container");
        	int titleContainerId = (Integer) f.get(null);
        	mVgTitleBar = (ViewGroup) getWindow().findViewById(titleContainerId);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
        mHorseMarket = (HorseMarket) getApplication();
        mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);
        mLlControlButtons = (LinearLayout) findViewById(R.id.ll_control_buttons);

        mDetector = new SimpleGestureFilter(this,this);
        
        mImageView1 = (ImageView) findViewById(R.id.iv_gallery_image_1);
        mImageView2 = (ImageView) findViewById(R.id.iv_gallery_image_2);
        mBtnPrev = (ImageButton) findViewById(R.id.btn_arrow_prev);
        mBtnNext = (ImageButton) findViewById(R.id.btn_arrow_next);
        mPbLoadImage = (ProgressBar) findViewById(R.id.pb_load_image);
        
        Intent actGallery = getIntent();
        Bundle extras = actGallery.getExtras();
        ArrayList<String> imageUrls = extras.getStringArrayList("image_urls");
        // Kept apart from the gallery size because it is what the title text shows as the total.
        mImageUrlsSize = imageUrls != null ? imageUrls.size() : 0;
            
        // load all images to the galerry list 
        if (mHorseMarket.imageGalerry.size() == 0 && imageUrls != null && mImageUrlsSize > 0) {
        	// The gallery is filled only when it was empty, so a recreated activity keeps bitmaps
        	// it already downloaded. Each item starts with just its URL and is downloaded later.
        	Iterator<String> it = imageUrls.iterator();
            while (it.hasNext()) {
            	ImageItem imageItem = new ImageItem();
            	imageItem.Url = it.next();
                mHorseMarket.imageGalerry.add(imageItem);
            }
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// get screen width and set animation variable
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	ANIM_XDELTA = metrics.widthPixels;
    	
    	refreshTitle();
    	if(!mWebAPI.isOnline(this)) {
    		showNetworkSettingsDialog(this);
    	}
    	// set visibility of buttons
    	setControlsVisibility(false);

    	// check if images are downloaded
    	int actImageIdx = mHorseMarket.actGalleryIndex;
    	int imageArraySize = mHorseMarket.imageGalerry.size();
    	// -1 means the first image is still pending: its wait and download start again, and each
    	// does nothing while its task still runs.
    	if (actImageIdx == -1 && imageArraySize > 0) {
    		waitUntilDownloading();
    		downloadNextImage();
    	}
    	// After the -1 case this returns, leaving the two started tasks to show image 0 once it
    	// arrives.
    	if (actImageIdx >= imageArraySize || actImageIdx < 0) {
    		return;
    	}
		
		ImageItem imageItem = mHorseMarket.imageGalerry.get(actImageIdx);
		// if image is already downloaded
		if (imageItem.Image != null) {
			setImage(imageItem.Image, true);
		} else if (imageItem.Image == null && imageItem.Loading == false) { 
			// first get back one image and than do next image
			--mHorseMarket.actGalleryIndex;
			// Example: on first open the index is 0 and image 0 is not loaded, so the index drops
			// to -1. downloadNextImage below then fetches index 0. When that finishes, the wait
			// task calls nextImage, which moves the index back to 0 and shows the image.
			waitUntilDownloading();
		}
		checkControlsVisibility(actImageIdx, imageArraySize);
		downloadNextImage();
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Gallery state lives in the application object, so it is reset only when the activity is
    	// really closing, not when it is recreated or sent to the background. The next launch
    	// rebuilds the gallery from the intent.
    	if (isFinishing()) {
    		CancelImageLoadTask();
    		if (mWaitForImageLoadTask != null) {
    			mWaitForImageLoadTask.cancel(true);
    		}
    		mHorseMarket.imageGalerry.clear();
    		mHorseMarket.actGalleryIndex = 0;
			mHorseMarket.firstImageViewInUse = false;
			mHorseMarket.vgTitleBarVisible = true;
    	}
	}
	//endregion
  
    //region Animation
    // animate out actual image
    private void startOutAnimation(boolean toRight) {
		TranslateAnimation anBar;
		if (toRight == true) {
            // toRight true is used when moving forward: the old image slides off to the left and
            // the new one comes in from the right.
            anBar = new TranslateAnimation(0, -ANIM_XDELTA, 0, 0);
		} else {
	        anBar = new TranslateAnimation(0, ANIM_XDELTA, 0, 0);
		}
		anBar.setDuration(ANIM_DURATION);
		anBar.setFillAfter(true);
		// Runs after setImage has flipped the flag, so the view that is no longer in front is the
		// one sliding out.
		if (mHorseMarket.firstImageViewInUse) {
			mImageView2.startAnimation(anBar);
		} else {
			mImageView1.startAnimation(anBar);
		}
	}

    // animate in next imgae
	private void startInAnimation(boolean toRight) {
		TranslateAnimation anim;
		if (toRight == true) {
			anim = new TranslateAnimation(ANIM_XDELTA, 0, 0, 0);
		} else {
			anim = new TranslateAnimation(-ANIM_XDELTA, 0, 0, 0);
		}
		anim.setDuration(ANIM_DURATION);
		anim.setFillAfter(true);
		if (mHorseMarket.firstImageViewInUse) {
			mImageView1.startAnimation(anim);
		} else {
			mImageView2.startAnimation(anim);
		}
	}
    
	// set image into image view
	private void setImage(Bitmap img, boolean toRight) {
		// Loads the bitmap into the view not currently in front. After the flip, true means
		// mImageView1 holds the current image.
		if (!mHorseMarket.firstImageViewInUse) {
			mImageView1.setImageBitmap(img);
    	} else {
    		mImageView2.setImageBitmap(img);
    	}
		mHorseMarket.firstImageViewInUse = !mHorseMarket.firstImageViewInUse;
		startOutAnimation(toRight);

		startInAnimation(toRight);
		refreshTitle();
	}
	
	// refresh title with new info
	private void refreshTitle() {
		if(mTitlebarText != null) { 
			// Example: index 2 with 5 URLs reads "3", the tv_of string, then "5". While the index
			// is -1 the first number is 0.
			mTitlebarText.setText((mHorseMarket.actGalleryIndex + 1) + " " + getString(R.string.tv_of) + " " + mImageUrlsSize);
		}
	}
	
	//endregion
    
    //region Control button handling
	private void waitUntilDownloading() {
		// Starts at most one wait at a time: a new task when none exists or the last one finished,
		// or the existing task if it is still pending. A running wait is left alone. The thread
		// pool executor lets the wait run alongside the download task.
		if (mWaitForImageLoadTask == null || 
			mWaitForImageLoadTask.getStatus() == AsyncTask.Status.FINISHED)	{
			mPbLoadImage.setVisibility(View.VISIBLE);
			mPbLoadImage.bringToFront();
			mWaitForImageLoadTask = (WaitForImageLoadTask) (new WaitForImageLoadTask())
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mWaitForImageLoadTask.getStatus() == AsyncTask.Status.PENDING) {
			mPbLoadImage.setVisibility(View.VISIBLE);
			mPbLoadImage.bringToFront();
			mWaitForImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	// check enabled or disabled status of control button
	private void checkControlsVisibility(int actImageIdx, int imageArraySize) {
    	// Example with 5 images: index 0 hides only Previous, and index 4 hides only Next. With
    	// one image or none, the whole button bar is hidden.
    	if (1 >= imageArraySize) {
    		mLlControlButtons.setVisibility(View.INVISIBLE);
    	} else if (1 == actImageIdx + 1) 	{
    		mBtnPrev.setVisibility(View.INVISIBLE);
    		mBtnNext.setVisibility(View.VISIBLE);
    	} else if (actImageIdx + 1 == imageArraySize) {
    		mBtnPrev.setVisibility(View.VISIBLE);
    		mBtnNext.setVisibility(View.INVISIBLE);
    	} else {
    		mBtnPrev.setVisibility(View.VISIBLE);
    		mBtnNext.setVisibility(View.VISIBLE);
    	}
	}
	
	// change to previous images
    private void previousImage() {
    	int actImageIdx = mHorseMarket.actGalleryIndex - 1;
    	int imageArraySize = mHorseMarket.imageGalerry.size();
    	
    	if (actImageIdx < 0 || actImageIdx >= imageArraySize) {
    		return;
    	}

    	ImageItem imageItem = mHorseMarket.imageGalerry.get(actImageIdx);
		// Going back never waits: if the earlier image is not loaded, the index stays unchanged.
		if (imageItem != null && imageItem.Image != null) {
			mHorseMarket.actGalleryIndex = actImageIdx;
			setImage(imageItem.Image, false);
			checkControlsVisibility(actImageIdx, imageArraySize);
		}
    }

	// change to next image
    private void nextImage() {
    	int actImageIdx = mHorseMarket.actGalleryIndex + 1;
    	int imageArraySize = mHorseMarket.imageGalerry.size();
    	
    	if (actImageIdx >= imageArraySize) {
    		return;
    	}
    	
    	ImageItem imageItem = mHorseMarket.imageGalerry.get(actImageIdx);
    	if (imageItem != null) {
			// If the next image is still downloading, the wait task calls nextImage again when it
			// ends. An image that is neither loading nor loaded, such as after a failed download,
			// leaves the index unchanged.
			if (imageItem.Loading == true) {
				waitUntilDownloading();
			} else if (imageItem.Image != null) {
				mHorseMarket.actGalleryIndex = actImageIdx;
				setImage(imageItem.Image, true);
				checkControlsVisibility(actImageIdx, imageArraySize);
				// Prefetches the image that follows the new current one.
				downloadNextImage();
			}
    	}
    }
    //endregion
    
    //region Download async
    /// Image load task
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
    	protected Void doInBackground(Void... v) {
        	// The index is read when the task runs, so it fetches whichever image follows the
        	// current one at that moment.
        	int actImageIndex = mHorseMarket.actGalleryIndex + 1;
        	if (actImageIndex < mHorseMarket.imageGalerry.size()) {
        		ImageItem imageItem = mHorseMarket.imageGalerry.get(actImageIndex);
	           	if (imageItem != null && imageItem.Image == null) {
	        	   	try {
	        	   		// nextImage checks this flag to decide whether to wait instead of moving.
	        	   		imageItem.Loading = true;
	        	   		imageItem.Image = getImage(imageItem.Url);
	        	   		imageItem.Loading = false;
	        	   		// Wakes the waiting task once the image is stored.
	        	   		CancelWaitForImageLoadTask();
	        	   	} catch (Exception e) {
	        	   		// On failure the waiting task is not woken, so it runs until its timeout
	        	   		// before retrying nextImage.
	        	   		imageItem.Loading = false;
	        	   		e.printStackTrace();
	        	   	}
	           	}
        	}
    		return null;
        }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	    }
    }
    
	// Get image from server (Bitmap)
	private Bitmap getImage(String url) {
		return mWebAPI.getUrlImage(mHorseMarket.getRootActivity(this), url);
	}

    private ImageLoadTask mImageLoadTask;
    private void CancelImageLoadTask() {
    	if(mImageLoadTask != null) {
    		mImageLoadTask.cancel(true);
    	}
    }

    private void CancelWaitForImageLoadTask() {
    	mIsWaitingThreadCancelled = true;
    }
    
    // Download next image
	private void downloadNextImage() {
		// Only one download runs at a time. A call made while one is running does nothing, and the
		// following image is requested on the next forward move.
		if (mImageLoadTask == null || 
			mImageLoadTask.getStatus() == AsyncTask.Status.FINISHED)	{
			mImageLoadTask = (ImageLoadTask) (new ImageLoadTask())
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mImageLoadTask.getStatus() == AsyncTask.Status.PENDING) {
			mImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	//endregion
    
	//region Doing Gesture inside activity
    private SimpleGestureFilter mDetector;
    private ViewGroup mVgTitleBar;
    
    View.OnTouchListener mGestureListener;
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Every touch goes to the gesture filter first and is then dispatched normally, so swipes
        // and double taps are seen anywhere on screen.
        this.mDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		// Up and left go forward, down and right go back.
		case SimpleGestureFilter.SWIPE_UP:
			nextImage();
			break;
		case SimpleGestureFilter.SWIPE_DOWN:
			previousImage();
			break;
		case SimpleGestureFilter.SWIPE_LEFT:
			nextImage();
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			previousImage();
			break;
		}
	}
	
	// Set visibility and invisibility of buttons
	private void setControlsVisibility(boolean getBack) {
		// getBack true toggles the stored title bar flag and applies the new value; false only
		// reapplies the stored value. Nothing happens if the title container was not found.
		if(mVgTitleBar != null) {
			int visibility = 0;
			if (getBack == true) {
	    		if (mHorseMarket.vgTitleBarVisible == true) {
					visibility = View.GONE;
				} else {
					visibility = View.VISIBLE;
				}
				mHorseMarket.vgTitleBarVisible = !mHorseMarket.vgTitleBarVisible;
			} else {
				if (mHorseMarket.vgTitleBarVisible == true) {
					visibility = View.VISIBLE;
				} else {
					visibility = View.GONE;
				}
			}
			mVgTitleBar.setVisibility(visibility);
			// The arrow buttons follow the title bar only when there is more than one image to
			// move between.
			if (mHorseMarket.imageGalerry.size() > 1) {
				mLlControlButtons.setVisibility(visibility);
			}
		}
	}
	
	@Override
	public void onDoubleTap() {
		setControlsVisibility(true);
	}
	//endregion
	
    //region Class for waiting to load current image
    public class WaitForImageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
    	protected Void doInBackground(Void... v) {
        	int waitSum = 0;
        	// Polls every 500 ms. It ends when ImageLoadTask sets the flag or once the timeout is
        	// passed.
        	while (waitSum <= TIMEOUT_DOWNLOADING_IMAGE && mIsWaitingThreadCancelled == false) {
            	waitSum += 500;
            	SystemClock.sleep(500);
        	}
    		return null;
        }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Resets the flag on the UI thread so the next wait is not cut short, then hides the
	        // spinner and retries the forward move.
	        mIsWaitingThreadCancelled = false;
	        loadNextImage();
	    }

	    private void loadNextImage() {
    		mPbLoadImage.setVisibility(View.GONE);
        	nextImage();
	    }
    }
    //endregion
    
    //region Button Events
    public void onClickNext(View view) {
        nextImage();
    }

    public void onClickPrevious(View view) {
        previousImage();
    }
    //endregion
    
    //region Error handling
	public void showNetworkSettingsDialog(final Context ctx) {
		// Settings opens the wireless settings screen and Cancel closes the gallery. Dismissing
		// the dialog any other way leaves the gallery open.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setMessage(R.string.msg_warning_descr_no_network_conn);
		builder.setTitle(R.string.msg_warning_title_no_network_conn);
		builder.setPositiveButton(R.string.btn_settings,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						finish();
					}
				});
		
		builder.setOnCancelListener (new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }   
        });
		
		builder.show();
	}
    //endregion
}
