/*
 * Checks the model classes without any screen. UpdateSettings reads the update answer and
 * remembers the startup message id in preferences. HorseColours and SearchParams save to files
 * that a new instance reads back, and HorseAdverts parses a JSON array and drops bad entries.
 * Several tests call getApplication only so that Robolectric's application exists before the
 * objects are built.
 */
package com.belneren.horsemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the update answer, the list and search files, advert parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void updateSettingsShowAStartupMessageOnlyForANewId() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HorseMarket.PREF_FILE_NAME, 0);
		JSONObject answer = new JSONObject("{\"latest_version\":3,\"startup_message_id\":\"m1\",\"startup_title\":\"T\",\"startup_message\":\"M\"}");

		UpdateSettings first = new UpdateSettings(answer, prefs);
		assertEquals(3, first.latestVersion);
		assertTrue(first.ShowStartupMessage);
		assertEquals("M", first.StartupMessage);
		// The same id a second time is not shown again, while a new id is; an answer without any
		// id shows nothing.
		assertFalse(new UpdateSettings(answer, prefs).ShowStartupMessage);

		answer.put("startup_message_id", "m2");
		assertTrue(new UpdateSettings(answer, prefs).ShowStartupMessage);
		answer.remove("startup_message_id");
		assertFalse(new UpdateSettings(answer, prefs).ShowStartupMessage);

		// A null answer gives the NO_VERSION_NR marker and no message, and it does not throw.
		UpdateSettings failed = new UpdateSettings(null, prefs);
		assertEquals(failed.NO_VERSION_NR, failed.latestVersion);
		assertFalse(failed.ShowStartupMessage);
	}

	@Test
	public void listsAreSavedAndComeBackFromTheirFileWhileBadEntriesAreSkipped() throws Exception {
		RuntimeEnvironment.getApplication();
		HorseColours colours = new HorseColours();
		// The pair with a non-numeric id is skipped, which leaves ids 1 and 3; a new instance
		// reads both back from the file, so id 2 has no value.
		colours.AddNewItems(new JSONArray("[[1,\"Bay\"],[\"x\",\"Bad\"],[3,\"Black\"]]"));
		assertEquals(2, colours.size());

		HorseColours again = new HorseColours();
		assertEquals(2, again.size());
		assertEquals("Black", again.getValue(3));
		assertNull(again.getValue(2));

		// Adding null empties this instance but leaves the file alone, so a new instance still
		// reads two entries.
		again.AddNewItems(null);
		assertEquals(0, again.size());
		assertEquals(2, new HorseColours().size());
	}

	@Test
	public void aKeptSearchComesBackWithEveryField() {
		RuntimeEnvironment.getApplication();
		SearchParam sp = new SearchParam();
		sp.name = "Star";
		sp.ageMin = 2;
		sp.genders = new ArrayList<Integer>(Arrays.asList(1, 3));
		sp.heightMax = 170;
		sp.priceMin = 1000;
		sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_zip;
		sp.country = 2;
		sp.zip = "1010";
		sp.radius = 50;
		sp.withVideo = true;
		SearchParams kept = new SearchParams();
		kept.add(sp);
		// add returns false for null and keeps nothing for it.
		assertFalse(kept.add(null));

		SearchParams loaded = new SearchParams();
		// The last entry of a freshly loaded list is the search just added. Fields never set come
		// back as null, NO_VALUE_INT or false.
		SearchParam back = loaded.get(loaded.size() - 1);
		assertEquals("Star", back.name);
		assertEquals(2, back.ageMin);
		assertEquals(SearchParam.NO_VALUE_INT, back.ageMax);
		assertEquals(Arrays.asList(1, 3), back.genders);
		assertNull(back.colours);
		assertEquals(170, back.heightMax);
		assertEquals(1000, back.priceMin);
		assertEquals(SearchParam.RadiusSearch.rs_zip, back.radiusSearchMerhod);
		assertEquals(2, back.country);
		assertEquals("1010", back.zip);
		assertEquals(50, back.radius);
		assertFalse(back.withImage);
		assertTrue(back.withVideo);
		// The gender ids come back joined by the given separator.
		assertEquals("1,3", back.ArryListToString(back.genders, ","));
	}

	@Test
	public void advertsWithAWrongTypeAreSkippedAndNullsKeepTheDefaults() throws Exception {
		// Of the five entries, the string id, the bare number and the empty object are skipped,
		// which leaves A and C.
		HorseAdverts adverts = new HorseAdverts(new JSONArray("["
				+ "{\"id\":1,\"id_verbose\":\"HM-1\",\"name\":\"A\",\"age\":0,\"distance\":null,\"image_urls\":[\"u1\",\"u2\"],\"latitude\":52.5},"
				+ "{\"id\":\"two\",\"name\":\"B\"},"
				+ "7,"
				+ "{},"
				+ "{\"id\":3,\"name\":\"C\",\"distance\":12,\"price\":\"900 EUR\",\"unknown\":true}]"));
		assertEquals(2, adverts.size());
		HorseAdvert a = adverts.get(0);
		// A JSON null distance keeps NO_VALUE_INT, while C's distance of 12 and its price string
		// are read.
		assertEquals(HorseAdvert.NO_VALUE_INT, a.getDistance());
		assertEquals(Arrays.asList("u1", "u2"), a.getImageUrls());
		assertEquals(52.5, a.getLatitude(), 0);
		// getJSONObject gives text that parses back to an object with the same id_verbose.
		assertEquals("HM-1", new JSONObject(a.getJSONObject()).getString("id_verbose"));
		assertEquals(12, adverts.get(1).getDistance());
		assertEquals("900 EUR", adverts.get(1).getPrice());
	}
}
