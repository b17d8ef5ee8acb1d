/*
 * Shows a splash screen that makes the loading layout visible, fades in the middle logo, and after
 * 2000 ms starts MainActivity and finishes itself. onDestroy sets mIsFinished, drops every pending
 * Handler message and clears the static Self_Instance.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StartActivity extends Activity {
	public static StartActivity Self_Instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		Self_Instance = this;
		
		mRootLayout = (RelativeLayout)findViewById(R.id.layout_start_root);
		mLoadingLayout = (RelativeLayout)findViewById(R.id.layout_start_loading);
		
		mLoadingLayout.setVisibility(View.VISIBLE);
		
		ImageView iv = (ImageView)findViewById(R.id.start_logo_middle);
		// Passing true makes the set's interpolator shared by its child animations.
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(2000);
		aa.setRepeatMode(Animation.REVERSE);
		aa.setRepeatCount(2);
		as.addAnimation(aa);
		iv.startAnimation(as);
		
		// Open the main screen once the splash delay has passed
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(StartActivity.this,MainActivity.class);
				startActivity(intent);
				// onDestroy removes this callback, so the main screen opens only from a live splash.
				if(!mIsFinished)finish();
			}
		},2000);		
	}

	@Override
	protected void onDestroy() {
		mIsFinished = true;
		// A null token removes every pending callback and message on this Handler, including the
		// delayed launch.
		mHandler.removeCallbacksAndMessages(null);
		Self_Instance = null;
		super.onDestroy();
	}
	
	private RelativeLayout mRootLayout = null;
	private RelativeLayout mLoadingLayout = null;
	
	private boolean mIsFinished = false;
	
	/**
	 * Bound to the Looper of the thread that constructs the activity, the main thread, so the
	 * delayed Runnable runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
}
