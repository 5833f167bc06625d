/*
 * Shows the "More" tab's menu screen. Each click handler builds an explicit intent and pushes it
 * under a name onto the parent ActivityStackMore, so the new screen opens inside this tab.
 * onResume refreshes the shared title bar text and the app version label.
 */
package com.belneren.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

public class MoreActivity extends Activity {

	private TextView mTitlebarText;
	private TextView mVersionLabelText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more);
	
	    HorseMarket horseMarket = (HorseMarket) getApplication();
	    // Only the title bar view is kept here; its text is set in onResume, so it is reapplied
	    // whenever this screen returns.
	    mTitlebarText = horseMarket.getTextView(this, R.id.tv_titlebar_text);

	    mVersionLabelText = (TextView) findViewById(R.id.tv_more_version_textlabel);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String version = null;
		try {
		    // versionName is read from this app's own package info. If the lookup fails, the label
		    // shows the "unknown" string instead.
		    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nne) {
			version = getString(R.string.tv_version_unknown);
		}

		mTitlebarText.setText(getString(R.string.tab_more));
		mVersionLabelText.setText(getString(R.string.tv_version) + " " + version);
	}
	
	/**
	 * Every handler casts getParent() to ActivityStackMore. That cast throws ClassCastException if
	 * this activity is started outside that stack.
	 */
	public void onClickContactTemplate(View v) {
		Intent i = new Intent();
        i.setClass(this, ContactTemplateActivity.class);
        ((ActivityStackMore)this.getParent()).push("ContactTemplateActivity", i, true);
	}
	
	public void onClickVersionInfo(View v) {
		Intent i = new Intent();
        i.setClass(this, VersionActivity.class);
        ((ActivityStackMore)this.getParent()).push("VersionActivity", i, true);
	}
	
	public void onClickFeedback(View v) {
		Intent i = new Intent();
        i.setClass(this, FeedbackActivity.class);
        ((ActivityStackMore)this.getParent()).push("FeedbackActivity", i, true);
	}
	
	public void onClickImprint(View v) {
		Intent i = new Intent();
        i.setClass(this, ImprintActivity.class);
        ((ActivityStackMore)this.getParent()).push("ImprintActivity", i, true);
	}
	
	/**
	 * Same push pattern, using the PictureReditsActivity name as it stands.
	 */
	public void onClickPictureRedits(View v) {
		Intent i = new Intent();
        i.setClass(this, PictureReditsActivity.class);
        ((ActivityStackMore)this.getParent()).push("PictureReditsActivity", i, true);

	}
	
	public void onClickPrivacyPolicy(View v) {
		Intent i = new Intent();
		i.setClass(this, PrivacyPolicyActivity.class);
        ((ActivityStackMore)this.getParent()).push("PrivacyPolicyActivity", i, true);		
	}
}
