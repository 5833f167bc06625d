/*
 * Robolectric test of the favourite star. Marking an advert stores it in the favourites with its
 * own thumbnail copy, and a new Favorites object reads it back as the next start would. The
 * favourites tab then lists and opens the advert, and unmarking removes it from storage.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.openCategory;
import static com.belneren.host.App.startTabs;
import static com.belneren.host.App.text;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.belneren.horsemarket.Favorites;
import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void theStarKeepsAFavoriteThatComesBackAtTheNextStart() {
		HorseMarketTabActivity mTabs = startTabs();
		HorseAdvertsActivity list = openCategory(0);
		HorseAdvert littleStar = app().horseAdverts.get(1);
		// The thumbnail must be on disk before the star is used, since a copy of it is kept with
		// the favourite.
		waitFor("the thumbnail", () -> littleStar.getGalleryThumbFile() != null);
		list.getListView().performItemClick(null, 1, 1);
		idle();

		// The star lives in the tab activity's title bar, not in the details screen.
		CheckBox star = (CheckBox) mTabs.findViewById(R.id.cb_favorite);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertFalse(star.isChecked());
		star.performClick();
		assertTrue(app().favorites.containsID("HM-1009"));

		// A new instance reads back what the star stored, as the next app start would.
		Favorites nextStart = new Favorites();
		assertEquals(1, nextStart.size());
		assertEquals("Little Star", nextStart.get(0).getName());
		// The copy of the thumbnail is kept with the favourite.
		assertTrue(nextStart.get(0).getGalleryThumbFile().endsWith("favorites_thumbnails/HM-1009.jpg"));
		assertTrue(new File(nextStart.get(0).getGalleryThumbFile()).exists());

		// Tab 2 is the favourites tab; its list shows the one stored advert.
		mTabs.getTabHost().getTabWidget().getChildAt(2).performClick();
		idle();
		FavoritesActivity favorites = current(HorseMarket.activityStackFavorites);
		assertEquals(1, favorites.getListView().getAdapter().getCount());
		favorites.getListView().performItemClick(null, 0, 0);
		idle();
		HorseAdvertDetailsActivity details = current(HorseMarket.activityStackFavorites);
		assertEquals("Little Star", text(details, R.id.tv_advert_name));
		// The same star shows as checked for an advert that is already a favourite.
		assertTrue(star.isChecked());

		star.performClick();
		assertFalse(app().favorites.containsID("HM-1009"));
		// Unchecking also empties the stored list.
		assertEquals(0, new Favorites().size());
	}
}
