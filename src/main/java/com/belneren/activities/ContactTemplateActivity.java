/*
 * Edits the message template that ContactActivity uses, stored under the same "caballo_pref" keys.
 * onCreate loads the stored name, email and text into the form. onClickSave either lists the
 * invalid fields or writes the values back, and then shows a dialog. Saving with all three fields
 * empty stores empty strings and turns template use off.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.util.regex.Pattern;

public class ContactTemplateActivity extends Activity {

	private EditText		mEtConName;
	private EditText		mEtConMail;
	private EditText		mEtConMailContent;
	private String			mMsgName;
	private String			mMsgEMail;
	private String			mMsgMessage;

	private TextView		mTitlebarText			= null;
	private HorseMarket		mHorseMarket;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.contact_template);

		mHorseMarket = (HorseMarket) getApplication();

		/*
		 * Shared Preferences Init
		 */
		SharedPreferences prefs = this.getSharedPreferences("caballo_pref", MODE_PRIVATE);
		// The empty defaults leave the fields blank when nothing has been saved yet.
		mMsgName = prefs.getString("MsgName", "");
		mMsgEMail = prefs.getString("MsgEMail", "");
		mMsgMessage = prefs.getString("MsgMessage", "");

		mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);

		mEtConName = (EditText) findViewById(R.id.et_name);
		mEtConMail = (EditText) findViewById(R.id.et_mail);
		mEtConMailContent = (EditText) findViewById(R.id.et_mail_content);

		setDefaultValues();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mTitlebarText != null) {
			mTitlebarText.setText(getString(R.string.tv_contact_template_title));
		}
	}

	private void setDefaultValues() {
		mEtConName.setText(mMsgName, TextView.BufferType.EDITABLE);
		mEtConMail.setText(mMsgEMail, TextView.BufferType.EDITABLE);
		mEtConMailContent.setText(mMsgMessage, TextView.BufferType.EDITABLE);
	}

	/**
	 * Requires at least two characters, the same rule ContactActivity applies.
	 */
	private boolean nameValide(String name) {
		if (name.length() >= 2) {
			return true;
		}

		return false;
	}

	private boolean emailValide(String email) {
		if (!Pattern.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@" + "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?").matcher(email).matches()) {
			return false;
		}

		return true;
	}

	private boolean messageValide(String message) {
		if (message.length() >= 2) {
			return true;
		}

		return false;
	}

	public void onClickSave(View v) {
		String title = "";
		String message = "";
		final String name = mEtConName.getText().toString();
		final String mail = mEtConMail.getText().toString();
		final String content = mEtConMailContent.getText().toString();

		boolean nameValide = nameValide(name);
		boolean emailValide = emailValide(mail);
		boolean messageValide = messageValide(content);
		boolean useTemplate = true;
		// Three empty fields mean the template is being cleared, so validation is skipped.
		if (name.length() == 0 && mail.length() == 0 && content.length() == 0) {
			useTemplate = false;
		}

		// A partly filled form with any invalid field saves nothing; for example, name "Al", mail
		// "x" and an empty text give the email and message error lines.
		if (useTemplate && (!nameValide || !emailValide || !messageValide)) {
			title = getString(R.string.msg_error_msg_fill_completely);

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
		else {
			// This branch also covers the all-empty case, which stores three empty strings with
			// the template turned off.
			saveDefaultValues(name, mail, content, useTemplate);
			title = getString(R.string.tv_contact_template_title);
			message = getString(R.string.msg_info_descr_successfully_saved);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mHorseMarket.getRootActivity(this));
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener makes OK only dismiss the dialog, and the screen stays open.
		builder.setPositiveButton(getString(R.string.btn_ok), null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * MsgFirstMessage is always cleared here, so ContactActivity will not show its template prompt
	 * after the template has been set on this screen.
	 */
	private void saveDefaultValues(final String name, final String email, final String message, final boolean useTemplate) {
		SharedPreferences.Editor editor = ContactTemplateActivity.this.getSharedPreferences("caballo_pref", MODE_PRIVATE).edit();
		editor.putBoolean("MsgFirstMessage", false);
		editor.putBoolean("MsgUseTemplate", useTemplate);
		editor.putString("MsgName", name);
		editor.putString("MsgEMail", email);
		editor.putString("MsgMessage", message);
		editor.commit();
	}
}
