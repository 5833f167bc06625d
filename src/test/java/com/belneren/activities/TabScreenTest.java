package com.belneren.activities;

import static com.belneren.host.App.app;
import static com.belneren.host.App.current;
import static com.belneren.host.App.idle;
import static com.belneren.host.App.startTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Test
	public void fourTabsEachWithItsFirstScreenAndTheCurrentOneHighlighted() {
		HorseMarketTabActivity tabs = startTabs();
		TabWidget widget = tabs.getTabHost().getTabWidget();
		assertEquals(4, widget.getChildCount());
		assertTrue(current(HorseMarket.activityStackHorseMarket) instanceof HorseCategorysActivity);

		widget.getChildAt(3).performClick();
		idle();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		assertTrue(current(HorseMarket.activityStackMore) instanceof MoreActivity);
		// The current tab is dark grey and every other tab is black.
		assertEquals(Color.DKGRAY, ((ColorDrawable) widget.getChildAt(3).getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) widget.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void doubleTapOnTheCurrentTabClearsItsStack() {
		HorseMarketTabActivity tabs = startTabs();
		TabWidget widget = tabs.getTabHost().getTabWidget();
		widget.getChildAt(3).performClick();
		idle();
		((MoreActivity) current(HorseMarket.activityStackMore)).onClickImprint(null);
		idle();
		// The stack holds the More screen with the imprint above it.
		assertEquals(2, app().stackMore.size());
		assertTrue(current(HorseMarket.activityStackMore) instanceof ImprintActivity);

		widget.getChildAt(3).performClick();
		// Two clicks on the tab that is already current pop its stack back to the first screen.
		widget.getChildAt(3).performClick();
		idle();
		assertEquals(1, app().stackMore.size());
		assertTrue(current(HorseMarket.activityStackMore) instanceof MoreActivity);
	}

	@Test
	public void backOnTheFirstTabWarnsOnceThenExits() {
		HorseMarketTabActivity tabs = startTabs();
		HorseMarket.activityStackHorseMarket.onBackPressed();
		idle();
		// The first back on the root of tab 0 only shows a toast.
		assertEquals(tabs.getString(R.string.msg_info_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());

		HorseMarket.activityStackHorseMarket.onBackPressed();
		idle();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void backOnAnotherTabGoesToTheFirstTab() {
		HorseMarketTabActivity tabs = startTabs();
		tabs.getTabHost().getTabWidget().getChildAt(2).performClick();
		idle();
		// Back on the root of another tab switches to tab 0, with no toast and no exit.
		HorseMarket.activityStackFavorites.onBackPressed();
		idle();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(null, ShadowToast.getLatestToast());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void theTabBarHidesWhileTheKeyboardIsUp() {
		HorseMarketTabActivity tabs = startTabs();
		TabHost host = tabs.getTabHost();
		TabWidget widget = host.getTabWidget();
		int height = host.getHeight();
		// The first layout pass records the start height.
		host.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, widget.getChildAt(0).getVisibility());

		// A shrink of 150 pixels from the start height counts as the keyboard and hides every tab.
		host.layout(0, 0, host.getWidth(), height - 150);
		host.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, widget.getChildAt(0).getVisibility());
		assertEquals(View.GONE, widget.getChildAt(3).getVisibility());

		// Back at the start height, the tabs show again.
		host.layout(0, 0, host.getWidth(), height);
		host.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, widget.getChildAt(3).getVisibility());

		// A rotation takes a new start height, so the shorter landscape screen keeps its tabs.
		host.layout(0, 0, height, host.getWidth());
		host.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, widget.getChildAt(0).getVisibility());
	}
}
