/*
 * Plain holder pairing an id, an Intent and an animation flag.
 */
package com.belneren.horsemarket;

import android.content.Intent;

public class ActivityStack {
	public String id;
	public Intent intent;
	public boolean withAnimation;
	
	public ActivityStack () {}
}
