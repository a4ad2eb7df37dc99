package com.fennebex.xingfu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;

/**
 * Equal-width title tabs over a ViewPager with a line under the active one. The titles come from
 * the nts_titles attribute (a string array), or else from the pager adapter's page titles. A tap
 * on a title shows its page; page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class NavigationTabStrip extends LinearLayout {

	private static final int ACTIVE_COLOR = Color.parseColor("#333333");
	private static final int INACTIVE_COLOR = Color.parseColor("#999999");

	private CharSequence[] mTitles;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private int mTabIndex = 0;
	private float mPositionOffset = 0f;
	private Paint mStripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStripHeight;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabIndex = position;
			mPositionOffset = positionOffset;
			invalidate();
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mTabIndex = position;
			mPositionOffset = 0f;
			updateTitles();
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	public NavigationTabStrip(Context context) {
		this(context, null);
	}

	public NavigationTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mStripHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		mStripPaint.setColor(Color.parseColor("#d6a41d"));
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationTabStrip);
		mTitles = a.getTextArray(R.styleable.NavigationTabStrip_nts_titles);
		a.recycle();
	}

	/**
	 * Binds the strip to the pager and shows page index.
	 */
	public void setViewPager(ViewPager viewPager, int index) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mPageListener);
		if (mTitles == null) {
			int count = viewPager.getAdapter().getCount();
			mTitles = new CharSequence[count];
			for (int i = 0; i < count; i++) {
				CharSequence title = viewPager.getAdapter().getPageTitle(i);
				mTitles[i] = title == null ? "" : title;
			}
		}
		createTitles();
		mTabIndex = index;
		mViewPager.setCurrentItem(index);
		updateTitles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	private void createTitles() {
		removeAllViews();
		for (int i = 0; i < mTitles.length; i++) {
			final int index = i;
			TextView title = new TextView(getContext());
			title.setText(mTitles[i]);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
	}

	private void updateTitles() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == mTabIndex ? ACTIVE_COLOR : INACTIVE_COLOR);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		float tabWidth = (float) getWidth() / getChildCount();
		float left = (mTabIndex + mPositionOffset) * tabWidth;
		canvas.drawRect(left, getHeight() - mStripHeight, left + tabWidth, getHeight(), mStripPaint);
	}
}
