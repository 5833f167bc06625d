/*
 * Starts the splash screen, then idles the main looper until it has asked for the next activity,
 * and builds the tab screen from that very intent so its extras arrive as on a device. It then
 * waits for the update check's first dialog and reads the shown views: the title bar, the tab
 * widget and the category rows of the first tab's current child. Last it draws the decor view into
 * a bitmap.
 */
package com.belneren.host;

import static com.belneren.host.App.app;
import static com.belneren.host.App.current;
import static com.belneren.host.App.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belneren.activities.HorseCategorysActivity;
import com.belneren.activities.HorseMarketTabActivity;
import com.belneren.activities.SplashScreenActivity;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: runs the launcher with the real application under Robolectric, hands over
 * to the tab screen as the app does, prints what the first screen shows and writes a screenshot.
 * It is run by name and left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		System.out.println("Splash screen shown; loading the lists from the backend");
		// Robolectric only records the startActivity call, so the intent is peeked here and only
		// taken off the queue on the next line.
		waitFor("the tab screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		HorseMarketTabActivity tabs = Robolectric.buildActivity(HorseMarketTabActivity.class, next).setup().get();
		// Unlike App.startTabs, no dialog count is taken beforehand, so any dialog shown since the
		// start ends the wait.
		waitFor("the update check", () -> ShadowDialog.getShownDialogs().size() > 0);

		System.out.println("Title: " + ((TextView) tabs.findViewById(R.id.tv_titlebar_text)).getText());
		TabWidget widget = tabs.getTabHost().getTabWidget();
		StringBuilder tabTitles = new StringBuilder();
		for (int i = 0; i < widget.getChildCount(); i++) {
			TextView title = (TextView) widget.getChildAt(i).findViewById(android.R.id.title);
			// The selected tab is bracketed: with three tabs and the first selected this builds
			// "[A] B C ", and the trailing space is trimmed when printed.
			tabTitles.append(i == tabs.getTabHost().getCurrentTab() ? "[" + title.getText() + "] " : title.getText() + " ");
		}
		System.out.println("Tabs: " + tabTitles.toString().trim());
		HorseCategorysActivity categories = current(HorseMarket.activityStackHorseMarket);
		LinearLayout rows = (LinearLayout) categories.findViewById(R.id.ll_horse_categorys);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView header = (TextView) row.findViewById(R.id.tv_category_title);
			// A row holding tv_category_title is a header and prints in upper case; any other row
			// is an entry, printed indented as "title - description".
			System.out.println(header != null ? header.getText().toString().toUpperCase()
					: "  " + ((TextView) row.findViewById(R.id.tv_title)).getText() + " - " + ((TextView) row.findViewById(R.id.tv_description)).getText());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
		}

		View decor = tabs.getWindow().getDecorView();
		// The decor view has its size from the layout pass of setup(), on the w400dp-h700dp screen
		// set by @Config.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// With the start.screenshot property unset, file is null and the FileOutputStream
		// constructor throws NullPointerException.
		String file = System.getProperty("start.screenshot");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument is ignored.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
