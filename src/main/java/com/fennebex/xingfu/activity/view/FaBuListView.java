/*
 * Lists the current user's own shares, loading 20 rows per request and adding more whenever
 * scrolling comes to rest at the bottom. queryMyShare sends the asynchronous queryMyShare.do
 * request and opens a progress dialog. whenAsyncTaskFinished closes the dialog and appends any
 * returned rows to shareList before the adapter redraws. Tapping a row opens one of two detail
 * screens chosen by the share's share_type.
 */
package com.fennebex.xingfu.activity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.ShareDetailActivity;
import com.fennebex.xingfu.activity.XinFuShowDetail;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaBuListView extends CommonActivityView implements WhenAsyncTaskFinished {
	private ListView lv_content;
	private SharedPreferences sp;
	/**
	 * Read once from the "user" preferences in initData and reused for every request; -1 when no
	 * user id is stored.
	 */
	int user_id;
	/**
	 * Grows only by appending server rows; nothing in this class clears it, so its size doubles as
	 * the next page value.
	 */
	private ArrayList shareList = new ArrayList();
	private ProgressDialog progressDialog;
	private FaBuListAdapter faBuListAdapter;


	/**
	 * chView is inflated before initView looks up the list, and the adapter is attached before
	 * initData sends the first request.
	 */
	public FaBuListView(Context mContext) {
		super(mContext);
		inflateView(R.layout.common_list_view);
		initView();
		initData();
	}

	private void initData() {
		sp = mContext.getSharedPreferences("user", Activity.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		queryMyShare();
	}

	private void initView() {
		lv_content = (ListView) chView.findViewById(R.id.lv_content);
		lv_content.setAdapter(faBuListAdapter = new FaBuListAdapter(mContext));
		lv_content.setOnItemClickListener(new ContentItemClickListener());
		lv_content.setOnScrollListener(new contentScrollListener());
	}

	/**
	 * 判断ListView是否滑动到底部
	 */
	public boolean isListViewReachBottomEdge(ListView listView) {
		// True only if the last row is visible and its bottom fits within the list. Example: 20
		// rows with positions 12 to 19 visible checks child 19 - 12 = 7.
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}

	private class FaBuListAdapter extends CommonBaseAdapter {
		public FaBuListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.mine_fa_bu_list_item, null);
			}
			Map item = (Map) shareList.get(position);
			ImageView iv_image_pic = (ImageView) convertView.findViewById(R.id.iv_image_pic);
			ImageView iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			// A share with at least one image shows that list's first share_pic and the conner_01
			// badge; otherwise share_pic_path and the conner_02 badge are shown.
			if (item.get("imageList") != null && ((List) item.get("imageList")).size() > 0) {
				String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) ((List) item.get("imageList")).get(0)).get("share_pic")));
				iv_type.setBackgroundResource(R.drawable.conner_01);
				ImageLoader.getInstance().displayImage(path, iv_image_pic, imOptions);
			} else {
				iv_type.setBackgroundResource(R.drawable.conner_02);
				ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("share_pic_path"))), iv_image_pic, imOptions);
			}
			tv_title.setText(CommonUtils.nullToEmpty(item.get("share_title")));
			tv_time.setText("发布日期:" + CommonUtils.nullToEmpty(item.get("create_time")));
			tv_content.setText(CommonUtils.nullToEmpty(item.get("share_content")));
			return convertView;
		}
	}

	private void queryMyShare() {
		Map requestMap = new HashMap();
		// The page value is the number of rows already held, so the first call sends 0 and, after
		// one full batch, the next sends 20.
		requestMap.put("page", shareList.size());
		requestMap.put("rows", 20);
		requestMap.put("user_id", user_id);
		// The dialog stays open until the callback cancels it, whatever the outcome.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryMyShare.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		if (returnCode.equals("0000")) {
			if (servletName.equals("queryMyShare.do")) {
				// An empty or missing shareList leaves the rows and adapter unchanged, so
				// scrolling to the bottom again sends the same page value.
				if (resMap.get("shareList") != null && ((List<Map>) resMap.get("shareList")).size() > 0) {
					shareList.addAll((List<Map>) resMap.get("shareList"));
					faBuListAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// Error codes only show the server message; the rows already loaded stay.
			CommonUtils.showToast(returnMsg, mContext);
		}
	}



	private class ContentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map item = (Map) shareList.get(position);
			// share_type "2" opens XinFuShowDetail; any other value, including a missing one,
			// opens ShareDetailActivity, which also gets the tapped position.
			if (CommonUtils.nullToEmpty(item.get("share_type")).equals("2")) {
				Intent xinFuShowDetailIntent = new Intent(mContext, XinFuShowDetail.class);
				xinFuShowDetailIntent.putExtra("share_id", CommonUtils.nullToEmpty(item.get("share_id")));
				xinFuShowDetailIntent.putExtra("attention_user_id", (int)CommonUtils.null2DoubleZero(item.get("user_id")));
				mContext.startActivity(xinFuShowDetailIntent);
			} else {
				Intent shareDetailIntent = new Intent(mContext, ShareDetailActivity.class);
				shareDetailIntent.putExtra("share_id", CommonUtils.nullToEmpty(item.get("share_id")));
				shareDetailIntent.putExtra("attention_user_id", (int)CommonUtils.null2DoubleZero(item.get("user_id")));
				shareDetailIntent.putExtra("page", position);
				mContext.startActivity(shareDetailIntent);
			}
		}
	}

	/**
	 * 列表滚动监听
	 */
	private class contentScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Each idle stop at the bottom sends a request; this class has no pending-request
			// check.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isListViewReachBottomEdge(lv_content)) {
				queryMyShare();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}
}
