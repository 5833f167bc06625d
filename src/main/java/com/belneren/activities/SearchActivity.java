/*
 * Fills the search form from the newest kept search, lets the user edit it, and opens a result
 * list from it. Name, radius, zip and the two checkboxes live only in their views. The range, list
 * and country choices live in mForm and are mirrored into their summary rows through setRowText.
 * readForm merges both sources into a new SearchParam, which onClickSearch keeps and pushes on the
 * search stack. The list helpers switch on the four list row ids and the range helpers on the
 * three range row ids, each falling back to its last row, so a new row needs a case in every
 * matching switch.
 */
package com.belneren.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belneren.dialogs.MSLDialog;
import com.belneren.dialogs.MSLItem;
import com.belneren.dialogs.MSLItems;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;
import com.belneren.horsemarket.SearchParam;
import com.belneren.horsemarket.SearchParams;
import com.belneren.horsemarket.SearchProperties;
import com.belneren.horsemarket.SearchProperty;

import java.util.ArrayList;

/**
 * First screen of the Search tab: a form for the SearchParam fields. The search opens the result
 * list on the tab's own stack, and the last search is kept in the SearchParams file.
 */
public class SearchActivity extends FragmentActivity implements MSLDialog.MultiSelectListDialogFragmentListener {

	/**
	 * Application object; supplies the title bar view, the property and country lists, the root
	 * activity for dialogs and the search stack.
	 */
	private HorseMarket mHorseMarket;
	/**
	 * Kept searches; read in onCreate to seed the form and appended to by every search.
	 */
	private SearchParams mSearchParams;
	/**
	 * The form's state; the views show it and the search hands a copy of it on.
	 */
	private SearchParam mForm;

	/**
	 * Title bar text view shared with other screens; onResume checks it for null before use.
	 */
	private TextView mTitlebarText;
	private EditText mEdName;
	private EditText mEdRadius;
	private EditText mEdZip;
	private RadioGroup mRadioGroup;
	private CheckBox mCbWithImage;
	private CheckBox mCbWithVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		mHorseMarket = (HorseMarket) getApplication();
		mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);

		mEdName = (EditText) findViewById(R.id.ed_search_name);
		mEdRadius = (EditText) findViewById(R.id.ed_search_rs_radius);
		mEdZip = (EditText) findViewById(R.id.ed_search_rs_zip);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mCbWithImage = (CheckBox) findViewById(R.id.cb_search_with_image);
		mCbWithVideo = (CheckBox) findViewById(R.id.cb_search_with_video);

		// The form opens with the last kept search.
		mSearchParams = new SearchParams();
		// size() - 1 is the newest kept search; with none kept, a fresh SearchParam gives the
		// empty form.
		showForm(mSearchParams.size() > 0 ? mSearchParams.get(mSearchParams.size() - 1) : new SearchParam());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set on every resume because other screens also write to the shared title bar; skipped
		// when no title view was found.
		if (mTitlebarText != null) {
			mTitlebarText.setText(getString(R.string.tab_search));
		}
	}

	private void showForm(SearchParam searchParam) {
		// The passed object itself becomes the form state, not a copy, so later range, list and
		// country picks change it in place.
		mForm = searchParam;

		mEdName.setText(mForm.name);
		// NO_VALUE_INT marks an unset radius and shows as an empty field rather than as a number.
		mEdRadius.setText(mForm.radius != SearchParam.NO_VALUE_INT ? String.valueOf(mForm.radius) : "");
		mEdZip.setText(mForm.zip);
		mCbWithImage.setChecked(mForm.withImage);
		mCbWithVideo.setChecked(mForm.withVideo);

		// Any method other than the two with buttons leaves both buttons unchecked.
		if (mForm.radiusSearchMerhod == SearchParam.RadiusSearch.rs_akt_pos) {
			mRadioGroup.check(R.id.rb_akt_pos);
		} else if (mForm.radiusSearchMerhod == SearchParam.RadiusSearch.rs_zip) {
			mRadioGroup.check(R.id.rb_zip);
		} else {
			mRadioGroup.clearCheck();
		}

		showRange(R.id.tv_search_age, R.string.tv_search_age, mForm.ageMin, mForm.ageMax);
		showRange(R.id.tv_search_height, R.string.tv_search_height, mForm.heightMin, mForm.heightMax);
		showRange(R.id.tv_search_price, R.string.tv_search_price, mForm.priceMin, mForm.priceMax);

		showList(R.id.tv_search_gender);
		showList(R.id.tv_search_colour);
		showList(R.id.tv_search_breed);
		showList(R.id.tv_search_riding_style);

		// The stored country id is turned into its display name; setRowText shows the "any" text
		// when the lookup gives null or an empty string.
		String country = mHorseMarket.countries.getValue(mForm.country);
		setRowText(R.id.tv_search_rs_country, R.string.tv_search_country, country);
	}

	private void setRowText(int textViewId, int labelId, String value) {
		TextView tv = (TextView) findViewById(textViewId);
		// Produces label, colon, space, value; a null or empty value is replaced by the
		// horse_search_any text.
		tv.setText(getString(labelId) + ": " + (value != null && value.length() > 0 ? value : getString(R.string.horse_search_any)));
	}

	private void showRange(int textViewId, int labelId, int min, int max) {
		String value = null;
		// Example: min 3 with max unset gives the from text, a space, 3 and a trailing space; with
		// both unset, value stays null and the row reads "any".
		if (min != SearchParam.NO_VALUE_INT || max != SearchParam.NO_VALUE_INT) {
			value = (min != SearchParam.NO_VALUE_INT ? getString(R.string.tv_search_from) + " " + min + " " : "")
					+ (max != SearchParam.NO_VALUE_INT ? getString(R.string.tv_search_until) + " " + max : "");
		}
		setRowText(textViewId, labelId, value);
	}

	/**
	 * Rebuilds the full option list with checks from getListItems and keeps only the checked
	 * entries, whose values are joined with a comma and a space.
	 */
	private void showList(int textViewId) {
		MSLItems items = getListItems(textViewId);
		MSLItems selected = new MSLItems();
		for (MSLItem item : items) {
			if (item.IsChecked) {
				selected.add(item);
			}
		}
		setRowText(textViewId, getListLabel(textViewId), selected.valuesToStringArray(", "));
	}

	/**
	 * Maps a row id to its label; any id other than the first three falls to riding style.
	 */
	private int getListLabel(int textViewId) {
		switch (textViewId) {
			case R.id.tv_search_gender: return R.string.tv_search_gender;
			case R.id.tv_search_colour: return R.string.tv_search_colour;
			case R.id.tv_search_breed: return R.string.tv_search_breed;
			default: return R.string.tv_search_riding_style;
		}
	}

	/**
	 * Maps a row id to the app's full option list for that property, with the same default as
	 * getListLabel.
	 */
	private SearchProperties getListProperties(int textViewId) {
		switch (textViewId) {
			case R.id.tv_search_gender: return mHorseMarket.horseGenders;
			case R.id.tv_search_colour: return mHorseMarket.horseColours;
			case R.id.tv_search_breed: return mHorseMarket.horseBreeds;
			default: return mHorseMarket.horseRiddingStyls;
		}
	}

	/**
	 * Maps a row id to the form's selected id list, which is null when nothing was picked.
	 */
	private ArrayList<Integer> getListSelection(int textViewId) {
		switch (textViewId) {
			case R.id.tv_search_gender: return mForm.genders;
			case R.id.tv_search_colour: return mForm.colours;
			case R.id.tv_search_breed: return mForm.breeds;
			default: return mForm.ridingStyles;
		}
	}

	/**
	 * The whole list of one property, with the ids of the form's selection checked.
	 */
	private MSLItems getListItems(int textViewId) {
		ArrayList<Integer> selection = getListSelection(textViewId);
		MSLItems items = new MSLItems();
		for (SearchProperty sp : getListProperties(textViewId)) {
			// An item is checked only when the form's selection contains its ID; a null selection
			// leaves every item unchecked.
			items.add(new MSLItem(sp.ID, sp.value, selection != null && selection.contains(sp.ID)));
		}
		return items;
	}

	/**
	 * Opens the multi-select dialog for the clicked list row; the answer comes back in
	 * onMSLPositiveClick.
	 */
	public void onClickList(View v) {
		Bundle args = new Bundle();
		// Items are built fresh from the form on each click, so the dialog opens with the current
		// selection.
		args.putParcelable(MSLDialog.KEY_MSL_ITEMS, getListItems(v.getId()));
		args.putString(MSLDialog.KEY_MSL_TITLE, getString(getListLabel(v.getId())));

		MSLDialog dialog = new MSLDialog();
		dialog.setArguments(args);
		// The tag names the field the answer belongs to.
		dialog.show(getSupportFragmentManager(), String.valueOf(v.getId()));
	}

	@Override
	public void onMSLPositiveClick(DialogFragment dialog, MSLItems selectedItems) {
		// The tag set in onClickList is the row id in decimal, parsed back here to choose the
		// field.
		int textViewId = Integer.parseInt(dialog.getTag());
		// No choice is "any", which leaves the list null.
		ArrayList<Integer> ids = selectedItems.idsToArrayList();

		// Replaces the whole list field rather than editing it; an id with no case writes riding
		// styles.
		switch (textViewId) {
			case R.id.tv_search_gender: mForm.genders = ids; break;
			case R.id.tv_search_colour: mForm.colours = ids; break;
			case R.id.tv_search_breed: mForm.breeds = ids; break;
			default: mForm.ridingStyles = ids; break;
		}
		showList(textViewId);
	}

	/**
	 * Min and max of the age, height or price row, picked in a small dialog; an empty field is
	 * unset.
	 */
	public void onClickRange(final View row) {
		// The dialog view holds the two fields, preset from getRange and left blank where a bound
		// is unset.
		final View view = getLayoutInflater().inflate(R.layout.wheel, null);
		final EditText edMin = (EditText) view.findViewById(R.id.min);
		final EditText edMax = (EditText) view.findViewById(R.id.max);
		final int[] range = getRange(row.getId());
		edMin.setText(range[0] != SearchParam.NO_VALUE_INT ? String.valueOf(range[0]) : "");
		edMax.setText(range[1] != SearchParam.NO_VALUE_INT ? String.valueOf(range[1]) : "");

		AlertDialog.Builder builder = new AlertDialog.Builder(mHorseMarket.getRootActivity(this));
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row id is read again on OK; empty or non-numeric text becomes NO_VALUE_INT
				// through toInt.
				setRange(row.getId(), toInt(edMin.getText().toString()), toInt(edMax.getText().toString()));
			}
		});
		// Cancel has no listener, so the form stays as it was.
		builder.setNegativeButton(getString(R.string.btn_cancel), null);
		builder.show();
	}

	/**
	 * Returns a new two-element array {min, max}; writing into the array does not change the form.
	 */
	private int[] getRange(int rowId) {
		switch (rowId) {
			case R.id.ll_search_age: return new int[] {mForm.ageMin, mForm.ageMax};
			case R.id.ll_search_height: return new int[] {mForm.heightMin, mForm.heightMax};
			default: return new int[] {mForm.priceMin, mForm.priceMax};
		}
	}

	/**
	 * Writes both bounds into the form and redraws the matching summary row; any row other than
	 * age or height is treated as price.
	 */
	private void setRange(int rowId, int min, int max) {
		switch (rowId) {
			case R.id.ll_search_age:
				mForm.ageMin = min;
				mForm.ageMax = max;
				showRange(R.id.tv_search_age, R.string.tv_search_age, min, max);
				break;
			case R.id.ll_search_height:
				mForm.heightMin = min;
				mForm.heightMax = max;
				showRange(R.id.tv_search_height, R.string.tv_search_height, min, max);
				break;
			default:
				mForm.priceMin = min;
				mForm.priceMax = max;
				showRange(R.id.tv_search_price, R.string.tv_search_price, min, max);
				break;
		}
	}

	/**
	 * Trims, then parses. For example, " 12 " gives 12, while empty text, text that is not a
	 * number, or a value beyond the int range all give NO_VALUE_INT.
	 */
	private int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return SearchParam.NO_VALUE_INT;
		}
	}

	public void onClickCountry(View v) {
		final SearchProperties countries = mHorseMarket.countries;
		// names[i] comes from countries.get(i), so the tapped index `which` maps straight back to
		// the same entry.
		String[] names = new String[countries.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = countries.get(i).value;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mHorseMarket.getRootActivity(this));
		builder.setTitle(getString(R.string.tv_search_country));
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the id but shows the value, the same pairing showForm rebuilds by looking
				// the name up from the id.
				mForm.country = countries.get(which).ID;
				setRowText(R.id.tv_search_rs_country, R.string.tv_search_country, countries.get(which).value);
			}
		});
		builder.show();
	}

	/**
	 * Shows a fresh SearchParam, which clears both the views and mForm; the kept searches are not
	 * touched.
	 */
	public void onClickReset(View v) {
		showForm(new SearchParam());
	}

	/**
	 * Reads the form into a new SearchParam. A radius search orders by distance, and one around
	 * the current position needs a position first.
	 */
	private SearchParam readForm() {
		// Free text and checkboxes come from the views; ranges, lists and country come from mForm.
		SearchParam sp = new SearchParam();
		String name = mEdName.getText().toString().trim();
		// Blank or whitespace-only text is stored as null, as the zip is below.
		sp.name = name.length() > 0 ? name : null;
		sp.ageMin = mForm.ageMin;
		sp.ageMax = mForm.ageMax;
		// The list fields are assigned by reference, so the new SearchParam and mForm hold the
		// same list objects.
		sp.genders = mForm.genders;
		sp.colours = mForm.colours;
		sp.heightMin = mForm.heightMin;
		sp.heightMax = mForm.heightMax;
		sp.breeds = mForm.breeds;
		sp.ridingStyles = mForm.ridingStyles;
		sp.priceMin = mForm.priceMin;
		sp.priceMax = mForm.priceMax;

		// With no radio button checked, the radius method keeps whatever new SearchParam() set.
		int checked = mRadioGroup.getCheckedRadioButtonId();
		if (checked == R.id.rb_akt_pos) {
			sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_akt_pos;
		} else if (checked == R.id.rb_zip) {
			sp.radiusSearchMerhod = SearchParam.RadiusSearch.rs_zip;
		}
		sp.country = mForm.country;
		String zip = mEdZip.getText().toString().trim();
		sp.zip = zip.length() > 0 ? zip : null;
		// A blank or non-numeric radius is stored as NO_VALUE_INT.
		sp.radius = toInt(mEdRadius.getText().toString());
		sp.withImage = mCbWithImage.isChecked();
		sp.withVideo = mCbWithVideo.isChecked();

		sp.needGPSPos = sp.radiusSearchMerhod == SearchParam.RadiusSearch.rs_akt_pos;
		if (sp.radiusSearchMerhod != SearchParam.RadiusSearch.rs_null) {
			sp.orderBy = HorseMarket.ORDER_BY_DISTANCE;
		}
		return sp;
	}

	public void onClickSearch(View v) {
		SearchParam sp = readForm();
		// The new search becomes the form state, so later edits start from it.
		mForm = sp;
		// Handed to the application object before the list screen is pushed.
		mHorseMarket.searchParam = sp;
		// Appended to the kept searches; onCreate reopens the newest of them.
		mSearchParams.add(sp);

		Intent intent = new Intent();
		intent.setClass(this, HorseAdvertsActivity.class);
		// Marks the list screen as started from a search.
		intent.putExtra("activity", HorseMarket.ActivityType.act_search);
		((ActivityStackSearch) mHorseMarket.getActivityStackSearch(this)).push("HorseAdvertsActivity", intent, true);
	}
}
