/*
 * Starts the splash screen and checks that the backend's lists land in the application and that
 * the version is stored. The tab screen must open within 2.5 seconds of a touch, or after more
 * than 2.5 seconds without one. Another test turns the thumbnail folder into a plain file and
 * reruns the application's onCreate, which must neither throw nor replace that file.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belneren.horsemarket.HorseMarket;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void theStartFillsTheListsAndATouchOpensTheTabScreen() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		HorseMarket app = app();
		waitFor("the lists", () -> app.countries.size() == 2 && app.horseGenders.size() == 3);
		assertEquals(5, app.horseColours.size());
		assertEquals("Chestnut", app.horseColours.getValue(2));
		assertEquals(5, app.horseRiddingStyls.size());
		assertEquals(9, app.horseBreeds.size());
		assertEquals("Gelding", app.horseGenders.getValue(3));
		// Version 1 is written to the preferences once the start has run.
		assertEquals(1, app.getSharedPreferences(HorseMarket.PREF_FILE_NAME, 0).getInt(HorseMarket.PREF_APP_VERSION, 0));

		long touched = System.currentTimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor("the tab screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		// A touch cuts the wait short, so the next activity starts within 2.5 seconds of it.
		assertTrue(System.currentTimeMillis() - touched < 2500);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HorseMarketTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aThumbnailFolderThatIsAPlainFileDoesNotStopTheStart() throws Exception {
		File thumbs = new File(HorseMarket.CABALLO_DIR_THUMBS);
		// Both calls must succeed to replace the folder with an empty file at the same path;
		// File.delete fails on a folder that is not empty.
		assertTrue(thumbs.delete() && thumbs.createNewFile());
		app().onCreate();
		assertTrue(thumbs.isFile());
	}

	@Test
	public void withoutATouchTheTabScreenOpensAfterThreeSeconds() {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		waitFor("the lists", () -> app().horseGenders.size() == 3);
		long loaded = System.currentTimeMillis();
		waitFor("the tab screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		// Only a lower bound is checked: without a touch, more than 2.5 seconds pass before the
		// tab screen starts.
		assertTrue(System.currentTimeMillis() - loaded > 2500);
	}
}
