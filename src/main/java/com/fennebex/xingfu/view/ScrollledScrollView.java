/*
 * Outer scroll view for a page with an advertisement pager above a tab bar and a content pager
 * whose pages hold lists. Once it is scrolled past the advertisement, it pins itself at that
 * offset and stops intercepting touches, so the inner list receives them. When the list's first
 * visible row is row 0 and the finger drags down past the touch slop, it cancels the gesture and
 * re-dispatches it as a new down event.
 */
package com.fennebex.xingfu.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fennebex.xingfu.R;

public class ScrollledScrollView extends ScrollView {

	private boolean isTopHide = false;
	private ViewPager vp_advertisement;
	private View ll_vp_tab;
	private ViewPager vp_class_content;
	private int mTouchSlop;
	private View mInnerScrollView;
	private float mLastY;

	public ScrollledScrollView(Context context) {
		super(context);
	}

	public ScrollledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets mTouchSlop; the others leave it at 0, so any movement passes
		// the slop check.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollledScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The ids looked up below must exist among the inflated children, because onScrollChanged
		// reads vp_advertisement without a null check.
		scrollTo(0, 0);
	 vp_advertisement = (ViewPager) findViewById(R.id.vp_advertisement);
	 ll_vp_tab = findViewById(R.id.ll_vp_tab);
	 vp_class_content = (ViewPager) findViewById(R.id.vp_class_content);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolling is clamped at the advertisement height: with a height of 400, a scroll to 450
		// is pulled back to 400 and the view counts as pinned, and exactly 400 also counts as
		// pinned.
		if (t >= vp_advertisement.getMeasuredHeight()) {
			isTopHide = true;
			scrollTo(0, vp_advertisement.getMeasuredHeight());
		} else {
			isTopHide = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				float currentY = ev.getY();
				float deltaY = currentY - mLastY;



				getCurrentScrollView();
				// The view with id lv_classes_list in the current page must be a ListView, or this
				// cast throws.
				ListView lv = (ListView) mInnerScrollView;
				lv.getChildAt(lv.getFirstVisiblePosition());
		
				
				// Requires a downward move (positive deltaY) larger than the slop, the pinned
				// state, and row 0 as the first visible row.
				if (Math.abs(deltaY) > mTouchSlop && isTopHide && lv.getFirstVisiblePosition() == 0 && deltaY > 0) {
					// 发送一个 cancel 事件阻止内部滑动
					ev.setAction(MotionEvent.ACTION_CANCEL);
					MotionEvent ev2 = MotionEvent.obtain(ev);
					// Both recursive calls pass through the switch again: the cancel falls to
					// default and reaches super, and the down records a new mLastY before reaching
					// super.
					dispatchTouchEvent(ev);
					ev2.setAction(MotionEvent.ACTION_DOWN);
					boolean handled = dispatchTouchEvent(ev2);
					ev2.recycle();
					return handled;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While pinned, the view never intercepts, so the children receive the move events.
		return isTopHide ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	private void getCurrentScrollView() {
		final int currentItem = vp_class_content.getCurrentItem();
		PagerAdapter ad = vp_class_content.getAdapter();
		// The adapter must return a View for the current position; the list is then looked up by
		// id inside that view.
		View fragment = (View) ad.instantiateItem(vp_class_content, currentItem);
		mInnerScrollView = (View) fragment.findViewById(R.id.lv_classes_list);
	}
}
