/*
 * Lists the accounts the stored user follows, fetched with attention_type "2", showing an avatar,
 * name and introduction on each row. The constructor inflates the layout, then initView creates
 * the adapter, and only then does initData read user_id from the "user" preferences and send
 * queryMyAttention.do. This order matters because the response handler notifies the adapter, so
 * the adapter must already exist. Successful rows are appended to dataList, which the inner
 * adapter reads directly, and tapping a row only shows a notice.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowKeListView extends CommonActivityView implements WhenAsyncTaskFinished {
	/**
	 * Each element is a Map read through the keys head_img, user_name and introduce.
	 */
	private ArrayList dataList = new ArrayList<>();
	private ShowKeListViewAdapter showKeListViewAdapter;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	/**
	 * Set to -1 when no user_id is stored, and that value is still sent in the request.
	 */
	int user_id;

	public ShowKeListView(Context mContext) {
		super(mContext);
		inflateView(R.layout.common_list_view);
		initView();
		initData();
	}

	private void initData() {
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		queryMyAttention();
	}

	private void initView() {
		ListView lv_content = (ListView) this.chView
				.findViewById(R.id.lv_content);
		lv_content.setAdapter(showKeListViewAdapter = new ShowKeListViewAdapter(
				mContext));
		lv_content.setOnItemClickListener(new onContentItemClickListener());
	}

	/**
	 * 查询关注列表
	 */
	private void queryMyAttention() {
		Map requestMap = new HashMap<>();
		requestMap.put("user_id", user_id);
		// Only one request is made here, from initData, so the page sent is always 0.
		requestMap.put("page", dataList.size());
		requestMap.put("rows", 20);
		requestMap.put("attention_type", "2");
		// The dialog is kept in a field so the callback can cancel it when the response arrives.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, ShowKeListView.this,
				"queryMyAttention.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Any response that is not a success for this servlet shows returnMsg as a toast. A
		// missing or empty list leaves the rows unchanged.
		if (returnCode.equals("0000")
				&& servletName.equals("queryMyAttention.do")) {
			if (resMap.get("attentionList") != null) {
				if (((List) resMap.get("attentionList")).size() > 0) {
					dataList.addAll((List) resMap.get("attentionList"));
					showKeListViewAdapter.notifyDataSetChanged();
				}
			}
		} else {
			CommonUtils.showToast(returnMsg, mContext);
		}
	}

	/**
	 * 关注列表适配器
	 */
	private class ShowKeListViewAdapter extends CommonBaseAdapter {
		public ShowKeListViewAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return dataList.size();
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
			// Recycled row views are reused, but the child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.min_shi_list_view_item, null);
			}
			Map item = (Map)dataList.get(position);
			RoundedImageView iv_head_pic = (RoundedImageView) convertView
					.findViewById(R.id.iv_head_pic);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			TextView tv_introduice = (TextView) convertView
					.findViewById(R.id.tv_introduice);
			// A null head_img is turned into an empty string before the path is built.
			String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img")));
			ImageLoader.getInstance().displayImage(path, iv_head_pic, imOptions);
			tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			tv_introduice.setText(CommonUtils.nullToEmpty(item.get("introduce")));
			return convertView;
		}
	}

	/**
	 * 列表项点击监听
	 */
	private class onContentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Rows open nothing; every tap only shows a short "not yet available" toast.
			Toast.makeText(mContext, "该服务尚未开通，敬请期待！！！",0).show();
		}
	}
}
