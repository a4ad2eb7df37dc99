/*
 * Runs a question-posting wizard that shows one page view at a time inside rl_content, starting on
 * the mood page with tag 30001. Pages move forward by calling ViewManager.in with a new view and
 * tag. The back arrow and the system back key call ViewManager.out, which rebuilds the previous
 * page or finishes on the first one. Every page shares one Answer object. At startup the activity
 * also requests the label list and appends any labels it receives to that Answer.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.SendQuestionPageFive;
import com.fennebex.xingfu.activity.view.SendQuestionPageOne;
import com.fennebex.xingfu.activity.view.SendQuestionPageSix;
import com.fennebex.xingfu.activity.view.SendQuestionPageThree;
import com.fennebex.xingfu.activity.view.SendQuestionPageTwo;
import com.fennebex.xingfu.activity.view.SendQuestionPagefour;
import com.fennebex.xingfu.bean.Answer;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendQuestionActivityTwo extends Activity implements
		View.OnClickListener, WhenAsyncTaskFinished {

	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout rl_content;

	/**
	 * Tag of the page on screen, from 30001 to 30007; setTitle and ViewManager.out both switch on
	 * it, so a new page needs a case in each.
	 */
	private int currentViewTag;
	private ViewManager manager;

	/**
	 * One Answer instance handed to every page, including pages rebuilt when stepping back, and
	 * the target of the fetched label list.
	 */
	private Answer answer;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_send_question_two);
		initView();
		initData();
	}

	private void initData() {
		answer = new Answer();
		manager = new ViewManager();
		currentViewTag = 30001;
		// From here on rl_content holds exactly one page view; in() and out() both add one view
		// and remove one.
		rl_content.addView(new SendQuestionPageOne(this, manager, answer)
				.getView());
		setTitle();

		// 查询所有标签
		queryAllLabel();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the system back key through the wizard, so it steps back one page and closes the
		// activity only from the first page.
		back();
	}

	private void back() {
		manager.out();
	}

	private void setTitle() {
		switch (currentViewTag) {
		case 30001:
			tv_title.setText("选择心情");
			break;
		case 30002:
			tv_title.setText("编辑标题");
			break;
		case 30003:
			tv_title.setText("编辑描述");
			break;
		case 30004:
			tv_title.setText("匿名发布");
			break;
		case 30005:
			tv_title.setText("回复设置");
			break;
		case 30006:
			tv_title.setText("选择标签");
			break;
		case 30007:
			tv_title.setText("");
			break;
		}
	}

	/**
	 * Inner class with no state of its own, so the fresh instances created in out() act on the
	 * same activity fields as the original.
	 */
	public class ViewManager {

		public ViewManager() {
		}

		/** 新页面进来 */
		public void in(View view, int pageTag) {

			currentViewTag = pageTag;

			// Inserting at index 0 pushes the old page to index 1, which the next line removes.
			rl_content.addView(view, 0);

			rl_content.removeViewAt(1);

			setTitle();
		}

		/** 返回上个页面 */
		public void out() {
			switch (currentViewTag) {
			case 30001:
				finish();
				break;
			case 30002:
				currentViewTag = 30001;
				// The previous page goes in at index 1, behind the current one, which
				// removeViewAt(0) below then drops; it is built with the same answer object.
				rl_content.addView(new SendQuestionPageOne(
						SendQuestionActivityTwo.this, new ViewManager(),
						answer).getView(), 1);
				break;
			case 30003:
				currentViewTag = 30002;
				rl_content.addView(new SendQuestionPageTwo(
						SendQuestionActivityTwo.this, new ViewManager(),
						answer).getView(), 1);
				break;
			case 30004:
				currentViewTag = 30003;
				rl_content.addView(new SendQuestionPageThree(
						SendQuestionActivityTwo.this, new ViewManager(),
						answer).getView(), 1);
				break;
			case 30005:
				currentViewTag = 30004;
				rl_content.addView(new SendQuestionPagefour(
						SendQuestionActivityTwo.this, new ViewManager(),
						answer).getView(), 1);

				break;
			case 30006:
				currentViewTag = 30005;
				rl_content.addView(new SendQuestionPageFive(
						SendQuestionActivityTwo.this, new ViewManager(),
						answer).getView(), 1);

				break;
			case 30007:
				currentViewTag = 30006;
				rl_content.addView(new SendQuestionPageSix(
						SendQuestionActivityTwo.this, new ViewManager(),
						answer).getView(), 1);
				break;
			}
			// Runs for every tag, including after finish() on 30001, so the current page is always
			// removed before the title is reset.
			rl_content.removeViewAt(0);
			setTitle();
		}
	}

	// 查询所有标签
	private void queryAllLabel() {
		// Sent with an empty parameter map; the reply arrives in whenAsyncTaskFinished under the
		// same servlet name.
		Map requestMap = new HashMap();
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, "queryAllLabel.do");
		commonAsyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		// Only a "0000" reply to queryAllLabel.do with a non-empty labelList changes state; any
		// other reply just closes the dialog.
		if (returnCode.equals("0000")) {

			if (servletName.equals("queryAllLabel.do")) {
				if (resMap.get("labelList") != null) {
					if (((List) resMap.get("labelList")).size() > 0) {
						// Labels are appended to the answer's existing list, not swapped in.
						answer.getAllLlbelList().addAll(
								(List) resMap.get("labelList"));
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
