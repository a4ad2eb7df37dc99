/*
 * Shows a radio screen in one ListView: five header views (a fading image banner, a row of
 * category labels, a "latest" row, a "featured" row and a divider) followed by a paged audio list
 * with a load-more footer. initView builds the empty headers, and initData then fires four
 * CommonAsyncTask requests. Each response comes back through whenAsyncTaskFinished, which uses the
 * servlet name to pick which list to fill and which header to rebuild. Swipe-to-refresh reloads
 * the first page and both horizontal rows, while scrolling to the bottom requests the next page. A
 * Handler and an AlphaAnimation listener pass control back and forth to cycle the banner images.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.HeartFMAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.BottomDialog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc :心灵电台
 */
public class HeartFMActivity extends Activity implements WhenAsyncTaskFinished,
		OnClickListener {
	// 标题部分
	private RelativeLayout rl_top;
	private DisplayImageOptions imOptions;
	// 广告轮播
	private FrameLayout rl_image_cointainer;
	/**
	 * Index of the banner image now on top. It starts at 1 because initAdv fades image 1 over
	 * image 0, and the Handler advances it before each later fade.
	 */
	private int viewIndex = 1;
	private TextView tv_fm_top_text_01;
	private TextView tv_fm_top_detail;
	ArrayList<View> viewList;
	// 分类标签
	private LinearLayout ll_horizontal_type_contener;
	// 最新更新
	private LinearLayout ll_horizontal_content_0;
	// 精品推荐
	private LinearLayout ll_horizontal_content_1;
	private ImageView iv_lu_yin;
	private ImageView iv_back;
	private HeartFMAdapter heartFMAdapter;
	private View load_more_view;

	// 数据部分
	private ProgressDialog progressDialog;
	/**
	 * The raw Maps from the server responses. Their indexes match viewList and the adapter rows,
	 * so clearing or appending to them must stay in step with the views built from them.
	 */
	private ArrayList radioBgList = new ArrayList();
	private ArrayList zuireilist = new ArrayList();
	private ArrayList zuixinlist = new ArrayList();
	private ArrayList audioList = new ArrayList();
	private ArrayList labelList = new ArrayList();
	/**
	 * Whether the last audio-list request started again from the first page. whenAsyncTaskFinished
	 * reads it to decide whether to clear audioList before appending.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Set to true while an audio-list request is in flight and reset when its response arrives, so
	 * the scroll listener does not send a second page request.
	 */
	private boolean mIsLoading = false;
	private SwipeRefreshLayout swipeRefreshLayout;

	SharedPreferences sp;
	private ListView lv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.heart_fm_activity_view);
		initView();
		initData();
	}

	private void initData() {
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The record button is shown only when the "user" preferences hold a non-empty teacher_id.
		// A missing key counts as empty through the "" default.
		sp = getSharedPreferences("user", MODE_PRIVATE);

		if (sp.getString("teacher_id", "").length() == 0) {
			iv_lu_yin.setVisibility(View.GONE);
		} else {
			iv_lu_yin.setVisibility(View.VISIBLE);
		}
		// queryRadioBgImage and queryAllLabel both show the shared progress dialog. Whichever
		// response of any kind arrives first cancels it.
		queryRadioBgImage();
		queryRadioByTime();
		queryRadioByBianqi(true);
		queryAllLabel();

	}

	/**
	 * @desc :初始化布局的东西
	 */
	private void initView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		rl_top = ((RelativeLayout) this.findViewById(R.id.rl_top));
		iv_lu_yin = (ImageView) findViewById(R.id.iv_lu_yin);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// 设置监听事件
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		// 设置进度条的颜色主题，最多能设置四钟颜色
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 添加顶部的广告部分
		addAdv();
		// Headers are added in this order and before setAdapter, which puts them at ListView
		// positions 0–4. onAudioItemClickListener relies on that offset of five.
		addHorizontalType();
		addNewInfo();
		addTuiJian();
		addDivider();
		lv_content.setAdapter(heartFMAdapter = new HeartFMAdapter(this,
				audioList));

		// Pauses image loading while the list scrolls or flings, and also checks for
		// bottom-of-list paging.
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader
				.getInstance(), true, true));

		lv_content.setOnItemClickListener(new onAudioItemClickListener());

		// The footer is added after all headers, so it sits after the last audio row. getCount
		// therefore includes it, which is why the bottom check below fires when the footer is
		// fully in view.
		setbottom(lv_content);

		iv_lu_yin.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void setbottom(ListView lv_content2) {
		load_more_view = View.inflate(this, R.layout.load_more_view, null);
		lv_content2.addFooterView(load_more_view);// 添加到listview底部
	}

	/**
	 * Returns true only when the last adapter position (the footer) is the last visible row and
	 * its bottom edge fits within the list's height. A partly visible footer does not count.
	 */
	public boolean isListViewReachBottomEdge(final ListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			// Child indexes are relative to the first visible row. For example, if the first
			// visible row is 10 and the last is 14, the bottom child is getChildAt(4).
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom());
		} else {
			result = false;
		}
		return result;
	}

	private class ListScrollListener extends PauseOnScrollListener {
		public ListScrollListener(ImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Restores the footer's padding on every scroll-state change. This undoes the collapse
			// that a finished page response applies.
			load_more_view.setPadding(0, 0, 0, 0);
			// Requests the next page only once scrolling has stopped, no request is pending and
			// the footer is fully visible.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !mIsLoading && isListViewReachBottomEdge(lv_content)) {
				queryRadioByBianqi(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}

	private void addDivider() {
		View view = View.inflate(this,
				R.layout.heart_fm_activity_devider_text, null);

		lv_content.addHeaderView(view);
	}

	// 精品推荐
	private void addTuiJian() {
		View view = View.inflate(this, R.layout.heart_fm_activity_tuijian, null);
		ll_horizontal_content_1 = (LinearLayout) view
				.findViewById(R.id.ll_horizontal_content);

		((TextView) view.findViewById(R.id.tv_titile)).setText("精品听单");
		lv_content.addHeaderView(view);
	}

	private void initTuiJian() {
		// Cleared first because the refresh listener can call this again. Without the clear, items
		// would be appended to the old ones.
		ll_horizontal_content_1.removeAllViews();
		for (int i = 0; i < zuireilist.size(); i++) {
			View view = View.inflate(this,
					R.layout.heart_fm_activity_tuijian_audio_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			RoundedImageView iv_head_pic = (RoundedImageView) view
					.findViewById(R.id.iv_head_pic);
			Map item = (Map) zuireilist.get(i);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("radio_title")));
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
							.get("radio_bg_pic"))), iv_head_pic, imOptions);
			// Copied into a final local so each click listener opens the detail screen for its own
			// item.
			final String radio_id = CommonUtils.nullToEmpty(item.get("radio_id"));
			iv_head_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent audioDetailIntent = new Intent(
							HeartFMActivity.this, AudioDetailActivity.class);
					audioDetailIntent.putExtra("radio_id", radio_id);
					startActivity(audioDetailIntent);
				}
			});
			ll_horizontal_content_1.addView(view);
		}
	}

	// 最新更新
	private void addNewInfo() {

		// 最新更新
		View view = View.inflate(this, R.layout.heart_fm_activity_tuijian, null);
		ll_horizontal_content_0 = (LinearLayout) view
				.findViewById(R.id.ll_horizontal_content);

		((TextView) view.findViewById(R.id.tv_titile)).setText("最新更新");
		lv_content.addHeaderView(view);
	}

	private void initNewAudio() {
		// Same rebuild as initTuiJian, but for the "latest" row, filled from zuixinlist.
		ll_horizontal_content_0.removeAllViews();
		for (int i = 0; i < zuixinlist.size(); i++) {
			View view = View.inflate(this,
					R.layout.heart_fm_activity_tuijian_audio_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			RoundedImageView iv_head_pic = (RoundedImageView) view
					.findViewById(R.id.iv_head_pic);
			Map item = (Map) zuixinlist.get(i);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("radio_title")));
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
							.get("radio_bg_pic"))), iv_head_pic, imOptions);
			final String radio_id = CommonUtils.nullToEmpty(item.get("radio_id"));
			iv_head_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent audioDetailIntent = new Intent(
							HeartFMActivity.this, AudioDetailActivity.class);
					audioDetailIntent.putExtra("radio_id", radio_id);
					startActivity(audioDetailIntent);
				}
			});
			ll_horizontal_content_0.addView(view);
		}
	}

	// 分类标签
	private void addHorizontalType() {
		View view = View.inflate(this, R.layout.heart_fm_activity_type, null);
		ll_horizontal_type_contener = (LinearLayout) view
				.findViewById(R.id.ll_horizontal_type_contener);
		// At startup labelList is still empty, so this loop adds nothing. The labels appear when
		// the queryAllLabel.do response calls initHorizontalType again.
		initHorizontalType();
		lv_content.addHeaderView(view);
	}

	private void initHorizontalType() {
		for (int i = 0; i < labelList.size(); i++) {
			View view = View.inflate(this,
					R.layout.heart_fm_activity_type_item, null);
			LinearLayout ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
			RoundedImageView iv_head_pic = (RoundedImageView) view
					.findViewById(R.id.iv_head_pic);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			Map item = (Map) labelList.get(i);
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
							.get("label_icon"))), iv_head_pic, imOptions);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("label_name")));
			final String label_id = CommonUtils
					.nullToEmpty(item.get("label_id"));
			ll_type.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent fmTypesIntent = new Intent(HeartFMActivity.this,
							FmTypesActivity.class);
					fmTypesIntent.putExtra("label_id", label_id);
					startActivity(fmTypesIntent);
				}
			});
			ll_horizontal_type_contener.addView(view);
		}
	}

	private void addAdv() {
		View view = View.inflate(this, R.layout.heart_fm_activity_adv, null);
		rl_image_cointainer = (FrameLayout) view
				.findViewById(R.id.rl_image_cointainer);
		tv_fm_top_text_01 = (TextView) view.findViewById(R.id.tv_fm_top_text_01);
		tv_fm_top_detail = (TextView) view.findViewById(R.id.tv_fm_top_detail);
		lv_content.addHeaderView(view);
	}

	private void initAdv() {
		// Builds one view per banner entry and resets the cycle to start at image 1. radioBgList
		// is known to be non-empty here because whenAsyncTaskFinished only calls this after a
		// non-empty response.
		viewIndex = 1;
		viewList = new ArrayList<View>();
		for (int i = 0; i < radioBgList.size(); i++) {
			View view = View.inflate(this, R.layout.common_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			Map item = (Map) radioBgList.get(i);
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(item
							.get("image_pic"))), iv_image, imOptions);
			viewList.add(view);
		}
		// Index 0 sits underneath while index 1 fades in on top of it. A single entry is shown
		// still, without the fade cycle.
		rl_image_cointainer.addView(viewList.get(0));
		if (viewList.size() == 1) {
			tv_fm_top_text_01.setText(CommonUtils.nullToEmpty(((Map) radioBgList.get(0))
					.get("image_title")));
			tv_fm_top_detail.setText(CommonUtils.nullToEmpty(((Map) radioBgList
					.get(0)).get("image_content")));
			return;
		}
		rl_image_cointainer.addView(viewList.get(1));
		tv_fm_top_text_01.setText(CommonUtils.nullToEmpty(((Map) radioBgList.get(1))
				.get("image_title")));
		tv_fm_top_detail.setText(CommonUtils.nullToEmpty(((Map) radioBgList
				.get(1)).get("image_content")));
		// 设置第二个view的动画
		inAnimatation(viewList.get(1));
	}

	/**
	 * Fades the given view from transparent to opaque over 1000 ms. When the fade ends, the view
	 * underneath (child 0) is removed and the next step is scheduled 3000 ms later, so the
	 * container holds at most two children.
	 */
	private void inAnimatation(View view) {
		final AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
		anim.setDuration(1000);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl_image_cointainer.removeViewAt(0);
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		});
		view.setAnimation(anim);
		view.startAnimation(anim);
	}

	Handler handler = new Handler() {
		// Advances the banner by one image and wraps with the modulo. With 3 images, viewIndex
		// goes 2, 3, 4, which shows images 2, 0, 1. The captions are read from the same index, so
		// text and image stay in step.
		public void handleMessage(Message msg) {
			viewIndex++;
			tv_fm_top_text_01.setText(CommonUtils
					.nullToEmpty(((Map) radioBgList.get(viewIndex
							% viewList.size())).get("image_title")));
			tv_fm_top_detail.setText(CommonUtils
					.nullToEmpty(((Map) radioBgList.get(viewIndex
							% viewList.size())).get("image_content")));
			rl_image_cointainer.addView(viewList.get(viewIndex % viewList.size()));
			inAnimatation(viewList.get(viewIndex % viewList.size()));
		}
	};

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Any response cancels the shared progress dialog, whether or not it succeeded.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// These flags are reset before the returnCode check. A failed page request still ends the
		// spinner and lets the next scroll send a new request.
		if (servletName.equals("queryRadioByBianqi.do")) {
			mIsLoading = false;
			swipeRefreshLayout.setRefreshing(false);
		}
		// Only "0000" responses change any data. On other codes, everything that is already shown
		// stays as it is.
		if (returnCode.equals("0000")) {
			// 获取电台背景
			if (servletName.equals("queryRadioBgImage.do")
					&& resMap.get("radioBgList") != null
					&& ((List<Map>) resMap.get("radioBgList")).size() > 0) {
				// Appended without clearing. This is done only once, since queryRadioBgImage is
				// called only from initData.
				radioBgList.addAll((List<Map>) resMap.get("radioBgList"));
				initAdv();
			}
			// 分别获取最新订购和推荐的音频列表
			if (servletName.equals("queryRadioByTime.do")) {
				// 订购排行
				if (resMap.get("zuireilist") != null
						&& ((List<Map>) resMap.get("zuireilist")).size() > 0) {
					// Each row is replaced only when the response brings a non-empty list. An
					// empty list keeps the previous row on screen.
					zuireilist.clear();
					zuireilist.addAll((List<Map>) resMap.get("zuireilist"));
					initTuiJian();
				}
				// 最新
				if (resMap.get("zuixinlist") != null
						&& ((List<Map>) resMap.get("zuixinlist")).size() > 0) {
					zuixinlist.clear();
					zuixinlist.addAll((List<Map>) resMap.get("zuixinlist"));
					initNewAudio();
				}
			}

			if (servletName.equals("queryRadioByBianqi.do")) {
				// 获取电台列表
				if (resMap.get("tuijianlist") != null
						&& ((List<Map>) resMap.get("tuijianlist")).size() > 0) {
					// Only a first-page response clears the list, and only when that response has
					// items. Later pages are appended to the end.
					if (mIsRefresh) {
						audioList.clear();
					}
					audioList.addAll((List<Map>) resMap.get("tuijianlist"));
					heartFMAdapter.notifyDataSetChanged();
				}
				// Pulls the footer's bottom padding up by its own height to collapse it until the
				// next scroll-state change.
				load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			}

			if (servletName.equals("queryAllLabel.do")) {
				// 音频标签类型列表
				if (resMap.get("labelList") != null
						&& ((List<Map>) resMap.get("labelList")).size() > 0) {
					labelList.addAll((List<Map>) resMap.get("labelList"));
					initHorizontalType();
				}
			}

		}
	}

	private void queryRadioBgImage() {
		Map requestMap = new HashMap();
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryRadioBgImage.do")
				.execute();
	}

	private void queryRadioByTime() {
		Map requestMap = new HashMap();
		new CommonAsyncTask(requestMap, this, this, "queryRadioByTime.do")
				.execute();
	}

	private void queryRadioByBianqi(boolean isRefresh) {
		this.mIsRefresh = isRefresh;
		mIsLoading = true;
		Map requestMap = new HashMap();
		if (mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			// When loading more, the "page" value sent is the number of items already loaded, with
			// 20 rows asked for. For example, after two full pages it sends page 40.
			requestMap.put("page", audioList.size());
		}
		requestMap.put("rows", 20);
		new CommonAsyncTask(requestMap, this, this, "queryRadioByBianqi.do")
				.execute();
	}

	private void queryAllLabel() {
		Map requestMap = new HashMap();
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryAllLabel.do")
				.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_lu_yin:
			popDialog();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers three choices in a bottom sheet: record, pick a local audio file, or cancel. Each
	 * choice hides the sheet first.
	 */
	private void popDialog() {
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(this, R.layout.heart_fm_bottom_dialog_view,
				null);
		View tv_01 = view.findViewById(R.id.tv_01);
		View tv_02 = view.findViewById(R.id.tv_02);
		View tv_03 = view.findViewById(R.id.tv_03);
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				Intent audioRecoderIntent = new Intent(HeartFMActivity.this,
						AudioRecoderActivity.class);
				startActivity(audioRecoderIntent);
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				Intent nativeAudioIntent = new Intent(HeartFMActivity.this,
						NativeAudioActivity.class);
				startActivity(nativeAudioIntent);
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.hint();
			}
		});
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}

	private class RefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {
		/**
		 * 刷新事件
		 */
		public void onRefresh() {
			// Refresh reloads the first audio page and both horizontal rows. The banner and the
			// labels are not requested again.
			queryRadioByBianqi(true);
			queryRadioByTime();
		}
	}

	private class onAudioItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions 0–4 are the five headers, so position 7 maps to audioList index 2. The
			// upper bound excludes the footer row, which sits at position 5 plus the list size.
			if (position > 4 && position - 5 < audioList.size()) {
				Map item = (Map) audioList.get(position - 5);
				Intent audioDetailIntent = new Intent(HeartFMActivity.this,
						AudioDetailActivity.class);
				audioDetailIntent.putExtra("radio_id", CommonUtils
						.nullToEmpty(item.get("radio_id")));
				startActivity(audioDetailIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired here so that Umeng analytics can track the time spent on
		// this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
