/*
 * Turns a JSON array of advert objects into HorseAdvert entries appended to this list. The array
 * parser hands each element to the object parser. The object parser matches every non-null key
 * against a fixed set of names and calls the matching setter. It then stores the object's full
 * JSON text on the advert and adds it to the list. A JSONException is printed and drops only the
 * element it came from, so one bad advert never stops the rest of the array.
 */
package com.belneren.horsemarket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it is an ArrayList, the usual add, get and size work directly; the capitalised Add is
 * the JSON entry point and differs from the inherited add.
 */
public class HorseAdverts extends ArrayList<HorseAdvert> {

	private static final long serialVersionUID = 1L;
	
	public HorseAdverts(){
	}
	
	/**
	 * A null array leaves the new list empty rather than throwing.
	 */
	public HorseAdverts(JSONArray jsonArrayHorses){
		this.parseJSONArrayHorseList(jsonArrayHorses);
	}
	
	/**
	 * Appends and never clears, so a list of 20 adverts given an array of 10 valid objects ends
	 * with 30, which suits loading further pages.
	 */
	public void Add(JSONArray jsonArrayHorses){
		this.parseJSONArrayHorseList(jsonArrayHorses);
	}
	
	/**
	 * Each index is parsed on its own: an element that is not an object makes getJSONObject throw,
	 * and the catch prints it and moves on to the next index.
	 */
	private void parseJSONArrayHorseList(JSONArray jsonArray){
		
		if (jsonArray != null){
			
			int len = jsonArray.length();
			
			for (int i = 0; i < len; i++){
				try {
					parseJSONObjectHorse(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	/**
	 * Everything after creating the advert sits in one try, so a value of the wrong type (getInt
	 * on a key holding text that is not a number, or getJSONArray on a non-array) throws before
	 * the add and the whole advert is dropped.
	 */
	private void parseJSONObjectHorse(JSONObject jsonObj){
		
		try{
			// Shared loop index for every array-valued key below; it is reset by each loop, so the
			// reuse is harmless.
			int i;
			JSONArray FieldJsonArray;
			JSONArray fieldNames;
			
			HorseAdvert horseAdvert = new HorseAdvert();
			
			// names() and toJSONArray() list keys and values in the same order, so index r pairs a
			// key with its value. An empty object gives null names and skips the advert.
			fieldNames = jsonObj.names();
			if (fieldNames == null) return;
			FieldJsonArray = jsonObj.toJSONArray(fieldNames);
			
			int len = FieldJsonArray.length();
			
			for (int r = 0; r < len; r++){
				
				// JSON null values are skipped, so the setter is never called and that field keeps
				// whatever default HorseAdvert starts with.
				if(!FieldJsonArray.isNull(r)){
							
					// Key matching is exact and case-sensitive; a key not named in the chain
					// matches no branch and is ignored without error.
					String columnName = fieldNames.getString(r);
					
					if (columnName.equals("mother_mother")){					
						horseAdvert.setMotherMother(FieldJsonArray.getString(r));						
					}						
					else if (columnName.equals("id_verbose"))
					{
						horseAdvert.setIdVerbose(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("province"))
					{	
						horseAdvert.setProvince(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("abilities"))
					{
						// Array-valued keys are copied element by element into a fresh
						// ArrayList<String>; getString fails on a JSON null element, which drops
						// the advert.
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> abilities = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							abilities.add(jArray.getString(i));
						}	
						horseAdvert.setAbilities(abilities);
					}			
					else if (columnName.equals("schooling_level_dressage"))
					{
						// Numeric fields are read with getInt, so a fractional value is truncated
						// to its integer part.
						horseAdvert.setSchoolingLevelDressage(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("schooling_level_eventing"))
					{
						horseAdvert.setSchoolingLevelEventing(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("height"))
					{		
						horseAdvert.setHeight(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("mother_father"))
					{
						horseAdvert.setMotherFather(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("video_urls"))
					{
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> videoUrls = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							videoUrls.add(jArray.getString(i));
						}
						horseAdvert.setVideoUrls(videoUrls);

					}			
					else if (columnName.equals("country_code"))
					{
						horseAdvert.setCountryCode(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("contact_name"))
					{
						horseAdvert.setContactName(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("id"))
					{
						horseAdvert.setId(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("city"))
					{
						horseAdvert.setCity(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("father_father"))
					{
						horseAdvert.setFatherFather(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("riding_styles"))
					{
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> ridingStyles = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							ridingStyles.add(jArray.getString(i));
						}
						horseAdvert.setRidingStyles(ridingStyles);
					}			
					else if (columnName.equals("headline"))
					{
						horseAdvert.setHeadline(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("father_father_mother"))
					{
						horseAdvert.setFatherFatherMother(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("breed"))
					{
						horseAdvert.setBreed(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("father"))
					{
						horseAdvert.setFather(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("mother_mother_mother"))
					{
						horseAdvert.setMotherMotherMother(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("video_titles"))
					{
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> videoTitles = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							videoTitles.add(jArray.getString(i));
						}
						horseAdvert.setVideoTitles(videoTitles);
					}
					else if (columnName.equals("x_ray_class"))
					{
						horseAdvert.setXRayClass(FieldJsonArray.getInt(r));
					}
					else if (columnName.equals("father_mother"))
					{
						horseAdvert.setFatherMother(FieldJsonArray.getString(r));
					}
					else if (columnName.equals("mother_father_mother"))
					{
						horseAdvert.setMotherFatherMother(FieldJsonArray.getString(r));
					}
					else if (columnName.equals("father_mother_mother"))
					{
						horseAdvert.setFatherMotherMother(FieldJsonArray.getString(r));
					}
					else if (columnName.equals("father_father_father"))
					{	
						horseAdvert.setFatherFatherFather(FieldJsonArray.getString(r));
					}
					else if (columnName.equals("schooling_level_jumping"))
					{	
						horseAdvert.setSchoolingLevelJumping(FieldJsonArray.getInt(r));						
					}			
					else if (columnName.equals("zip_code"))
					{
						horseAdvert.setZipCode(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("achievements"))
					{
						horseAdvert.setAchievements(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("mother_father_father"))
					{
						horseAdvert.setMotherFatherFather(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("contact_phone_numbers"))
					{
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> contactPhoneNumbers = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							contactPhoneNumbers.add(jArray.getString(i));
						}
						horseAdvert.setContactPhoneNumbers(contactPhoneNumbers);
					}			
					else if (columnName.equals("description"))
					{
						horseAdvert.setDescription(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("mother_mother_father"))
					{
						horseAdvert.setMotherMotherFather(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("price"))
					{
						// Price is kept as a string, unlike the integer fields around it, so the
						// list shows it exactly as sent.
						horseAdvert.setPrice(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("show_gallery_thumb"))
					{
						horseAdvert.setShowGalleryThumb(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("latitude"))
					{
						// Coordinates are the only fields read as double, keeping their fractional
						// part.
						horseAdvert.setLatitude(FieldJsonArray.getDouble(r));
					}			
					else if (columnName.equals("contact_email"))
					{
						horseAdvert.setContactEmail(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("gallery_thumb_url"))
					{
						horseAdvert.setGalleryThumbUrl(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("image_titles"))
					{
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> imageTitles = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							imageTitles.add(jArray.getString(i));
						}
						horseAdvert.setImageTitles(imageTitles);
					}			
					else if (columnName.equals("image_urls"))
					{
						JSONArray jArray = FieldJsonArray.getJSONArray(r);
						ArrayList<String> imageUrls = new ArrayList<String>();
						
						for (i = 0; i < jArray.length(); i++) {
							imageUrls.add(jArray.getString(i));
						}
						horseAdvert.setImageUrls(imageUrls);
					}			
					else if (columnName.equals("contact_website"))
					{
						horseAdvert.setContactWebsite(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("father_mother_father"))
					{
						horseAdvert.setFatherMotherFather(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("distance"))
					{
						horseAdvert.setDistance(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("name"))
					{
						horseAdvert.setName(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("contact_type"))
					{
						horseAdvert.setContactType(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("url"))
					{
						horseAdvert.setUrl(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("gender"))
					{
						horseAdvert.setGender(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("colour"))
					{
						horseAdvert.setColour(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("vet_check"))
					{
						horseAdvert.setVetCheck(FieldJsonArray.getInt(r));
					}			
					else if (columnName.equals("longitude"))
					{
						horseAdvert.setLongitude(FieldJsonArray.getDouble(r));
					}			
					else if (columnName.equals("mother"))
					{
						horseAdvert.setMother(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("country"))
					{
						horseAdvert.setCountry(FieldJsonArray.getString(r));
					}			
					else if (columnName.equals("age"))
					{
						horseAdvert.setAge(FieldJsonArray.getInt(r));				
					}	

				}
				
			}
			
			// The whole source object is kept as text, so keys not mapped above are still
			// available from the stored JSON.
			horseAdvert.setJSONObject(jsonObj.toString());
			
			// Reached only if every key above parsed, so the list never holds a half-filled
			// advert.
			this.add(horseAdvert);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return;
	}
}
