/*
 * Collects the free-text body of a question into the shared Answer object, then moves the flow on
 * to the next step. The constructor has to inflate the layout before initView runs, because
 * initView looks its widgets up through getView(). Pressing the confirm button trims the typed
 * text, stores it on the Answer, and pushes a new SendQuestionPagefour onto the view manager with
 * tag 30004.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;
import com.fennebex.xingfu.common.CommonUtils;

public class SendQuestionPageThree extends CommonActivityView implements View.OnClickListener {
	private int viewTag = 30003;
	private Answer answer;
	private SendQuestionActivityTwo.ViewManager viewManager;
	private TextView tv_sure;
	private EditText et_content;

	public SendQuestionPageThree(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		this.answer = answer;
		// The layout must be inflated first, or the findViewById calls in initView would have no
		// view tree to search.
		inflateView(R.layout.page_send_question_three);
		initView();
		initData();
	}

	private void initData() {
		// Prefills the box with any content the shared Answer already holds, so a null content
		// shows as empty text.
		et_content.setText(CommonUtils.nullToEmpty(answer.getContent()));
	}

	private void initView() {
		tv_sure = (TextView) getView().findViewById(R.id.tv_sure);
		et_content = (EditText) getView().findViewById(R.id.et_content);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// Unlike the title step, this step has no emptiness or length check, so an all-blank
			// entry is stored as an empty string.
			answer.setContent(et_content.getText().toString().trim());
			// Each confirm click builds a fresh page-four instance and hands it the same Answer,
			// so the later steps keep adding to one object.
			viewManager.in(
					new SendQuestionPagefour(mContext, viewManager, answer)
							.getView(), 30004);
			break;

		default:
			break;
		}
	}
}
