/*
 * Fills the search tab's form through its click handlers and dialogs, then presses go. The first
 * test checks the search parameters the form builds, the results the backend returns, the kept
 * search that a new form reloads, and a reset. The second test picks a radius around the current
 * position and simulates a GPS fix before any results arrive. Helpers open the tab after the
 * splash screen has filled the lists, set ranges through the min/max dialog, and tick entries in a
 * list dialog fragment.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.latestDialog;
import static com.belneren.host.App.setText;
import static com.belneren.host.App.startTabs;
import static com.belneren.host.App.text;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.SearchParam;
import com.belneren.horsemarket.SearchParams;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity openSearch(HorseMarketTabActivity tabs) {
		tabs.getTabHost().getTabWidget().getChildAt(1).performClick();
		idle();
		SearchActivity search = current(HorseMarket.activityStackSearch);
		// A new form fills itself from the last kept search, so a reset gives each test an empty
		// form.
		search.onClickReset(null);
		return search;
	}

	/**
	 * Opens the range dialog for a row, types both bounds and confirms; an empty string leaves
	 * that bound unset.
	 */
	private void range(SearchActivity search, int rowId, String min, String max) {
		search.onClickRange(search.findViewById(rowId));
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.min)).setText(min);
		((EditText) dialog.findViewById(R.id.max)).setText(max);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void chooseInList(SearchActivity search, int textViewId, String... values) {
		search.onClickList(search.findViewById(textViewId));
		idle();
		// The list dialog fragment is tagged with the decimal form of the id of the text view that
		// opened it.
		DialogFragment fragment = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag(String.valueOf(textViewId));
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		ListView available = (ListView) dialog.findViewById(R.id.lv_available_items);
		for (int i = 0; i < available.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with getView, and its checkbox is clicked when
			// its label is among the wanted values.
			View row = available.getAdapter().getView(i, null, available);
			if (Arrays.asList(values).contains(text(row, R.id.tv))) {
				row.findViewById(R.id.cb).performClick();
			}
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private static String[] names() {
		String[] names = new String[app().HorseAdvertsSearch.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = app().HorseAdvertsSearch.get(i).getName();
		}
		return names;
	}

	@Test
	public void theFormBecomesTheSearchThatListsWhatTheBackendFinds() {
		HorseMarketTabActivity tabs = openTabs();
		SearchActivity search = openSearch(tabs);
		range(search, R.id.ll_search_age, "2", "");
		search.onClickList(search.findViewById(R.id.tv_search_breed));
		idle();
		AlertDialog breeds = (AlertDialog) ((DialogFragment) search.getSupportFragmentManager()
				.findFragmentByTag(String.valueOf(R.id.tv_search_breed))).getDialog();
		ListView available = (ListView) breeds.findViewById(R.id.lv_available_items);
		// There are nine breeds before filtering; the filter result arrives later, so the test
		// waits until typing pony has narrowed the list to two.
		assertEquals(9, available.getAdapter().getCount());
		((EditText) breeds.findViewById(R.id.et_filter)).setText("pony");
		waitFor("the filter", () -> available.getAdapter().getCount() == 2);
		breeds.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		chooseInList(search, R.id.tv_search_gender, "Gelding");
		search.onClickCountry(null);
		// Item 1 of the country dialog becomes country 2 in the parameters checked below.
		shadowOf(latestDialog()).clickOnItem(1);
		idle();
		((RadioGroup) search.findViewById(R.id.radioGroup)).check(R.id.rb_zip);
		setText(search, R.id.ed_search_rs_zip, "1010");
		setText(search, R.id.ed_search_rs_radius, "200");
		search.findViewById(R.id.cb_search_with_image).performClick();
		search.findViewById(R.id.btn_search_go).performClick();
		idle();

		// Fields left unset stay null for text and NO_VALUE_INT for numbers. The age runs from 2
		// with no upper bound, Gelding becomes gender id 3, the zip search uses radius 200, and
		// results are ordered by distance.
		SearchParam sp = app().searchParam;
		assertNull(sp.name);
		assertEquals(2, sp.ageMin);
		assertEquals(SearchParam.NO_VALUE_INT, sp.ageMax);
		assertEquals(Arrays.asList(3), sp.genders);
		assertNull(sp.colours);
		assertEquals(SearchParam.NO_VALUE_INT, sp.priceMin);
		assertEquals(SearchParam.RadiusSearch.rs_zip, sp.radiusSearchMerhod);
		assertEquals(2, sp.country);
		assertEquals("1010", sp.zip);
		assertEquals(200, sp.radius);
		assertTrue(sp.withImage);
		assertFalse(sp.withVideo);
		assertFalse(sp.needGPSPos);
		assertEquals(HorseMarket.ORDER_BY_DISTANCE, sp.orderBy);

		assertTrue(current(HorseMarket.activityStackSearch) instanceof HorseAdvertsActivity);
		// noMoreDataSearch turning true is the sign that all results have loaded; Lightning comes
		// first, at distance 0.
		waitFor("the results", () -> app().noMoreDataSearch);
		assertEquals(Arrays.asList("Lightning", "Cody"), Arrays.asList(names()));
		assertEquals(0, app().HorseAdvertsSearch.get(0).getDistance());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_sort_search).getVisibility());

		// The search is kept, and the form opens with it.
		SearchParam kept = new SearchParams().get(new SearchParams().size() - 1);
		assertEquals(Arrays.asList(3), kept.genders);
		assertEquals(SearchParam.RadiusSearch.rs_zip, kept.radiusSearchMerhod);
		// A new form built without extras fills itself from that kept search.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("1010", ((EditText) again.findViewById(R.id.ed_search_rs_zip)).getText().toString());
		assertEquals(R.id.rb_zip, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		assertTrue(((android.widget.TextView) again.findViewById(R.id.tv_search_gender)).getText().toString().endsWith("Gelding"));

		// Reset empties the zip, leaves no radio button checked (-1), and puts the any text back
		// on the gender row.
		again.onClickReset(null);
		assertEquals("", ((EditText) again.findViewById(R.id.ed_search_rs_zip)).getText().toString());
		assertEquals(-1, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		assertTrue(((android.widget.TextView) again.findViewById(R.id.tv_search_gender)).getText().toString().endsWith(app().getString(R.string.horse_search_any)));
	}

	/** The start fills the lists that the form offers, then the tab screen opens. */
	private HorseMarketTabActivity openTabs() {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		waitFor("the lists", () -> app().countries.size() > 0 && app().horseGenders.size() == 3);
		return startTabs();
	}

	@Test
	public void aRadiusAroundThePositionWaitsForItAndOrdersByDistance() {
		HorseMarketTabActivity tabs = openTabs();
		SearchActivity search = openSearch(tabs);
		((RadioGroup) search.findViewById(R.id.radioGroup)).check(R.id.rb_akt_pos);
		setText(search, R.id.ed_search_rs_radius, "510");
		search.findViewById(R.id.btn_search_go).performClick();
		idle();
		// With the position option chosen, the search waits for a position and loads nothing yet.
		assertTrue(app().searchParam.needGPSPos);
		assertEquals(HorseMarket.ORDER_BY_DISTANCE, app().searchParam.orderBy);
		assertEquals(0, app().HorseAdvertsSearch.size());

		HorseAdvertsActivity list = current(HorseMarket.activityStackSearch);
		Location berlin = new Location(LocationManager.GPS_PROVIDER);
		berlin.setLatitude(52.52);
		berlin.setLongitude(13.40);
		berlin.setTime(System.currentTimeMillis());
		// The GPS fix is given a current time and sent through the list screen's location service;
		// offsetSearch rising above 0 marks the first page of results.
		shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(berlin);
		waitFor("the results", () -> app().offsetSearch > 0);
		HorseAdvert nearest = app().HorseAdvertsSearch.get(0);
		assertEquals("Berlin", nearest.getCity());
		HorseAdvert farthest = app().HorseAdvertsSearch.get(app().HorseAdvertsSearch.size() - 1);
		// Results come nearest first and stay within the 510 radius, and Lightning is not among
		// them.
		assertTrue(farthest.getDistance() <= 510 && farthest.getDistance() > nearest.getDistance());
		assertFalse(Arrays.asList(names()).contains("Lightning"));
	}
}
