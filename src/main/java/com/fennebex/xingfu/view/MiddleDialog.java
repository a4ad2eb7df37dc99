/*
 * Shows a panel in the middle of an Activity window by inflating an overlay layout and adding it
 * directly to the window's decor view. Callers fill the content container, show() attaches the
 * overlay and slides the panel up into view, and hint() slides it down and detaches the overlay
 * when that animation ends. Tapping the outer container dismisses the panel, and isShown reports
 * whether a dismissal is still possible.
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

public class MiddleDialog implements View.OnClickListener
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
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

	public MiddleDialog(Context context)
	{
		mContext = context;
		initView();
	}

	private void initView()
	{
		LayoutInflater inflate = LayoutInflater.from(mContext);
		// This cast requires an Activity context.
		decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
		rootView = (ViewGroup) inflate.inflate(R.layout.layout_alertview,
				decorView, false);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		outmost_container = rootView.findViewById(R.id.outmost_container);
		outmost_container.setOnClickListener(this);
		// Because it has a listener, the panel consumes its own taps, and onClick ignores them
		// since its id matches no case, so taps inside do not dismiss it.
		contentContainer.setOnClickListener(this);
		// Full width, its own height, centred vertically and horizontally.
		contentContainer.setLayoutParams(params);
	}

	public void show()
	{
		// Must not be called while rootView is still attached, also during the exit slide, because
		// adding a view that already has a parent throws.
		decorView.addView(rootView);
		inAnimation(contentContainer);
		isShown = true;
	}

	public void hint()
	{
		// Clearing the flag first means repeated outside taps start only one exit animation.
		if (isShown) {
			isShown = false;
			outAnimation(contentContainer);
		}
	}

	/**
	 * 入场动画
	 * 
	 * @param view
	 */
	private void inAnimation(View view)
	{
		AnimationSet animationSet = new AnimationSet(true);
		// Starts one panel height below the resting position and rises to it over 500 ms.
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
		// Drops the panel by its own height over 500 ms, the same length as the entry.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(500);
		animationSet.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Removing the overlay after the animation keeps the slide visible until the end.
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
	 * 添加View到内容容器
	 * @param view
     */
	public void addContentView(View view){
		contentContainer.addView(view);
	}



}
