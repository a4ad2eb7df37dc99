/*
 * Hosts a two-tab pager and a share icon that lets a logged-in user post photos or videos. A share
 * click checks the stored login, registers myActivityResult with the hosting XingFuExActivity and
 * opens an action sheet. Its photo choices launch the camera (request 200) or a photo picker
 * (201), and myActivityResult collects the results as file paths in bitMapList.
 * startSendShareActivity then sends those paths as JSON to SendShareActivity and empties the list.
 * The share icon is shown only while the first tab is selected.
 */
package com.fennebex.xingfu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.LoginActivity;
import com.fennebex.xingfu.activity.NativeVideoListActivity;
import com.fennebex.xingfu.activity.RecordViewActivity;
import com.fennebex.xingfu.activity.SendShareActivity;
import com.fennebex.xingfu.activity.XingFuExActivity;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.view.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XingFuShow extends CommonActivityView implements View.OnClickListener {
	private ViewPager vp_content;
	private NavigationTabStrip top_tap;
	private ImageView iv_share;
	private SharedPreferences sp;
	private ArrayList<String> bitMapList = new ArrayList<String>();
	private SharedPreferences.Editor editor;
	private File takePicFile;

	public XingFuShow(Context mContext) {
		super(mContext);
		inflateView(R.layout.xin_fu_show_view);
		initView();
		initData();
	}

	BitmapFactory.Options options;

	private void initData() {
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		options = new BitmapFactory.Options();
		// The camera output is only decoded to check that it is an image, so sampling at 4 reads
		// it at a quarter of its width and height to keep that check cheap.
		options.inSampleSize = 4;
	}

	private void initView() {
		vp_content = (ViewPager) chView.findViewById(R.id.vp_content);
		top_tap = (NavigationTabStrip) chView.findViewById(R.id.top_tap);
		iv_share = (ImageView) chView.findViewById(R.id.iv_share);
		ImageLoader.getInstance().getDiskCache()
				.getDirectory().length();
		vp_content.setAdapter(new ContentPagerAdapter());
		top_tap.setViewPager(vp_content, 0);
		iv_share.setOnClickListener(this);
		top_tap.setOnPageChangeListener(new onContentPagerChangeListener());
	}

	/**
	 * Receives results only after onClick registers it on the host activity. Request 200 relies on
	 * takePhoto having set takePicFile first.
	 */
	XingFuExActivity.MyActivityResult myActivityResult = new XingFuExActivity.MyActivityResult() {
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				android.content.Intent data) {
			// 201: photos picked from the selector, 200: photo taken with the camera
			if (requestCode == 201
					&& resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					List<PhotoModel> photos = (List<PhotoModel>) data
							.getExtras().getSerializable("photos");
					if (photos != null && !photos.isEmpty()) {
						for (PhotoModel photo : photos) {
							// The check runs before each add, so adding continues while the list
							// holds 9 or fewer paths: starting empty, a pick of 12 photos stores
							// 10 paths.
							if (bitMapList.size() <= 9) {
								bitMapList.add(photo.getOriginalPath());
							}
						}
						startSendShareActivity();
					}
				}
			} else if (requestCode == 200) {
				// Success is judged by decoding the output file. If decoding fails, as when no
				// photo was written, the file is deleted and nothing is shared.
				if (takePicFile.getPath() == null
						|| BitmapFactory.decodeFile(takePicFile.getPath(),
								options) == null) {
					takePicFile.delete();
				} else {
					bitMapList.add(takePicFile.getPath());
					startSendShareActivity();
				}
			}
		};
	};

	private void startSendShareActivity() {
		Intent sendShareIntent = new Intent(mContext, SendShareActivity.class);
		sendShareIntent.putExtra("imageList", GJsonUtils.objectToJson(bitMapList));
		mContext.startActivity(sendShareIntent);
		// Clearing after startActivity does not affect the request, because the paths were already
		// serialized into the extra; it keeps the next share from repeating old images.
		bitMapList.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			// Either an empty stored password or a missing user_id (read with a default of -1)
			// sends the user to LoginActivity instead of the sheet.
			String password = mContext.getSharedPreferences("user",
					Context.MODE_PRIVATE).getString("password", "");
			if (password.length() == 0) {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
			} else if (sp.getInt("user_id", -1) == -1) {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
			} else {
				((XingFuExActivity) mContext)
						.setOnActivityResult(myActivityResult);
				showAlertView();
			}
			break;
		}
	}

	private void showAlertView() {
		new AlertView("选择照片", null, "取消", null, new String[] { "拍照",
				"从本地获取图片", "分享视频", "分享本地视频" }, mContext,
				AlertView.Style.ActionSheet, new AlertViewOnItemClickListener())
				.setCancelable(true).show();
	}

	private class AlertViewOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(Object o, int position) {
			// Positions follow the order of the sheet's item labels: take photo, local pictures,
			// record video, local video.
			if (position == 0) {
				takePhoto();
			} else if (position == 1) {
				openPhotoselector();
			} else if (position == 2) {
				Intent recordViewIntent = new Intent(mContext,
						RecordViewActivity.class);
				mContext.startActivity(recordViewIntent);
			} else if (position == 3) {
				Intent nativeVideoListIntent = new Intent(mContext,
						NativeVideoListActivity.class);
				mContext.startActivity(nativeVideoListIntent);
			}
		}
	}

	private void openPhotoselector() {
		CommonUtils.launchActivityForResult((Activity) mContext,
				PhotoSelectorActivity.class, 201);
	}

	private void takePhoto() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named by the current time in milliseconds, so each capture gets a new file
		// at the external storage root; EXTRA_OUTPUT makes the camera write the full image there.
		takePicFile = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".jpg");
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(takePicFile));
		((Activity) mContext).startActivityForResult(cameraintent,
				200);
	}

	private class ContentPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is fixed at two, and each instantiateItem call builds a new page
			// object and adds its view.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				XinFuShowView xinFuShowView = new XinFuShowView(mContext);
				container.addView(xinFuShowView.getView());
				return xinFuShowView.getView();
			} else {
				TaiTaiShowView showView = new TaiTaiShowView(mContext);
				container.addView(showView.getView());
				return showView.getView();
			}
		}
	}

	private class onContentPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Sharing only applies to the first tab, so the icon is hidden on the other tab with
			// INVISIBLE, which keeps its space in the layout.
			if (arg0 == 0) {
				iv_share.setVisibility(View.VISIBLE);
			} else {
				iv_share.setVisibility(View.INVISIBLE);
			}
		}

	}
}
