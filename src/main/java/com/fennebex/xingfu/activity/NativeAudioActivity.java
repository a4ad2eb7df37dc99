/*
 * Lists the MP3 files found in the device's external media store and hands the one the user picks
 * to SendAudioActivity. onCreate builds the list view and its adapter first, then queries
 * MediaStore into musicList. The inner adapter reads that list directly for its row count and row
 * contents. A row click copies that entry's path, duration and size into Intent extras, starts the
 * sending screen and closes this one. onResume and onPause report page visits to the Umeng
 * analytics agent.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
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
import com.fennebex.xingfu.bean.Music;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * 本地音频列表
 *
 */
public class NativeAudioActivity extends Activity implements OnClickListener{

	//图标
	private ImageView iv_back;
	private ListView lv_music_list;
	private MusicListAdapter musicListAdapter;
	/**
	 * Shared state: filled by getMusicData, read by the adapter for count and rows, and read by
	 * the click listener by position, so all three must see the same order.
	 */
	private ArrayList<Music> musicList = new ArrayList<Music>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_native_audio);
		// initView must run first, because getMusicData ends with
		// musicListAdapter.notifyDataSetChanged(), which would throw on a null adapter.
		initView();
		initData();
	}
	private void initData() {
		getMusicData();
	}
	private void initView() {
		lv_music_list = (ListView)findViewById(R.id.lv_music_list);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		
		musicListAdapter = new MusicListAdapter(this);
		lv_music_list.setAdapter(musicListAdapter);
		lv_music_list.setOnItemClickListener(new onAudioItemClickListener());
		iv_back.setOnClickListener(this);
		
	}
	
	
	/**
	 * 查询本地音乐
	 */
	private void getMusicData() {
		ContentResolver resolver = getContentResolver();
		// SQL LIKE on the display name keeps only names ending in .mp3; other audio formats never
		// reach the list.
		String selection = MediaStore.Audio.Media.DISPLAY_NAME + " like '%.mp3'";//筛选音频文件
		// A null projection returns every column. The query runs on the UI thread, and a null
		// cursor leaves the list and adapter untouched.
		Cursor cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
		if (cur != null) {
			// Clearing first keeps a repeated call from appending duplicate rows.
			musicList.clear();
			while (cur.moveToNext()) {
				Music music = new Music();

				music.setData(cur.getString(cur.getColumnIndex(Audio.Media.DATA)));//获取路径
				music.setTitle(cur.getString(cur.getColumnIndex(Audio.Media.TITLE)));//音频名
				music.setArtist(cur.getString(cur.getColumnIndex(Audio.Media.ARTIST)));//演唱者
				// MediaStore duration is in milliseconds, which is why getView divides by 1000
				// before formatting.
				music.setDuration(cur.getLong(cur.getColumnIndex(Audio.Media.DURATION)));//音频时长
				music.setSize(cur.getLong(cur.getColumnIndex(Audio.Media.SIZE)));//获取文件的大小

				musicList.add(music);
			}
			cur.close();
			musicListAdapter.notifyDataSetChanged();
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
	/**
	 * 本地音频列表
	 *
	 */
	private class MusicListAdapter extends CommonBaseAdapter{

		public MusicListAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from musicList by position, so a null item and a zero id are
			// never consulted; the click listener also indexes by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their old view; only a missing one is inflated, and every field
			// is rebound below so stale text never shows.
			if (convertView == null) {
				convertView = View.inflate(NativeAudioActivity.this, R.layout.activity_native_audio_list_item, null);
			}
			Music item = musicList.get(position);

			TextView tv_music_name = (TextView)convertView.findViewById(R.id.tv_music_name);
			TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			tv_music_name.setText(item.getTitle());

			// Example: 185500 ms gives 185 s, shown as "03:05". Minutes are not capped, so 3700 s
			// shows "61:40"; Locale.US keeps the digits ASCII.
			long seconds = item.getDuration() / 1000;
			tv_time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));

			return convertView;
		}
	}
	
	/**
	 * 本地音频列表item监听
	 *
	 */
	private class onAudioItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent sendAudioIntent = new Intent(NativeAudioActivity.this, SendAudioActivity.class);
			// SendAudioActivity must read these exact keys; "audio_time" and "radio_size" carry
			// longs (milliseconds and bytes).
			sendAudioIntent.putExtra("audio_path", musicList.get(position).getData());
			sendAudioIntent.putExtra("audio_time", musicList.get(position).getDuration());
			sendAudioIntent.putExtra("radio_size", musicList.get(position).getSize());
			startActivity(sendAudioIntent);
			// Finishing here means going back from the send screen skips this list.
			finish();
		}
	}
	
	/**
	 * 友盟统计页面
	 */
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
