/*
 * Shows a fixed HTML string resource with clickable links and puts its heading into the title bar
 * text view obtained through the application object.
 */
package com.belneren.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

public class PictureReditsActivity extends Activity {
	
	private TextView mTitlebarText;
	HorseMarket mHorseMarket;
	 
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	        
        setContentView(R.layout.picture_redits);
        mHorseMarket = (HorseMarket)getApplication();
        mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);

        TextView tv = (TextView) findViewById(R.id.tv_picture_redits);        
        // The link movement method makes the anchors produced by Html.fromHtml respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(getString(R.string.tv_picture_redits_info)));
    }

    @Override
	protected void onResume() {
		super.onResume();
		mTitlebarText.setText(getString(R.string.tv_more_picture_redits));
	}
}
