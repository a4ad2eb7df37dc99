package com.fennebex.xingfu.activity;

import com.fennebex.xingfu.R;

/**
 * The legal notice page: a fixed text.
 */
public class Loywer extends AboutUsActivity {

	@Override
	protected int layout() {
		return R.layout.loywer_view;
	}
}
