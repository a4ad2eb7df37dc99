/*
 * Splash and guide screen: a background image fades and grows in for two seconds, then the first
 * view is hidden, the guide pager is shown and a one-second countdown on the skip label begins. At
 * the same time init sends a request for guide images, and when it succeeds the list feeds the
 * pager adapter and one bottom dot is made per image. The countdown handler, the skip label and
 * the enter button on the last page each open XingFuExActivity and finish this screen. The
 * isFinishing check keeps the countdown from opening it a second time after a manual exit.
 */
package com.fennebex.xingfu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.activity.XingFuExActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements
		WhenAsyncTaskFinished, View.OnClickListener {

	/**
	 * Guide image maps from the server, empty until the request returns; the adapter, the dot
	 * strip and the page listener all read it, so they agree on the page count.
	 */
	private ArrayList imageList = new ArrayList();

	private ViewPager vp_first_page;
	private FirstPagerAdapter firstPagerAdapter;
	private LinearLayout ll_point_bottom;
	private TextView tv_scap;
	/**
	 * Seconds left before the automatic jump; the handler decrements it and the skip label shows
	 * it.
	 */
	private int second = 3;

	private RelativeLayout rl_page_two;
	
	/**
	 * Shows null_pic_three when the URI is empty or loading fails, and caches images in memory and
	 * on disc.
	 */
	DisplayImageOptions imOptions;
	private View activity_first_page_view_one;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
		setContentView(R.layout.activity_main);
		init();
	}

	/**
	 * 初始化View和监听
	 */
	private void init() {
		imOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.null_pic_three)
                .showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
                .cacheOnDisc(true).build();
		vp_first_page = (ViewPager) findViewById(R.id.vp_first_page);
		ll_point_bottom = (LinearLayout) findViewById(R.id.ll_point_bottom);
		tv_scap = (TextView) findViewById(R.id.tv_scap);
		rl_page_two = (RelativeLayout) findViewById(R.id.rl_page_two);
		activity_first_page_view_one = findViewById(R.id.activity_first_page_view_one);

		ImageView iv_bacground = (ImageView) findViewById(R.id.iv_bacground);
		// The countdown is started from this animation's end listener, so it only begins about two
		// seconds after creation.
		startAnimation(iv_bacground);
		
		firstPagerAdapter = new FirstPagerAdapter();
		vp_first_page.setAdapter(firstPagerAdapter);
		vp_first_page.setOnPageChangeListener(new PageChangeListener());

		tv_scap.setOnClickListener(this);
		tv_scap.setText("跳过" + second);

		selectBeginImage();
	
		// The image list is still empty here, so this call adds no dots; the real dots are built
		// once the response arrives.
		setBottomPoint();
	}

	/**
	 * 获取引导页的图片
	 */
	private void selectBeginImage() {
		Map requestMap = new HashMap();
		// Sends an empty parameter map; the result comes back through whenAsyncTaskFinished with
		// this servlet name.
		CommonAsyncTask commonTask = new CommonAsyncTask(requestMap, this,
				this, "selectBeginImage.do");
		commonTask.execute();
	}

	private void startAnimation(View view) {
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		// Scales from 80% to full size around the centre of the view's bottom edge, while the
		// alpha animation fades from transparent to opaque; both use the 2000 ms set duration.
		ScaleAnimation sa = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		as.addAnimation(aa);
		as.addAnimation(sa);
		as.setDuration(2000);
		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				activity_first_page_view_one.setVisibility(View.GONE);
				rl_page_two.setVisibility(View.VISIBLE);
				// Starts the countdown: the first tick comes one second after the guide page
				// appears.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		});
		view.startAnimation(as);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 已经离开本页面时不再倒计时跳转
			if (isFinishing()) {
				return;
			}
			// Trace with second = 3: the first two ticks give 2 and 1, each updating the label and
			// rescheduling, and the third reaches 0 and jumps, about three seconds after the first
			// post.
			second--;
			if (second > 0) {
				handler.sendEmptyMessageDelayed(1, 1000);
				tv_scap.setText("跳过" + second);
			} else {
				// 跳转到主页
				Intent intent = new Intent(MainActivity.this, XingFuExActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only returnCode 0000 is handled; any other code leaves the pager with no pages and no
		// dots, while the countdown still runs.
		if (returnCode.equals("0000")) {
			if (servletName.equals("selectBeginImage.do")) {
				if (resMap.get("list") != null
						&& ((List) resMap.get("list")).size() > 0) {
					imageList.addAll((List) resMap.get("list"));
				}
				// Refreshes the pager even when the list was missing or empty, then builds one dot
				// per image now held.
				firstPagerAdapter.notifyDataSetChanged();
				setBottomPoint();
			}
		}
	}

	/**
	 * 为引导页面的底部设置圆点
	 */
	private void setBottomPoint() {
		// Appends one 5dp dot per image with 5dp side margins, the first drawn as selected
		// (point_three) and the rest as point_two; existing children are not removed.
		for (int i = 0; i < imageList.size(); i++) {
			ImageView dot = new ImageView(MainActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dp2px(5), dp2px(5));
			params.setMargins(dp2px(5), 0, dp2px(5), 0);
			if (i == 0)
				dot.setImageResource(R.drawable.point_three);
			else
				dot.setImageResource(R.drawable.point_two);
			dot.setLayoutParams(params);
			ll_point_bottom.addView(dot);
		}
	}

	private int dp2px(int dp) {
		// Converts dp to pixels with the screen density and truncates; at density 1.5, 5dp gives
		// 7.5 and becomes 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Dots are hidden on the last page, where the enter button appears, and shown again on
			// any other page.
			if (arg0 == imageList.size() - 1) {
				ll_point_bottom.setVisibility(View.GONE);
			} else {
				ll_point_bottom.setVisibility(View.VISIBLE);
			}
			// Highlights only the dot whose index equals the selected page, which relies on dots
			// and pages sharing one order.
			for (int i = 0; i < ll_point_bottom.getChildCount(); i++) {
				if (i == arg0)
					((ImageView) ll_point_bottom.getChildAt(i))
							.setImageResource(R.drawable.point_three);
				else
					((ImageView) ll_point_bottom.getChildAt(i))
							.setImageResource(R.drawable.point_two);
			}
		}

	}

	private class FirstPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(MainActivity.this,
					R.layout.activity_first_page_view_two, null);
			ImageView iv_page = (ImageView) view.findViewById(R.id.iv_page);
			ImageView iv_enter = (ImageView) view.findViewById(R.id.iv_enter);
			ImageView iv_zimu = (ImageView) view.findViewById(R.id.iv_zimu);
			// The map's image_pic value, with null turned to empty, is turned into a full path by
			// CommonUtils.getImagePath.
			String path = CommonUtils.getImagePath(CommonUtils
					.nullToEmpty(((Map) imageList.get(position))
							.get("image_pic")));
			ImageLoader.getInstance().displayImage(path, iv_page, imOptions);
			// Only the last guide page shows the enter button, which leaves for the main screen
			// just like the skip label.
			if (position == imageList.size() - 1) {
				iv_enter.setVisibility(View.VISIBLE);
				iv_enter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,
								XingFuExActivity.class);
						startActivity(intent);
						finish();
					}
				});
			} else {
				iv_enter.setVisibility(View.GONE);
			}
			container.addView(view);
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scap: // 跳过
			Intent intent = new Intent(MainActivity.this,
					XingFuExActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
