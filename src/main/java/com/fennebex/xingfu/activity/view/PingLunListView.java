/*
 * Lists the comments the signed-in user has posted, fetched 20 at a time from queryMyDiscussion.do
 * and appended to pinglunList. When a scroll comes to rest at the bottom, the next batch is
 * requested. Each row shows a picture, a teacher name, a date, a title and the comment text, with
 * a corner badge chosen by type. A tap opens a different detail screen for type "0", "1" or "2".
 * Replies return through whenAsyncTaskFinished, which shares pinglunList and the progress dialog
 * with the request method.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.ShareDetailActivity;
import com.fennebex.xingfu.activity.TeacherStyleDetailActivity;
import com.fennebex.xingfu.activity.XinFuShowDetail;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingLunListView extends CommonActivityView implements WhenAsyncTaskFinished
{
	/**
	 * Read from preferences with -1 as the fallback, and sent as user_id with each query.
	 */
	int user_id;
	private ListView lv_content;
	private SharedPreferences sp;
	private ArrayList pinglunList=new ArrayList();
	private PingLunListAdapter pingLunListAdapter;
    private ProgressDialog progressDialog;
    
	public PingLunListView(Context mContext) 
	{
		super(mContext);
		
		inflateView(R.layout.common_list_view);
		initView();
		
		initData();
	}
	
	private void initView()
	{
		lv_content=(ListView)chView.findViewById(R.id.lv_content);
		lv_content.setAdapter(pingLunListAdapter=new PingLunListAdapter(mContext));
		lv_content.setOnItemClickListener(new PingLunItemClickListener());
		lv_content.setOnScrollListener(new contentScrollListener());
	}
	
	/**
	 * Returns true only when the last adapter row is visible and its bottom edge lies within the
	 * list's height. Children exist only for visible rows, so the child index is last visible
	 * minus first visible. For example, with rows 10 to 14 visible out of 15, it checks child 4.
	 */
	public boolean isListViewReachBottomEdge(ListView listView) 
	{
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) 
		{
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}
	
	private void initData()
	{
		sp=mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id=sp.getInt("user_id", -1);
				
		queryMyDiscussion();
	}
	
	private void queryMyDiscussion()
	{
		Map requestMap=new HashMap(); 		
		// The page value is the number of rows already loaded, so it is 40 after two full batches.
		requestMap.put("page",pinglunList.size());
		requestMap.put("rows",20);
		requestMap.put("user_id",user_id);
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, PingLunListView.this, "queryMyDiscussion.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap,String servletName) 
	{
		CommonUtils.cancelProgressDialog(progressDialog);
		
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg=CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		
		// Any code other than "0000" is ignored; the list stays as it is and no message is shown.
		if(returnCode.equals("0000"))
		{
			if(servletName.equals("queryMyDiscussion.do"))
			{
				// An empty batch changes nothing, so later stops at the bottom simply request the
				// same page again.
				if(resMap.get("discussionList")!=null&&((List)resMap.get("discussionList")).size()>0)
				{
					pinglunList.addAll((List)resMap.get("discussionList"));
					pingLunListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private class PingLunItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			Map item =(Map)pinglunList.get(position);
			
			// Type is compared as a string. A type other than "0", "1" or "2" opens nothing.
			if(item.get("type").equals("0"))//跳转老师风采
			{
				Intent teacherStyleDetailIntent=new Intent(mContext,TeacherStyleDetailActivity.class);
				teacherStyleDetailIntent.putExtra("tv_type", "1");
				teacherStyleDetailIntent.putExtra("tv_id", CommonUtils.nullToEmpty(item.get("tv_id")));
				mContext.startActivity(teacherStyleDetailIntent);
			}
			else if(item.get("type").equals("1"))//跳转分享详情
			{
				Intent shareDetailIntent=new Intent(mContext,ShareDetailActivity.class);
				shareDetailIntent.putExtra("share_id", CommonUtils.nullToEmpty(item.get("tv_id")));
				shareDetailIntent.putExtra("attention_user_id", (int)CommonUtils.null2DoubleZero(item.get("attention_user_id")));
				// The tapped row's position is passed along as the page extra.
				shareDetailIntent.putExtra("page", position);
				mContext.startActivity(shareDetailIntent);
			}
			else if(item.get("type").equals("2"))//跳转秀详情
			{
				Intent xinFuShowDetailIntent=new Intent(mContext,XinFuShowDetail.class);
				xinFuShowDetailIntent.putExtra("share_id", CommonUtils.nullToEmpty(item.get("tv_id")));
				xinFuShowDetailIntent.putExtra("attention_user_id", (int)CommonUtils.null2DoubleZero(item.get("attention_user_id")));
				mContext.startActivity(xinFuShowDetailIntent);
			}
		}
	}
	
	private class PingLunListAdapter extends CommonBaseAdapter
	{
		public PingLunListAdapter(Context mContext) 
		{
			super(mContext);
		}
		
		@Override
		public int getCount() 
		{
			return pinglunList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView==null)
			{
				convertView=View.inflate(mContext, R.layout.mine_ping_lun_item, null);
			}
			Map item =(Map)pinglunList.get(position);
			ImageView iv_image_pic=(ImageView)convertView.findViewById(R.id.iv_image_pic);
			TextView tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			TextView tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			TextView tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			TextView tv_discuss=(TextView)convertView.findViewById(R.id.tv_discuss);
			ImageView iv_conner=(ImageView)convertView.findViewById(R.id.iv_conner);
			
			String path=CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("tv_pic_path")));
			ImageLoader.getInstance().displayImage(path, iv_image_pic, imOptions);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("teacher_name")));
			tv_time.setText("发布日期："+CommonUtils.nullToEmpty(item.get("tv_time")));
			tv_content.setText(CommonUtils.nullToEmpty(item.get("_title")));
			tv_discuss.setText("-"+CommonUtils.nullToEmpty(item.get("discussion_content")));
			
			// Type "0" clears the corner image a recycled row may hold. Types "1" and "2" each set their own drawable.
			if(item.get("type").equals("0"))//老师风采
			{
				iv_conner.setBackgroundDrawable(null);
			}
			else if(item.get("type").equals("1"))//分享
			{
				iv_conner.setBackgroundResource(R.drawable.conner_01);
			}
			else if(item.get("type").equals("2"))//新福秀
			{
				iv_conner.setBackgroundResource(R.drawable.conner_02);
			}
			
			return convertView;
		}	
	}
	
	private class contentScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// The check runs once per stop rather than on every onScroll callback, which does
			// nothing.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isListViewReachBottomEdge(lv_content)) 
			{
				queryMyDiscussion();
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			
		}
	}
}
