/*
 * Shows the splash layout while a background thread makes sure the application's search lists are
 * filled: colours, riding styles, breeds, countries and genders. The thread then finishes this
 * activity and opens HorseMarketTabActivity. After loading, the thread waits up to three seconds
 * on its own monitor. A touch after loading calls notifyAll on that same thread object to cut the
 * wait short. The mCheckSearchParamsFinish flag, set at the end of loading, is the only state the
 * touch handler and the thread share.
 */
package com.belneren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.SearchProperty;
import com.belneren.horsemarket.Settings;

import org.json.JSONArray;

public class SplashScreenActivity extends Activity
{
    /**
     * Set to true only as the last step of checkSearchParams, so touches made while the lists are
     * still loading are ignored.
     */
    private boolean mCheckSearchParamsFinish;
    private HorseMarket mHorseMarket;
    private Thread mSplashThread;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mHorseMarket = (HorseMarket)getApplication();

        setContentView(R.layout.splash);

        mCheckSearchParamsFinish = false;
        final SplashScreenActivity splashScreen = this;

        // Inside run, synchronized(this) locks the Thread object itself. onTouchEvent locks that
        // same object as mSplashThread, which is what lets its notifyAll end the wait.
        mSplashThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    synchronized(this)
                    {
                	    // Loading runs while the lock is held, so no notify can slip in before the
                	    // wait starts; wait(3000) then releases the lock until a touch or the
                	    // timeout.
                	    checkSearchParams();
                        // Wait given period of time or exit on touch
                        wait(3000);
                    }
                }
                catch(InterruptedException ex)
                {
                    // Proceed to the main screen below
                }
                finally
                {
                    // Runs on every way out of the wait (timeout, touch or interrupt) and also if
                    // loading throws an unchecked exception, so the tab screen is always started.
                    finish();

                    Intent intent = new Intent();
                    intent.setClass(splashScreen, HorseMarketTabActivity.class);
                    startActivity(intent);
                }
            }
        };

        mSplashThread.start();
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
    }

    /**
     * Processes splash screen touch events
     */    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only a press that comes after loading has finished wakes the thread; every touch is
        // consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mCheckSearchParamsFinish == true)
        {
            synchronized(mSplashThread)
            {
                mSplashThread.notifyAll();
            }
        }

        return true;
    }
    
    /**
     * After an app version upgrade every list is treated as unloaded; otherwise a list counts as
     * loaded when it already has at least one entry. Colours, riding styles, breeds and countries
     * are fetched through CaballoWebAPI only when the device is online, while genders are built
     * locally.
     */
    private void checkSearchParams()
    {
    	Context context = this.getApplicationContext();
    	
    	int appVersion = Settings.getInstance().getAppVersion(context); 

    	SharedPreferences dbPpref = this.getSharedPreferences("caballo_pref", MODE_PRIVATE);
        // A missing key reads as 0, so a first run with any app version above 0 takes the upgrade
        // branch. Example: stored 3 and current 4 means every list is reloaded.
        int dbAppVersion = dbPpref.getInt("AppVersion", 0);
        
        boolean coloursLoaded = false;
        boolean ridingStylesLoaded = false;
        boolean breedsLoaded = false;
        boolean genderLoaded = false;
        boolean countriesLoaded = false;
        

        if(dbAppVersion < appVersion)
    	{
        	// App version changed, store it and reload the search params
            SharedPreferences.Editor editor = dbPpref.edit();
            editor.putInt("AppVersion", appVersion);
            editor.commit();
    	}
        else
        {
            coloursLoaded = mHorseMarket.horseColours.size() > 0;
            ridingStylesLoaded = mHorseMarket.horseRiddingStyls.size() > 0;
            breedsLoaded = mHorseMarket.horseBreeds.size() > 0;
            genderLoaded = mHorseMarket.horseGenders.size() > 0;
            countriesLoaded = mHorseMarket.countries.size() > 0;
        }

        // genderLoaded is left out of this test because genders need no network. When offline, the
        // remote lists stay as they are and may remain empty until the next start.
        if(!coloursLoaded || !ridingStylesLoaded || !breedsLoaded || !countriesLoaded)
        {
        	CaballoWebAPI caballowebapi = new CaballoWebAPI();
        	
        	if(caballowebapi.isOnline(context))
        	{
        		if(!coloursLoaded)
        		{
                    JSONArray array = caballowebapi.getHorseColourList(context, HorseMarket.LOCALE_LANGUAGE);
                    mHorseMarket.horseColours.AddNewItems(array);
        		}
        		
        		if(!ridingStylesLoaded)
        		{
                    JSONArray array = caballowebapi.getHorseRidingStyleList(context, HorseMarket.LOCALE_LANGUAGE);
                    mHorseMarket.horseRiddingStyls.AddNewItems(array);
        		}

        		if(!breedsLoaded)
        		{
                    JSONArray array = caballowebapi.getHorseBreedList(context, HorseMarket.LOCALE_LANGUAGE);
                    mHorseMarket.horseBreeds.AddNewItems(array);
        		}
        		
        		if(!countriesLoaded)
        		{
                    JSONArray array = caballowebapi.getCountryList(context, HorseMarket.LOCALE_LANGUAGE);
                    mHorseMarket.countries.AddNewItems(array);
        		}
        	}
        }

        if(!genderLoaded)
        {
        	// Clearing first means an upgrade rebuilds the three genders instead of appending them
        	// to an existing set. IDs 1, 2 and 3 are fixed here, and the labels come from string
        	// resources, so they follow the device language.
        	mHorseMarket.horseGenders.clear();
            
            SearchProperty listItem = new SearchProperty();
            listItem.ID = 1;
            listItem.value = getString(R.string.horse_gender_stallion);
            mHorseMarket.horseGenders.add(listItem);

            listItem = new SearchProperty();
            listItem.ID = 2;
            listItem.value = getString(R.string.horse_gender_mare);
            mHorseMarket.horseGenders.add(listItem);

            listItem = new SearchProperty();
            listItem.ID = 3;
            listItem.value = getString(R.string.horse_gender_gelding);
            mHorseMarket.horseGenders.add(listItem);
        }

        mCheckSearchParamsFinish = true;
    }

}
