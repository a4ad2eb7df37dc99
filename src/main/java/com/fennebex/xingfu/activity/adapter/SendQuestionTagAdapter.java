package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Grid of label chips (label_name). A new chip has the unselected look (corrner_background_09,
 * #888888); the caller restyles tv_tag when a chip is picked or dropped.
 */
public class SendQuestionTagAdapter extends CommonBaseAdapter {
	private ArrayList labelList;

	public SendQuestionTagAdapter(Context mContext, ArrayList labelList) {
		super(mContext);
		this.labelList = labelList;
	}

	@Override
	public int getCount() {
		return labelList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.send_question_tag_list_item, null);
		}
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		tv_tag.setText(CommonUtils.nullToEmpty(((Map) labelList.get(position)).get("label_name")));
		return convertView;
	}
}
