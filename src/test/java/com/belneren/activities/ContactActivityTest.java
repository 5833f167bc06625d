/*
 * Robolectric tests of the contact form reached from an advert's details screen: field validation,
 * the send with the template offer that follows it, and the phone button. openContact reuses the
 * details helper from HorseAdvertDetailsActivityTest, so each test first calls startTabs. Sending
 * goes through the button click and waits for the button to be enabled again, which marks the
 * answer's arrival.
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
import static com.belneren.host.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	/**
	 * Opens the advert's details, taps contact, and returns the new top of the horse-market stack.
	 */
	private ContactActivity openContact(String name) {
		HorseAdvertDetailsActivityTest.openDetails(name).onClickContact(null);
		idle();
		return current(HorseMarket.activityStackHorseMarket);
	}

	/**
	 * Fills all three fields before sending, so each test sets every value the form checks.
	 */
	private void send(ContactActivity contact, String name, String mail, String message) {
		setText(contact, R.id.et_name, name);
		setText(contact, R.id.et_mail, mail);
		setText(contact, R.id.et_mail_content, message);
		send(contact);
	}

	private void send(ContactActivity contact) {
		View button = contact.findViewById(R.id.btn_send);
		button.performClick();
		// The send leaves the UI thread free: the answer comes later, and the button waits for it.
		assertFalse(button.isEnabled());
		waitFor("the answer", () -> button.isEnabled());
	}

	/**
	 * Presses OK, then lets the main looper run whatever screen or dialog follows.
	 */
	private void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void everyFaultIsListedAndNothingIsSent() {
		startTabs();
		ContactActivity contact = openContact("Bella");
		send(contact, "A", "no-address", "");
		// Three bad fields give one dialog that lists each error on its own line, each line ending
		// in a newline.
		AlertDialog dialog = latestDialog();
		assertEquals(app().getString(R.string.msg_error_msg_fill_completely), title(dialog));
		assertEquals(app().getString(R.string.msg_error_msg_invalid_name) + "\n"
				+ app().getString(R.string.msg_error_msg_invalid_email) + "\n"
				+ app().getString(R.string.msg_error_msg_invalid_message) + "\n", message(dialog));
		// The button is still enabled right after the click, so no send is under way.
		assertTrue(contact.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	public void aSentMessageOffersTheTemplateOnceWhichThenFillsTheForm() {
		HorseMarketTabActivity tabs = startTabs();
		ContactActivity contact = openContact("Bella");
		assertEquals(app().getString(R.string.tv_contact_title), text(tabs, R.id.tv_titlebar_text));
		send(contact, "Anna Rider", "anna@example.com", "Is Bella still for sale?");
		assertEquals(app().getString(R.string.msg_info_msg_shipped), message(latestDialog()));

		// The first OK after the shipped message leads to the question about saving a template;
		// the second OK answers yes.
		ok(latestDialog());
		assertEquals(app().getString(R.string.msg_info_msg_save_template_title), title(latestDialog()));
		ok(latestDialog());
		// Read from the app's preference file: the template is now on and the first-message flag
		// is cleared.
		SharedPreferences prefs = app().getSharedPreferences(HorseMarket.PREF_FILE_NAME, 0);
		assertTrue(prefs.getBoolean(HorseMarket.PREF_MSG_USE_TEMPLATE, false));
		assertFalse(prefs.getBoolean(HorseMarket.PREF_MSG_FIRST_MESSAGE, true));
		assertTrue(current(HorseMarket.activityStackHorseMarket) instanceof HorseAdvertDetailsActivity);

		((HorseAdvertDetailsActivity) current(HorseMarket.activityStackHorseMarket)).onClickContact(null);
		idle();
		contact = current(HorseMarket.activityStackHorseMarket);
		assertEquals("Anna Rider", text(contact, R.id.et_name));
		assertEquals("Is Bella still for sale?", text(contact, R.id.et_mail_content));
		send(contact);
		AlertDialog sent = latestDialog();
		assertEquals(app().getString(R.string.msg_info_msg_shipped), message(sent));
		ok(sent);
		// No new dialog follows the second send's OK, so the template is offered only after the
		// first message.
		assertTrue(latestDialog() == sent);
	}

	@Test
	public void thePhoneButtonOpensTheDialerOrIsDisabled() {
		startTabs();
		ContactActivity contact = openContact("Bella");
		// Bella's advert carries a number, which becomes a tel: URI in a dial intent rather than a
		// call.
		assertEquals("+49301234002", text(contact, R.id.btn_contact_phone));
		contact.findViewById(R.id.btn_contact_phone).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49301234002", dial.getDataString());

		// Returns the stack to its start screen so that openContact can open the list again for
		// another advert.
		HorseMarket.activityStackHorseMarket.ClearStackUntilStartActivity();
		idle();
		contact = openContact("Odin");
		// Odin has no number, so the button is disabled and carries the no-phone label.
		assertFalse(contact.findViewById(R.id.btn_contact_phone).isEnabled());
		assertEquals(app().getString(R.string.btn_contact_no_phone), text(contact, R.id.btn_contact_phone));
	}
}
