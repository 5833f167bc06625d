/*
 * Passes SearchProperties the file name horsebreeds-<language>.json, the language taken from the
 * default locale once at class load, e.g. horsebreeds-en.json.
 */
package com.belneren.horsemarket;

import java.util.Locale;

public class HorseBreeds extends SearchProperties {
	private static final long serialVersionUID = 1L;

	private static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	
	private static final String HORSE_BREEDS = "horsebreeds-" + LOCALE_LANGUAGE + ".json";
		
	protected HorseBreeds(){
		super(HORSE_BREEDS);
		
	}
}
