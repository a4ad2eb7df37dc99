/*
 * First page of the posting flow, where the user picks a mood. Each of four layouts writes a mood
 * code from "1" to "4" into the shared Answer. It then pushes SendQuestionPageTwo under tag 30002.
 * One click handler serves all four, switching on view id.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;

/**
 * 发表吐槽--》 选择心情
 * 
 */
public class SendQuestionPageOne extends CommonActivityView implements
		View.OnClickListener {
	/* 视图切换对象 */
	private SendQuestionActivityTwo.ViewManager viewManager;
	/* 当前视图Tag */
	private int viewTag = 30001;
	/* 吐槽对象 */
	private Answer answer;
	/* 心情控件 */
	private LinearLayout ll_heart_one;
	private LinearLayout ll_heart_two;
	private LinearLayout ll_heart_three;
	private LinearLayout ll_heart_four;

	public SendQuestionPageOne(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		// One Answer instance passes through every page of the flow; each page fills in its part
		// and hands it on.
		this.answer = answer;
		inflateView(R.layout.page_send_question_one);
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		ll_heart_one = (LinearLayout) getView()
				.findViewById(R.id.ll_heart_one);
		ll_heart_two = (LinearLayout) getView()
				.findViewById(R.id.ll_heart_two);
		ll_heart_three = (LinearLayout) getView().findViewById(
				R.id.ll_heart_three);
		ll_heart_four = (LinearLayout) getView().findViewById(
				R.id.ll_heart_four);
		ll_heart_one.setOnClickListener(this);
		ll_heart_two.setOnClickListener(this);
		ll_heart_three.setOnClickListener(this);
		ll_heart_four.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_heart_one:
			// The posting page later sends this code as the "mood" field.
			answer.setFeeling("1");
			// Each tap builds a fresh next page from the current Answer, so choosing again after
			// going back replaces the earlier mood.
			viewManager.in(
					new SendQuestionPageTwo(mContext, viewManager, answer)
							.getView(), 30002);
			break;
		case R.id.ll_heart_two:
			answer.setFeeling("2");
			viewManager.in(
					new SendQuestionPageTwo(mContext, viewManager, answer)
							.getView(), 30002);
			break;
		case R.id.ll_heart_three:
			answer.setFeeling("3");
			viewManager.in(
					new SendQuestionPageTwo(mContext, viewManager, answer)
							.getView(), 30002);
			break;
		case R.id.ll_heart_four:
			answer.setFeeling("4");
			viewManager.in(
					new SendQuestionPageTwo(mContext, viewManager, answer)
							.getView(), 30002);
			break;
		default:
			break;
		}
	}
}
