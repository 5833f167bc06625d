/*
 * A plain list of SortItem, the type that SortListAdapter takes and displays.
 */
package com.belneren.horsemarket;

import java.util.ArrayList;

public class SortItems extends ArrayList<SortItem> {

	private static final long serialVersionUID = 1L;
}
