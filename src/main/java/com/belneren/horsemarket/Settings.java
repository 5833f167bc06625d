package com.belneren.horsemarket;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device and app facts sent with the update check; one instance per process.
 */
public class Settings {

	/**
	 * Created lazily; getInstance is synchronized, so threads get the same instance.
	 */
	private static Settings mInstance;

	/**
	 * The Build values are read once, when the instance is created.
	 */
	public final String DeviceVendor = Build.MANUFACTURER;
	public final String DeviceModel = Build.MODEL;
	public final String DeviceVersion = Build.VERSION.INCREMENTAL;
	public final String AndroidVersion = Build.VERSION.RELEASE;

	private Settings() {}

	public static synchronized Settings getInstance() {
		if (mInstance == null) {
			mInstance = new Settings();
		}
		return mInstance;
	}

	/**
	 * The manifest's versionCode, or 0 when the package cannot be found.
	 */
	public int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
