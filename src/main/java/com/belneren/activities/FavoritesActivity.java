/*
 * Lists the favorites kept on the application object and opens the details screen of the tapped
 * advert through the parent activity stack. The scroll position is stored on the application
 * object in onPause and restored in onResume, so it lasts after leaving the screen. A tap stores
 * the advert in ActHorseAdvert_Fav and passes act_favorites, which later screens use to choose
 * that field.
 */
package com.belneren.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneren.horsemarket.HorseListAdapter;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.OverScrollDisabler;
import com.belneren.horsemarket.R;

public class FavoritesActivity extends ListActivity {
	
	private Context			mContext;
	private TextView		mTitlebarText			= null;
	private HorseMarket		mHorseMarket;

	private HorseListAdapter	mHorseListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorites_horse_advert_items);

		this.getListView().setHorizontalFadingEdgeEnabled(false);
		this.getListView().setVerticalFadingEdgeEnabled(false);
		// The over-scroll helper is only called from API level 9 up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			OverScrollDisabler.disableOverScroll(getListView());
		}
		mContext = this;

		mHorseMarket = (HorseMarket) getApplication();
		mTitlebarText = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);

		if (mHorseListAdapter == null) {
			mHorseListAdapter = new HorseListAdapter(mContext, mHorseMarket.favorites, true);
		}
		mHorseListAdapter.setNoMoredata(true);
		setListAdapter(mHorseListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mTitlebarText != null) {
			mTitlebarText.setText(getString(R.string.tab_favorites));
		}
		// Makes changes to the favorites list made on other screens appear on return.
		mHorseListAdapter.notifyDataSetChanged();
		getListView().setSelection(mHorseMarket.currScrollPosFavorites);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mHorseMarket.currScrollPosFavorites = getListView().getFirstVisiblePosition();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position indexes the same favorites list that the adapter was built on.
		mHorseMarket.ActHorseAdvert_Fav = mHorseMarket.favorites.get(position);

		Intent it = new Intent();
		it.setClass(this, HorseAdvertDetailsActivity.class);
		it.putExtra("activity", HorseMarket.ActivityType.act_favorites);
		((ActivityStackFavorites) getParent()).push("HorseAdvertDetailsActivity", it, true);
	}
}
