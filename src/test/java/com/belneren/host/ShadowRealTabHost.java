package com.belneren.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: the real TabHost instead of Robolectric's fake one. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
