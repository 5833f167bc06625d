/*
 * Robolectric tests of the advert list against the test backend. They cover paging by ten with a
 * progress row, thumbnail download and its failure, category-specific order and the sort button,
 * server errors, distance orders that need a position, and the offline warning. Progress is read
 * from the app object's horseAdverts, offset and noMoreData, which the tests poll with waitFor
 * because loading runs off the main thread. openSort and choose drive SortActivity, and the
 * go-back button starts the reload in the chosen order.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.latestDialog;
import static com.belneren.host.App.openCategory;
import static com.belneren.host.App.startTabs;
import static com.belneren.host.App.title;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseCategoryData;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorseAdvertsActivityTest {

	@Test
	public void pagesOfTenLoadOnScrollUntilAShortPageWithThumbnails() {
		HorseMarketTabActivity tabs = startTabs();
		HorseAdvertsActivity list = openCategory(0);

		// The first page holds ten adverts, and more may follow.
		assertEquals(10, app().horseAdverts.size());
		assertFalse(app().noMoreData);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_sort).getVisibility());
		// A progress row closes the list while more may come.
		ListView lv = list.getListView();
		assertEquals(1, lv.getAdapter().getItemViewType(9));

		// A scroll that shows the last of ten rows (first 0, ten visible, ten in total) asks for
		// the next page.
		list.onScroll(lv, 0, 10, 10);
		waitFor("the second page", () -> app().noMoreData);
		// The second page brings only two adverts, a short page, so noMoreData is set, offset is
		// 12 and the last row is an advert again.
		assertEquals(12, app().horseAdverts.size());
		assertEquals(12, app().offset);
		assertEquals(0, lv.getAdapter().getItemViewType(11));

		// Scrolling to the end once no more data is expected loads nothing.
		list.onScroll(lv, 2, 10, 12);
		idle();
		assertEquals(12, app().horseAdverts.size());

		// Blaze, the newest, has no photo; Little Star, the next, has one.
		assertEquals(null, app().horseAdverts.get(0).getGalleryThumbUrl());
		HorseAdvert second = app().horseAdverts.get(1);
		waitFor("the thumbnail", () -> second.getGalleryThumbFile() != null);
		// Downloaded thumbnails are stored under CABALLO_DIR_THUMBS as the verbose id plus .jpg.
		assertTrue(new File(HorseMarket.CABALLO_DIR_THUMBS + second.getIdVerbose() + ".jpg").exists());
	}

	@Test
	public void aThumbnailThatIsNoImageLeavesTheLaterOnesLoading() {
		startTabs();
		HorseAdvertsActivity list = openCategory(0);
		HorseAdvert broken = app().horseAdverts.get(1);
		// Waits until the first thumbnails are on disk and no AsyncTask thread is busy, so no
		// earlier download is still running when this advert is altered.
		waitFor("the first thumbnails", () -> broken.getGalleryThumbFile() != null
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle();
		// The next page's task goes through the whole list again, this advert first.
		new File(broken.getGalleryThumbFile()).delete();
		// Points the thumbnail at a backend address that answers with a list, not an image.
		broken.setGalleryThumbUrl("https://" + System.getProperty("horsemarket.server") + "get_horse_list?q=all");
		list.onScroll(list.getListView(), 0, 10, 10);
		waitFor("the second page's thumbnails", () -> app().horseAdverts.size() == 12
				&& app().horseAdverts.get(11).getGalleryThumbFile() != null);
		// The failed download leaves no file behind, yet the thumbnail of the last advert still
		// arrived.
		assertFalse(new File(broken.getGalleryThumbFile()).exists());
	}

	@Test
	public void newAndPopularHaveNoSortButtonAndTheirOwnOrder() {
		HorseMarketTabActivity tabs = startTabs();
		// Category 1 hides the sort button and starts with Lightning.
		openCategory(1);
		assertEquals(View.GONE, tabs.findViewById(R.id.btn_sort).getVisibility());
		assertEquals("Lightning", app().horseAdverts.get(0).getName());
	}

	@Test
	public void aServerErrorShowsTheErrorDialog() {
		startTabs();
		// A query the backend does not know makes it answer with an error.
		HorseCategoryData unknown = new HorseCategoryData();
		unknown.q = "unknown";
		unknown.title = "Unknown";
		Intent intent = new Intent(app(), HorseAdvertsActivity.class);
		intent.putExtra("HorseCategoryData", unknown);
		intent.putExtra("activity", HorseMarket.ActivityType.act_horse_category);
		HorseMarket.activityStackHorseMarket.push("HorseAdvertsActivity", intent, false);
		// noMoreData is set even when the load fails, which marks the answer's arrival.
		waitFor("the answer", () -> app().noMoreData);
		assertEquals(app().getString(R.string.msg_error_title_error), title(latestDialog()));
		assertEquals(0, app().horseAdverts.size());
	}

	private SortActivity openSort(HorseMarketTabActivity tabs) {
		tabs.findViewById(R.id.btn_sort).performClick();
		idle();
		return current(HorseMarket.activityStackHorseMarket);
	}

	/**
	 * Builds the row's view from the adapter and clicks its radio button without scrolling the
	 * list.
	 */
	private void choose(SortActivity sort, int index) {
		ListView lv = sort.getListView();
		View row = lv.getAdapter().getView(index, null, lv);
		((RadioButton) row.findViewById(R.id.rb_sort)).performClick();
	}

	@Test
	public void aNewSortReloadsFromOffsetZeroInThatOrder() {
		HorseMarketTabActivity tabs = startTabs();
		HorseAdvertsActivity list = openCategory(0);
		list.onScroll(list.getListView(), 0, 10, 10);
		waitFor("the second page", () -> app().noMoreData);

		SortActivity sort = openSort(tabs);
		assertEquals(10, sort.getListView().getAdapter().getCount());
		// Row 4 is the price order.
		choose(sort, 4);
		// Leaving the sort screen applies the order and reloads the list from offset zero.
		tabs.findViewById(R.id.btn_go_back).performClick();
		idle();
		assertEquals("price", app().sortItem.sortOrderReq);
		// Offset 10 means exactly one page was loaded after the reload, not the twelve from
		// before.
		waitFor("the sorted page", () -> app().offset == 10);
		assertEquals("Tiny", app().horseAdverts.get(0).getName());
		assertEquals("Max", app().horseAdverts.get(1).getName());
	}

	@Test
	public void aDistanceOrderWaitsForAPosition() {
		HorseMarketTabActivity tabs = startTabs();
		openCategory(0);
		SortActivity sort = openSort(tabs);
		// Row 2 is an order by distance from the current position.
		choose(sort, 2);
		tabs.findViewById(R.id.btn_go_back).performClick();
		idle();
		HorseAdvertsActivity list = current(HorseMarket.activityStackHorseMarket);
		// There is no position yet, so nothing has been loaded.
		assertEquals(0, app().horseAdverts.size());

		LocationManager lm = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
		Location vienna = new Location(LocationManager.GPS_PROVIDER);
		vienna.setLatitude(48.2);
		vienna.setLongitude(16.37);
		vienna.setTime(System.currentTimeMillis());
		// A fresh GPS position near Vienna lets the load go ahead.
		shadowOf(lm).simulateLocation(vienna);
		waitFor("the page by distance", () -> app().horseAdverts.size() == 10);
		HorseAdvert nearest = app().horseAdverts.get(0);
		assertEquals("Vienna", nearest.getCity());
		assertTrue(nearest.getDistance() >= 0);
		// In distance order, the tenth advert is no nearer than the first.
		assertTrue(app().horseAdverts.get(9).getDistance() >= nearest.getDistance());
	}

	@Test
	public void withoutAPositionADistanceOrderEndsInAMessage() {
		HorseMarketTabActivity tabs = startTabs();
		openCategory(0);
		// Row 3 also needs a position; with none simulated, the load ends in the geo message
		// instead of data.
		choose(openSort(tabs), 3);
		tabs.findViewById(R.id.btn_go_back).performClick();
		waitFor("the message", () -> latestDialog() != null
				&& app().getString(R.string.msg_error_geo_not_determined_tite).equals(title(latestDialog())));
		assertEquals(0, app().horseAdverts.size());
	}

	@Test
	public void offlineTheListOffersTheNetworkSettings() {
		startTabs();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Leaves the device with no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The first category row is clicked directly on the category screen.
		HorseCategorysActivity categories = current(HorseMarket.activityStackHorseMarket);
		((LinearLayout) categories.findViewById(R.id.ll_horse_categorys)).getChildAt(0).performClick();
		idle();
		assertEquals(app().getString(R.string.msg_warning_title_no_network_conn), title(latestDialog()));
		assertEquals(0, app().horseAdverts.size());
	}
}
