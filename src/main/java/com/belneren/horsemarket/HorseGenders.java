/*
 * Passes SearchProperties horsegenders-<language>.json, with the language fixed from the default
 * locale at class load, e.g. horsegenders-en.json.
 */
package com.belneren.horsemarket;

import java.util.Locale;

public class HorseGenders extends SearchProperties {

	private static final long serialVersionUID = 1L;
	
	private static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	
	private static final String HORSE_GENDERS = "horsegenders-" + LOCALE_LANGUAGE + ".json";
	

	protected HorseGenders(){
		super(HORSE_GENDERS);
		
	}
}
