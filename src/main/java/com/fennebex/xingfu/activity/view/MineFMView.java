/*
 * Shows the signed-in teacher's audio items in a swipe list, loaded 20 rows at a time from
 * queryMyRadio.do. Each row has a swipe delete action, and a tap either opens the item's detail
 * screen or offers to send it. Every request goes through CommonAsyncTask and comes back to
 * whenAsyncTaskFinished, which branches on the servlet name. All handlers share audioList, the one
 * progress dialog and the pending-delete fields. initView builds listAdapter before initData sends
 * the first query, because the replies notify that adapter.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AudioDetailActivity;
import com.fennebex.xingfu.activity.SendAudioActivity;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.SwipeMenu;
import com.fennebex.xingfu.view.SwipeMenuCreator;
import com.fennebex.xingfu.view.SwipeMenuItem;
import com.fennebex.xingfu.view.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MineFMView extends CommonActivityView implements WhenAsyncTaskFinished
{
	private ProgressDialog progressDialog;
	private SwipeMenuListView listView;
	private ListAdapter listAdapter;
	/**
	 * Rows are the Maps from the server's radioList. Its size is also sent as the page value of
	 * the next query.
	 */
	private ArrayList audioList=new ArrayList();
	private SharedPreferences sp;
	private int user_id;
	private String teacher_id;
	/**
	 * Holds the row removed by a confirmed delete, so that a failed deleteRadio.do reply can
	 * reinsert it; it is set to null once reinserted.
	 */
	private Map pendingDeleteItem;
	/**
	 * The position the removed row had. Reinsertion clamps it to the range 0 to the current list
	 * size.
	 */
	private int pendingDeleteIndex;
	/**
	 * Used in getView to show radio_time as minutes and seconds in UTC; getView puts whole hours in
	 * front from one hour on. Every row reuses this one date object.
	 */
	SimpleDateFormat dateFormat=new SimpleDateFormat("mm:ss");
	Date date=new Date();
	
	public MineFMView(Context mContext) 
	{
		super(mContext);
		
		inflateView(R.layout.common_swipe_list_view);
		initView();
		
		initData();
	}
	
	private void initData()
	{
		sp=mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id=sp.getInt("user_id", -1);
		// Falls back to an empty string when nothing is stored; it is sent with every query and
		// update request.
		teacher_id=sp.getString("teacher_id", "");
		
		queryMyRadio();
	}
	
	private void initView()
	{
		// UTC keeps the local offset out of a duration counted from the epoch, so 125 seconds
		// formats as 02:05 in any time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		listView = (SwipeMenuListView)chView.findViewById(R.id.listView);
		listView.setAdapter(listAdapter=new ListAdapter(mContext));
		listView.setOnItemClickListener(new onListItemClickListener());
		
		// Each row gets exactly one red delete button 60dp wide, so menu index 0 is always delete.
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu) 
			{
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249,63,37)));
				// set item width
				deleteItem.setWidth(ViewCommonUtils.dip2px(mContext,60));
				// set a icon
				deleteItem.setIcon(R.drawable.delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) 
			{
				final Map item =(Map)audioList.get(position);
				
				switch (index) 
				{
				case 0:
		            // delete
					new AlertView("提示", "您确定要删除么？？？？", "取消", new String[]{"确定"}, null, mContext, AlertView.Style.Alert, new OnItemClickListener() 
		            {
		                public void onItemClick(Object o,int position) 
		                {
		                	// 0 is the index of the single entry in the button array, the confirm
		                	// button.
		                	if(position==0)
		                	{
		                		// The row leaves the list before the request is sent. If the
		                		// deleteRadio.do reply is not a success, whenAsyncTaskFinished
		                		// puts the row back at its old place.
		                		pendingDeleteIndex=audioList.indexOf(item);
		                		pendingDeleteItem=item;
		                		audioList.remove(item);
		        				listAdapter.notifyDataSetChanged();
		        				
		        				deleteRadio(CommonUtils.nullToEmpty(item.get("radio_id")));
		                	}
		                }
		            }).setCancelable(true).show();
					break;
				}
				return false;
			}
		});
		
		listView.setMenuCreator(creator);
	}
	
	private void deleteRadio(String radio_id)
	{
		Map requestMap=new HashMap(); 		
		requestMap.put("radio_id",radio_id);
		// The dialog stays up until whenAsyncTaskFinished dismisses it for this reply.
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, MineFMView.this, "deleteRadio.do").execute();
	}
	
	private void queryMyRadio()
	{
		Map requestMap=new HashMap(); 		
		requestMap.put("teacher_id",teacher_id);
		// With 20 rows already loaded, this sends page 20 and rows 20.
		requestMap.put("page",audioList.size());
		requestMap.put("rows",20);
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, MineFMView.this, "queryMyRadio.do").execute();
	}
	
	/**
	 * On a success reply, whenAsyncTaskFinished clears the list and reloads it from the start.
	 */
	private void updateRadio(Map Item)
	{
		Map requestMap=new HashMap(); 		
		requestMap.put("teacher_id",teacher_id);
		requestMap.put("radio_id",Item.get("radio_id"));
		requestMap.put("radio_bg_pic",CommonUtils.nullToEmpty(Item.get("radio_bg_pic")));
		requestMap.put("radio_title",CommonUtils.nullToEmpty(Item.get("radio_title")));
		requestMap.put("radio_content",CommonUtils.nullToEmpty(Item.get("radio_content")));
		// Status 1 is the value that getView and the click listener treat as published.
		requestMap.put("status",1);
		requestMap.put("label_list", new ArrayList());
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, MineFMView.this, "updateRadio.do").execute();
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap,String servletName) 
	{
		// The dialog is dismissed for every reply, whatever the servlet or return code.
		CommonUtils.cancelProgressDialog(progressDialog);
		
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg=CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		
		// The row is restored before the success check. For example, a failed delete of row 3 in a
		// list of 5 puts the row back at index 3. If the list has meanwhile shrunk to 2 rows, the
		// clamp appends it at index 2.
		if(servletName.equals("deleteRadio.do")&&!returnCode.equals("0000")&&pendingDeleteItem!=null)
		{
			audioList.add(Math.max(0, Math.min(pendingDeleteIndex, audioList.size())), pendingDeleteItem);
			pendingDeleteItem=null;
			listAdapter.notifyDataSetChanged();
		}
		
		// Only "0000" counts as success. Any other code leaves the list untouched, except that a
		// failed delete puts its row back.
		if(returnCode.equals("0000"))
		{
			if(servletName.equals("queryMyRadio.do"))
			{
				// A missing or empty radioList leaves both the list and the adapter as they are.
				if(resMap.get("radioList")!=null&&((List)resMap.get("radioList")).size()>0)
				{
					audioList.addAll((List)resMap.get("radioList"));
					listAdapter.notifyDataSetChanged();
				}
			}
			
			if(servletName.equals("updateRadio.do"))
			{
				// Clearing first makes the size, and so the page sent, 0, so the whole list
				// reloads.
				audioList.clear();
				queryMyRadio();
			}
			
			// Nothing is needed on success, because the row already left the list when the delete
			// was confirmed.
			if(servletName.equals("deleteRadio.do"))
			{
				
			}
		}
	}
	
	private class ListAdapter extends CommonBaseAdapter
	{
		public ListAdapter(Context mContext) 
		{
			super(mContext);
		}
		
		@Override
		public int getCount() 
		{
			return audioList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Rows are read directly from audioList by position, so neither getItem nor getItemId
			// carries data.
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
				convertView=View.inflate(mContext, R.layout.mine_fm_list_item, null);
			}
			final Map item=(Map)audioList.get(position);
			ImageView iv_image_pic=(ImageView)convertView.findViewById(R.id.iv_image_pic);
			TextView tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			TextView tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			TextView tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			TextView tv_size=(TextView)convertView.findViewById(R.id.tv_size);
			TextView tv_send=(TextView)convertView.findViewById(R.id.tv_send);
			
			// radio_time is in seconds and is scaled to milliseconds; 3725 becomes 3725000.
			date.setTime((long)(CommonUtils.null2DoubleZero(item.get("radio_time"))*1000));
			
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("radio_bg_pic"))), iv_image_pic,imOptions);
			tv_title.setText(CommonUtils.nullToEmpty(item.get("radio_title")));
			tv_content.setText(CommonUtils.nullToEmpty(item.get("radio_content")));
			long radioSeconds=date.getTime()/1000;
			// For 3725 seconds this gives 1 hour plus "02:05", shown as 1:02:05. Below 3600
			// seconds only mm:ss is shown.
			tv_time.setText((radioSeconds>=3600?radioSeconds/3600+":":"")+dateFormat.format(date));
			// radio_size is shown as received, with M appended.
			tv_size.setText(CommonUtils.nullToEmpty(item.get("radio_size"))+"M");
			
			// Both branches set the text, the color and the background, so a recycled row never
			// keeps the other state's styling.
			if(CommonUtils.nullToEmpty(item.get("status")).equals("1"))
			{
				tv_send.setText("已发布");
				tv_send.setTextColor(Color.parseColor("#999999"));
				tv_send.setBackgroundResource(R.drawable.corrner_background);
			}
			else
			{
				tv_send.setText("发布");
				tv_send.setTextColor(Color.parseColor("#f28301"));
				tv_send.setBackgroundResource(R.drawable.corrner_background_11);
			}
			
			return convertView;
		}	
	}
	
	private class onListItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id) 
		{
			final Map item =(Map)audioList.get(position);
			
			if(CommonUtils.nullToEmpty(item.get("status")).equals("1"))//直接跳转音频详情页面
			{
				Intent audioDetailIntent=new Intent(mContext,AudioDetailActivity.class);
				audioDetailIntent.putExtra("radio_id", CommonUtils.nullToEmpty(item.get("radio_id")));
				mContext.startActivity(audioDetailIntent);
			}
			else 
			{
				// A row that is not yet published asks for confirmation, then opens
				// SendAudioActivity with type 2 and the whole row serialized as JSON.
				new AlertView("提示", "您确定要发送么？？？？", "取消", new String[]{"确定"}, null, mContext, AlertView.Style.Alert, new OnItemClickListener() 
				{
				    public void onItemClick(Object o,int position) 
				    {
				    	if(position==0)
				    	{
				    		Intent sendAudioIntent=new Intent(mContext,SendAudioActivity.class);
				    		sendAudioIntent.putExtra("type", 2);
				    		sendAudioIntent.putExtra("old_audio_info", GJsonUtils.objectToJson(item));
				    		mContext.startActivity(sendAudioIntent);
				    	}
				    }
				}).setCancelable(true).show();
			}
		}
	}
}
