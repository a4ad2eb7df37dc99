/*
 * Reads every video row from the external media store into videoList once, in onCreate, and then
 * lists the videos with a thumbnail, title and formatted duration. Each row is a map with the keys
 * "path", "title" and "duration". The adapter and the click listener both index that list by
 * position, so screen order is the order in which the cursor returned the rows. A click passes
 * only the path on and then finishes this screen.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地视频列表: the videos in the device's media store. A pick goes on to ShareVideoActivity with
 * the file's "path", as a recorded video does.
 */
public class NativeVideoListActivity extends Activity implements OnClickListener {
	private ListView lv_content;
	private VideoListAdapter videoListAdapter;
	/**
	 * The adapter reads this list directly, so changes to it show only after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> videoList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.native_video_list_activity);
		lv_content = (ListView) findViewById(R.id.lv_content);
		lv_content.setAdapter(videoListAdapter = new VideoListAdapter(this));
		lv_content.setOnItemClickListener(new onVideoItemClickListener());
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The adapter is attached before the query runs, so the list starts empty and
		// notifyDataSetChanged then fills it.
		getVideoData();
	}

	/**
	 * 查询本地视频
	 */
	private void getVideoData() {
		// With a null projection, selection and sort order, the query returns every column of
		// every video in the provider's default order.
		Cursor cur = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// A null cursor leaves the list as it was and shows nothing new.
		if (cur != null) {
			// Clearing first keeps a repeated call from appending the same videos twice.
			videoList.clear();
			while (cur.moveToNext()) {
				Map<String, Object> video = new HashMap<String, Object>();
				video.put("path", cur.getString(cur.getColumnIndex(Video.Media.DATA)));//获取路径
				video.put("title", cur.getString(cur.getColumnIndex(Video.Media.TITLE)));//视频名
				// Duration is stored as a Long in milliseconds; getView converts it to seconds.
				video.put("duration", cur.getLong(cur.getColumnIndex(Video.Media.DURATION)));//视频时长
				videoList.add(video);
			}
			cur.close();
			videoListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class VideoListAdapter extends CommonBaseAdapter {

		public VideoListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return videoList.size();
		}

		/**
		 * Rows are read from videoList by position, so no item object or real id is handed out.
		 */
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
			// A recycled row is reused as it is; each text and picture below is rewritten, so
			// nothing from its previous video remains.
			if (convertView == null) {
				convertView = View.inflate(NativeVideoListActivity.this, R.layout.native_video_list_item, null);
			}
			Map<String, Object> item = videoList.get(position);
			ImageView iv_video_pic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_name.setText((String) item.get("title"));
			// Integer division drops the milliseconds, e.g. 3723500 ms gives 3723 s.
			long seconds = (Long) item.get("duration") / 1000;
			// Hours appear only from one hour up: 3723 s shows as 1:02:03, while 83 s shows as
			// 01:23.
			tv_time.setText(seconds >= 3600
					? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
					: String.format("%02d:%02d", seconds / 60, seconds % 60));
			// The thumbnail is decoded from the video file on each getView call; a null result
			// falls back to the placeholder picture.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail((String) item.get("path"),
					MediaStore.Images.Thumbnails.MINI_KIND);
			if (thumb != null) {
				iv_video_pic.setImageBitmap(thumb);
			} else {
				iv_video_pic.setImageResource(R.drawable.null_pic_three);
			}
			return convertView;
		}
	}

	private class onVideoItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent shareVideoIntent = new Intent(NativeVideoListActivity.this, ShareVideoActivity.class);
			// Position indexes videoList directly, which holds because the adapter shows the list
			// in order with no header rows.
			shareVideoIntent.putExtra("path", (String) videoList.get(position).get("path"));
			startActivity(shareVideoIntent);
			// Finished so the back key from the share screen does not return to this list.
			finish();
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
