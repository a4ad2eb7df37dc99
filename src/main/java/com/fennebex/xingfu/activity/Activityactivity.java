/*
 * Detail screen for one activity, chosen by the activity_id extra of the launching intent. init
 * wires the views and an empty image grid, then sends queryActivityDetail.do behind a progress
 * dialog. The callback fills the grid, builds the photo URL list and fills the text fields from
 * the first shareList entry. Tapping a grid cell opens PhotoViewPagerActivity at that position
 * with all photo URLs as JSON.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.ActivityImageListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activityactivity extends Activity implements
		WhenAsyncTaskFinished, View.OnClickListener {

	private GridView gv_imageList;
	ActivityImageListAdapter imageListAdapter;
	DisplayImageOptions imOptions;
	private ImageView iv_activity_pic, iv_back;
	private TextView tv_activity_time, tv_activity_company,
			iv_avtivity_address, tv_activty_content;

	/**
	 * Maps backing the grid adapter; filled from the response's imageList.
	 */
	private ArrayList ImageList = new ArrayList();
	/**
	 * Photo URLs taken from ImageList's activity_pic values in the same order, so a grid position
	 * points at the same photo in the viewer.
	 */
	private ArrayList picList = new ArrayList();

	private String activity_id;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
		setContentView(R.layout.activity_detail);
		init();
	}

	private void init() {
		// getExtras must not be null, so the launching intent has to carry extras; the value is
		// cast to String.
		activity_id = (String) getIntent().getExtras().get("activity_id");
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
		gv_imageList = (GridView) findViewById(R.id.gv_imageList);
		tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
		tv_activity_company = (TextView) findViewById(R.id.tv_activity_company);
		iv_avtivity_address = (TextView) findViewById(R.id.iv_avtivity_address);
		tv_activty_content = (TextView) findViewById(R.id.tv_activty_content);
		iv_activity_pic = (ImageView) findViewById(R.id.iv_activity_pic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		imageListAdapter = new ActivityImageListAdapter(this, ImageList);
		gv_imageList.setAdapter(imageListAdapter);
		// Sizes the grid to its rows; with the list still empty this is done again after the data
		// arrives.
		ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
		imageListAdapter.notifyDataSetChanged();
		gv_imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent photoViewIntent = new Intent(Activityactivity.this,
						PhotoViewPagerActivity.class);
				// arg2 is the tapped grid position, used as the viewer's starting page.
				photoViewIntent.putExtra("page", arg2);// 获取当前点击到的图片页
				photoViewIntent.putExtra("image_list",
						GJsonUtils.objectToJson(picList));
				startActivity(photoViewIntent);
			}
		});

		queryActivityDetail();
	}

	private void setInfo(Map map) {
		// Begin and end time joined by a hyphen; with begin_time 9:00 and no end_time the text
		// reads 9:00-.
		tv_activity_time.setText(CommonUtils
				.nullToEmpty(map.get("begin_time"))
				+ "-"
				+ CommonUtils.nullToEmpty(map.get("end_time")));
		tv_activity_company.setText(CommonUtils.nullToEmpty(map
				.get("activity_company")));
		iv_avtivity_address.setText(CommonUtils.nullToEmpty(map
				.get("activity_address")));
		tv_activty_content.setText(CommonUtils.nullToEmpty(map
				.get("activity_content")));
		// The picture URL is used as given, without CommonUtils.getImagePath; an empty value shows
		// null_pic_three.
		ImageLoader.getInstance().displayImage(
				CommonUtils.nullToEmpty(map.get("activity_pic")),
				iv_activity_pic, imOptions);
	}

	private void queryActivityDetail() {
		Map requestMap = new HashMap();
		requestMap.put("activity_id", activity_id);
		// Non-cancelable dialog shown before the request and dismissed first in
		// whenAsyncTaskFinished, whatever the result.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, "queryActivityDetail.do");
		commonAsyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryActivityDetail.do")) {
				// Nothing is filled in unless shareList is non-empty, and only its first entry
				// supplies the text fields.
				if (resMap.get("shareList") != null
						&& ((List) resMap.get("shareList")).size() > 0) {
					ImageList.addAll((ArrayList) resMap.get("imageList"));
					imageListAdapter.notifyDataSetChanged();
					// Must come after the addAll so picList holds the new images; it appends and
					// never clears, and runs once per response.
					getPicList();
					// Measures the grid again now that it has items.
					ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
					setInfo((Map) ((List) resMap.get("shareList")).get(0));
				}
			}
		}
	}

	private void getPicList() {
		for (Object object : ImageList) {
			picList.add(CommonUtils.nullToEmpty(((Map) object)
					.get("activity_pic")));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // back
			back();
			break;
		}
	}

	private void back() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// System back finishes the screen, just as the back icon does.
		finish();
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
