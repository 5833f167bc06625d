/*
 * Shows a horse's pedigree as fourteen names: the parents, the grandparents and the
 * great-grandparents. The advert is taken from the HorseMarket application object, chosen by the
 * "activity" extra that names the kind of screen that opened this one. The title bar shows the
 * advert's name, or its verbose id when the name is empty.
 */
package com.belneren.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belneren.horsemarket.HorseAdvert;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

public class PedigreeActivity extends Activity {

	private HorseMarket mHorseMarket;
	private HorseAdvert mHorseAdvert;
	/**
	 * Kind of screen that started this one, read from the "activity" extra; it stays null when
	 * there are no extras.
	 */
	private HorseMarket.ActivityType mParentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pedigree);
	     
		mHorseMarket = (HorseMarket) getApplication();
		
	    Bundle bundle= this.getIntent().getExtras();
        if (bundle!= null) {
            // getSerializable returns null if the key is missing, which also ends in the default
            // branch below.
            mParentActivity = (HorseMarket.ActivityType)bundle.getSerializable("activity");
        }
        
        // determine which HorseAdvert object to use
        // based on the "activity" extra
        if (mParentActivity == HorseMarket.ActivityType.act_horse_category) {
        	mHorseAdvert = mHorseMarket.ActHorseAdvert_HC;
        } else if (mParentActivity == HorseMarket.ActivityType.act_favorites) {
        	mHorseAdvert = mHorseMarket.ActHorseAdvert_Fav;
        } else if (mParentActivity == HorseMarket.ActivityType.act_search) {
        	mHorseAdvert = mHorseMarket.ActHorseAdvert_Search;
        } else {
        	// default
        	mHorseAdvert = new HorseAdvert();
        }

	    // Each letter in an id suffix is one generation step, f for father and m for mother. For
	    // example, fmf is the father's mother's father, filled from getFatherMotherFather.
	    TextView tvFather = (TextView) findViewById(R.id.tv_advert_pedigree_f);
	    TextView tvFatherFather = (TextView) findViewById(R.id.tv_advert_pedigree_ff);
	    TextView tvFatherFatherFather = (TextView) findViewById(R.id.tv_advert_pedigree_fff);
	    TextView tvFatherFatherMother = (TextView) findViewById(R.id.tv_advert_pedigree_ffm);
	    
	    TextView tvFatherMother = (TextView) findViewById(R.id.tv_advert_pedigree_fm);
	    TextView tvFatherMotherFather = (TextView) findViewById(R.id.tv_advert_pedigree_fmf);
	    TextView tvFatherMotherMother = (TextView) findViewById(R.id.tv_advert_pedigree_fmm);
	    
	    TextView tvMother = (TextView) findViewById(R.id.tv_advert_pedigree_m);
	    TextView tvMotherFather = (TextView) findViewById(R.id.tv_advert_pedigree_mf);
	    TextView tvMotherFatherFather = (TextView) findViewById(R.id.tv_advert_pedigree_mff);
	    TextView tvMotherFatherMother = (TextView) findViewById(R.id.tv_advert_pedigree_mfm);
	    
	    TextView tvMotherMother = (TextView) findViewById(R.id.tv_advert_pedigree_mm);
	    TextView tvMotherMotherFather = (TextView) findViewById(R.id.tv_advert_pedigree_mmf);
	    TextView tvMotherMotherMother = (TextView) findViewById(R.id.tv_advert_pedigree_mmm);
	    
		tvFather.setText(mHorseAdvert.getFather());
	    tvFatherFather.setText(mHorseAdvert.getFatherFather());
	    tvFatherFatherFather.setText(mHorseAdvert.getFatherFatherFather());
	    tvFatherFatherMother.setText(mHorseAdvert.getFatherFatherMother());
	    tvFatherMother.setText(mHorseAdvert.getFatherMother());
	    tvFatherMotherFather.setText(mHorseAdvert.getFatherMotherFather());
	    tvFatherMotherMother.setText(mHorseAdvert.getFatherMotherMother());
	    tvMother.setText(mHorseAdvert.getMother());
	    tvMotherFather.setText(mHorseAdvert.getMotherFather());
	    tvMotherFatherFather.setText(mHorseAdvert.getMotherFatherFather());
	    tvMotherFatherMother.setText(mHorseAdvert.getMotherFatherMother());
	    tvMotherMother.setText(mHorseAdvert.getMotherMother());
	    tvMotherMotherFather.setText(mHorseAdvert.getMotherMotherFather());
	    tvMotherMotherMother.setText(mHorseAdvert.getMotherMotherMother());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The advert can still be null if the selected HorseMarket field holds no advert, hence
		// the check.
		if (mHorseAdvert != null) {
			TextView v = mHorseMarket.getTextView(this, R.id.tv_titlebar_text);
			if (v != null) {
				String s = mHorseAdvert.getName();
				// Falls back to the verbose id when the name is null or empty, so the title bar is
				// never left blank because of a missing name.
				if (s == null || s.length() == 0) {
					s = mHorseAdvert.getIdVerbose();
				}
				v.setText(s);			
			}
		}
	}
}
