package com.belneren.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: getParent() answers the activity's real parent, so child activities of an
 * ActivityGroup find their group and the tab screen as the app expects; a child's finish() goes to
 * its parent, and isFinishing() also answers what LocalActivityManager set, as on a device.
 */
@Implements(Activity.class)
public class ShadowRealParentActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads Activity's private mParent by reflection, so it depends on that field's name.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		Activity parent = getParent();
		if (parent != null) {
			// A child hands its finish to its parent, as Activity.finish does on a device.
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}

	@Implementation
	@Override
	protected boolean isFinishing() {
		// LocalActivityManager sets mFinished directly, which the shadow's own flag doesn't see.
		return super.isFinishing() || (Boolean) ReflectionHelpers.getField(realActivity, "mFinished");
	}
}
