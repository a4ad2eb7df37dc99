/*
 * Shows a grid of teachers or schools, chosen by the "teacher_img_type" extra ("1" or "2"),
 * setting the title and sending the matching first query. Requests go through CommonAsyncTask with
 * the current item count as page. whenAsyncTaskFinished appends rows only from a successful
 * "selectTeacher.do" reply with a non-empty "teacherList". Stopping a scroll at the bottom edge
 * sends selectTeacher again, and tapping a cell opens TeacherActivityTwo with that row's
 * teacher_id.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.MoreTeachersAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreTeacherActivity extends Activity implements WhenAsyncTaskFinished,View.OnClickListener{
	private GridView gv_teachers;
	/**
	 * Shared with MoreTeachersAdapter, which renders it. Its size is the page value sent on the
	 * next query.
	 */
	private List dataList = new ArrayList();
	private  ProgressDialog progressDialog;
	private MoreTeachersAdapter moreTeachersAdapter;
	private TextView tv_top_title;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.more_teacher_activity);
		initView();
		initData();
	}

	private void initData() {
		// The extras must be present. A value other than "1" or "2" leaves the title as laid out
		// and sends no query.
		String  teacher_img_type = this.getIntent().getExtras().getString("teacher_img_type");
		if (teacher_img_type.equals("1")) {
			tv_top_title.setText("更多名师");
			selectTeacher();
		}else if (teacher_img_type.equals("2")) {
			tv_top_title.setText("更多学堂");
			selectSchool();
		}
	}

	private void initView() {
		gv_teachers = (GridView)findViewById(R.id.gv_teachers);
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		
		gv_teachers.setAdapter(moreTeachersAdapter = new MoreTeachersAdapter(MoreTeacherActivity.this, dataList));
		gv_teachers.setOnItemClickListener(new ContentListItemClickListener());
		gv_teachers.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));
		iv_back.setOnClickListener(this);
	}
	
	/**
	 * Returns true only when the last adapter position is on screen and its child's bottom fits
	 * within the grid's height. For example, a grid height of 800 with a bottom of 820 gives
	 * false.
	 */
	public boolean isListViewReachBottomEdge(final GridView listView) {
	    boolean result = false;
	    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
	        final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
	        if(listView.getHeight() >= bottomChildView.getBottom())
	            result = true;
	        else result = false;
	    }
	    return result;
	}
	
	/*
	 * 查询名师
	 */
	private void selectTeacher() {

		Map requestMap = new HashMap();
		requestMap.put("rows", "20");
		// The page is the number of rows already shown, for example 20 after one full load, with
		// 20 rows asked for each time.
		requestMap.put("page", dataList.size());
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "selectTeacher.do").execute();
	}
	
	/*
	 * 查询学堂
	 */
	private void selectSchool() {
			Map requestMap = new HashMap();
			requestMap.put("rows", "20");
			requestMap.put("page", dataList.size());
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "请稍后...", false);
			new CommonAsyncTask(requestMap, this, this, "selectSchool.do").execute();
	}
	/*
	 * 异步执行结束
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Closes the dialog for every reply, whatever the servlet or return code.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			// Only teacher replies add rows here.
			if (servletName.equals("selectTeacher.do")) {
				if (resMap.get("teacherList") != null && ((List) resMap.get("teacherList")).size() > 0) {
					dataList.addAll(((List) resMap.get("teacherList")));
					moreTeachersAdapter.notifyDataSetChanged();
				}
			}
		}
	}


	private class ContentListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent teacherIntent = new Intent(MoreTeacherActivity.this, TeacherActivityTwo.class);
			// The row's teacher_id must be a String or null for the cast to succeed. Type "1" is
			// passed for every cell.
			teacherIntent.putExtra("teacher_id", (String)((Map)dataList.get(position)).get("teacher_id"));
			teacherIntent.putExtra("teacher_img_type", "1");
			MoreTeacherActivity.this.startActivity(teacherIntent);
		}
	}
	
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			//滚动到最后则加载更多
			if (scrollState == SCROLL_STATE_IDLE && isListViewReachBottomEdge(gv_teachers) ) {
				selectTeacher();
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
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
	

	protected void onResume() {  
	    // Paired with MobclickAgent.onPause below so analytics sees each visible session.
	    super.onResume();  
	    MobclickAgent.onResume(this);  
	}  
	
	@Override  
	public void onPause() {  
	    super.onPause(); 
	    MobclickAgent.onPause(this);  
	}  
	
}
