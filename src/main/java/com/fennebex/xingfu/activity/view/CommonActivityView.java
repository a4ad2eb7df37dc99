/*
 * Base for these list screens: holds the context and the root view built by inflateView, which
 * getView later returns.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.view.View;

public class CommonActivityView {

	protected View chView;
	protected Context mContext;

	public CommonActivityView (Context mContext){
		this.mContext = mContext;
	}

	protected void inflateView(int resource) {
		chView = View.inflate(mContext, resource, null);

	}
	public View getView(){
		return chView;
	}

}
