package com.belneren.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host part: lets the real ActivityGroup and its LocalActivityManager run. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowRealParentActivity {
}
