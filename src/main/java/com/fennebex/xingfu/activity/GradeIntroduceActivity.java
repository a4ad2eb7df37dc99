/*
 * Lists twenty levels, each with its value from the fixed jifen array, and marks the row whose
 * index equals the lv passed in the intent. Each row is inflated from one layout that holds two
 * alternative blocks. The row equal to lv shows the ll_two block with its value and currentJifen,
 * while every other row shows the plain rl_grade_item block, greyed when its index is above lv.
 * The intent values are read after the adapter is set, but rows are built during layout after
 * onCreate returns, so both values are in place by then.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GradeIntroduceActivity extends Activity implements OnClickListener{
	private ImageView iv_back;
	private ListView lv_content;
	/**
	 * Entry i is the value shown in row i, so row 0 shows 10 and row 19 shows 42000.
	 */
	int[] jifen = new int[] { 10, 20, 40, 80, 160, 320, 640, 1200, 2400,
			3700, 6300, 8200, 10600, 13400, 16600, 20400, 24800, 29800, 35600,
			42000 };
	private ArrayList list = new ArrayList();
	/**
	 * With lv outside 0 to 19, no row shows ll_two. A negative lv greys every row, and lv of 19 or
	 * more leaves every row white.
	 */
	private int lv = 0;
	private int currentJifen = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_grade_introduce);
		initView();
		initData();
	}

	private void initData() {
		// Requires extras on the intent; getInt falls back to 0 for a missing key, which marks row
		// 0.
		lv = getIntent().getExtras().getInt("lv");
		currentJifen = getIntent().getExtras().getInt("currentJifen");
	}

	private void initView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		for (int i = 0; i < jifen.length; i++) {
			list.add(jifen[i]);
		}
		lv_content.setAdapter(new ContentAdapter());
		iv_back.setOnClickListener(this);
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

	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused as they are, so each branch below must set both
			// visibilities and the background, or a reused row would keep the look of an earlier
			// row.
			if (convertView == null) {
				convertView = View.inflate(GradeIntroduceActivity.this,
						R.layout.activity_grade_introduce_list_item_one, null);
			}
			final RelativeLayout rl_grade_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_grade_item);
			LinearLayout ll_two = (LinearLayout) convertView
					.findViewById(R.id.ll_two);
			TextView grade = (TextView) convertView.findViewById(R.id.grade);
			// This local TextView shadows the jifen array field, which is why values are read from
			// list instead.
			TextView jifen = (TextView) convertView.findViewById(R.id.jifen);
			TextView tv_need_jifen = (TextView) convertView.findViewById(R.id.tv_need_jifen);
			TextView current_jifen = (TextView) convertView.findViewById(R.id.current_jifen);
			TextView grade_two = (TextView) convertView.findViewById(R.id.grade_two);
			grade_two.setText("等级" + position);
			grade.setText("等级" + position);
			jifen.setText("所需积分" + list.get(position) + "分");
			if (position == lv) {
				tv_need_jifen.setText("所需积分" + list.get(position) + "分");
				rl_grade_item.setVisibility(View.GONE);
				ll_two.setVisibility(View.VISIBLE);
			}else{
				rl_grade_item.setVisibility(View.VISIBLE);
				ll_two.setVisibility(View.GONE);
			}
			// Example with lv 3: rows 0 to 2 are white and plain, row 3 shows ll_two, and rows 4
			// to 19 are grey.
			if (position > lv) {
				rl_grade_item.setBackgroundColor(Color.parseColor("#eeeeee"));
			} else {
				rl_grade_item.setBackgroundColor(Color.WHITE);
			}
			// Set on every row, even where ll_two is hidden, so the text is already correct when a
			// recycled row becomes the lv row.
			current_jifen.setText("当前积分" + currentJifen + "分");
			return convertView;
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
