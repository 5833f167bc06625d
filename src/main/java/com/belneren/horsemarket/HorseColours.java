/*
 * Passes SearchProperties the file name colours-<language>.json, the language read from the
 * default locale once when the class loads.
 */
package com.belneren.horsemarket;

import java.util.Locale;

public class HorseColours extends SearchProperties {
	private static final long serialVersionUID = 1L;
	
	private static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	
	private static final String COLOURS = "colours-" + LOCALE_LANGUAGE + ".json";

	protected HorseColours(){
		super(COLOURS);
		
	}
}
