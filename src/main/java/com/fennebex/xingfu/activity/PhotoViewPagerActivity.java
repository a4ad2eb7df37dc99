/*
 * Parses the picture list once, in onCreate, and then builds each page on demand. Each page is a
 * black-backed ImageView that Universal Image Loader fills asynchronously using one shared set of
 * display options. The activity itself is the click listener of every page, so a tap anywhere on a
 * picture finishes it. The list is read only by position, and nothing changes it after onCreate.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures of the "image_list" extra (a JSON list of image paths), starting at
 * the "page" extra. A tap on a picture closes the viewer.
 */
public class PhotoViewPagerActivity extends Activity implements View.OnClickListener {
	private ViewPager pager;
	private List imageList = new ArrayList();
	/**
	 * One options object shared by every page: a placeholder for an empty URI or a failed load,
	 * plus caching in memory and on disc.
	 */
	private DisplayImageOptions imOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photo_view_pager_activity);
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Parsed before the adapter is set, so the pager's first getCount call already sees the
		// parsed size.
		imageList = GJsonUtils.jsonToList(getIntent().getStringExtra("image_list"));
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PhotoPagerAdapter());
		// Set after the adapter. ViewPager clamps an out-of-range "page" into the list's range,
		// and with no extra the viewer opens on the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("page", 0));
	}

	@Override
	public void onClick(View v) {
		// Every page shares this listener, so no view id needs checking.
		finish();
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoViewPagerActivity.this);
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(PhotoViewPagerActivity.this);
			// Each list entry is the picture path itself rather than a map, and it goes through
			// the app's image path helper before loading.
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(imageList.get(position))),
					imageView, imOptions);
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
