/*
 * Shows a list of share posts that loads page by page from the server through CommonAsyncTask. The
 * list has an auto-rotating advertisement pager as its header and a load-more footer. The
 * constructor inflates the layout, initView wires the widgets and initData starts the first share
 * query and the advertisement query. Each response comes back to whenAsyncTaskFinished, which
 * picks the branch by servlet name: share results either replace or extend contentDataList,
 * depending on mIsRefresh. Pull-to-refresh and stopping at the bottom both call newQueryShare,
 * while ImageHandler advances the pager on a timer and keeps track of pages the user picks by
 * hand.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.ShareDetailActivity;
import com.fennebex.xingfu.activity.XinFuShowDetail;
import com.fennebex.xingfu.activity.ZiXunActivity;
import com.fennebex.xingfu.activity.adapter.XinFuShowListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 繁星点点
 *
 */
public class XinFuShowView extends CommonActivityView implements
		WhenAsyncTaskFinished {

	private ListView lv_xin_fu_list;
	/**
	 * 列表数据
	 */
	private ArrayList contentDataList = new ArrayList();

	/*
	 * 列表适配器
	 */
	private XinFuShowListAdapter xinFuShowListAdapter;

	/**
	 * Passed to CommonUtils.cancelProgressDialog on every response.
	 */
	ProgressDialog progressDialog;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Footer shown or hidden by changing its bottom padding rather than by removing it.
	 */
	private View load_more_view;

	DisplayImageOptions imOptions;

	ViewPager vp_advertisement;

	private TextView tv_vp_title;

	private PagerAdapter ziXuPagerAdapter;

	/**
	 * Advertisement entries as maps read for "imageList", "info_id" and "info_title"; the pager
	 * page count and the dots depend on its size.
	 */
	private ArrayList ziXuList = new ArrayList();

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds this view.
	 */
	ImageHandler handler = new ImageHandler();

	private LinearLayout ll_point_bottom;

	/*
	 * true 刷新 false 加载更多
	 */
	private boolean mIsRefresh = true;

	/*
	 * true 加载更多请求尚未返回
	 */
	private boolean mIsLoadingMore = false;

	/**
	 * initView must run before initData, because the response callbacks use the adapter,
	 * swipeRefreshLayout, load_more_view and ziXuPagerAdapter that initView creates.
	 */
	public XinFuShowView(Context context) {
		super(context);
		inflateView(R.layout.xin_fu_show_content);
		initView();
		initData();
	}

	private void initData() {

		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();

		newQueryShare(true);

		selectInformationTuiGuang();

	}

	private void initView() {
		lv_xin_fu_list = (ListView) chView.findViewById(R.id.lv_xin_fu_list);
		// 设置广告数据
		addAdvertistment();

		// The header view is added by addAdvertistment just before this call; the footer is added
		// afterwards by setbottom.
		lv_xin_fu_list.setAdapter(xinFuShowListAdapter = new XinFuShowListAdapter(
				mContext, contentDataList));
		// 下拉刷新
		swipeRefreshLayout = (SwipeRefreshLayout) chView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		setbottom(lv_xin_fu_list);

		lv_xin_fu_list.setOnItemClickListener(new onContentItemClickListener());

		// Both pause flags are false, so images keep loading while scrolling; the subclass is
		// there to trigger load-more.
		lv_xin_fu_list.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), false, false));

	}

	private void setbottom(ListView view) {
		load_more_view = View.inflate(mContext, R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}

	// 判断listview是否到底部
	public boolean isListViewReachBottomEdge(final ListView listView) {
		// 结果
		boolean result = false;
		// 如果最后的一个可见条目的索引值等于整个条目的总数-1,说明listview到了底部
		if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
			// getChildAt takes an index among the visible children, so the first visible position
			// is subtracted. The list count includes the header and footer: with 20 items the
			// count is 22, so this branch runs only when position 21, the footer, is visible. The
			// result is true only once the footer's bottom fits inside the list height.
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			// 计算子控件的底部位置和listview底部位置进行比较
			result = (listView.getHeight() >= bottomChildView.getBottom()) ? true
					: false;
		}
		return result;
	}

	/*
	 * 设置广告数据
	 */
	private void addAdvertistment() {

		View view = View.inflate(mContext,
				R.layout.xin_fu_show_adveritsement_item, null);
		vp_advertisement = (ViewPager) view.findViewById(R.id.vp_advertisement);
		tv_vp_title = (TextView) view.findViewById(R.id.tv_vp_title);
		lv_xin_fu_list.addHeaderView(view);
		// 布局里增加点
		ll_point_bottom = (LinearLayout) view
				.findViewById(R.id.ll_point_bottom);
		// The pager adapter reads ziXuList on every call, so it shows whatever the advertisement
		// response has appended.
		vp_advertisement.setAdapter(ziXuPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// With two or more entries the count is made huge so the pager can keep moving
				// forward and wrap through the entries. With one entry it stays at 1 and does not
				// loop; with none, no page is built.
				if (ziXuList.size() > 1) {
					return Integer.MAX_VALUE;
				}
				return ziXuList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Maps a virtual position onto a real entry: with 3 entries, position 7 gives page
				// 1.
				final int page = position % ziXuList.size();
				View viewPic = View.inflate(mContext,
						R.layout.activity_page_item, null);

				ImageView iv_page_image = (ImageView) viewPic
						.findViewById(R.id.iv_page_image);

				// 有图片显示图片
				if (((List) ((Map) ziXuList.get(page)).get("imageList")).size() > 0) {
					String imagePath = CommonUtils.getImagePath(CommonUtils
							.nullToEmpty(((Map) ((List) ((Map) ziXuList.get(page))
									.get("imageList")).get(0)).get("info_pic")));
					ImageLoader.getInstance().displayImage(imagePath,
							iv_page_image, imOptions);
				}

				iv_page_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击图片跳转到资讯
						Intent zixunIntent = new Intent(mContext,
								ZiXunActivity.class);
						// page is captured per instantiated view, so a click opens the entry that
						// view is showing.
						zixunIntent.putExtra("info_id", CommonUtils
								.nullToEmpty(((Map) ziXuList.get(page))
										.get("info_id")));
						mContext.startActivity(zixunIntent);
					}
				});

				container.addView(viewPic);
				return viewPic;

			}

		});

		vp_advertisement
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// Reports the selected position to the handler so the next automatic
						// advance continues from the page the user moved to.
						handler.sendMessage(Message.obtain(handler,
								ImageHandler.MSG_PAGE_CHANGED, position, 0));
						final int posi = position % ziXuList.size();
						if (ziXuList != null && ziXuList.size() > posi) {
							tv_vp_title
									.setText(CommonUtils.nullToEmpty(((Map) ziXuList
											.get(posi)).get("info_title")));
						}
						// setBottomPoint builds one dot per entry, so dot index i matches entry i,
						// and only the one at posi is highlighted.
						for (int i = 0; i < ll_point_bottom.getChildCount(); i++) {
							
							if(i == posi){
								((ImageView) ll_point_bottom.getChildAt(i))
								.setImageResource(R.drawable.point_four);
								
							}else{
								((ImageView) ll_point_bottom.getChildAt(i))
								.setImageResource(R.drawable.point_one);
							}
							
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {

						// 0 is ViewPager's idle state and 1 is dragging; settling (2) is ignored.
						switch (state) {
						case 0:
							// 继续滚动
							handler.sendEmptyMessageDelayed(
									ImageHandler.MSG_UPDATE_IMAGE,
									ImageHandler.MSG_DELAY);
							break;
						case 1:
							// 手动滚动，停止滚动
							handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
							break;
						}

					}
				});

		vp_advertisement
				.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
						// Restarts rotation on reattach only once entries exist.
						if (ziXuList.size() > 0) {
							handler.sendEmptyMessageDelayed(
									ImageHandler.MSG_UPDATE_IMAGE,
									ImageHandler.MSG_DELAY);
						}
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						// Drops every pending message so the pager is not advanced while it is
						// detached.
						handler.removeCallbacksAndMessages(null);
					}
				});

	}

	/*
	 * 查询心路历程列表
	 */
	private void queryHappy() {
		// Uses the number of items already loaded as the page value; results take the
		// "queryHappy.do" branch and are appended.
		Map requestMap = new HashMap();

		requestMap.put("user_id", "");
		requestMap.put("page", contentDataList.size());
		requestMap.put("rows", "20");

		new CommonAsyncTask(requestMap, mContext, this, "queryHappy.do").execute();

	}

	/*
	 * 查询晒单
	 */
	private void newQueryShare(final boolean isRefresh) {
		// The flag is set again in the callback, so whenAsyncTaskFinished sees the mode of the
		// request that answered even if a later request changed it.
		mIsRefresh = isRefresh;
		Map requestMap = new HashMap();

		// 刷新是总是第一页
		if (isRefresh) {
			requestMap.put("page", 0);
		} else {
			// Sends the count of loaded items, for example 40 after two pages of 20.
			requestMap.put("page", contentDataList.size());
			// Blocks further load-more requests from the scroll listener until this response
			// arrives.
			mIsLoadingMore = true;
		}
		requestMap.put("rows", "20");

		// The wrapper clears the loading flag, stops the refresh spinner and then passes the
		// response to the shared handler.
		new CommonAsyncTask(requestMap, mContext, new WhenAsyncTaskFinished() {
			@Override
			public void whenAsyncTaskFinished(Map resMap, String servletName) {
				if (!isRefresh) {
					mIsLoadingMore = false;
				}
				mIsRefresh = isRefresh;
				swipeRefreshLayout.setRefreshing(false);
				XinFuShowView.this.whenAsyncTaskFinished(resMap, servletName);
			}
		}, "newQueryShare.do").execute();

	}

	/*
	 * 首页资讯 查询滚动广告
	 */
	private void selectInformationTuiGuang() {
		Map requestMap = new HashMap();

		new CommonAsyncTask(requestMap, mContext, this, "selectInformationTuiGuang.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// 取消Dialog
		CommonUtils.cancelProgressDialog(progressDialog);
		// Only responses with return code "0000" are processed; any other response only cancels
		// the dialog.
		if (CommonUtils.nullToEmpty(resMap.get("returnCode")).equals("0000")) {

			// 繁星点点
			if (servletName.equals("queryHappy.do")) {
				if (resMap.get("happyList") != null
						&& ((List) resMap.get("happyList")).size() > 0) {
					contentDataList.addAll((List) resMap.get("happyList"));
					xinFuShowListAdapter.notifyDataSetChanged();
				}
			}

			// 晒单分享
			if (servletName.equals("newQueryShare.do")) {
				if (resMap.get("shareList") != null
						&& ((List) resMap.get("shareList")).size() > 0) {

					// 刷新时清理数据
					if (mIsRefresh) {
						// The old rows are cleared only when a refresh returns a non-empty list,
						// so an empty refresh keeps them.
						contentDataList.clear();
					}

					contentDataList.addAll((List) resMap.get("shareList"));
					xinFuShowListAdapter.notifyDataSetChanged();
				}

				// 结束刷新后 隐藏加载更多
				load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			}

			// 首页资讯 查询滚动广告
			if (servletName.equals("selectInformationTuiGuang.do")) {
				if (resMap.get("infoList") != null
						&& ((List) resMap.get("infoList")).size() > 0) {
					// Entries are appended, then the dots are rebuilt to match the new count and
					// rotation is started.
					ziXuList.addAll((List) resMap.get("infoList"));
					ziXuPagerAdapter.notifyDataSetChanged();
					setBottomPoint();
					handler.sendEmptyMessageDelayed(
							ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
				}
			}
		}

	}

	/**
	 * Each entry gets a 5dp dot with 5dp side margins, and the first one is highlighted to match
	 * the first page.
	 */
	private void setBottomPoint() {
		ll_point_bottom.removeAllViews();
		for (int i = 0; i < ziXuList.size(); i++) {
			ImageView point = new ImageView(mContext);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewCommonUtils.dip2px(mContext, 5),
					ViewCommonUtils.dip2px(mContext, 5));
			params.setMargins(ViewCommonUtils.dip2px(mContext, 5), 0,
					ViewCommonUtils.dip2px(mContext, 5), 0);
			if(i == 0){
				point.setImageResource(R.drawable.point_four);
			}else{
				point.setImageResource(R.drawable.point_one);
			}
			
			point.setLayoutParams(params);
			ll_point_bottom.addView(point);
		}
	}

	/**
	 * 内容列表点击事件
	 */
	private class onContentItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 跳过头部广告和底部加载更多
			if (!(position > 0 && (position - 1) < contentDataList.size())) {
				return;
			}
			Map item = (Map) contentDataList.get(position - 1);
			// share_type 为2 说明是心路历程转发
			// 如果为心路历程转发

			if (CommonUtils.nullToEmpty(item.get("share_type")).equals("2")) {
				// 跳入繁星点点 用户详情
				Intent xinFuShowDetailIntent = new Intent(mContext,
						XinFuShowDetail.class);
				xinFuShowDetailIntent.putExtra("share_id", CommonUtils
						.nullToEmpty(item.get("share_id")));
				xinFuShowDetailIntent.putExtra("page", position - 1);
				xinFuShowDetailIntent.putExtra("attention_user_id", (int) CommonUtils
						.null2DoubleZero(item.get("user_id")));

				mContext.startActivity(xinFuShowDetailIntent);

			} else {
				// 晒单详情
				Intent shareDetailIntent = new Intent(mContext,
						ShareDetailActivity.class);
				shareDetailIntent.putExtra("share_id", CommonUtils
						.nullToEmpty(item.get("share_id")));
				shareDetailIntent.putExtra("attention_user_id", (int) CommonUtils
						.null2DoubleZero(item.get("user_id")));
				shareDetailIntent.putExtra("page", position - 1);

				mContext.startActivity(shareDetailIntent);
			}

		}

	}

	private class RefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			newQueryShare(true);
		}

	}

	/*
	 * ListView 滚动监听事件类
	 */
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change in scroll state makes the footer visible again.
			super.onScrollStateChanged(view, scrollState);
			// 开始滚动 显示加载更多
			load_more_view.setPadding(0, 0, 0, 0);
			// 停止滚动&& 此ListView内容已经滚动到底部
			if (scrollState == SCROLL_STATE_IDLE && !mIsLoadingMore
					&& isListViewReachBottomEdge(lv_xin_fu_list)) {
				newQueryShare(false);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}

	}

	/**
	 * Drives the advertisement carousel through message codes and keeps the current virtual page
	 * in currentItem.
	 */
	private class ImageHandler extends Handler {

		/**
		 * 请求更新显示的View。
		 */
		public static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * 请求暂停轮播。
		 */
		public static final int MSG_KEEP_SILENT = 2;
		/**
		 * 请求恢复轮播。
		 */
		public static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
		 * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则会出现错乱。
		 */
		public static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		public static final long MSG_DELAY = 3000;

		// 记录当前切换的页面序号
		private int currentItem = 0;

		@Override
		public void handleMessage(Message msg) {

			// Runs for every message type, so at most one update is ever queued. After an
			// automatic advance, the MSG_PAGE_CHANGED message sent by onPageSelected removes the
			// update queued below, and the idle scroll-state callback queues a new one.
			if (hasMessages(MSG_UPDATE_IMAGE)) {
				removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Example: currentItem 4 moves the pager to virtual page 5, which onPageSelected
				// then reports back as MSG_PAGE_CHANGED with the same value.
				currentItem++;
				vp_advertisement.setCurrentItem(currentItem);
				// 准备下次播放
				sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				break;
			case MSG_BREAK_SILENT:
				// Resumes rotation by queuing the next update after the usual delay.
				sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}

	}

}
