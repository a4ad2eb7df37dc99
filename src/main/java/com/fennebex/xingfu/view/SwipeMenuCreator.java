package com.fennebex.xingfu.view;

/**
 * {@link SwipeMenu} creator.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * The menu is passed in. Implementations build on it rather than returning one.
	 */
	void create(SwipeMenu menu);

}
