package com.fennebex.xingfu.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown when a row of a {@link SwipeMenuListView} is swiped left, filled by a
 * {@link SwipeMenuCreator}.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
