/*
 * Country search list read from a JSON file named after the device language, e.g.
 * countries-de.json, fixed once when the class loads.
 */
package com.belneren.horsemarket;

import java.util.Locale;

public class Countries extends SearchProperties {
	private static final long serialVersionUID = 1L;

	private static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	private static final String COUNTRIES = "countries-" + LOCALE_LANGUAGE + ".json";
	
	protected Countries() {
		super(COUNTRIES);
	}
}
