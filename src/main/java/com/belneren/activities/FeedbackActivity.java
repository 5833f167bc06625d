/*
 * Sends free-text feedback through CaballoWebAPI. onClickSendFeedback disables the button,
 * requires non-empty text, calls sendFeedback directly in the click handler, and shows a result
 * dialog whose OK button closes the screen. Empty text shows no dialog and only enables the button
 * again. The keyboard is hidden in onPause when the screen is closing.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belneren.horsemarket.CaballoWebAPI;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

public class FeedbackActivity extends Activity {

	private CaballoWebAPI	mCaballoWebAPI	= new CaballoWebAPI();

	private Button			mBtnSend;
	private EditText		mEtFeedbackComment;

	private TextView		mTitlebarText	= null;
	private HorseMarket		mHorseMarket;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.feedback);

		mHorseMarket = (HorseMarket) getApplication();

		mBtnSend = (Button) findViewById(R.id.btn_feedback_send);
		mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);
		mEtFeedbackComment = (EditText) findViewById(R.id.et_feedback_comment);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mTitlebarText != null) {
			mTitlebarText.setText(getString(R.string.tv_more_feedback));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (this.isFinishing()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtFeedbackComment.getWindowToken(), 0);
		}
	}

	public void onClickSendFeedback(View v) {
		String state = getString(R.string.msg_info_msg_state);
		String message = "";
		mBtnSend.setEnabled(false);

		String feedback = mEtFeedbackComment.getText().toString();

		boolean feedbackValid = false;
		// Any text of at least one character passes, including spaces only.
		if (feedback.length() > 0) {
			feedbackValid = true;
		}

		if (feedbackValid) {
			state = getString(R.string.msg_info_msg_state);

			// The field is cleared only when the send reports success.
			if (mCaballoWebAPI.sendFeedback(this, feedback)) {
				clearInputFields();
				message = getString(R.string.msg_info_feedback_sent);
			}
			else {
				message = getString(R.string.msg_info_feedback_not_sent);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mHorseMarket.getRootActivity(this));
			builder.setTitle(state);
			builder.setMessage(message);
			// OK closes the screen after both success and failure.
			builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FeedbackActivity.this.finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

		// Reached on every path, including empty text, where no dialog appears.
		mBtnSend.setEnabled(true);

	}

	private void clearInputFields() {
		mEtFeedbackComment.setText("", TextView.BufferType.EDITABLE);
	}
}
