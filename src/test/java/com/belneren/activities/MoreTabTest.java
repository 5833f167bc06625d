/*
 * Drives the fourth tab's list of entries and opens each sub-screen from it. It checks the version
 * line, the message template editor and the preferences it writes, sending feedback, the imprint
 * links and dial intent, and the credits and privacy texts rendered as HTML. A before-hook opens
 * the tab afresh for every test, and a helper finds a row by its label text to open that row's
 * screen.
 */
package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.latestDialog;
import static com.belneren.host.App.message;
import static com.belneren.host.App.setText;
import static com.belneren.host.App.startTabs;
import static com.belneren.host.App.text;
import static com.belneren.host.App.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private HorseMarketTabActivity mTabs;
	private MoreActivity mMore;

	@Before
	public void openMoreTab() {
		mTabs = startTabs();
		// Child 3 of the tab widget is the fourth tab, and idling lets the tab's activity start
		// before the More stack is read.
		mTabs.getTabHost().getTabWidget().getChildAt(3).performClick();
		idle();
		mMore = current(HorseMarket.activityStackMore);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int rowText) {
		TextView row = null;
		// The version label's parent is taken as the container of all rows, so every child is cast
		// to TextView.
		android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) mMore.findViewById(R.id.tv_more_version_textlabel).getParent());
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView candidate = (TextView) rows.getChildAt(i);
			if (candidate.getText().toString().equals(app().getString(rowText))) {
				row = candidate;
			}
		}
		row.performClick();
		idle();
		return (T) current(HorseMarket.activityStackMore);
	}

	@Test
	public void theVersionScreenShowsTheVersionName() {
		assertEquals("Version 1.0", text(mMore, R.id.tv_more_version_textlabel));
		mMore.findViewById(R.id.tv_more_version_textlabel).performClick();
		idle();
		VersionActivity version = current(HorseMarket.activityStackMore);
		assertTrue(text(version, R.id.tv_version_info).contains("Version 1.0"));
		assertEquals(app().getString(R.string.tv_version_info), text(mTabs, R.id.tv_titlebar_text));
	}

	@Test
	public void theTemplateEditorChecksItsFieldsAndAllEmptyTurnsTheTemplateOff() {
		ContactTemplateActivity template = open(R.string.tv_more_contact_template);
		setText(template, R.id.et_name, "Jo");
		setText(template, R.id.et_mail, "jo@");
		setText(template, R.id.et_mail_content, "Hello");
		// With a bad address and the other fields filled, the dialog title is the fill-completely
		// text and the message is the invalid-email line plus a newline, and nothing is written to
		// preferences.
		template.onClickSave(null);
		assertEquals(app().getString(R.string.msg_error_msg_fill_completely), title(latestDialog()));
		assertEquals(app().getString(R.string.msg_error_msg_invalid_email) + "\n", message(latestDialog()));
		SharedPreferences prefs = app().getSharedPreferences(HorseMarket.PREF_FILE_NAME, 0);
		assertFalse(prefs.contains(HorseMarket.PREF_MSG_NAME));

		setText(template, R.id.et_mail, "jo@example.com");
		template.onClickSave(null);
		assertEquals(app().getString(R.string.msg_info_descr_successfully_saved), message(latestDialog()));
		assertTrue(prefs.getBoolean(HorseMarket.PREF_MSG_USE_TEMPLATE, false));
		assertEquals("jo@example.com", prefs.getString(HorseMarket.PREF_MSG_EMAIL, null));

		// Clearing all three fields and saving still reports success, but it turns both the
		// use-template flag and the first-message flag off.
		setText(template, R.id.et_name, "");
		setText(template, R.id.et_mail, "");
		setText(template, R.id.et_mail_content, "");
		template.onClickSave(null);
		assertEquals(app().getString(R.string.msg_info_descr_successfully_saved), message(latestDialog()));
		assertFalse(prefs.getBoolean(HorseMarket.PREF_MSG_USE_TEMPLATE, true));
		assertFalse(prefs.getBoolean(HorseMarket.PREF_MSG_FIRST_MESSAGE, true));
	}

	@Test
	public void feedbackIsSent() {
		FeedbackActivity feedback = open(R.string.tv_more_feedback);
		android.app.AlertDialog before = latestDialog();
		feedback.onClickSendFeedback(null);
		// With an empty comment no new dialog appears, so the latest dialog is still the same
		// object.
		assertTrue(before == latestDialog());
		setText(feedback, R.id.et_feedback_comment, "Lovely app");
		feedback.onClickSendFeedback(null);
		assertEquals(app().getString(R.string.msg_info_feedback_sent), message(latestDialog()));
		assertEquals("", text(feedback, R.id.et_feedback_comment));
	}

	@Test
	public void theImprintLinksAndDials() {
		ImprintActivity imprint = open(R.string.tv_more_imprint);
		// The URL and email texts each hold exactly one URLSpan within their first 100 characters.
		assertEquals(1, ((Spanned) ((TextView) imprint.findViewById(R.id.tv_imprint_comp_url)).getText()).getSpans(0, 100, URLSpan.class).length);
		assertEquals(1, ((Spanned) ((TextView) imprint.findViewById(R.id.tv_imprint_comp_email)).getText()).getSpans(0, 100, URLSpan.class).length);
		imprint.findViewById(R.id.tv_imprint_comp_phone).performClick();
		// The phone click starts a dial intent whose tel: URI is built from the number resource;
		// the intent is taken from the application shadow's queue of started activities.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app().getString(R.string.tv_imprint_company_phone_number), dial.getDataString());
	}

	@Test
	public void creditsAndPrivacyPolicyShowHtmlWithLinks() {
		PictureReditsActivity credits = open(R.string.tv_more_picture_redits);
		Spanned text = (Spanned) ((TextView) credits.findViewById(R.id.tv_picture_redits)).getText();
		// The markup is parsed, not shown raw, so the anchor survives only as a single URLSpan.
		assertFalse(text.toString().contains("<a"));
		assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
		assertEquals(app().getString(R.string.tv_more_picture_redits), text(mTabs, R.id.tv_titlebar_text));

		// Going back on the More stack returns to the list, so open() can find the privacy row
		// there.
		HorseMarket.activityStackMore.onBackPressed();
		idle();
		PrivacyPolicyActivity privacy = open(R.string.tv_more_privacy_policy);
		text = (Spanned) ((TextView) privacy.findViewById(R.id.tv_privacy_policy_info)).getText();
		assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
	}
}
