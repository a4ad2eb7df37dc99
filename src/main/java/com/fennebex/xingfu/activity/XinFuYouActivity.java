/*
 * Shows the detail page of one study trip, selected by the study_id extra. Layout setup also fills
 * the recommendation strip with ten empty teacher rows. initData then builds the image options and
 * sends a queryStudyDetail.do request behind a progress dialog. The callback always closes the
 * dialog, and only a "0000" response for that request fills the views, straight from the response
 * map; any other response leaves the views as laid out.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @desciption 心福游
 */
public class XinFuYouActivity extends Activity implements
		WhenAsyncTaskFinished {
	private LinearLayout ll_tuijian;
	private ImageView iv_study_pic;
	private TextView tv_titl, tv_scan_num, tv_buy_num, tv_pay, tv_time,
			tv_xin_cheng, tv_tese, tv_shuo_ming;
	/**
	 * Shows null_pic_three when the URI is empty or loading fails, and caches images in memory and
	 * on disk.
	 */
	DisplayImageOptions imOptions;
	ProgressDialog progressDialog;
	private String study_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.xin_fu_you_activity);
		initView();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		ll_tuijian = (LinearLayout) findViewById(R.id.ll_tuijian);

		iv_study_pic = (ImageView) findViewById(R.id.iv_study_pic);
		// The field tv_titl is bound to the tv_title view.
		tv_titl = (TextView) findViewById(R.id.tv_title);
		tv_scan_num = (TextView) findViewById(R.id.tv_scan_num);
		tv_buy_num = (TextView) findViewById(R.id.tv_buy_num);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_xin_cheng = (TextView) findViewById(R.id.tv_xin_cheng);
		tv_tese = (TextView) findViewById(R.id.tv_tese);
		tv_shuo_ming = (TextView) findViewById(R.id.tv_shuo_ming);
		setTuiJian();
	}
	/**
	 * 数据填充
	 */
	private void initData(){
		// The starting Intent must carry extras with study_id; without extras, getExtras() returns
		// null and this line throws.
		study_id = getIntent().getExtras().getString("study_id");
		imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
		.cacheOnDisc(true).build();
		queryStudyDetail();
	}

	/**
	 * 推荐
	 */
	private void setTuiJian() {
		// Inflates ten teacher_list_item rows with no data bound to them, so the strip always
		// shows ten rows.
		for (int i = 0; i < 10; i++) {
			View view = View.inflate(this, R.layout.teacher_list_item, null);
			ll_tuijian.addView(view);
		}
	}

	/**
	 * 设置游学信息
	 */
	private void setInfo(Map resMap) {
		String study_pic_path = CommonUtils.getImagePath(CommonUtils
				.nullToEmpty(resMap.get("study_pic_path")));
		ImageLoader.getInstance().displayImage(study_pic_path, iv_study_pic,
				imOptions);
		tv_titl.setText(CommonUtils.nullToEmpty(resMap.get("study_title")));
		// Counts and the price are read as doubles and cast to int, which drops any fraction: a
		// price of 99.5 shows as "¥99", and a missing value shows as 0.
		tv_scan_num.setText("浏览："
				+ (int) CommonUtils.null2DoubleZero(resMap.get("read_num")));
		tv_buy_num.setText("订购："
				+ (int) CommonUtils.null2DoubleZero(resMap.get("count")));
		tv_pay.setText("¥"
				+ (int) CommonUtils
						.null2DoubleZero(resMap.get("study_price")));

		tv_time.setText("出团日期:"
				+ CommonUtils.nullToEmpty(resMap.get("study_date")));
		tv_xin_cheng.setText(CommonUtils.nullToEmpty(resMap
				.get("study_content")));
		tv_tese.setText(CommonUtils.nullToEmpty(resMap.get("study_tese")));
		tv_shuo_ming.setText(CommonUtils.nullToEmpty(resMap.get("study_fei")));
	}

	/**
	 * 查询游学详情
	 */
	private void queryStudyDetail() {
		Map requestMap = new HashMap();
		requestMap.put("study_id", study_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				XinFuYouActivity.this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap,
				XinFuYouActivity.this, this, "queryStudyDetail.do");
		commonAsyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Closed before checking the result, so the dialog also goes away when the request fails.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")
				&& servletName.equals("queryStudyDetail.do")) {
			setInfo(resMap);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
