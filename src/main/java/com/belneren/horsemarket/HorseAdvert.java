/*
 * A mutable data holder for one horse advert. It carries identity, ancestor names, location and
 * coordinates, schooling levels, contact details, and media URLs with titles. It also holds a raw
 * JSON string, a local thumbnail path and a favourite flag. Each accessor reads or writes one
 * field with no validation or copying. Only distance gets a non-default start value; every other
 * field starts at the Java defaults of 0, 0.0, null or false. Favorites relies on the verbose id,
 * the thumbnail file path, the JSON string and the favourite flag.
 */
package com.belneren.horsemarket;

import java.util.ArrayList;

public class HorseAdvert {

	/**
	 * Marker for an int field that holds no value; the constructor uses it for distance, so 0
	 * stays a real distance.
	 */
	public final static int NO_VALUE_INT = -1;
	
	/**
	 * The numeric id and the verbose string id are separate fields; Favorites matches, saves and
	 * names thumbnails using only the verbose one.
	 */
	private int mId;
	private String mIdVerbose;
	private String mName;
	private String mHeadline;
	private String mCity;
	private String mCountryCode;
	private String mCountry;
	/**
	 * Age, height, x-ray class, vet check and schooling levels are plain ints left at 0 when never
	 * set, so 0 cannot be told apart from unset.
	 */
	private int mAge;
	private String mGender;
	private int mHeight;
	private int mXRayClass;
	private int mVetCheck;
	private String mFather;
	private String mFatherFather;
	private String mFatherMother;
	private String mFatherFatherFather;
	private String mFatherFatherMother;
	private String mFatherMotherFather;
	private String mFatherMotherMother;
	private String mMother;
	private String mMotherFather;
	private String mMotherFatherFather;
	private String mMotherFatherMother;
	private String mMotherMother;
	private String mMotherMotherFather;
	private String mMotherMotherMother;
	private String mAchievements;
	private String mColour;
	private String mBreed;
	private String mDescription;
	/**
	 * List fields start as null, not empty, so readers must check before iterating.
	 */
	private ArrayList<String> mRidingStyles; 
	private ArrayList<String> mAbilities;
	private int mSchoolingLevelDressage;
	private int mSchoolingLevelJumping;
	private int mSchoolingLevelEventing;
	/**
	 * Coordinates default to 0.0 when unset, which is a valid point, so a missing location cannot
	 * be detected from these fields alone.
	 */
	private double mLongitude;
	private double mLatitude;
	private String mContactType;
	private String mContactName;
	private String mUrl;
	private String mContactWebsite;
	private String mContactEmail;
	private ArrayList<String> mContactPhoneNumbers;
	/**
	 * The remote thumbnail URL and the local thumbnail file are independent; setting one never
	 * changes the other.
	 */
	private String mGalleryThumbUrl;
	private String mGalleryThumbFile;
	/**
	 * Kept as an int rather than a boolean, so any value, not just 0 or 1, is stored as given.
	 */
	private int mShowGalleryThumb;
	private ArrayList<String> mImageUrls;
	private ArrayList<String> mImageTitles;
	private ArrayList<String> mVideoUrls;
	private ArrayList<String> mVideoTitles;
	/**
	 * Raw JSON text that Favorites parses and writes to its file; no other field is derived from
	 * it here.
	 */
	private String mJSONObject;
	private String mZipCode;
	private String mProvince;
	/**
	 * Price is free text, so any formatting or currency in it is kept as is.
	 */
	private String mPrice;
	/**
	 * Defaults to false; Favorites sets it to true when the advert is added, and removing it there
	 * does not reset it.
	 */
	private boolean mFavorite;
	
	/**
	 * The only field with a non-default start value, so an advert with no computed distance reads
	 * as NO_VALUE_INT (-1).
	 */
	private int mDistance;
	
	/**
	 * Every other field is left at its Java default here.
	 */
	public HorseAdvert(){
		
		mDistance = NO_VALUE_INT;
	}
	
	/**
	 * Changing this after the advert is saved as a favourite breaks the link to its thumbnail,
	 * whose file name comes from the old id.
	 */
	public void setIdVerbose(String id){
		mIdVerbose = id;
	}
	
	public String getIdVerbose(){
		return mIdVerbose;
	}
	
	public void setMotherMother(String motherMother){
		mMotherMother = motherMother;
	}
	
	public String getMotherMother(){
		return mMotherMother;
	}
	
	public void setProvince(String province){
		mProvince = province;
	}
	
	public String getProvince(){
		return mProvince;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show through this advert; the
	 * other list setters behave the same.
	 */
	public void setAbilities(ArrayList<String> abilities){
		mAbilities = abilities;
	}
	
	/**
	 * Returns the stored list itself, so a caller that changes it also changes this advert.
	 */
	public ArrayList<String> getAbilities(){
		return mAbilities;
	}
	
	public void setSchoolingLevelDressage(int level){
		mSchoolingLevelDressage = level;
	}
	
	public int getSchoolingLevelDressage(){
		return mSchoolingLevelDressage;
	}
	
	public void setSchoolingLevelEventing(int level){
		mSchoolingLevelEventing = level;
	}
	
	public int getSchoolingLevelEventing(){
		return mSchoolingLevelEventing;
	}
	
	public void setHeight(int height){
		mHeight = height;
	}
	
	public int getHeight(){
		return mHeight;
	}
	
	public void setMotherFather(String motherFather){
		mMotherFather = motherFather;
	}
	
	public String getMotherFather(){
		return mMotherFather;
	}
	
	public void setVideoUrls(ArrayList<String> videoUrls){
		mVideoUrls = videoUrls;
	}
	
	public ArrayList<String> getVideoUrls(){
		return mVideoUrls;
	}
	
	public void setCountryCode(String code){
		mCountryCode = code;
	}
	
	public String getCountryCode(){
		return mCountryCode;
	}
	
	public void setContactName(String name){
		mContactName = name;
	}
	
	public String getContactName(){
		return mContactName;
	}
	
	public void setId(int id){
		mId = id;
	}
	
	public int getId(){
		return mId;
	}
	
	public void setCity(String city){
		mCity = city;
	}
	
	public String getCity(){
		return mCity;
	}
	
	public void setFatherFather(String fatherFather){
		mFatherFather = fatherFather;
	}
	
	public String getFatherFather(){
		return mFatherFather;
	}
	
	public void setRidingStyles(ArrayList<String> ridingStyles){
		mRidingStyles = ridingStyles;
	}
	
	public ArrayList<String> getRidingStyles(){
		return mRidingStyles;
	}
	
	public void setHeadline(String headline){
		mHeadline = headline;
	}
	
	public String getHeadline(){
		return mHeadline;
	}
	
	public void setFatherFatherMother(String fatherFatherMother){
		mFatherFatherMother = fatherFatherMother;
	}
	
	public String getFatherFatherMother(){
		return mFatherFatherMother;
	}
	
	public void setBreed(String breed){
		mBreed = breed;
	}
	
	public String getBreed(){
		return mBreed;
	}
	
	public void setFather(String father){
		mFather = father;
	}
	
	public String getFather(){
		return mFather;
	}
	
	public void setMotherMotherMother(String motherMotherMother){
		mMotherMotherMother = motherMotherMother;
	}
	
	public String getMotherMotherMother(){
		return mMotherMotherMother;
	}
	
	public void setVideoTitles(ArrayList<String> videoTitles){
		mVideoTitles = videoTitles;
	}
	
	public ArrayList<String> getVideoTitles(){
		return mVideoTitles;
	}
	
	public void setXRayClass(int xRayClass){
		mXRayClass = xRayClass;
	}
	
	public int getXRayClass(){
		return mXRayClass;
	}
	
	public void setFatherMother(String fatherMother){
		mFatherMother = fatherMother;
	}
	
	public String getFatherMother(){
		return mFatherMother;
	}
	
	public void setMotherFatherMother(String motherFatherMother){
		mMotherFatherMother = motherFatherMother;
	}
	
	public String getMotherFatherMother(){
		return mMotherFatherMother;
	}
	
	public void setFatherMotherMother(String fatherMotherMother){
		mFatherMotherMother = fatherMotherMother;
	}
	
	public String getFatherMotherMother(){
		return mFatherMotherMother;
	}
	
	public void setFatherFatherFather(String fatherFatherFather){
		mFatherFatherFather = fatherFatherFather;
	}
	
	public String getFatherFatherFather(){
		return mFatherFatherFather;
	}
	
	public void setSchoolingLevelJumping(int level){
		mSchoolingLevelJumping = level;
	}
	
	public int getSchoolingLevelJumping(){
		return mSchoolingLevelJumping;
	}
	
	public void setZipCode(String zipCode){
		mZipCode = zipCode;
	}
	
	public String getZipCode(){
		return mZipCode;
	}
	
	public void setAchievements(String achievements){
		mAchievements = achievements;
	}
	
	public String getAchievements(){
		return mAchievements;
	}
	
	public void setMotherFatherFather(String motherFatherFather){
		mMotherFatherFather = motherFatherFather;
	}
	
	public String getMotherFatherFather(){
		return mMotherFatherFather;
	}
	
	/**
	 * Phone numbers are kept as strings in a list, so each entry is stored exactly as given.
	 */
	public void setContactPhoneNumbers(ArrayList<String> phoneNumbers){
		mContactPhoneNumbers = phoneNumbers;
	}
	
	public ArrayList<String> getContactPhoneNumbers(){
		return mContactPhoneNumbers;
	}
	
	public void setDescription(String description){
		mDescription = description;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public void setMotherMotherFather(String motherMotherFather){
		mMotherMotherFather = motherMotherFather;
	}
	
	public String getMotherMotherFather(){
		return mMotherMotherFather;
	}
	
	public void setPrice(String price){
		mPrice = price;
	}
	
	public String getPrice(){
		return mPrice;
	}
	
	public void setShowGalleryThumb(int showGalleryThumb){
		mShowGalleryThumb = showGalleryThumb;
	}
	
	public int getShowGalleryThumb(){
		return mShowGalleryThumb;
	}
	
	public void setLatitude(double latitude){
		mLatitude = latitude;
	}
	
	public double getLatitude(){
		return mLatitude;
	}
	
	public void setContactEmail(String email){
		mContactEmail = email;
	}
	
	public String getContactEmail(){
		return mContactEmail;
	}
	
	/**
	 * Holds the remote address only; Favorites copies the image from the local path instead.
	 */
	public void setGalleryThumbUrl(String url){
		mGalleryThumbUrl = url;
	}
	
	public String getGalleryThumbUrl(){
		return mGalleryThumbUrl;
	}
	
	public void setImageTitles(ArrayList<String> imageTitles){
		mImageTitles = imageTitles;
	}
	
	public ArrayList<String> getImageTitles(){
		return mImageTitles;
	}
	
	/**
	 * URLs and titles are separate lists with no length or index check between them.
	 */
	public void setImageUrls(ArrayList<String> imageUrls){
		mImageUrls = imageUrls;
	}
	
	public ArrayList<String> getImageUrls(){
		return mImageUrls;
	}
	
	public void setContactWebsite(String website){
		mContactWebsite = website;
	}
	
	public String getContactWebsite(){
		return mContactWebsite;
	}
	
	public void setFatherMotherFather(String fatherMotherFather){
		mFatherMotherFather = fatherMotherFather;
	}
	
	public String getFatherMotherFather(){
		return mFatherMotherFather;
	}
	
		/**
		 * Any int is accepted, including NO_VALUE_INT to mark the distance as unknown again.
		 */
		public void setDistance(int distance){
			mDistance = distance;
		}
	
		public int getDistance(){
			return mDistance;
		}
		
		public void setName(String name){
			mName = name;
		}
		
		public String getName(){
			return mName;
		}
		
		public void setContactType(String type){
			mContactType = type;
		}
		
		public String getContactType(){
			return mContactType;
		}
		
		public void setUrl(String url){
			mUrl = url;
		}
		
		public String getUrl(){
			return mUrl;
		}
		
		public void setGender(String gender){
			mGender = gender;
		}
		
		public String getGender(){
			return mGender;
		}
		
		public void setColour(String colour){
			mColour = colour;
		}
		
		public String getColour(){
			return mColour;
		}
		
		public void setVetCheck(int vetCheck){
			mVetCheck = vetCheck;
		}
		
		public int getVetCheck(){
			return mVetCheck;
		}
		
		public void setLongitude(double longitude){
			mLongitude = longitude;
		}
		
		public double getLongitude(){
			return mLongitude;
		}
		
		public void setMother(String mother){
			mMother = mother;
		}
		
		public String getMother(){
			return mMother;
		}
		
		public void setCountry(String country){
			mCountry = country;
		}
		
		public String getCountry(){
			return mCountry;   
		}
		
		public void setAge(int age){
			mAge = age;
		}
		
		public int getAge(){
			return mAge;
		}
		
		/**
		 * Returns a local path; for adverts loaded by Favorites it is the saved copy's path, or
		 * null when that file is missing.
		 */
		public String getGalleryThumbFile() {
			return mGalleryThumbFile;
		}

		/**
		 * Favorites overwrites this when loading, so a path set earlier on a saved advert is not
		 * kept.
		 */
		public void setGalleryThumbFile(String mGalleryThumbFile) {
			this.mGalleryThumbFile = mGalleryThumbFile;
		}
		
		public void setJSONObject(String jsonObject){
			mJSONObject = jsonObject;
		}
		
		/**
		 * Returns the stored text unparsed, so callers handle any parse failure themselves.
		 */
		public String getJSONObject(){
			return mJSONObject;
		}
		
		public boolean isFavorite() {
			return mFavorite;
		}

		/**
		 * Only stores the flag; nothing here adds the advert to or removes it from Favorites.
		 */
		public void setFavorite(boolean mFavorite) {
			this.mFavorite = mFavorite;
		}
}
