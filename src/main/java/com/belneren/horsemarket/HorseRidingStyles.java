/*
 * Passes SearchProperties horseridingstyles-<language>.json, the language taken from the default
 * locale once at class load, e.g. horseridingstyles-en.json.
 */
package com.belneren.horsemarket;

import java.util.Locale;

public class HorseRidingStyles extends SearchProperties {
	private static final long serialVersionUID = 1L;

	private static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	
	private static final String HORSE_RIDDING_STYLS = "horseridingstyles-" + LOCALE_LANGUAGE + ".json";
	
	protected HorseRidingStyles(){
		super(HORSE_RIDDING_STYLS);		

	}
}
