/*
 * Shows the imprint screen, turns the web address and email text into links, and opens the dialer
 * with the phone number shown on screen when it is tapped.
 */
package com.belneren.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

public class ImprintActivity extends Activity {

	HorseMarket mHorseMarket;
	private TextView mTitlebarText;

	private CharSequence mPhoneNr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imprint);

	    mHorseMarket = (HorseMarket) getApplication();
	    // The title bar text is set in onResume, so it is restored each time this screen comes
	    // back to the front.
	    mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);
	    
	    TextView tvUrl = (TextView) findViewById(R.id.tv_imprint_comp_url);
	    TextView tvMail = (TextView) findViewById(R.id.tv_imprint_comp_email);
	    TextView tvPhone = (TextView) findViewById(R.id.tv_imprint_comp_phone);
	    
	    Linkify.addLinks(tvUrl, Linkify.WEB_URLS);
	    Linkify.addLinks(tvMail, Linkify.EMAIL_ADDRESSES);
	    
	    // The number is read once from the layout text and then used unchanged in the tel: URI.
	    mPhoneNr = tvPhone.getText();
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		
		mTitlebarText.setText(getString(R.string.tv_more_imprint));
	}
	
	public void onClickPhone(View v) {

        try {
        	Intent intent = new Intent(Intent.ACTION_DIAL);
        	// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
        	// call.
        	intent.setData(Uri.parse("tel:" + mPhoneNr));
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
        } catch (Exception ex) {
        	ex.printStackTrace();
        	Toast.makeText(this, getString(R.string.msg_error_no_suitable_app), Toast.LENGTH_LONG).show();
        }
    }

}
