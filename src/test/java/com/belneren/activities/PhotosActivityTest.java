/*
 * Exercises the photo gallery screen against three images on the test server named by the
 * horsemarket.server system property. Each test starts the activity and waits until the
 * application's gallery index, its image list and the visible image view agree. The tests then
 * move through the photos by buttons, swipes and a double tap. Two tests hold background tasks in
 * a list and run them late: one opens the gallery offline and resumes it online, and the other
 * closes a gallery before its tasks run and checks that a second gallery is unaffected.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.text;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belneren.horsemarket.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

	private static Intent gallery() {
		ArrayList<String> urls = new ArrayList<String>();
		// The property value is followed directly by img/, so any slash between the host and img/
		// has to be part of the value.
		String base = "https://" + System.getProperty("horsemarket.server") + "img/";
		urls.add(base + "photo_bay.png");
		urls.add(base + "photo_field.png");
		urls.add(base + "photo_black.png");
		return new Intent(app(), PhotosActivity.class).putExtra("image_urls", urls);
	}

	private PhotosActivity openGallery() {
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, gallery()).setup().get();
		waitFor("the first photo", () -> app().actGalleryIndex == 0 && app().imageGalerry.get(0).Image != null
				&& shown(photos) != null);
		return photos;
	}

	private static Object shown(PhotosActivity photos) {
		// Two image views take turns, and the application flag selects the one in use; that view's
		// bitmap, or null if it has none yet, is what counts as shown.
		int id = app().firstImageViewInUse ? R.id.iv_gallery_image_1 : R.id.iv_gallery_image_2;
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) photos.findViewById(id)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	private static void touch(PhotosActivity photos, long time, int action, float x) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, 400, 0);
		photos.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void swipe(PhotosActivity photos, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		touch(photos, t, MotionEvent.ACTION_DOWN, fromX);
		// The swipe is a down, one move halfway, and an up, 20 ms apart at a fixed y of 400. As
		// asserted below, a swipe from 600 to 100 goes to the next photo and a swipe from 100 to
		// 600 goes back.
		touch(photos, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
		touch(photos, t + 40, MotionEvent.ACTION_UP, toX);
		idle();
	}

	@Test
	public void theGalleryShowsTheFirstPhotoAndMovesOnByButtons() {
		PhotosActivity photos = openGallery();
		assertEquals("1 of 3", text(photos, R.id.tv_titlebar_text));
		// On the first photo the previous arrow is hidden.
		assertEquals(View.INVISIBLE, photos.findViewById(R.id.btn_arrow_prev).getVisibility());
		// One image ahead is downloaded.
		waitFor("the second photo", () -> app().imageGalerry.get(1).Image != null);

		photos.onClickNext(null);
		// The index changes only after the next image is ready, so the test waits for it instead
		// of asserting at once.
		waitFor("2 of 3", () -> app().actGalleryIndex == 1);
		assertEquals("2 of 3", text(photos, R.id.tv_titlebar_text));
		assertShown(photos, 1);

		photos.onClickPrevious(null);
		assertEquals("1 of 3", text(photos, R.id.tv_titlebar_text));
		assertShown(photos, 0);
	}

	private static void assertShown(PhotosActivity photos, int index) {
		assertEquals(app().imageGalerry.get(index).Image, shown(photos));
	}

	@Test
	public void swipesAndADoubleTapReachTheGallery() {
		PhotosActivity photos = openGallery();
		waitFor("the second photo", () -> app().imageGalerry.get(1).Image != null);

		swipe(photos, 600, 100);
		assertEquals(1, app().actGalleryIndex);
		swipe(photos, 100, 600);
		assertEquals(0, app().actGalleryIndex);

		View buttons = photos.findViewById(R.id.ll_control_buttons);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at the same point count as a double tap, which hides the control
		// buttons.
		touch(photos, t, MotionEvent.ACTION_DOWN, 300);
		touch(photos, t + 30, MotionEvent.ACTION_UP, 300);
		touch(photos, t + 100, MotionEvent.ACTION_DOWN, 300);
		touch(photos, t + 130, MotionEvent.ACTION_UP, 300);
		assertEquals(View.GONE, buttons.getVisibility());
	}

	@Test
	public void aGalleryOpenedOfflineShowsTheFirstPhotoWhenResumedOnline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The first start sees no active network, and the real network info is kept so it can be
		// restored later.
		shadowOf(cm).setActiveNetworkInfo(null);
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queued tasks let setup finish before any of them runs; running them offline leaves the
		// index at -1, meaning no photo is shown.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<PhotosActivity> offline = Robolectric.buildActivity(PhotosActivity.class, gallery()).setup();
		queued.forEach(Runnable::run);
		idle();
		assertEquals(-1, app().actGalleryIndex);

		// Back from the network settings.
		ShadowPausedAsyncTask.reset();
		shadowOf(cm).setActiveNetworkInfo(online);
		// Pausing and resuming stands for returning from the settings screen, and the resume has
		// to load the first photo.
		offline.pause().resume();
		waitFor("the first photo", () -> app().actGalleryIndex == 0 && shown(offline.get()) != null);
	}

	@Test
	public void aGalleryClosedWhileItWaitsLeavesTheNextGalleryAlone() {
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<PhotosActivity> closed = Robolectric.buildActivity(PhotosActivity.class, gallery()).setup();
		closed.get().finish();
		closed.pause().stop().destroy();
		PhotosActivity next = Robolectric.buildActivity(PhotosActivity.class, gallery()).setup().get();
		// The list is copied before running, so tasks that queue more work into it do not disturb
		// the loop.
		new ArrayList<Runnable>(queued).forEach(Runnable::run);
		idle();
		// The closed gallery's late tasks leave the second gallery at index 0, showing its own
		// first image.
		assertEquals(0, app().actGalleryIndex);
		assertShown(next, 0);
	}
}
