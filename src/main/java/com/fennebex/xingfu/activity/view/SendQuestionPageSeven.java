/*
 * Final page of the posting flow: shows a summary of the collected Answer and, on confirm, posts
 * it to "addMindAsk.do". The summary covers title, content, chosen tags, anonymity and visibility.
 * The constructor binds the views in initView before initData fills them. The async callback
 * closes the progress dialog. On success it finishes the hosting Activity; otherwise it shows a
 * failure toast.
 */
package com.fennebex.xingfu.activity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.SendQuestionActivityTwo;
import com.fennebex.xingfu.bean.Answer;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表吐槽--》 发表
 * 
 */
public class SendQuestionPageSeven extends CommonActivityView implements
		View.OnClickListener, WhenAsyncTaskFinished {
	/* 视图切换对象 */
	private SendQuestionActivityTwo.ViewManager viewManager;
	/* 当前视图Tag */
	private int viewTag = 30007;
	private Answer answer;
	/* 待定位的View */
	private TextView tv_show_power;
	private TextView tv_hide_name;
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout ll_tabs;
	private TextView tv_sure;
	private ProgressDialog progressDialog;
	SharedPreferences sp;

	public SendQuestionPageSeven(Context mContext, SendQuestionActivityTwo.ViewManager viewManager,
			Answer answer) {
		super(mContext);
		this.viewManager = viewManager;
		this.answer = answer;
		inflateView(R.layout.page_send_question_seven);
		initView();
		initData();
	}

	private void initData() {
		// Mode 0 is Context.MODE_PRIVATE; user_id is read from these preferences when posting.
		sp = mContext.getSharedPreferences("user", 0);
		tv_title.setText(CommonUtils.nullToEmpty(answer.getTitle()));
		tv_content.setText(CommonUtils.nullToEmpty(answer.getContent()));
		// One tag view is inflated and appended for each chosen label, showing that label map's
		// label_name.
		for (int i = 0; i < answer.getLabelList().size(); i++) {
			View view = View.inflate(mContext,
					R.layout.page_send_question_seven_tags_item, null);
			TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
			tv_tag.setText(CommonUtils.nullToEmpty(((Map) answer.getLabelList().get(
					i)).get("label_name")));
			ll_tabs.addView(view);
		}
		// getShowUserName and getIsShowAll must not return null here, since equals is called on
		// them.
		if (answer.getShowUserName().equals("0")) {
			tv_hide_name.setText("匿名");
		} else {
			tv_hide_name.setText("非匿名");
		}
		if (answer.getIsShowAll().equals("0")) {
			tv_show_power.setText("全部可见可回复");
		} else {
			tv_show_power.setText("导师可见可回复");
		}
	}

	private void initView() {
		tv_sure = (TextView) getView().findViewById(R.id.tv_sure);
		ll_tabs = (LinearLayout) getView().findViewById(R.id.ll_tabs);
		tv_show_power = (TextView) getView()
				.findViewById(R.id.tv_show_power);
		tv_hide_name = (TextView) getView().findViewById(R.id.tv_hide_name);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		tv_content = (TextView) getView().findViewById(R.id.tv_content);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			addMindAsk();
			break;
		default:
			break;
		}
	}

	private void addMindAsk() {
		Map requestMap = new HashMap();
		// Title and content are read back from the summary views and trimmed, not taken from the
		// Answer.
		requestMap.put("mindask_title", tv_title.getText().toString().trim());
		requestMap.put("mindask_content", tv_content.getText().toString().trim());
		// -1 is sent when no user_id is stored.
		requestMap.put("mindask_user_id", sp.getInt("user_id", -1));
		requestMap.put("is_show_user_name", answer.getShowUserName());
		ArrayList labelList = new ArrayList();
		// Only each label's label_id is sent; label_name is used just for display.
		for (Object item : answer.getLabelList()) {
			Map lableMap = new HashMap();
			lableMap.put("label_id", ((Map) item).get("label_id"));
			labelList.add(lableMap);
		}
		requestMap.put("label_list", labelList);
		requestMap.put("is_show_all", answer.getIsShowAll());
		requestMap.put("mood", answer.getFeeling());
		// The dialog stays up until whenAsyncTaskFinished cancels it.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "addMindAsk.do")
				.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if (servletName.equals("addMindAsk.do")) {
				// Finishing casts mContext to Activity, so this page must be given an Activity as
				// its context.
				Toast.makeText(mContext, "发布成功", 0).show();
				((Activity) mContext).finish();
			}
		} else {
			// Any return code other than "0000" shows the failure toast; returnMsg is not
			// displayed.
			Toast.makeText(mContext, "发布失败", 0).show();
		}
	}

}
