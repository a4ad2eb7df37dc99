/*
 * Shows a sheet pinned to the bottom of an Activity window. It inflates an overlay layout and adds
 * it straight to the window's decor view instead of using a Dialog. Callers put their views into
 * the content container, show() attaches the overlay and slides the sheet up, and hint() slides it
 * down and detaches the overlay once the animation ends. Taps on the outer container dismiss it,
 * and delete() detaches it at once without animation.
 */
package com.fennebex.xingfu.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;

public class BottomDialog implements View.OnClickListener
{
	private Context mContext;
	private ViewGroup decorView;
	private ViewGroup rootView;
	private ViewGroup contentContainer;
	private TextView tv_cancel;
	private View outmost_container;

	private boolean isShown = false;

	private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	public BottomDialog(Context context)
	{
		mContext = context;
		initView();
	}

	private void initView()
	{
		LayoutInflater inflate = LayoutInflater.from(mContext);
		// The context must be an Activity, or this cast throws.
		decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
		rootView = (ViewGroup) inflate.inflate(R.layout.layout_alertview,
				decorView, false);
		// The overlay fills the whole window, so the outer container catches taps anywhere outside
		// the sheet.
		rootView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		outmost_container = rootView.findViewById(R.id.outmost_container);
		outmost_container.setOnClickListener(this);
		// Giving the sheet a listener makes it consume taps, and onClick ignores them because its
		// id matches no case, so a tap inside the sheet never reaches the outer container and
		// never dismisses it.
		contentContainer.setOnClickListener(this);
		// Sets the sheet to full width with its own height, anchored to the bottom.
		contentContainer.setLayoutParams(params);
	}

	public void show()
	{
		// Call only while detached: adding rootView while it still has a parent, including during
		// the exit animation, throws.
		decorView.addView(rootView);
		inAnimation(contentContainer);
		isShown = true;
	}

	public void hint()
	{
		// The flag is cleared before the animation starts, so a second tap while the sheet is
		// sliding out does not start another exit.
		if (isShown) {
			isShown = false;
			outAnimation(contentContainer);
		}
	}

	/**
	 * Detaches the overlay without animation and leaves isShown unchanged.
	 */
	public void delete()
	{
		decorView.removeView(rootView);
	}

	/**
	 * 入场动画
	 * 
	 * @param view
	 */
	private void inAnimation(View view)
	{
		AnimationSet animationSet = new AnimationSet(true);
		// Moves the sheet from one full height of itself below its place (Y fraction 1) up to its
		// place (0) over 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(500);
		view.startAnimation(animationSet);
	}



	/**
	 * 出场动画
	 * 
	 * @param view
	 */
	private void outAnimation(View view)
	{
		AnimationSet animationSet = new AnimationSet(true);
		// Moves the sheet from its place down by its own height over 400 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(400);
		animationSet.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The overlay is detached only after the slide ends, so the exit stays visible.
				decorView.removeView(rootView);
			}
		});
		view.startAnimation(animationSet);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.tv_cancel:
			case R.id.outmost_container:
				hint();
				break;
		}
	}


	public boolean isShown()
	{
		return isShown;
	}


	/**
	 * 添加View到底部
	 * @param view
     */
	public void addContentView(View view){
		contentContainer.addView(view);
	}



}
