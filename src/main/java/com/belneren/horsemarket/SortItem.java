/*
 * One sort choice with display text, the order value kept in sortOrderReq, and a direction. The
 * constructor takes the order value before the text.
 */
package com.belneren.horsemarket;

public class SortItem {

	public String sortText;
	public String sortOrderReq;
	public enum SortOrder { ascending, descending };
	public SortOrder sortOrder;

	public SortItem(String order, String text, SortOrder dir) {
		sortOrderReq = order;
		sortText = text;
		sortOrder = dir;
	}
}
