package com.belneren.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.widget.LinearLayout;

import com.belneren.activities.HorseAdvertsActivity;
import com.belneren.activities.HorseCategorysActivity;
import com.belneren.activities.HorseMarketTabActivity;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: starts the tab screen as the app does and waits for work on other threads.
 */
public final class App {

	private App() {}

	public static HorseMarket app() {
		return (HorseMarket) RuntimeEnvironment.getApplication();
	}

	public static HorseMarketTabActivity startTabs() {
		// Tasks of an earlier test that still run would write into this run's folders.
		waitFor("earlier background work", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Counted first, so that dialogs already shown in this test don't end the wait.
		int dialogs = ShadowDialog.getShownDialogs().size();
		HorseMarketTabActivity tabs = Robolectric.buildActivity(HorseMarketTabActivity.class).setup().get();
		// The update check's dialogs come first, so that later dialogs are the latest.
		waitFor("the update check", () -> ShadowDialog.getShownDialogs().size() > dialogs);
		return tabs;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; background tasks run on real threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock limit of 20 s, because background tasks take real time.
		long end = System.currentTimeMillis() + 20000;
		// Idles once before the first check, so that work already posted can meet the condition.
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Gives the real background threads 30 ms between idles.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Taps a category of the first tab (its index among the rows and headers) and waits for the first page. */
	public static HorseAdvertsActivity openCategory(int index) {
		// The first tab's current activity must be a HorseCategorysActivity, or the cast throws.
		HorseCategorysActivity categories = current(HorseMarket.activityStackHorseMarket);
		((LinearLayout) categories.findViewById(R.id.ll_horse_categorys)).getChildAt(index).performClick();
		idle();
		// Either the offset moved past zero or no more data is expected, so an empty category also
		// ends the wait.
		waitFor("the first page", () -> app().offset > 0 || app().noMoreData);
		return current(HorseMarket.activityStackHorseMarket);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T current(ActivityGroup group) {
		// Unchecked: a wrong T only fails with ClassCastException where the caller uses the
		// result.
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static AlertDialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is not an AlertDialog.
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** A GET to the stand-in backend from the test itself. */
	public static String backend(String script) throws Exception {
		// The property must hold the host and the path up to the script name, because the script
		// is appended as it is.
		URL url = new URL("https://" + System.getProperty("horsemarket.server") + script);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
