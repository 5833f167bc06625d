package com.belneren.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

/**
 * Shows the version information of the app in the More tab.
 */
public class VersionActivity extends Activity {

	private TextView mTitlebarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.version);

		HorseMarket horseMarket = (HorseMarket) getApplication();
		mTitlebarText = horseMarket.getTextView(this, R.id.tv_titlebar_text);

		// versionName from the manifest. If the package cannot be found, the unknown text shows
		// instead.
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nne) {
			version = getString(R.string.tv_version_unknown);
		}

		TextView tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
		// Two lines: the app name, then the version label and the version.
		tvVersionInfo.setText(getString(R.string.app_name) + "\n" + getString(R.string.tv_version) + " " + version);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title bar is shared with the other screens of the tab.
		mTitlebarText.setText(getString(R.string.tv_version_info));
	}
}
