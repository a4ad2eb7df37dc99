/*
 * Visibility choice in the posting flow: each of two text views stores a value on the shared
 * Answer and pushes the tag page under tag 30006.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;

/**
 * 发表吐槽--》 选择可见范围
 * 
 */
public class SendQuestionPageFive extends CommonActivityView implements
		View.OnClickListener {
	/* 视图切换对象 */
	private SendQuestionActivityTwo.ViewManager viewManager;
	/* 当前视图Tag */
	private int viewTag = 30005;
	private Answer answer;
	/* 待定位的View */
	private TextView tv_show_all;
	private TextView tv_show_teacher;

	public SendQuestionPageFive(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		this.answer = answer;
		inflateView(R.layout.page_send_question_five);
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		tv_show_all = (TextView) getView().findViewById(R.id.tv_show_all);
		tv_show_teacher = (TextView) getView().findViewById(
				R.id.tv_show_teacher);
		tv_show_all.setOnClickListener(this);
		tv_show_teacher.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show_all:
			// The confirm page shows "0" as "全部可见可回复" and any other value as "导师可见可回复".
			answer.setIsShowAll("0");
			// A new tag page is built on each tap and carries the same Answer, so earlier choices
			// travel with it.
			viewManager.in(
					new SendQuestionPageSix(mContext, viewManager, answer)
							.getView(), 30006);
			break;
		case R.id.tv_show_teacher:
			answer.setIsShowAll("1");
			viewManager.in(
					new SendQuestionPageSix(mContext, viewManager, answer)
							.getView(), 30006);
			break;

		default:
			break;
		}
	}
}
