/*
 * Holds one set of horse search criteria as public mutable fields: the numeric bounds and country
 * start at NO_VALUE_INT (-1), the list filters and strings start null, and ArryListToString joins
 * an integer list into one string.
 */
package com.belneren.horsemarket;

import java.util.ArrayList;

public class SearchParam {

	public final static int 	NO_VALUE_INT 	= -1;
	
	public String 				name;
	public int 					ageMin 			= NO_VALUE_INT;
	public int 					ageMax			= NO_VALUE_INT;
	public ArrayList<Integer> 	genders;
	public ArrayList<Integer> 	colours;
	public int 					heightMin 		= NO_VALUE_INT;
	public int 					heightMax 		= NO_VALUE_INT;
	public ArrayList<Integer> 	breeds;
	public ArrayList<Integer> 	ridingStyles;
	public int 					priceMin 		= NO_VALUE_INT;
	public int 					priceMax 		= NO_VALUE_INT;
	
	/**
	 * SearchParams stores this enum by its ordinal, so reordering these constants changes how
	 * saved files are read back.
	 */
	public enum 				RadiusSearch {rs_null, rs_akt_pos, rs_zip};
	public RadiusSearch 		radiusSearchMerhod 	= RadiusSearch.rs_null;
	public int 					country 		= NO_VALUE_INT;
	public String 				zip;
	public int 					radius 			= NO_VALUE_INT;
	public boolean				withImage;
	public boolean				withVideo;
	
	public boolean				needGPSPos;
	public String 				orderBy;
	
		
	/**
	 * Returns "" for a null or empty list; otherwise puts the separator only between elements,
	 * e.g. [3, 7, 9] with "," gives "3,7,9".
	 */
	public String ArryListToString(ArrayList<Integer> valueList, String separator) {
		String result = "";
		
		if (valueList == null || valueList.size() <= 0) {
			return result;
		}
		
		for (int i = 0; i < valueList.size(); i++) {
			result += i == 0 ? "" : separator;
			result += valueList.get(i).toString();
		}
		return result;
	}
}
