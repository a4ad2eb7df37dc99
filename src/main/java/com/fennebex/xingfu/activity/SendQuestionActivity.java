/*
 * Lets a user post a question with a title, optional content, exactly one tag and a choice to hide
 * their name. onCreate loads the tag list from the server, and the user taps one tag to select it.
 * Pressing confirm checks the title and tag and then sends addMindAsk. whenAsyncTaskFinished
 * handles both responses: it fills the tag grid, or it closes the screen once the post succeeds.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.SendQuestionTagAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendQuestionActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener {

	private TextView tv_sure;
	private ImageView iv_back;
	/**
	 * When checked, the post is sent with is_show_user_name 0. When unchecked, it is sent with 1.
	 */
	private CheckBox cb_is_niming;

	private EditText et_title;
	private EditText et_content;

	private GridView gv_tag_list;

	private SharedPreferences sp;

	private ProgressDialog progressDialog;

	/**
	 * -1 when no user_id is stored, and that value is sent as mindask_user_id unchanged.
	 */
	int user_id;

	private ArrayList labelList = new ArrayList();
	private ArrayList selectLabelList = new ArrayList();

	private SendQuestionTagAdapter sendQuestionTagAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去除title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_send_question_view);
		initView();
		initData();
	}

	private void initData()
	{
		sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);

		queryAllLabel();
	}

	private void initView()
	{
		gv_tag_list = (GridView) findViewById(R.id.gv_tag_list);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		cb_is_niming = (CheckBox) findViewById(R.id.cb_is_niming);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		// The adapter keeps a reference to labelList, so a later addAll plus notifyDataSetChanged
		// refreshes the grid.
		sendQuestionTagAdapter = new SendQuestionTagAdapter(this , labelList);

		gv_tag_list.setAdapter(sendQuestionTagAdapter);

		gv_tag_list.setOnItemClickListener(new onTagItemClickListener());

		tv_sure.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	/**
	 * The title is checked first, then the tag. Content may be empty.
	 */
	private void send()
	{
		if(et_title.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请添加标题", Toast.LENGTH_SHORT).show();
		}else if(selectLabelList.size()==0)
		{
			Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show();
		}else
		{
			addMindAsk();
		}
	}

	private void addMindAsk()
	{
		Map requestMap = new HashMap();
		requestMap.put("mindask_title", et_title.getText().toString().trim());
		requestMap.put("mindask_content", et_content.getText().toString().trim());
		requestMap.put("mindask_user_id", user_id);

		if(cb_is_niming.isChecked())
		{
			requestMap.put("is_show_user_name", 0);
		}else
		{
			requestMap.put("is_show_user_name", 1);
		}


		// Only label_id is sent. With the one-tag limit the list holds exactly one entry.
		ArrayList label_list = new ArrayList();
		for (Object label : selectLabelList) {
			Map tempMap = new HashMap();
			tempMap.put("label_id", ((Map)label).get("label_id"));
			label_list.add(tempMap);
		}
		requestMap.put("label_list", label_list);

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);

		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "addMindAsk.do");
		asyncTask.execute();
	}

	private void queryAllLabel()
	{
		Map requestMap = new HashMap();

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "queryAllLabel.do");
		asyncTask.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName)
	{
		// The dialog is closed before the return code is read, so it also closes on failure, and a
		// failed post leaves the screen open.
		CommonUtils.cancelProgressDialog(progressDialog);

		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		if (returnCode.equals("0000"))
		{
			// An empty or absent labelList is skipped, leaving the grid as it was.
			if(servletName.equals("queryAllLabel.do")&&resMap.get("labelList")!=null&&((List)resMap.get("labelList")).size()>0)
			{
				labelList.addAll((List)resMap.get("labelList"));
				sendQuestionTagAdapter.notifyDataSetChanged();
				ListViewUtils.setListViewHeightBasedOnChildren(gv_tag_list);
			}
			if(servletName.equals("addMindAsk.do"))
			{
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sure:
			send();
			break;
		}
	}



	private class onTagItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Tapping a tag toggles it, and the tag's colours are changed directly on the tapped
			// view.
			if (!selectLabelList.contains(labelList.get(position))) {

				// Only one tag may be selected. To switch, the user must deselect the current one
				// first, otherwise a message is shown.
				if(selectLabelList.size() < 1)
				{
					TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
					tv_tag.setBackgroundResource(R.drawable.corrner_background_10);
					tv_tag.setTextColor(Color.WHITE);
					selectLabelList.add(labelList.get(position));
				}else
				{
					Toast.makeText(SendQuestionActivity.this, "只能添加一个标签", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				tv_tag.setBackgroundResource(R.drawable.corrner_background_09);
				tv_tag.setTextColor(Color.parseColor("#888888"));
				selectLabelList.remove(labelList.get(position));
			}

		}

	}

	/**
	 * Reports the activity's visible period to MobclickAgent analytics.
	 */
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
