package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with empty preferences, so the startup message always counts as new on the
 * first run.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Titles in the order the dialogs were shown. Every shown dialog must be an AlertDialog, or
	 * the cast throws.
	 */
	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
		}
		return titles;
	}

	@Test
	public void theStartupMessageShowsOncePerIdAndTheUpdatePromptEachRun() {
		ActivityController<HorseMarketTabActivity> run = Robolectric.buildActivity(HorseMarketTabActivity.class).setup();
		// Two dialogs are expected: the startup message first, then the update prompt.
		waitFor("the dialogs", () -> titles().size() == 2);
		String update = app().getString(R.string.msg_info_msg_update_title);
		assertEquals("[Welcome, " + update + "]", titles().toString());
		// The kept id is what keeps the same startup message from showing on later runs.
		assertEquals("welcome-2026-12", app().getSharedPreferences(HorseMarket.PREF_FILE_NAME, 0).getString(HorseMarket.PREF_STARTUP_ID, null));

		// Once a run: a resume checks no more.
		run.pause().resume();
		// Runs whatever the resume posted, so a second check would show a third dialog here.
		idle();
		assertEquals(2, titles().size());

		// Finish and destroy end this run, so the next build counts as a new run.
		run.get().finish();
		run.pause().stop().destroy();
		Robolectric.buildActivity(HorseMarketTabActivity.class).setup();
		waitFor("the next run's check", () -> titles().size() == 3);
		// The third dialog is only the update prompt; the startup message with the kept id is not
		// shown again.
		assertEquals(update, titles().get(2));
	}

	@Test
	public void aRunLeftBeforeTheAnswerShowsNoDialogAndTheNextRunChecksAgain() {
		List<Runnable> queued = new ArrayList<Runnable>();
		// Background tasks are queued instead of run, so the check's answer can only arrive after
		// the activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<HorseMarketTabActivity> run = Robolectric.buildActivity(HorseMarketTabActivity.class).setup();
		run.get().finish();
		run.pause().stop().destroy();
		// Runs the check after destroy; no dialog may come of it.
		queued.forEach(Runnable::run);
		idle();
		assertEquals(0, titles().size());

		// Restores normal task execution for the next run.
		ShadowPausedAsyncTask.reset();
		Robolectric.buildActivity(HorseMarketTabActivity.class).setup();
		// The next run shows both dialogs, as a first run does.
		waitFor("the next run's check", () -> titles().size() == 2);
	}
}
