package com.fennebex.xingfu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;

/**
 * A row of tabs for a ViewPager, one per page, titled from the adapter's getPageTitle, with an
 * indicator line under the current page. Tapping a tab shows its page. The tabs are rebuilt
 * whenever the pager's adapter reports a change (notifyDataSetChanged).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private PagerAdapter adapter;

	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private ColorStateList tabTextColor = ColorStateList.valueOf(Color.parseColor("#333333"));
	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorHeight;

	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			updateSelection();
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The pager must already hold its adapter.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (adapter != null) {
			adapter.unregisterDataSetObserver(adapterObserver);
		}
		adapter = pager.getAdapter();
		adapter.registerDataSetObserver(adapterObserver);
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Colours for the tab titles; a selected tab takes the colour of state_selected.
	 */
	public void setTextColor(ColorStateList textColor) {
		tabTextColor = textColor;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView title = (TextView) tabsContainer.getChildAt(i).findViewById(R.id.psts_tab_title);
			title.setTextColor(textColor);
		}
		invalidate();
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = inflater.inflate(R.layout.psts_tab, tabsContainer, false);
			TextView title = (TextView) tab.findViewById(R.id.psts_tab_title);
			CharSequence text = adapter.getPageTitle(i);
			title.setText(text == null ? "" : text);
			title.setTextColor(tabTextColor);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateSelection();
	}

	private void updateSelection() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == currentPosition);
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			// Keeps the selected tab in view, roughly centred.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between two pages the line slides from one tab towards the next.
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			left = left + (next.getLeft() - left) * currentPositionOffset;
			right = right + (next.getRight() - right) * currentPositionOffset;
		}
		indicatorPaint.setColor(tabTextColor.getColorForState(SELECTED_STATE_SET, tabTextColor.getDefaultColor()));
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
