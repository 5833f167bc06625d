/*
 * Keeps a list of SearchParam criteria that is saved as a JSON array in search_params.json under
 * HorseMarket.CABALLO_DIR_FILES. The constructor loads the file once through loadItems, AddItems,
 * parseJSONArrayItem and convertToArrayList. Each add appends an item and then rewrites the whole
 * file through getJSONArray, getJSONObject and saveItems. Only add saves; other list changes stay
 * in memory until the next add rewrites the file. Read and write failures are printed, not thrown,
 * so a bad file yields a shorter or empty list.
 */
package com.belneren.horsemarket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParams extends ArrayList<SearchParam>{

	private static final long serialVersionUID = 1L;
	private static final String CABALLO_FOLDER 			= HorseMarket.CABALLO_DIR_FILES;
	
	/**
	 * getJSONObject and parseJSONArrayItem both use these keys; renaming one makes that field be
	 * skipped when reading files written earlier, leaving its default.
	 */
	private static final String SEARCH_PARAM_NAME 		= "name_or_id";
	private static final String SEARCH_PARAM_AGE_MIN 	= "age_min";
	private static final String SEARCH_PARAM_AGE_MAX 	= "age_max";
	private static final String SEARCH_PARAM_GENDERS 	= "genders";
	private static final String SEARCH_PARAM_COLOURS 	= "colours";
	private static final String SEARCH_PARAM_HEIGHT_MIN = "height_min";
	private static final String SEARCH_PARAM_HEIGHT_MAX = "height_max";
	private static final String SEARCH_PARAM_BREEDS 	= "breeds";
	private static final String SEARCH_PARAM_RIDING_STYLES 	= "riding_styles";
	private static final String SEARCH_PARAM_PRICE_MIN 	= "price_min";
	private static final String SEARCH_PARAM_PRICE_MAX 	= "price_max";
	private static final String SEARCH_PARAM_RS_METHOD 	= "rs_method";
	private static final String SEARCH_PARAM_COUNTRY 	= "country";
	private static final String SEARCH_PARAM_ZIP 		= "zip";
	private static final String SEARCH_PARAM_RADIUS 	= "radius";
	private static final String SEARCH_PARAM_WITH_IMAGE = "with_image";
	private static final String SEARCH_PARAM_WITH_VIDEO = "with_video";
	
	
	/**
	 * Resolved relative to CABALLO_FOLDER in both loadItems and saveItems.
	 */
	private String 				mFileName 				= "search_params.json";
	
	
	public SearchParams() {
		loadItems();
	}	
	
	/**
	 * Reads the file as UTF-8 in 1024-char chunks into one string, then parses it as a JSON array.
	 * A missing file leaves the list empty, and IO or JSON errors are printed and also leave it
	 * empty.
	 */
	private void loadItems() {
		// open file
    	File fileCls = new File(CABALLO_FOLDER + "/" + mFileName);
    	if (fileCls.exists()) {
	    	try {
				FileInputStream fis = new FileInputStream(fileCls);
				try {
			        Writer writer = new StringWriter();
			        char[] buffer = new char[1024];
		            Reader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
		            int n;
		            while ((n = reader.read(buffer)) != -1) {
		                writer.write(buffer, 0, n);
		            }
		            reader.close();
		            String jsonText = writer.toString();
		        	JSONArray jsonArray = new JSONArray(jsonText);
		        	// Items are added through super.add inside parseJSONArrayItem, so loading
		        	// never triggers a save.
		        	AddItems(jsonArray);
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	}
	}

	@Override
	public boolean add(SearchParam object) {
		if (object == null) {
			return false;
		}
		else {
			super.add(object);
			// Rewrites the entire list rather than appending, so the order in the file always
			// matches the order in the list.
			saveItems(getJSONArray());
			return true;
		}
	}

	private JSONArray getJSONArray() {
		JSONArray jsonArray = new JSONArray();
		for (SearchParam sp : this) {
			jsonArray.put(getJSONObject(sp));	
		}
		return jsonArray;
	}
	
	/**
	 * Int fields are always written, including the -1 defaults. The four lists are written only
	 * when non-null, so a null list and an empty list stay distinct after a round trip. The radius
	 * method is stored as its ordinal, e.g. rs_zip becomes 2. A JSONException leaves the object
	 * with only the keys put before it.
	 */
	private JSONObject getJSONObject(SearchParam sp) {
		JSONObject jsonObject = new JSONObject();
	    try {
			jsonObject.put(SEARCH_PARAM_NAME, sp.name);
			jsonObject.put(SEARCH_PARAM_AGE_MIN, sp.ageMin);
			jsonObject.put(SEARCH_PARAM_AGE_MAX, sp.ageMax);
			if (sp.genders != null) {
				jsonObject.put(SEARCH_PARAM_GENDERS, new JSONArray(sp.genders));
			}
			if (sp.colours != null) {
				jsonObject.put(SEARCH_PARAM_COLOURS, new JSONArray(sp.colours));
			}
			jsonObject.put(SEARCH_PARAM_HEIGHT_MIN, sp.heightMin);
			jsonObject.put(SEARCH_PARAM_HEIGHT_MAX, sp.heightMax);
			if (sp.breeds != null) {
				jsonObject.put(SEARCH_PARAM_BREEDS, new JSONArray(sp.breeds));
			}
			if (sp.ridingStyles != null) {
				jsonObject.put(SEARCH_PARAM_RIDING_STYLES, new JSONArray(sp.ridingStyles));
			}
			jsonObject.put(SEARCH_PARAM_PRICE_MIN, sp.priceMin);
			jsonObject.put(SEARCH_PARAM_PRICE_MAX, sp.priceMax);
			jsonObject.put(SEARCH_PARAM_RS_METHOD, sp.radiusSearchMerhod.ordinal());
			jsonObject.put(SEARCH_PARAM_COUNTRY, sp.country);
			jsonObject.put(SEARCH_PARAM_ZIP, sp.zip);
			jsonObject.put(SEARCH_PARAM_RADIUS, sp.radius);
			jsonObject.put(SEARCH_PARAM_WITH_IMAGE, sp.withImage);
			jsonObject.put(SEARCH_PARAM_WITH_VIDEO, sp.withVideo);
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}	    	
        return jsonObject;
	}	
	
	/**
	 * Each element is parsed on its own. An element that is not an object is printed and skipped,
	 * so the remaining elements still load.
	 */
	private void AddItems(final JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLength = jsonArray.length();
			for (int i = 0; i < jsonLength; i++) {
	            try {
	            	JSONObject item = jsonArray.getJSONObject(i);
					parseJSONArrayItem(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Every key is optional: a missing key keeps SearchParam's default. A value of the wrong type
	 * throws, and the whole item is dropped, because super.add is reached only after all fields
	 * are read.
	 */
	private void  parseJSONArrayItem(JSONObject item) {
		if (item != null) {
			SearchParam sp = new SearchParam();
			try {
				if (item.has(SEARCH_PARAM_NAME)) {sp.name = item.getString(SEARCH_PARAM_NAME);}
				if (item.has(SEARCH_PARAM_AGE_MIN)) {sp.ageMin = item.getInt(SEARCH_PARAM_AGE_MIN);}
				if (item.has(SEARCH_PARAM_AGE_MAX)) {sp.ageMax = item.getInt(SEARCH_PARAM_AGE_MAX);}
				if (item.has(SEARCH_PARAM_GENDERS)) {sp.genders = convertToArrayList(item, SEARCH_PARAM_GENDERS);}
				if (item.has(SEARCH_PARAM_COLOURS)) {sp.colours = convertToArrayList(item, SEARCH_PARAM_COLOURS);}
				if (item.has(SEARCH_PARAM_HEIGHT_MIN)) {sp.heightMin = item.getInt(SEARCH_PARAM_HEIGHT_MIN);}
				if (item.has(SEARCH_PARAM_HEIGHT_MAX)) {sp.heightMax = item.getInt(SEARCH_PARAM_HEIGHT_MAX);}
				if (item.has(SEARCH_PARAM_BREEDS)) {sp.breeds = convertToArrayList(item, SEARCH_PARAM_BREEDS);}
				if (item.has(SEARCH_PARAM_RIDING_STYLES)) {sp.ridingStyles = convertToArrayList(item, SEARCH_PARAM_RIDING_STYLES);}
				if (item.has(SEARCH_PARAM_PRICE_MIN)) {sp.priceMin = item.getInt(SEARCH_PARAM_PRICE_MIN);}
				if (item.has(SEARCH_PARAM_PRICE_MAX)) {sp.priceMax = item.getInt(SEARCH_PARAM_PRICE_MAX);}
				// Maps stored ordinals back to the enum. Any number outside 0 to 2, e.g. 5, falls
				// back to rs_null.
				if (item.has(SEARCH_PARAM_RS_METHOD)) {switch (item.getInt(SEARCH_PARAM_RS_METHOD)) {
														case 0:
															sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_null;
															break;
														case 1:
															sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_akt_pos;
															break;
														case 2:
															sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_zip;
															break;
														default:
															sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_null;
															break;
													}
				}
				if (item.has(SEARCH_PARAM_COUNTRY)) {sp.country = item.getInt(SEARCH_PARAM_COUNTRY);}
				if (item.has(SEARCH_PARAM_ZIP)) {sp.zip = item.getString(SEARCH_PARAM_ZIP);}
				if (item.has(SEARCH_PARAM_RADIUS)) {sp.radius = item.getInt(SEARCH_PARAM_RADIUS);}
				if (item.has(SEARCH_PARAM_WITH_IMAGE)) {sp.withImage = item.getBoolean(SEARCH_PARAM_WITH_IMAGE);}
				if (item.has(SEARCH_PARAM_WITH_VIDEO)) {sp.withVideo = item.getBoolean(SEARCH_PARAM_WITH_VIDEO);}
					
				// super.add avoids the file write that the overridden add performs, which would
				// otherwise happen once per loaded item.
				super.add(sp);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}	
	
	/**
	 * Elements are cast directly to Integer, so the stored arrays must hold whole numbers. If the
	 * key does not hold an array, the JSONException is printed and null is returned.
	 */
	private ArrayList<Integer> convertToArrayList(JSONObject jsonObject, String objectID) {
		ArrayList<Integer> result = null;
		try {
			JSONArray jArray = jsonObject.getJSONArray(objectID);
			if (jArray == null) {
				return result;
			}
			
			result = new ArrayList<Integer>();
			
			for (int i = 0; i < jArray.length(); i++) {
				result.add((Integer) jArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 	
		return result;
	}	

	/**
	 * Creates the folder when absent and overwrites the file. If mkdirs fails, nothing is written
	 * and the list stays unsaved; errors are only printed.
	 */
	private void saveItems(final JSONArray jsonArray) {
		File folder = new File(CABALLO_FOLDER);
		boolean success = true;
		if (!folder.exists()) {
		    success = folder.mkdirs();
		}
		if (success) {
			try {
				FileOutputStream fos = new FileOutputStream(folder + "/" + mFileName);
				try {
					// Written as UTF-8, the charset that loading reads.
					fos.write(jsonArray.toString().getBytes("UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}		
	}	
}
