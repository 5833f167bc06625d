/*
 * Checks the category list that the tab screen shows first. The list has sixteen rows, and each
 * row's tag is either a category object or nothing, which marks a header. The first test checks
 * what tapping a row opens, and the second checks that the scroll offset is saved when a row is
 * tapped. Both tests start the tab screen through the shared host helpers and read the category
 * screen from the market stack.
 */
package com.belneren.activities;

import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.startTabs;
import static com.belneren.host.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belneren.horsemarket.HorseCategoryData;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorseCategorysActivityTest {

	@Test
	public void thirteenCategoriesUnderThreeHeadersEachOpeningItsList() {
		HorseMarketTabActivity tabs = startTabs();
		HorseCategorysActivity categories = current(HorseMarket.activityStackHorseMarket);
		LinearLayout rows = (LinearLayout) categories.findViewById(R.id.ll_horse_categorys);
		// The sixteen children are thirteen category rows plus three header rows, which are the
		// nulls in the expected array below.
		assertEquals(16, rows.getChildCount());
		String[] qs = {"all", "popular", "new", null, "drafthorses", "warmblood", "thoroughbred", null,
				"dressage", "leisure", "jumping", "eventing", "western", null, "foals", "ponies"};
		for (int i = 0; i < qs.length; i++) {
			HorseCategoryData data = (HorseCategoryData) rows.getChildAt(i).getTag();
			assertEquals(qs[i], data == null ? null : data.q);
		}

		// Index 14 is the first row after the third header, and it carries the foals query.
		rows.getChildAt(14).performClick();
		idle();
		HorseAdvertsActivity list = current(HorseMarket.activityStackHorseMarket);
		HorseCategoryData opened = (HorseCategoryData) list.getIntent().getSerializableExtra("HorseCategoryData");
		assertEquals("foals", opened.q);
		assertEquals(HorseMarket.ActivityType.act_horse_category, list.getIntent().getSerializableExtra("activity"));
		assertEquals(categories.getString(R.string.tv_category_foals_title), text(tabs, R.id.tv_titlebar_text));
		// Header rows carry no tag, so a null tag marks a header, not a category.
		assertNull(rows.getChildAt(3).getTag());
	}

	@Test
	public void theScrollPositionIsKept() {
		startTabs();
		HorseCategorysActivity categories = current(HorseMarket.activityStackHorseMarket);
		ScrollView scroll = (ScrollView) categories.findViewById(R.id.sv_horse_categorys);
		// The scroll view and its child are laid out by hand, 200 high over 2000 of content, which
		// leaves room to scroll down to 300.
		scroll.layout(0, 0, 320, 200);
		scroll.getChildAt(0).layout(0, 0, 320, 2000);
		scroll.scrollTo(0, 300);
		((LinearLayout) categories.findViewById(R.id.ll_horse_categorys)).getChildAt(15).performClick();
		idle();
		// The offset is read back from the activity's own preferences file under the y_position
		// key.
		assertEquals(300, categories.getSharedPreferences("HorseCategorysActivity", 0).getInt("y_position", 0));
	}
}
