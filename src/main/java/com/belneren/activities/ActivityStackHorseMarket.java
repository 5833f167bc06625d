/*
 * Runs the same stack navigation for the horse market tab, rooted at the category list, with
 * entries kept in the application's stackHorseMarket. push starts and records a child and shows it
 * sliding right, or shows it directly when no animation is asked for. pop asks the parent tab
 * activity first, then destroys the top child and slides the one beneath it back in from the left.
 * Recreation replays any recorded entries.
 */
package com.belneren.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.belneren.horsemarket.ActivityStack;
import com.belneren.horsemarket.HorseMarket;
import com.belneren.horsemarket.R;

import java.util.EmptyStackException;
import java.util.Stack;

public class ActivityStackHorseMarket extends ActivityGroup {

	    private HorseMarket mHorseMarket;
	    /**
	     * Collects decor views of animated children; it becomes the content view on an animated
	     * push and on every pop that reveals a child.
	     */
	    private ViewAnimator mViewAnimator;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        mViewAnimator = new ViewAnimator(this);
	        mHorseMarket = (HorseMarket) this.getApplication();
	        // The application's static field now points at this group, replacing any earlier one.
	        HorseMarket.activityStackHorseMarket = this;

	        if (mHorseMarket.stackHorseMarket.size() == 0) {
	        	push("HorseCategorysActivity", new Intent(this, HorseCategorysActivity.class), true);
	        } else {
	        	// Empty the items in activityStack.
	            @SuppressWarnings("unchecked")
	            Stack<ActivityStack> stack = (Stack<ActivityStack>) mHorseMarket.stackHorseMarket.clone();
	            // push refills this same stack, so clearing it first prevents duplicates;
	            // iterating the clone avoids ConcurrentModificationException and keeps
	            // bottom-to-top order.
	            mHorseMarket.stackHorseMarket.clear();
	            for(ActivityStack activityStack : stack) {
	            	push(activityStack.id, activityStack.intent, activityStack.withAnimation);
	            }
	        }
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Clearing only on a real finish makes the next creation start from the category list.
	        if (isFinishing())
	        	mHorseMarket.stackHorseMarket.clear();
	    }
	    
	    /**
	     * When inner activity stops, this method automatically calls and
	     * make 'Pop' action.
	     */
	    public void finishFromChild(Activity activity) {
	    	// Routes a child's finish into pop, so only the top child leaves and the group stays
	    	// open.
	    	pop();
	    }
	    
	    @Override
	    public void onBackPressed() {
	    	pop();
	    }
	    public void ClearStackUntilStartActivity(){
	    	// Calls pop size minus one times, e.g. 4 entries give three calls, aiming to keep just
	    	// the root.
	    	int size = mHorseMarket.stackHorseMarket.size();
	    	for(int i=1;i<size;i++){
	    		this.pop();
	    	}
	    }
	    public void push(String id, Intent intent, boolean withAnimation) {
	        Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	        // A null window leaves the stack and the screen unchanged.
	        if (window != null) {
	        	ActivityStack activityStack = new ActivityStack();
	            activityStack.id = id;
	            activityStack.intent = intent;
	            activityStack.withAnimation = withAnimation;
	            mHorseMarket.stackHorseMarket.push(activityStack);
	            View view = window.getDecorView();
	            if (withAnimation) {
			        mViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_slide_in));
			        mViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_slide_out));
		            mViewAnimator.addView(view);
		            mViewAnimator.showNext();
		            setContentView(mViewAnimator);
	            } else {
		        	// Without animation the decor view replaces the content directly and is never
		        	// added to the animator.
		        	setContentView(view);
	            }
	        }
	    }

	    public void pop() {
	        if (mHorseMarket.stackHorseMarket != null) {
	            int size = mHorseMarket.stackHorseMarket.size();
			    if (size > 0) {
			    	if(((HorseMarketTabActivity)this.getParent()).canPop(size)){
			    		// With one entry the group finishes, but the code below still pops and
			    		// destroys that entry.
			    		if (size == 1)
				    		finish();

				    	try {
				    		LocalActivityManager mLocalActivityManager = this.getLocalActivityManager();
				    		mLocalActivityManager.destroyActivity(mHorseMarket.stackHorseMarket.pop().id, true);	// Destroys the activity in the local activity manager
							if (mHorseMarket.stackHorseMarket.size() > 0) {
					            Intent intent = mLocalActivityManager.getActivity(mHorseMarket.stackHorseMarket.peek().id).getIntent();
					            Window window = mLocalActivityManager.startActivity(mHorseMarket.stackHorseMarket.peek().id, intent);
					            View view = window.getDecorView();
				
					            // Left slides mark the backward move, mirroring the right slides
					            // used in push.
					            mViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_slide_in));
					            mViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_slide_out));
					            mViewAnimator.addView(view);
					            mViewAnimator.showNext();
					            setContentView(mViewAnimator);
				
							}
				    	} catch (EmptyStackException e) {
							e.printStackTrace();
		                    finish();
		                }
			    	}
			    }
			}
		}
}
