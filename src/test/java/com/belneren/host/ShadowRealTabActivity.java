package com.belneren.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host part: lets the real TabActivity build its TabHost. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealParentActivity {
}
