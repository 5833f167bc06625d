/*
 * One ID/value pair, as read by SearchProperties from a two-item JSON array.
 */
package com.belneren.horsemarket;

public class SearchProperty {
	public int ID;
	public String value;
}
