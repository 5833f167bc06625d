/*
 * Shows the contact details of the advert chosen on the screen that opened it, lets the user dial
 * its first phone number, and sends a message made of name, email and text. onCreate reads the
 * template settings from the "caballo_pref" preferences and picks the advert from the application
 * object according to the "activity" extra. onClickSendMsg checks the input on the UI thread,
 * sends in the background and then shows a result dialog. After a successful send, and only while
 * the first-message flag is set, saveDefaultValues offers to keep the input as a template that
 * later onCreate calls load into the form.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.util.regex.Pattern;

public class ContactActivity extends Activity {

	private CaballoWebAPI				mCaballoWebAPI			= new CaballoWebAPI();

	/**
	 * Stays true until either button of the template prompt is pressed, or until the template
	 * screen saves; while it is true, a successful send shows that prompt.
	 */
	private boolean						mFirstMessage;
	private EditText					mEtConName;
	private EditText					mEtConMail;
	private EditText					mEtConMailContent;
	private Button						mBtnSend;
	private HorseAdvert					mHorseAdvert;
	private String						mPhone;
	private String						mMsgName;
	private String						mMsgEMail;
	private String						mMsgMessage;
	/**
	 * When true, the stored name, email and text are loaded and copied into the form.
	 */
	private boolean						mUseTemplate;
	/**
	 * Taken from the "activity" extra; it selects which of the application object's advert fields
	 * this screen shows.
	 */
	private HorseMarket.ActivityType	mParentActivity;

	private TextView			mTitlebarText			= null;
	private HorseMarket			mHorseMarket;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.contact);

		mHorseMarket = (HorseMarket) getApplication();

		/*
		 * Shared Preferences Init
		 */
		SharedPreferences prefs = this.getSharedPreferences("caballo_pref", MODE_PRIVATE);
		// The default of true lets the first send on a fresh install offer the template prompt.
		mFirstMessage = prefs.getBoolean("MsgFirstMessage", true);
		mUseTemplate = prefs.getBoolean("MsgUseTemplate", false);

		// The three strings are read only in template mode; otherwise they stay null and
		// setDefaultValues is not called.
		if (mUseTemplate) {
			mMsgName = prefs.getString("MsgName", "");
			mMsgEMail = prefs.getString("MsgEMail", "");
			mMsgMessage = prefs.getString("MsgMessage", "");
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.mParentActivity = (HorseMarket.ActivityType) extras.getSerializable("activity");
		}

		if (mParentActivity == HorseMarket.ActivityType.act_horse_category) {
			mHorseAdvert = mHorseMarket.ActHorseAdvert_HC;
		} else if (mParentActivity == HorseMarket.ActivityType.act_search) {
			mHorseAdvert = mHorseMarket.ActHorseAdvert_Search;
		} else if (mParentActivity == HorseMarket.ActivityType.act_favorites) {
			mHorseAdvert = mHorseMarket.ActHorseAdvert_Fav;
		}

		// The title bar view is looked up only when an advert was found, and onResume checks it
		// for null.
		if (mHorseAdvert != null) {
			mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);
		}

		TextView tv = (TextView) findViewById(R.id.tv_contact_contact_name);
		tv.setText(mHorseAdvert.getContactName());
		tv = (TextView) findViewById(R.id.tv_contact_contact_type);
		tv.setText(mHorseAdvert.getContactType());

		Button phone = (Button) findViewById(R.id.btn_contact_phone);

		// Only the first number in the list is used; for a null or empty list the button is
		// disabled, so onClickPhone cannot run with mPhone unset.
		if ((mHorseAdvert.getContactPhoneNumbers() != null) && (mHorseAdvert.getContactPhoneNumbers().size() > 0)) {
			mPhone = mHorseAdvert.getContactPhoneNumbers().get(0);
			phone.setText(mPhone);
		}
		else {
			phone.setText(getString(R.string.btn_contact_no_phone));
			phone.setEnabled(false);
		}

		mEtConName = (EditText) findViewById(R.id.et_name);
		mEtConMail = (EditText) findViewById(R.id.et_mail);
		mEtConMailContent = (EditText) findViewById(R.id.et_mail_content);
		mBtnSend = (Button) findViewById(R.id.btn_send);

		// This must follow the findViewById calls above, because setDefaultValues writes into
		// those fields.
		if (mUseTemplate) {
			setDefaultValues();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Stays null when no advert was selected in onCreate.
		if (mTitlebarText != null) {
			mTitlebarText.setText(getString(R.string.tv_contact_title));
		}
	}

	private void setDefaultValues() {
		mEtConName.setText(mMsgName, TextView.BufferType.EDITABLE);
		mEtConMail.setText(mMsgEMail, TextView.BufferType.EDITABLE);
		mEtConMailContent.setText(mMsgMessage, TextView.BufferType.EDITABLE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The keyboard is hidden only when the screen is closing, not when another screen merely
		// covers it.
		if (this.isFinishing()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtConName.getWindowToken(), 0);
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call; for
	 * example, an mPhone of "555 1234" gives the URI "tel:555 1234". Any exception from starting
	 * it is printed and otherwise ignored.
	 */
	public void onClickPhone(View v) {
		try {
			Intent call = new Intent(Intent.ACTION_DIAL);
			call.setData(Uri.parse("tel:" + mPhone));
			call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(call);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Accepts any text of two or more characters, spaces included; "Al" passes and "A" fails.
	 */
	private boolean nameValide(String name) {
		if (name.length() >= 2) {
			return true;
		}

		return false;
	}

	private boolean emailValide(String email) {
		// matches() takes the whole text, so an address with extra text around it fails, and so
		// does an empty string.
		if (!Pattern.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@" + "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?").matcher(email).matches()) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same two-character minimum as the name; an empty message fails.
	 */
	private boolean messageValide(String message) {
		if (message.length() >= 2) {
			return true;
		}

		return false;
	}

	public void onClickSendMsg(View v) {
		// Blocks a second send while one is running; onPostExecute enables the button again once
		// the dialog is shown.
		mBtnSend.setEnabled(false);

		// The fields are read here on the UI thread, because the background thread must not touch
		// views; they are final so the task and the dialog listener can capture them.
		final String name = mEtConName.getText().toString();
		final String mail = mEtConMail.getText().toString();
		final String content = mEtConMailContent.getText().toString();

		final boolean nameValide = nameValide(name);
		final boolean emailValide = emailValide(mail);
		final boolean messageValide = messageValide(content);

		// The send runs on a pool thread, as the platform allows no network call on the UI thread;
		// the dialog follows on the UI thread once the result is in.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The && short-circuits, so when any check fails no network call is made and the
				// result is false.
				return nameValide && emailValide && messageValide
						&& mCaballoWebAPI.sendContactMessage(ContactActivity.this, mHorseAdvert.getId(), name, mail, content);
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				String state = "";
				String message = "";
				boolean shipped = false;

				// The branch is chosen by the checks, not by the result of the send, so a send
				// that was skipped shows the field errors rather than "not shipped".
				if (nameValide && emailValide && messageValide) {
					state = getString(R.string.msg_info_msg_state);

					// The result of the send decides both the dialog text and whether the template prompt
					// appears.
					if (sent) {
						shipped = true;
						message = getString(R.string.msg_info_msg_shipped);
					}
					else {
						message = getString(R.string.msg_info_msg_not_shipped);
					}
				}
				else {
					// Each failed check adds one line; an invalid name and an invalid email give
					// two lines.
					state = getString(R.string.msg_error_msg_fill_completely);
					if (!nameValide) {
						message = message + getString(R.string.msg_error_msg_invalid_name) + "\n";
					}
					if (!emailValide) {
						message = message + getString(R.string.msg_error_msg_invalid_email) + "\n";
					}
					if (!messageValide) {
						message = message + getString(R.string.msg_error_msg_invalid_message) + "\n";
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mHorseMarket.getRootActivity(ContactActivity.this));
				builder.setTitle(state);
				builder.setMessage(message);
				// The listener below can only capture a final local, so the flag is copied here.
				final boolean shippedClone = shipped;
				builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK always closes the screen; only after a successful send does it clear
						// the fields, and on a first message it also shows the template prompt.
						if (shippedClone) {
							if (mFirstMessage) {
								saveDefaultValues(name, mail, content);
							}
							clearInputFields();
						}
						ContactActivity.this.finish();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

				mBtnSend.setEnabled(true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Either button writes MsgFirstMessage as false, so the prompt appears once. OK stores the
	 * three values and turns the template on, while Cancel only turns it off and leaves any stored
	 * strings in place. commit writes before it returns.
	 */
	private void saveDefaultValues(final String name, final String email, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mHorseMarket.getRootActivity(this));
		builder.setTitle(getString(R.string.msg_info_msg_save_template_title));
		builder.setMessage(getString(R.string.msg_info_msg_save_template_message));
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = ContactActivity.this.getSharedPreferences("caballo_pref", MODE_PRIVATE).edit();
				editor.putBoolean("MsgFirstMessage", false);
				editor.putBoolean("MsgUseTemplate", true);
				editor.putString("MsgName", name);
				editor.putString("MsgEMail", email);
				editor.putString("MsgMessage", message);
				editor.commit();
			}
		});

		builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = ContactActivity.this.getSharedPreferences("caballo_pref", MODE_PRIVATE).edit();
				editor.putBoolean("MsgFirstMessage", false);
				editor.putBoolean("MsgUseTemplate", false);
				editor.commit();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void clearInputFields() {
		mEtConName.setText("", TextView.BufferType.EDITABLE);
		mEtConMail.setText("", TextView.BufferType.EDITABLE);
		mEtConMailContent.setText("", TextView.BufferType.EDITABLE);
	}
}
