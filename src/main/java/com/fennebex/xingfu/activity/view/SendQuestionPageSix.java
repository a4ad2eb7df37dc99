/*
 * Tag page of the posting flow: a grid lists every label in the Answer's getAllLlbelList, and
 * tapping a cell toggles it in getLabelList, with three at most. The click listener and the
 * adapter both use getLabelList as the selection state. The listener recolors the tapped cell at
 * once, and the adapter recolors each cell from that list when it is bound, so highlights survive
 * scrolling and view reuse. Confirming needs at least one label and pushes the summary page under
 * tag 30007.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;
import com.fennebex.xingfu.common.CommonUtils;

import java.util.Map;

/**
 * 发表吐槽--》 选择标签
 * 
 */
public class SendQuestionPageSix extends CommonActivityView implements
		View.OnClickListener {
	/* 视图切换对象 */
	private SendQuestionActivityTwo.ViewManager viewManager;
	/* 当前视图Tag */
	private int viewTag = 30006;
	private Answer answer;
	/* 待定位的View */
	private TextView tv_sure;
	private GridView gv_tags;
	/* 标签列表 */
	private TagsAdapter tagsAdapter;

	public SendQuestionPageSix(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		this.answer = answer;
		inflateView(R.layout.page_send_question_six);
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		tv_sure = (TextView) getView().findViewById(R.id.tv_sure);
		gv_tags = (GridView) getView().findViewById(R.id.gv_tags);
		gv_tags.setAdapter(tagsAdapter = new TagsAdapter());
		gv_tags.setOnItemClickListener(new OnTagItemClickListener());
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// An empty selection blocks moving on; the summary page lists these labels and posts
			// their ids.
			if (answer.getLabelList().size() == 0) {
				Toast.makeText(mContext, "请选择标签！", 0).show();
			} else {
				viewManager.in(
						new SendQuestionPageSeven(mContext, viewManager, answer)
								.getView(), 30007);
			}

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 标签点击监听
	 * 
	 */
	private class OnTagItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// contains and remove compare the map objects taken from getAllLlbelList with equals,
			// so a tap on a selected cell finds and removes its entry.
			if (!answer.getLabelList().contains(
					answer.getAllLlbelList().get(position))) {
				// A fourth pick is refused with a toast; labels are added only in this branch, so
				// the count never exceeds 3.
				if (answer.getLabelList().size() >= 3) {
					Toast.makeText(mContext, "最多只能添加三个标签", 0).show();
				} else {
					View line = view.findViewById(R.id.line);
					TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
					tv_tag.setTextColor(Color.parseColor("#f67979"));
					line.setBackgroundColor(Color.parseColor("#f67979"));
					// A selected cell gets "#f67979" text and underline; deselecting restores
					// "#333333" text and a line with zero alpha.
					answer.getLabelList().add(
							answer.getAllLlbelList().get(position));
				}
			} else {
				View line = view.findViewById(R.id.line);
				TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				tv_tag.setTextColor(Color.parseColor("#333333"));
				line.setBackgroundColor(Color.parseColor("#00ffffff"));
				answer.getLabelList().remove(
						answer.getAllLlbelList().get(position));
			}

		}

	}
	
	/**
	 * 标签列表适配器
	 * 
	 */
	private class TagsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return answer.getAllLlbelList().size();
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
			View view = convertView;
			if (view == null) {
				view = View.inflate(mContext,
						R.layout.page_send_question_six_tags_item, null);
			}
			Map map = (Map) answer.getAllLlbelList().get(position);
			TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
			View line = view.findViewById(R.id.line);
			tv_tag.setText(CommonUtils.nullToEmpty(map.get("label_name")));
			// Both states are applied on every bind, because a recycled convertView may still
			// carry another cell's colors.
			if (answer.getLabelList().contains(
					answer.getAllLlbelList().get(position))) {
				tv_tag.setTextColor(Color.parseColor("#f67979"));
				line.setBackgroundColor(Color.parseColor("#f67979"));
			} else {
				tv_tag.setTextColor(Color.parseColor("#333333"));
				line.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			return view;
		}

	}
}
