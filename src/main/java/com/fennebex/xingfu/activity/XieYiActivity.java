package com.fennebex.xingfu.activity;

import com.fennebex.xingfu.R;

/**
 * The user agreement page: a fixed text.
 */
public class XieYiActivity extends AboutUsActivity {

	@Override
	protected int layout() {
		return R.layout.xie_yi_view;
	}
}
