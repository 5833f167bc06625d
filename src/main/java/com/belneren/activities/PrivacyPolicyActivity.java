/*
 * Displays the privacy policy text from an HTML string resource with tappable links and sets the
 * title bar text on every resume.
 */
package com.belneren.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

public class PrivacyPolicyActivity extends Activity {
	
	private TextView mTitlebarText;
	HorseMarket mHorseMarket;
	 
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	        
        setContentView(R.layout.privacy_policy);
        mHorseMarket = (HorseMarket)getApplication();
        mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);

        TextView tv = (TextView) findViewById(R.id.tv_privacy_policy_info);        
        // Without this movement method, the links from Html.fromHtml would be shown but would not
        // react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(getString(R.string.tv_privacy_policy_info)));
    }

    @Override
	protected void onResume() {
		super.onResume();
		mTitlebarText.setText(getString(R.string.tv_more_privacy_policy));
	}
}
