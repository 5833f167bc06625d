/*
 * Mutable record of an image's Url, decoded Image and a Loading flag.
 */
package com.belneren.horsemarket;

import android.graphics.Bitmap;

public class ImageItem {
	public String Url;
	public Bitmap Image; 
	public boolean Loading;
}
