/*
 * Shows a school's video classes in a paged list, with a ViewPager header of recommended items, a
 * title and info line, and page dots. Both lists come from "selectTuiJianTvBySchool.do" for the
 * school_id passed in the intent extras. Pull-to-refresh and scrolling to the bottom both go
 * through selectTuiJianTvBySchool. mLoading lets only one request run at a time, and a refresh
 * that arrives during a request is held in mRefreshQueued and sent when the response comes back.
 * whenAsyncTaskFinished replaces or appends classList, replaces TuiJianList, and then refreshes
 * the adapters and dots. Tapping a row or a header image opens TeacherStyleDetailActivity with
 * tv_type "2" and the item's school_tv_id.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 菁英课堂
 */
public class AdvancedClassesActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener {

	private ClassesListAdapter classesListAdapter;//课堂列表数据适配器
	private SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新
	private ListView lv_classes_list;// 课堂视频列表
	private ImageView iv_back;//后退
	/**
	 * Holds the server's row Maps; list positions are shifted by one because of the header view.
	 */
	private ArrayList classList = new ArrayList();//视频列表
	private TuiJianClassesAdapter tuiJianClassesAdapter;// 推荐链接数据适配器
	private TextView tuiJianTitle, tv_info;//推荐课堂标题 和信息
	private LinearLayout ll_point_bottom;//推荐课堂bottom图片
	private ProgressDialog progressDialog;//进度条
	private String school_id;
	protected DisplayImageOptions imOptions;
	/**
	 * Recorded when each request is sent, so the response knows whether to replace classList or
	 * append to it.
	 */
	private boolean mIsRefresh = true;
	private View load_more_view;//加载更多数据view
	private ArrayList TuiJianList = new ArrayList();
	/**
	 * Set while a list request is outstanding and cleared only by that servlet's response.
	 */
	private boolean mLoading = false;// 列表请求进行中
	private boolean mRefreshQueued = false;// 请求进行中时收到的下拉刷新

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置屏幕不横屏显示 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.advanced_classes_activity);
		// Views and adapters must exist before initData sends the first request, because the
		// response writes into them.
		initView();
		initData();
	}

	/**
	 * While a request is running, a refresh is queued and a load-more is simply dropped, since the
	 * next scroll stop will ask again. Otherwise this sends a request with rows fixed at 20.
	 */
	private void selectTuiJianTvBySchool(boolean isRefresh) {
		if (mLoading) {
			if (isRefresh) {
				mRefreshQueued = true;
			}
			return;
		}
		mLoading = true;
		mIsRefresh = isRefresh;

		Map requestMap = new HashMap();
		// 设置分页信息
		if(mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			// The page value is the count of rows already held, not a page index: after a first
			// load of 20 rows, the next request sends page=20, rows=20.
			requestMap.put("page", classList.size());
		}
		requestMap.put("rows", 20);
		requestMap.put("school_id", school_id);

		new CommonAsyncTask(requestMap, this, this,
				"selectTuiJianTvBySchool.do").execute();//初始化数据
	}

	private void initData() {
		// The intent must carry extras containing school_id; getExtras() is dereferenced directly.
		school_id = getIntent().getExtras().getString("school_id");
		imOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true).cacheOnDisc(true).build();
		selectTuiJianTvBySchool(true);
	}

	private void initView() {
		lv_classes_list = (ListView) findViewById(R.id.lv_classes_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		// 下拉刷新相关
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		addTuiJianClassesView();
		lv_classes_list.setAdapter(classesListAdapter = new ClassesListAdapter(this));// 设置课堂视频列表的适配器
		lv_classes_list.setOnItemClickListener(new ListOnItemClickListener());//推荐课堂视频条目点击事件
		// The Universal Image Loader base class pauses image loading while the list scrolls and
		// while it flings.
		lv_classes_list.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));

		setbottom(lv_classes_list);
		iv_back.setOnClickListener(this);
	}

	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader instance, boolean b, boolean c) {
			super(instance, b, c);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);

			// Zero padding shows the footer again whenever scrolling changes state; a successful
			// response hides it with a negative padding.
			load_more_view.setPadding(0, 0, 0, 0);

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The check runs only when scrolling comes to rest, so each stop at the bottom
				// triggers at most one load-more.
				if (isListViewReachBottomEdge(lv_classes_list)) {
					selectTuiJianTvBySchool(false);
				}
			}
		}
	}

	/* 判断是否滚到最后一行 */
	public boolean isListViewReachBottomEdge(ListView listView) {
		boolean result = false;
		// ListView.getCount includes the header and the footer, so this checks whether the footer
		// row is visible. It then tests whether that row's bottom lies inside the list: with a
		// height of 800 and a bottom of 790, the result is true.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}
	/* 列表底部添加刷新View */
	private void setbottom(ListView view) {
		load_more_view = View.inflate(this, R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}

	/**
	 * Added as the first header, so it takes list position 0 and moves class rows to start at 1.
	 */
	private void addTuiJianClassesView() {
		View view = View.inflate(this, R.layout.tui_jian_classes_view, null);
		ViewPager vp_tui_jian_classes = (ViewPager) view.findViewById(R.id.vp_tui_jian_classes);
		tuiJianTitle = (TextView) view.findViewById(R.id.tv_tui_jian_classes_title);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		ll_point_bottom = (LinearLayout) view.findViewById(R.id.ll_point_bottom);//图片点击切换
		vp_tui_jian_classes.setAdapter(tuiJianClassesAdapter = new TuiJianClassesAdapter());
		vp_tui_jian_classes.setOnPageChangeListener(new TuiJianClassesPageChangeListener());
		lv_classes_list.addHeaderView(view);

	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {

		// A queued refresh replaces this response: the response is dropped before any list changes
		// and a fresh page-0 request goes out, leaving the spinner running until that one returns.
		if (servletName.equals("selectTuiJianTvBySchool.do")) {
			mLoading = false;
			if (mRefreshQueued) {
				mRefreshQueued = false;
				selectTuiJianTvBySchool(true);
				return;
			}
		}

		// Both loading indicators are cleared on every response that is not superseded by a
		// queued refresh, failed ones included.
		CommonUtils.cancelProgressDialog(progressDialog);
		swipeRefreshLayout.setRefreshing(false);

		// nullToEmpty turns a missing code into a string, so the equals check cannot hit null.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		if (returnCode.equals("0000") && servletName.equals("selectTuiJianTvBySchool.do")) {
			// A missing or empty SchoolTvList leaves classList untouched, even on a refresh.
			if (resMap.get("SchoolTvList") != null && ((List) resMap.get("SchoolTvList")).size() > 0) {
				if (mIsRefresh) {
					classList.clear();
				}
				classList.addAll((List) resMap.get("SchoolTvList"));
				classesListAdapter.notifyDataSetChanged();
			}
			//隐藏加载更多view
			load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			if (resMap.get("SchoolTuijianList") != null && ((List) resMap.get("SchoolTuijianList")).size() > 0) {
				TuiJianList.clear();
				TuiJianList.addAll((List) resMap.get("SchoolTuijianList"));
				tuiJianClassesAdapter.notifyDataSetChanged();//推荐图片适配
				// The info line is rewritten only for type "0"; for other types the previous text
				// stays.
				if (CommonUtils.nullToEmpty(((Map) TuiJianList.get(0)).get("school_tv_type")).equals("0")) {
					tv_info.setText("#免费/" + CommonUtils.nullToEmpty(((Map) TuiJianList.get(0)).get("school_total_length")));
				}
				tuiJianTitle.setText(CommonUtils.nullToEmpty(((Map) TuiJianList.get(0)).get("school_title")));//推荐标题
				// The dots are rebuilt so that their count matches the new TuiJianList.
				setBottomPoint();

			}
		}
	}

	/** 根据推荐列表动态的添加点 */
	private void setBottomPoint() {
		// Old dots are removed first, so repeated responses don't pile up dots.
		ll_point_bottom.removeAllViews();

		for (int i = 0; i < TuiJianList.size(); i++) {
			ImageView point = new ImageView(this);
			// Each dot is a 5 dp square with 5 dp side margins; dot 0 starts highlighted to match
			// the pager's first page.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewCommonUtils.dip2px(this, 5),
					ViewCommonUtils.dip2px(this, 5));
			params.setMargins(ViewCommonUtils.dip2px(this, 5), 0, ViewCommonUtils.dip2px(this, 5), 0);
			if (i == 0) {
				point.setImageResource(R.drawable.point_four);
			} else {
				point.setImageResource(R.drawable.point_one);
			}
			point.setLayoutParams(params);
			ll_point_bottom.addView(point);//动态添加到ll_point_bottom布局中
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}

	private class TuiJianClassesPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The page index is also the dot index, so title, info and highlight stay in step.
			Map Item = (Map) TuiJianList.get(position);
			if (CommonUtils.nullToEmpty(Item.get("school_tv_type")).equals("0")) {
				tv_info.setText("#免费/" + CommonUtils.nullToEmpty(Item.get("school_total_length")));
			}
			tuiJianTitle.setText(CommonUtils.nullToEmpty(Item.get("school_title")));//标题设置第几个
			for (int i = 0; i < ll_point_bottom.getChildCount(); i++) {
				if (i == position) {
					((ImageView) ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_four);//点击图片有蓝色到白色切换
				} else {
					((ImageView) ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_one);
				}
			}

		}
	}

	/******************************* 视频课堂列表数据适配器 ********************************************/
	private class ClassesListAdapter extends CommonBaseAdapter {

		public ClassesListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return classList.size();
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
				convertView = View.inflate(AdvancedClassesActivity.this, R.layout.classes_list_item, null);
			}

			// Views are looked up on every call; only the inflated layout is reused.
			Map Item = (Map) classList.get(position);
			ImageView iv_image_pic = (ImageView) convertView.findViewById(R.id.iv_image_pic);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_length = (TextView) convertView.findViewById(R.id.tv_length);

			// If the path is empty or the load fails, imOptions shows null_pic_three instead.
			String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(Item.get("school_pic_path")));
			ImageLoader.getInstance().displayImage(path, iv_image_pic, imOptions);
			tv_title.setText(CommonUtils.nullToEmpty(Item.get("school_title")));
			tv_time.setText(CommonUtils.nullToEmpty(Item.get("school_tv_time")));
			tv_length.setText("时长:" + CommonUtils.nullToEmpty(Item.get("school_total_length")));

			return convertView;
		}

	}

	private class TuiJianClassesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return TuiJianList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(AdvancedClassesActivity.this, R.layout.common_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

			Map Item = (Map) TuiJianList.get(position);
			String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(Item.get("school_pic_path")));
			ImageLoader.getInstance().displayImage(path, iv_image, imOptions);

			// A final copy is needed so the click listener can use this item's id.
			final String school_tv_id = CommonUtils.nullToEmpty(Item.get("school_tv_id"));

			iv_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent teacherStyleDetailIntent = new Intent(AdvancedClassesActivity.this, TeacherStyleDetailActivity.class);
					teacherStyleDetailIntent.putExtra("tv_type", "2");
					teacherStyleDetailIntent.putExtra("tv_id", school_tv_id);
					startActivity(teacherStyleDetailIntent);
				}
			});

			// The view itself is returned as the page key, which matches the identity check in
			// isViewFromObject and the cast in destroyItem.
			container.addView(view);
			return view;
		}

	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> list, View view, int postion, long id) {
			// The header is at position 0, hence postion - 1. The upper bound excludes the footer:
			// with 20 classes the footer sits at position 21, 20 < 20 is false, and the tap is
			// ignored.
			if (postion > 0 && (postion - 1) < classList.size()) {
				Intent teacherStyleDetailIntent = new Intent(AdvancedClassesActivity.this, TeacherStyleDetailActivity.class);
				Map Item = (Map) classList.get(postion - 1);
				teacherStyleDetailIntent.putExtra("tv_type", "2");
				teacherStyleDetailIntent.putExtra("tv_id", CommonUtils.nullToEmpty(Item.get("school_tv_id")));
				startActivity(teacherStyleDetailIntent);
			}
		}
	}

	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			// When a request is already running, this refresh is queued rather than lost.
			selectTuiJianTvBySchool(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng进行页面和统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng进行页面和统计时长
		MobclickAgent.onPause(this);
	}

}
