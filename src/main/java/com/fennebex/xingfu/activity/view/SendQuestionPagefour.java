/*
 * Asks a yes/no question and records the choice on the shared Answer as a string flag before
 * opening page five. The two buttons differ only in the value they write: "0" for yes and "1" for
 * no. Either path then pushes a new SendQuestionPageFive with tag 30005, carrying the same Answer.
 * The constructor inflates before wiring the buttons so their lookups succeed.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;

public class SendQuestionPagefour extends CommonActivityView implements View.OnClickListener {
	private int viewTag = 30004;
	private TextView tv_yes,tv_no;
	private SendQuestionActivityTwo.ViewManager viewManager;
	private Answer answer;

	public SendQuestionPagefour(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		this.answer = answer;
		inflateView(R.layout.page_send_question_four);
		initView();
		initData();
	}

	private void initData() {
		
	}

	private void initView() {
		tv_yes = (TextView) getView().findViewById(R.id.tv_yes);
		tv_no = (TextView) getView().findViewById(R.id.tv_no);
		tv_yes.setOnClickListener(this);
		tv_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yes:
			// The yes button stores "0" in showUserName, and the no button below stores "1".
			answer.setShowUserName("0");
			viewManager.in(
					new SendQuestionPageFive(mContext, viewManager, answer)
					.getView(), 30005);
			break;
			
		case R.id.tv_no:
			answer.setShowUserName("1");
			// Same transition as the yes branch, so the next page is reached whichever answer is
			// chosen.
			viewManager.in(
					new SendQuestionPageFive(mContext, viewManager, answer)
					.getView(), 30005);
			break;
			
		default:
			break;
		}
	}
}
