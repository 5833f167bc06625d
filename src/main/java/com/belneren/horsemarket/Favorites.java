/*
 * Keeps a list of favourite adverts mirrored on disk. addAdvert and removeByID change the
 * inherited list, then rewrite favorites.json with every advert's stored JSON string. They also
 * save or delete a JPEG copy of the advert's gallery thumbnail, named after its verbose id.
 * Construction reads the JSON file back and points each loaded advert at its saved thumbnail, or
 * at null when none exists.
 */
package com.belneren.horsemarket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites extends HorseAdverts {

	private static final long serialVersionUID = 1L;

	private static final String CABALLO_FOLDER = HorseMarket.CABALLO_DIR_FILES;
	
	/**
	 * Thumbnails sit beside the JSON file; id "A12" maps to
	 * CABALLO_DIR_FILES/favorites_thumbnails/A12.jpg.
	 */
	private static final String THUMBNAILS_FOLDER = CABALLO_FOLDER+"/favorites_thumbnails";
	
	private static final String FAVORITES = "favorites.json"; 
	
	/**
	 * The list is filled from disk here, so a new instance already holds every saved favourite.
	 */
	public Favorites() {
		
		loadFavorites();
	}
	
	/**
	 * There is no duplicate check: adding an advert whose id is already present stores a second
	 * entry and overwrites the same thumbnail file.
	 */
	public void addAdvert(HorseAdvert horseAdvert){
		
		if(horseAdvert!=null) {
			
			horseAdvert.setFavorite(true);
			
			add(horseAdvert);
			
			saveThumbnail(horseAdvert.getIdVerbose(), horseAdvert.getGalleryThumbFile());
			
			updateFavorites();
		}
	}
	
	public void removeByID(String id) {
		
		boolean removed = false;
		
		if(id!=null) {
			
			// Stops at the first match, so a duplicated id needs one call per copy.
			final int n = size();
			
			for (int i=0;i<n;i++) {
				
				HorseAdvert p = get(i);
				if(p.getIdVerbose().equals(id)) {
					remove(i);
					removed = true;
					break;
				}
			}
		}
		
		// Disk work runs only when something was removed, so an unknown or null id leaves both
		// files alone.
		if(removed) {

			deleteThumbnail(id);
		
			updateFavorites();
		}
	}
	
	public boolean containsID(String id) {
		
		if(id!=null) {
			
			final int n = size();
			
			for (int i=0;i<n;i++) {
				
				HorseAdvert p = get(i);
				if(p.getIdVerbose().equals(id)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void deleteThumbnail(String id) {
	
		final File thumbnail = new File(THUMBNAILS_FOLDER + "/" + id + ".jpg");
		
		if (thumbnail.exists() && thumbnail.isFile()){
			thumbnail.delete();
		}
	}
	
	private void saveThumbnail(String id, String filePath) {
	
		if(filePath!=null && filePath.length()>0) {
			
			// Despite its name, this is true when the folder already exists or mkdirs succeeded,
			// and only then is the thumbnail written.
			boolean notMadeFolders = true;
			
			final File folder = new File(THUMBNAILS_FOLDER);
			if(!folder.exists()) {
				notMadeFolders = folder.mkdirs();
			}
			
			if(notMadeFolders) {
			
				final File thumbnail = new File(THUMBNAILS_FOLDER, id + ".jpg");
				
				// An older copy under this id is removed first; if decoding then fails, the advert
				// is left with no saved thumbnail.
				if (thumbnail.exists()){
					thumbnail.delete();
				}
				
				try {
				
					File imgFile = new File(filePath);
					
					if(imgFile.exists()){
						
						// decodeFile returns null for files it cannot decode, which skips the
						// write.
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					    
					    if(myBitmap !=null) {
						    
					        FileOutputStream out = new FileOutputStream(thumbnail);
					        
					        if (out != null) {
					        	// Re-encodes at JPEG quality 100, so the copy is a fresh file
					        	// rather than a byte copy of the source.
					        	myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						        out.flush();
						        out.close();
					        }
					    }	
					}   
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Yields the saved copy's path, or null when none exists, so callers can assign it directly.
	 */
	private String LoadThumbnail(String id) {
	
		File file = new File(THUMBNAILS_FOLDER , id + ".jpg");
		if(file.exists()) {
			return file.getPath();
		}
		return null;
	}
	
	/**
	 * Rewrites the whole file from the current list each time, replacing earlier contents.
	 */
	private void updateFavorites() {
		
		boolean notMadeFolders = true;
		
		final File folder = new File(CABALLO_FOLDER);
		if(!folder.exists()) {
			notMadeFolders = folder.mkdirs();
		}
		
		if(notMadeFolders) {
			final JSONArray array = new JSONArray();
			for(HorseAdvert horseAdvert : this) {
				try {
					// Each advert's raw JSON string is parsed again; one that fails to parse is
					// left out of the file and reported on the stack trace.
					array.put(new JSONObject(horseAdvert.getJSONObject()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(folder+"/"+FAVORITES);
				try {
					fos.write(array.toString().getBytes());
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
	
	private void loadFavorites() {
		
		final File file = new File(CABALLO_FOLDER+"/"+FAVORITES);
		
		if(file.exists()) {
		
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				try {
					Writer writer = new StringWriter();
					// Reads 1024 chars at a time into a StringWriter until end of stream, decoding
					// as UTF-8.
					char[] buffer = new char[1024];
					try {
					    Reader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
					    int n;
					    while ((n = reader.read(buffer)) != -1) {
					        writer.write(buffer, 0, n);
					    }
					    reader.close();
					    String contents = writer.toString();
					    JSONArray array = new JSONArray(contents);
					    // A malformed file throws at the JSONArray constructor before Add runs, so
					    // the list stays empty.
					    Add(array);
					    
					    // Saved adverts keep no usable local path, so each one's thumbnail file is
					    // rebuilt from its verbose id.
					    for(HorseAdvert horseAdvert : this) {
							horseAdvert.setGalleryThumbFile(LoadThumbnail(horseAdvert.getIdVerbose()));
						}
					    
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}  	
				} finally {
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
}
