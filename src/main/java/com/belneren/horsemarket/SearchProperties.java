/*
 * Keeps a list of ID/value pairs read from a JSON file, named by the caller, under
 * HorseMarket.CABALLO_DIR_FILES, and offers lookup by ID. Each stored element is a two-item array
 * of the form [id, value]. The constructor loads the file once. AddNewItems replaces both the list
 * and the file with a given array, and getValue searches the list in order.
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

public class SearchProperties extends ArrayList<SearchProperty> {

	private static final long serialVersionUID = 1L;
	private static final String CABALLO_FOLDER 			= HorseMarket.CABALLO_DIR_FILES;
	private String mFileName = "nofile.json";
	
	
	protected SearchProperties(String fileName) {
		mFileName = fileName;
		loadItems();
	}	
	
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
					AddNewItemsInternal(new JSONArray(jsonText));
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
	
	/**
	 * Each element that is not an array or fails to parse is printed and skipped; the others still
	 * load.
	 */
	private void AddNewItemsInternal(final JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLength = jsonArray.length();
			for (int i = 0; i < jsonLength; i++) {
	            try {
					parseJSONArrayItem(jsonArray.getJSONArray(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Clears the list even when jsonArray is null, so null empties the list but leaves the file
	 * unchanged. The array is saved exactly as given, including entries that failed to parse.
	 */
	public void AddNewItems(final JSONArray jsonArray) {
		this.clear();
		if (jsonArray != null) {
			AddNewItemsInternal(jsonArray);
			saveItems(jsonArray);
		}
	}

	private void  parseJSONArrayItem(JSONArray item) {
		if (item != null) {
			SearchProperty sp = new SearchProperty();
			try {
                // Entry 0 is the ID and entry 1 is the value, e.g. [3, "x"] gives ID 3 and value
                // "x".
                sp.ID = item.getInt(0);
                sp.value = item.getString(1);
				super.add(sp);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}

	private void saveItems(final JSONArray jsonArray) {
		if (jsonArray != null) {
			File folder = new File(CABALLO_FOLDER);
			boolean success = true;
			if (!folder.exists()) {
			    success = folder.mkdirs();
			}
			if (success) {
				try {
					FileOutputStream fos = new FileOutputStream(folder.getAbsoluteFile() + "/" + mFileName);
					try {
						fos.write(jsonArray.toString().getBytes());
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
		
	/**
	 * Linear search that returns the first match, so with duplicate IDs the earliest one wins. An
	 * unknown ID returns null.
	 */
	public String getValue(int ID) {
		
		for (SearchProperty sp : this) {
			if (sp.ID == ID) {
				return sp.value;
			}
		}
		
		return null;
	}
}
