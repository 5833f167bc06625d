/*
 * Robolectric tests of an advert's details screen against the test backend, covering the shown
 * fields, disabled buttons, map and video intents, the pedigree screen and the view counter.
 * start() opens the tab activity before each test, and openDetails opens adverts from the first
 * page of category 0; ContactActivityTest uses it too. View counts are read straight from the
 * backend's JSON list, and the tests wait for them because the count is sent in the background.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.backend;
import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.latestDialog;
import static com.belneren.host.App.openCategory;
import static com.belneren.host.App.startTabs;
import static com.belneren.host.App.text;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HorseAdvertDetailsActivityTest {

	private HorseMarketTabActivity mTabs;

	@Before
	public void start() {
		mTabs = startTabs();
	}

	/** Opens the details of an advert on the first page of "all horses", as a tap on its row does. */
	static HorseAdvertDetailsActivity openDetails(String name) {
		// Loads page one, then walks the loaded adverts until a name matches; with no match the
		// loop runs off the end of the list.
		HorseAdvertsActivity list = openCategory(0);
		int position = 0;
		while (!app().horseAdverts.get(position).getName().equals(name)) {
			position++;
		}
		// The row position is passed as the item id too.
		list.getListView().performItemClick(null, position, position);
		idle();
		return current(HorseMarket.activityStackHorseMarket);
	}

	private static int views(int id) throws Exception {
		// Asks the backend for up to twenty adverts of the "all" list in one call and scans them
		// for the id.
		JSONArray all = new JSONArray(backend("get_horse_list?q=all&num=20"));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				return all.getJSONObject(i).getInt("views");
			}
		}
		// An id missing from the answer fails the test instead of returning a count.
		throw new AssertionError("no advert " + id);
	}

	@Test
	public void detailsShowTheAdvertAndCountAView() throws Exception {
		int before = views(1);
		HorseAdvertDetailsActivity details = openDetails("Donnerhall Star");

		assertEquals("Donnerhall Star", text(mTabs, R.id.tv_titlebar_text));
		assertEquals("HM-1001", text(details, R.id.tv_advert_caballo_id));
		assertEquals("Stallion, 8 years", text(details, R.id.tv_advert_gender_age));
		assertEquals("25000 EUR", text(details, R.id.tv_advert_price));
		assertEquals("168 cm", text(details, R.id.tv_advert_height));
		assertEquals("Berlin, Germany", text(details, R.id.tv_advert_adress));
		assertTrue(details.findViewById(R.id.btn_images).isEnabled());
		assertTrue(details.findViewById(R.id.btn_video).isEnabled());
		assertTrue(details.findViewById(R.id.btn_pedigree).isEnabled());
		// The count rises only after the background send, so the backend is polled until it
		// exceeds the earlier value.
		waitFor("the counted view", () -> {
			try {
				return views(1) > before;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void buttonsWithNothingToShowAreDisabled() {
		// Blaze has no images, video or pedigree, so those three buttons are off, while the map
		// stays on.
		HorseAdvertDetailsActivity details = openDetails("Blaze");
		assertEquals("Stallion, Foal", text(details, R.id.tv_advert_gender_age));
		assertFalse(details.findViewById(R.id.btn_images).isEnabled());
		assertFalse(details.findViewById(R.id.btn_video).isEnabled());
		assertFalse(details.findViewById(R.id.btn_pedigree).isEnabled());
		assertTrue(details.findViewById(R.id.btn_map).isEnabled());
	}

	@Test
	public void mapAndVideoOpenTheirAddresses() {
		HorseAdvertDetailsActivity details = openDetails("Donnerhall Star");
		details.onClickMap(null);
		Intent map = shadowOf(app()).getNextStartedActivity();
		// The map intent is a geo URI at 0,0 with the zip, city and country as the query.
		assertEquals("geo:0,0?q=10115, Berlin, Germany", map.getDataString());
		details.onClickVideo(null);
		assertEquals("https://video.example.com/donnerhall", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void severalVideosAreListedByTitle() {
		// Lightning has two videos, so a list of titles appears instead of a player, and the
		// second is listed as Video 2.
		HorseAdvertDetailsActivity details = openDetails("Lightning");
		details.onClickVideo(null);
		ListView titles = latestDialog().getListView();
		assertEquals("Gallop", titles.getAdapter().getItem(0));
		assertEquals("Video 2", titles.getAdapter().getItem(1));

		// A link that no installed app opens gives the message.
		shadowOf(app()).checkActivities(true);
		// With activity checking on, the first video's link finds no handler, and the app answers
		// with the toast.
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals(app().getString(R.string.msg_error_no_suitable_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAnAdvertTheVideoButtonDoesNothing() {
		// Built with no intent extras, so the screen has no advert to act on.
		HorseAdvertDetailsActivity details = Robolectric.buildActivity(HorseAdvertDetailsActivity.class).setup().get();
		details.onClickVideo(null);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aScreenLeftAtOnceStillCountsItsView() throws Exception {
		int before = views(1);
		HorseAdvertsActivity list = openCategory(0);
		int position = 0;
		while (app().horseAdverts.get(position).getId() != 1) {
			position++;
		}
		List<Runnable> queued = new ArrayList<Runnable>();
		// AsyncTasks are queued instead of run, so the screen can be finished before its view
		// count is sent.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		list.getListView().performItemClick(null, position, position);
		idle();
		current(HorseMarket.activityStackHorseMarket).finish();
		idle();
		// Runs a copy of the queue because a task may add more through queued::add while the list
		// is walked; the count must still reach the backend after the screen is gone.
		new ArrayList<Runnable>(queued).forEach(Runnable::run);
		assertEquals(before + 1, views(1));
	}

	@Test
	public void pedigreeShowsTheFourteenAncestors() {
		// Checks a sample of the pedigree screen's name fields.
		HorseAdvertDetailsActivity details = openDetails("Donnerhall Star");
		details.onClickPedigree(null);
		idle();
		PedigreeActivity pedigree = current(HorseMarket.activityStackHorseMarket);
		assertEquals("Donnerhall", text(pedigree, R.id.tv_advert_pedigree_f));
		assertEquals("Dollart", text(pedigree, R.id.tv_advert_pedigree_fff));
		assertEquals("Feodora", text(pedigree, R.id.tv_advert_pedigree_fmm));
		assertEquals("Gloria", text(pedigree, R.id.tv_advert_pedigree_m));
		assertEquals("Ilona", text(pedigree, R.id.tv_advert_pedigree_mfm));
		assertEquals("Perle", text(pedigree, R.id.tv_advert_pedigree_mmm));
	}
}
