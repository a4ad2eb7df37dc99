/*
 * Lists two groups of Music items for choosing background music, each under its own heading row:
 * nativeMusicList first under 已下载的音乐, then dataList under 本地音乐. Positions map to items by offsets.
 * With 3 native items, position 0 is the first heading, 1 to 3 are those items, 4 is the second
 * heading, and 5 onward index dataList from 0. Tapping a row's add view puts the item's data,
 * title and a type of 2 or 1 into the result intent, calls release on the host, then finishes it.
 * The context must therefore be an AddBackgroundMusicActivity.
 */
package com.fennebex.xingfu.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AddBackgroundMusicActivity;
import com.fennebex.xingfu.bean.Music;
import com.fennebex.xingfu.common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NativeMusicListAdapter extends CommonBaseAdapter {
	private ArrayList<Music> mDataList;
	private ArrayList<Music> nativeMusicList;
	Date date = new Date();
	/**
	 * One Date and format are shared by all rows and reset before each use. Minutes and seconds
	 * are shown, with hours added for an hour or longer, so 125000 ms gives "02:05".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");

	public NativeMusicListAdapter(Context mContext,
			ArrayList<Music> dataList,
			ArrayList<Music> nativeMusicList) {
		super(mContext);
		mDataList = dataList;
		this.nativeMusicList = nativeMusicList;
	}

	@Override
	public int getCount() {
		// Two extra positions hold the heading rows, so the count is 2 even when both lists are
		// empty.
		return mDataList.size() + nativeMusicList.size() + 2;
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
			convertView = View.inflate(mContext,
					R.layout.background_music_list_item, null);
		}

		// Heading positions always inflate a fresh tag layout and discard any recycled view.
		if (position == 0) {
			convertView = View.inflate(mContext,
					R.layout.background_music_list_tag, null);
			TextView tv_text = ((TextView) convertView
					.findViewById(R.id.tv_text));
			tv_text.setText("已下载的音乐");
		} else if (position == nativeMusicList.size() + 1) {
			convertView = View.inflate(mContext,
					R.layout.background_music_list_tag, null);
			((TextView) convertView.findViewById(R.id.tv_text)).setText("本地音乐");
		}else{
			// A recycled heading view has no tv_music_name, so an item position inflates a new
			// item layout in its place.
			if(convertView.findViewById(R.id.tv_music_name) == null){
				convertView = View.inflate(mContext,
						R.layout.background_music_list_item, null);
			}

			TextView tv_music_name = ((TextView) convertView
					.findViewById(R.id.tv_music_name));
			TextView tv_time = ((TextView) convertView
					.findViewById(R.id.tv_time));
			ImageView iv_play = ((ImageView) convertView
					.findViewById(R.id.iv_play));
			TextView tv_add_music = (TextView) convertView.findViewById(R.id.tv_add_music);
			// Positions 1 to nativeMusicList.size() read nativeMusicList at position - 1.
			if (position<nativeMusicList.size() + 1 && position>0){
				final Music item = nativeMusicList.get(position - 1);
				// The play icon follows isPlay and is set on every bind because the view may come
				// from another row.
				if(item.isPlay()){
					iv_play.setImageResource(R.drawable.stop_02);
				}else{
					iv_play.setImageResource(R.drawable.play_05);
				}
				tv_add_music.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("music_uri", item.getData());
						intent.putExtra("music_name", item.getTitle());
						// Type 2 marks an item from nativeMusicList; the other group sends 1.
						intent.putExtra("type", "2");
						((Activity)mContext).setResult(0, intent);
						((AddBackgroundMusicActivity)mContext).release();
						((Activity)mContext).finish();
					}
				});
				tv_music_name
						.setText(CommonUtils.nullToEmpty(item.getTitle()));
				tv_time
						.setText(formatDuration(item.getDuration()));
			}
			// Subtracting the native list size and the two headings gives the dataList index; with
			// 3 native items, position 5 reads index 0.
			if (position > nativeMusicList.size() + 1) {
				final Music item = mDataList.get(position
						- nativeMusicList.size() - 2);
				if(item.isPlay()){
					iv_play.setImageResource(R.drawable.stop_02);
				}else{
					iv_play.setImageResource(R.drawable.play_05);
				}
				tv_add_music.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("music_uri", item.getData());
						intent.putExtra("music_name", item.getTitle());
						intent.putExtra("type", "1");
						((Activity)mContext).setResult(0, intent);
						((AddBackgroundMusicActivity)mContext).release();
						((Activity)mContext).finish();
					}
				});
				tv_music_name
						.setText(CommonUtils.nullToEmpty(item.getTitle()));
				tv_time
						.setText(formatDuration(item.getDuration()));
			}
		}
		return convertView;
	}

	/**
	 * UTC is set so the millisecond count is formatted as elapsed time, without the device's zone
	 * offset. For 3725000 ms the value is at least 3600000, so the pattern becomes H:mm:ss and the
	 * result is 1:02:05.
	 */
	private String formatDuration(long duration) {
		date.setTime(duration);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.applyPattern(duration >= 3600000L ? "H:mm:ss" : "mm:ss");
		return dateFormat.format(date);
	}

}
