/*
 * Shows the details of one horse advert. It takes the advert from one of three fields on the
 * shared application object, chosen by the "activity" extra (category, search or favorites).
 * onCreate fills the views once and disables buttons whose data is missing. onResume sets the
 * title bar text and wires the favorite checkbox, and onPause hides that checkbox again and saves
 * or resets the scroll position held on the application object. mTabActiv, true only between
 * onResume and onPause, gates favorite changes. Photo, video and map taps start other activities
 * directly, while the pedigree and contact screens are pushed onto the parent stack that matches
 * the source type.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.io.File;
import java.util.ArrayList;

public class HorseAdvertDetailsActivity extends Activity 
{
	private HorseMarket mHorseMarket;	
	private HorseAdvert mHorseAdvert;
	private Context mContext;
	/**
	 * Source list type from the intent. It selects both the advert field read in onCreate and the
	 * parent stack cast in pushActivity, and stays null when the intent has no extras.
	 */
	private HorseMarket.ActivityType mParentActivity;
	private ScrollView mSvHorseAdvert;	
	private ArrayList<String> mImagesUrls;
	private ArrayList<String> mVideoUrls;
	private ArrayList<String> mVideoTitles;	
	private CheckBox mCbFavorite;
	/**
	 * Set true in onResume and false in onPause. addToFavorites and removeFromFavorites do nothing
	 * while it is false, so checkbox changes made while this screen is not resumed leave the
	 * favorites list alone.
	 */
	private boolean mTabActiv;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horse_advert_details);

		mSvHorseAdvert = (ScrollView) findViewById(R.id.sv_horse_advert_details);

		mHorseMarket = (HorseMarket) getApplication();
		// The root activity, not this one, is used as the context for toasts, the video picker
		// dialog and the view counter call.
		mContext = mHorseMarket.getRootActivity(this);

		Bundle b = getIntent().getExtras();

		if (b != null)
		{
			mParentActivity = (HorseMarket.ActivityType) b.getSerializable("activity");		
		}

		// A missing or unknown type leaves mHorseAdvert null, so the whole fill-in block below is
		// skipped and the layout keeps its default contents.
		if (mParentActivity == HorseMarket.ActivityType.act_horse_category)
		{
			mHorseAdvert = mHorseMarket.ActHorseAdvert_HC;
		}
		else if (mParentActivity == HorseMarket.ActivityType.act_search)
		{
			mHorseAdvert = mHorseMarket.ActHorseAdvert_Search;
		}
		else if (mParentActivity == HorseMarket.ActivityType.act_favorites)
		{
			mHorseAdvert = mHorseMarket.ActHorseAdvert_Fav;				
		}

		if (mHorseAdvert != null)
		{
	    	// Reports the view on a pool thread so that several of these tasks can run at once. It
	    	// is handed the advert's id when it is queued, as onPause may clear mHorseAdvert first.
	    	new ViewCounterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mHorseAdvert.getId());
	        
			ImageView ivAdvertThumbnail = (ImageView) findViewById(R.id.iv_advert_thumbnail);
			TextView tvAdvertHeadline = (TextView) findViewById(R.id.tv_advert_headline);
			TextView tvAdvertBreed = (TextView) findViewById(R.id.tv_advert_breed);
			TextView tvAdvertGenderAge = (TextView) findViewById(R.id.tv_advert_gender_age);
			TextView tvAdvertPrice = (TextView) findViewById(R.id.tv_advert_price);

			// The thumbnail is decoded only when a path is set and the file exists. An
			// OutOfMemoryError while decoding is caught and logged, so the screen still opens
			// without the picture, and System.gc runs in either case.
			if (mHorseAdvert.getGalleryThumbFile() != null && mHorseAdvert.getGalleryThumbFile().length() > 0)
			{							
				try
				{
					File f = new File(mHorseAdvert.getGalleryThumbFile());

					if (f.exists())
					{
						Bitmap image = BitmapFactory.decodeFile(f.getAbsolutePath());						
						ivAdvertThumbnail.setImageBitmap(image);						
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				finally
				{
					System.gc();
				}
			}

			tvAdvertHeadline.setText(mHorseAdvert.getHeadline());	
			tvAdvertBreed.setText(mHorseAdvert.getBreed());	
			// Age 0 shows the foal label, 1 gives "1 " plus the singular word, and any other value
			// gives the plural word, e.g. 4 becomes "4 " followed by the years string.
			int Age = mHorseAdvert.getAge();
			
			String StrAge = "";
			
			if (Age == 0)StrAge = getString(R.string.tv_foal);
			else
				if (1 == Age)StrAge = Age + " " + getString(R.string.tv_year);
				else 
					StrAge = Age + " " + getString(R.string.tv_years);
				
			tvAdvertGenderAge.setText(mHorseAdvert.getGender() + ", " + StrAge);				
			tvAdvertPrice.setText(mHorseAdvert.getPrice());	

			mImagesUrls = mHorseAdvert.getImageUrls();

			// Each detail button is disabled when it would have nothing to show: no image URLs, no
			// video URLs, every pedigree field blank, or zip, city and country all blank.
			if (mImagesUrls == null || mImagesUrls.size() == 0)
			{
				ImageButton btnImages = (ImageButton) findViewById(R.id.btn_images);
				btnImages.setEnabled(false);
			}

			mVideoUrls = mHorseAdvert.getVideoUrls();
			mVideoTitles = mHorseAdvert.getVideoTitles();

			if (mVideoUrls == null || mVideoUrls.size() == 0)
			{				
				ImageButton btnVideo = (ImageButton) findViewById(R.id.btn_video);
				btnVideo.setEnabled(false);
			}

			if (PedigreeEmpty())
			{
				ImageButton btnPedigree = (ImageButton) findViewById(R.id.btn_pedigree);
				btnPedigree.setEnabled(false);	
			}	

			if (MapEmpty())
			{
				ImageButton btnMap = (ImageButton) findViewById(R.id.btn_map);
				btnMap.setEnabled(false);	
			}	


			TextView tvAdvertId = (TextView) findViewById(R.id.tv_advert_caballo_id);
			TextView tvAdvertName = (TextView) findViewById(R.id.tv_advert_name);
			TextView tvAdvertBreedDesc = (TextView) findViewById(R.id.tv_advert_breed_desc);
			TextView tvAdvertGender = (TextView) findViewById(R.id.tv_advert_gender);			
			TextView tvAdvertAge = (TextView) findViewById(R.id.tv_advert_age);						
			TextView tvAdvertColour = (TextView) findViewById(R.id.tv_advert_coluor);			
			TextView tvAdvertHeight = (TextView) findViewById(R.id.tv_advert_height);
			TextView tvAdvertAdress = (TextView) findViewById(R.id.tv_advert_adress);
			TextView tvAdvertUrl = (TextView) findViewById(R.id.tv_advert_url);	
			
			tvAdvertId.setText(String.valueOf(mHorseAdvert.getIdVerbose()));						
			tvAdvertName.setText(mHorseAdvert.getName());
			tvAdvertBreedDesc.setText(mHorseAdvert.getBreed());
			tvAdvertGender.setText(mHorseAdvert.getGender());
			
			// Recomputed from the same Age, so this text always equals the age part of the header
			// line above.
			if (Age == 0)StrAge = getString(R.string.tv_foal);
			else
				if (1 == Age)StrAge = Age + " " + getString(R.string.tv_year);
				else 
					StrAge = Age + " " + getString(R.string.tv_years);
			
			tvAdvertAge.setText(StrAge);		
			tvAdvertColour.setText(mHorseAdvert.getColour());			
			// Height is shown as the raw number with a centimetre suffix, e.g. 165 becomes "165
			// cm".
			tvAdvertHeight.setText(String.valueOf(mHorseAdvert.getHeight()) + " cm");			
			tvAdvertAdress.setText(mHorseAdvert.getCity() + ", " + mHorseAdvert.getCountry());	
			
			tvAdvertUrl.setText(mHorseAdvert.getUrl());
			// Makes any web address in the URL text tappable, which opens it in a browser.
			Linkify.addLinks(tvAdvertUrl, Linkify.WEB_URLS);

			TextView tvAdvertDescription = (TextView) findViewById(R.id.tv_advert_description);	
			tvAdvertDescription.setText(mHorseAdvert.getDescription());	
		}
	}

	/**
	 * On finishing, the stored scroll resets to 0,0 and the advert is dropped, so the next advert
	 * opens at the top. Otherwise the current offsets are kept on the application object for
	 * onResume to restore.
	 */
	@Override
	protected void onPause() 
	{		
		super.onPause();
		
		mTabActiv = false;

		if (isFinishing())
		{
			mHorseMarket.hada_ScrollViewX = 0;
			mHorseMarket.hada_ScrollViewY = 0;
			mHorseAdvert = null;
		}
		else
		{
			mHorseMarket.hada_ScrollViewX = mSvHorseAdvert.getScrollX();
			mHorseMarket.hada_ScrollViewY = mSvHorseAdvert.getScrollY();
		}
		
		// The checkbox is hidden until the next onResume shows it and binds it to the current
		// advert.
		if (mCbFavorite != null)
		{
			mCbFavorite.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() 
	{		
		super.onResume();
		
		mTabActiv = true;

		if (mHorseAdvert != null)
		{
			// The title shows the horse's name, or the verbose id when the name is null or empty.
			TextView textView = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);

			if (textView != null)
			{
				String name = mHorseAdvert.getName();

				if (name == null || name.length() == 0)
				{
					name = mHorseAdvert.getIdVerbose();
				}

				textView.setText(name);
			}

			// The favorite box is looked up with the same helper as the title text and cast to
			// CheckBox. Its state comes from whether favorites holds the verbose id, and then a
			// fresh listener replaces any earlier one, mapping checked to add and unchecked to
			// remove.
			mCbFavorite = (CheckBox) mHorseMarket.getTextView(this, R.id.cb_favorite);

			if (mCbFavorite != null)
			{
				mCbFavorite.setVisibility(View.VISIBLE);
				mCbFavorite.setChecked(mHorseMarket.favorites.containsID(mHorseAdvert.getIdVerbose()));
				mCbFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						if (isChecked)
						{
							addToFavorites();
						}
						else
						{
							removeFromFavorites();
						}
					}
				});
			}
		}

		// The scroll is posted so that it runs after the layout pass. Calling scrollTo at once
		// could be limited by a view that has not yet been measured.
		mSvHorseAdvert.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				mSvHorseAdvert.scrollTo(mHorseMarket.hada_ScrollViewX, mHorseMarket.hada_ScrollViewY);
			}
		});
	}

	/**
	 * Opens the photo viewer with the URL list as the "image_urls" extra and does nothing when the
	 * list is empty. This matters for thumbnail taps, because the thumbnail is never disabled.
	 */
	private void startPhotosActivity()
	{
		if (mImagesUrls != null && mImagesUrls.size() > 0)
		{
			Intent intent = new Intent();
			intent.putExtra("image_urls", mImagesUrls);
			intent.setClass(HorseAdvertDetailsActivity.this, PhotosActivity.class);
			startActivity(intent);
		}
	}	
	
	public void onClickAdvertThumbnail(View view)
	{
		startPhotosActivity();
	}
	
	public void onClickPhotos(View view)
	{
		startPhotosActivity();
	}

	/**
	 * With one video, its URL opens in whatever app handles ACTION_VIEW. With several, a dialog
	 * lists the titles and the tapped index opens the same way. A missing handler shows a toast
	 * instead of crashing.
	 */
	public void onClickVideo(View view)
	{
		int videosCount = mVideoUrls != null ? mVideoUrls.size() : 0;

		if (mVideoUrls != null && videosCount > 0)
		{
			if (videosCount == 1)
			{
				try
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoUrls.get(0)));
					startActivity(i);
				}				
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					Toast.makeText(mContext, this.getString(R.string.msg_error_no_suitable_app), Toast.LENGTH_LONG).show();
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(mContext, this.getString(R.string.msg_error_no_suitable_app), Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// Titles are read by position from mVideoTitles, which needs at least as many
				// entries as mVideoUrls. A blank title becomes the default label plus its 1-based
				// number, e.g. the third untitled video shows the label followed by " 3".
				String[] titles = new String[videosCount];

				String defaultVideoTitle = getString(R.string.li_advert_video);

				for (int i=0; i<videosCount; i++)
				{					
					String title = mVideoTitles.get(i);

					if (title.length() > 0)
					{
						titles[i] = title;
					}
					else
					{
						titles[i] = defaultVideoTitle + " " + (i+1);
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.lv_advert_videos_title));
				builder.setItems(titles, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						try
						{
							HorseAdvertDetailsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoUrls.get(which))));
						}
						catch (ActivityNotFoundException e)
						{
							e.printStackTrace();
							Toast.makeText(mContext, getString(R.string.msg_error_no_suitable_app), Toast.LENGTH_LONG).show();
						}
					}
				}).show();
			}
		}
	}

	/**
	 * Goes through pushActivity, so the pedigree screen opens inside the stack of the source tab.
	 * Only the source type travels in the intent.
	 */
	public void onClickPedigree(View view)
	{
		Intent intent = new Intent();
		intent.setClass(HorseAdvertDetailsActivity.this, PedigreeActivity.class);
		pushActivity(intent, "PedigreeActivity");
	}

	/**
	 * Builds a geo: query from zip (empty if null), city and country, e.g. "geo:0,0?q=12345, Town,
	 * Land". The slide animation is applied to the root activity, not to this one.
	 */
	public void onClickMap(View view)
	{
		if (mHorseAdvert != null)
		{
			try 
			{    			
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("geo:0,0?q=" + (mHorseAdvert.getZipCode() != null ? mHorseAdvert.getZipCode() : "") + ", " + mHorseAdvert.getCity() + ", " + mHorseAdvert.getCountry())));
				
				Activity context = mHorseMarket.getRootActivity(HorseAdvertDetailsActivity.this);
				context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				Toast.makeText(mContext, this.getString(R.string.msg_error_no_suitable_app), Toast.LENGTH_LONG).show();    				    			
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();				
				Toast.makeText(mContext, this.getString(R.string.msg_error_no_suitable_app), Toast.LENGTH_LONG).show();    								
			}
		}
	}

	public void onClickContact(View view)
	{
		Intent intent = new Intent();
		intent.setClass(HorseAdvertDetailsActivity.this, ContactActivity.class);
		pushActivity(intent, "ContactActivity");
	}

	/**
	 * True only when zip, city and country are all null or empty. Any one filled field keeps the
	 * map button enabled.
	 */
	private boolean MapEmpty()
	{
		return 
		(mHorseAdvert.getZipCode() == null || mHorseAdvert.getZipCode().length() == 0) &&
		(mHorseAdvert.getCity() == null || mHorseAdvert.getCity().length() == 0) &&    		
		(mHorseAdvert.getCountry() == null || mHorseAdvert.getCountry().length() == 0);	    		
	}

	/**
	 * True only when all fourteen pedigree getters return null or an empty string. One filled
	 * field is enough to enable the pedigree button.
	 */
	private boolean PedigreeEmpty()
	{
		return 
		(mHorseAdvert.getFather() == null || mHorseAdvert.getFather().length() == 0) &&
		(mHorseAdvert.getFatherFather() == null || mHorseAdvert.getFatherFather().length() == 0) &&
		(mHorseAdvert.getFatherFatherFather() == null || mHorseAdvert.getFatherFatherFather().length() == 0) &&
		(mHorseAdvert.getFatherFatherMother() == null || mHorseAdvert.getFatherFatherMother().length() == 0) &&
		(mHorseAdvert.getFatherMother() == null || mHorseAdvert.getFatherMother().length() == 0) &&
		(mHorseAdvert.getFatherMotherFather() == null || mHorseAdvert.getFatherMotherFather().length() == 0) && 
		(mHorseAdvert.getFatherMotherMother() == null || mHorseAdvert.getFatherMotherMother().length() == 0) &&
		(mHorseAdvert.getMother() == null || mHorseAdvert.getMother().length() == 0) &&
		(mHorseAdvert.getMotherFather() == null || mHorseAdvert.getMotherFather().length() == 0) &&
		(mHorseAdvert.getMotherFatherFather() == null || mHorseAdvert.getMotherFatherFather().length() == 0) &&
		(mHorseAdvert.getMotherFatherMother() == null || mHorseAdvert.getMotherFatherMother().length() == 0) && 
		(mHorseAdvert.getMotherMother() == null || mHorseAdvert.getMotherMother().length() == 0) &&
		(mHorseAdvert.getMotherMotherFather() == null || mHorseAdvert.getMotherMotherFather().length() == 0) &&
		(mHorseAdvert.getMotherMotherMother() == null || mHorseAdvert.getMotherMotherMother().length() == 0);
	}

	/**
	 * Stores the whole advert object in favorites. Removal and the checked-state lookup both match
	 * on the verbose id instead.
	 */
	private void addToFavorites()
	{
		if (mTabActiv && mHorseAdvert != null)
		{	
			Toast.makeText(mContext, getString(R.string.msg_info_fav_add), Toast.LENGTH_SHORT).show();    								
			mHorseMarket.favorites.addAdvert(mHorseAdvert);
		}
	}

	private void removeFromFavorites()
	{
		if (mTabActiv && mHorseAdvert != null)
		{
			Toast.makeText(mContext, getString(R.string.msg_info_fav_remove), Toast.LENGTH_SHORT).show();    								
			mHorseMarket.favorites.removeByID(mHorseAdvert.getIdVerbose());
		}
	}

	/**
	 * Forwards the source type as the "activity" extra and pushes onto the parent stack class for
	 * that type. A null or other type pushes nothing, and the parent must be of the cast class or
	 * the cast throws.
	 */
	private void pushActivity(Intent intent, String ActivityName)
	{
		intent.putExtra("activity", mParentActivity);

		if (mParentActivity == HorseMarket.ActivityType.act_horse_category)
		{
			((ActivityStackHorseMarket) getParent()).push(ActivityName, intent, true);
		}
		else if (mParentActivity == HorseMarket.ActivityType.act_search)
		{
			((ActivityStackSearch) getParent()).push(ActivityName, intent, true);
		}
		else if (mParentActivity == HorseMarket.ActivityType.act_favorites)
		{
			((ActivityStackFavorites) getParent()).push(ActivityName, intent, true);
		}
	}

	/**
	 * Reports one view of the advert whose id is passed to execute, using the root activity as
	 * context. The result is discarded.
	 */
	public class ViewCounterTask extends AsyncTask<Integer, Void, Void> 
    {		
		@Override
		protected Void doInBackground(Integer... params) 
		{
			CaballoWebAPI caballoWebAPI = new CaballoWebAPI();
						
			caballoWebAPI.viewCounter(mContext, params[0]);
			return null;
		}				
	}
}
