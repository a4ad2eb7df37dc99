/*
 * Title step of the question flow, which checks the typed title before saving it to the shared
 * Answer and opening page three. The trimmed title must be 1 to 15 characters long. An empty title
 * or one that is too long only shows a short toast and leaves the page where it is. A valid title
 * is stored on the Answer, and a new SendQuestionPageThree is pushed onto the view manager with
 * tag 30003.
 */
package com.fennebex.xingfu.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;
import com.fennebex.xingfu.common.CommonUtils;

public class SendQuestionPageTwo extends CommonActivityView implements View.OnClickListener {
	private int viewTag = 30002;
	private Answer answer;
	private TextView tv_sure;
	private EditText et_title;
	private SendQuestionActivityTwo.ViewManager viewManager;

	public SendQuestionPageTwo(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		this.answer = answer;
		inflateView(R.layout.page_send_question_two);
		initView();
		initData();
	}

	private void initData() {
		// Shows any title already on the Answer, with a null title becoming empty text.
		et_title.setText(CommonUtils.nullToEmpty(answer.getTitle()));
	}

	private void initView() {
		tv_sure = (TextView) getView().findViewById(R.id.tv_sure);
		et_title = (EditText) getView().findViewById(R.id.et_title);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// The length is measured after trimming, so a title of only spaces counts as empty.
			// For example, "  abc  " becomes "abc" with length 3 and passes.
			if (et_title.getText().toString().trim().length() == 0) {
				// The duration argument 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, "请输入标题！",0).show();
			}else if(et_title.getText().toString().trim().length() > 15){
				Toast.makeText(mContext, "标题长度不得超过15个字!",0).show();
			}else{
				// The title is trimmed again here, so the stored value matches the value that was
				// checked.
				answer.setTitle(et_title.getText().toString().trim());
				viewManager.in(
						new SendQuestionPageThree(mContext, viewManager, answer)
								.getView(), 30003);
			}
			break;

		default:
			break;
		}
	}
}
