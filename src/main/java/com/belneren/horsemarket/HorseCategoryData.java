/*
 * Serializable bundle of a display title, a HorseCategory and a string q; the enum lists every
 * selectable advert category.
 */
package com.belneren.horsemarket;

import java.io.Serializable;

public class HorseCategoryData implements Serializable{
	
	public static final long serialVersionUID = 1L;
	
	public String title;
	
	public HorseCategory horseCatgory;

	public String q;
	
	public enum HorseCategory {
		hc_all_horses,
		hc_popular,
		hc_new,
		hc_drafthorses,
		hc_warmblood,
		hc_thoroughbred,
		hc_dressage,
		hc_leisure,
		hc_jumping,
		hc_eventing,
		hc_western,
		hc_foals,
		hc_ponies,
	}
}
