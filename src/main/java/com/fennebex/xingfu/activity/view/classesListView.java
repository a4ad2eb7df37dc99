/*
 * Shows one season of a teacher's programmes as a list fetched from the server, and opens a detail
 * screen when a row is tapped. The constructor inflates the layout, then wires up the adapter and
 * click listener and starts the request behind a progress dialog. The async callback closes the
 * dialog and appends the returned rows to jiTvList. That list of maps is what getView and the
 * click handler both read by position.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.TeacherStyleDetailActivity;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class classesListView  extends CommonActivityView implements WhenAsyncTaskFinished{
	 /**
	  * Raw list of row maps from the response; it is only ever appended to here, and its order is
	  * the order shown on screen.
	  */
	 private ArrayList jiTvList = new ArrayList();
	 private int ji;
	 private textAdapter textAdapter ;
	 private String teacher_id;
	 ProgressDialog progressDialog;
	 
	 public classesListView(Context mContext,int ji,String teacher_id) {
			super(mContext);
			// Both fields must be set before initView, because initView sends them in the request
			// straight away.
			this.ji=ji;
			this.teacher_id=teacher_id;
			inflateView(R.layout.classes_list_view);
			initView();//初始化组件
	}
	 private void initView(){
		 ListView lv_classes_list = (ListView) chView.findViewById(R.id.lv_classes_list);
		 // The field is assigned before the request starts, so the callback can notify it.
		 lv_classes_list.setAdapter(textAdapter = new textAdapter(this.mContext));
		 lv_classes_list.setOnItemClickListener(new OnClassListItemClickListener());
		 selectTeacherTvByJi();
	 }
	 private void selectTeacherTvByJi(){
		 Map requestMap = new HashMap();
		 requestMap.put("teacher_id", teacher_id);//老师ID
		 requestMap.put("tv_quarter", ji);//第几季
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...",
					false);
		 
		// The servlet name is also the key that whenAsyncTaskFinished checks to route the
		// response.
		new CommonAsyncTask(requestMap,mContext,this,"selectTeacherTvByJi.do").execute();
	 }
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is closed first, on every response, including failures.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
	    
		  // Only code 0000 for this servlet with a non-empty jiTvList changes the list; any other
		  // reply leaves it untouched.
		  if(returnCode.equals("0000")){
			 if(servletName.equals("selectTeacherTvByJi.do")){
			     if(resMap.get("jiTvList")!=null){
		           if(((List)resMap.get("jiTvList")).size()>0){
			            // This appends rather than replaces, so a repeated response would add its
			            // rows after the existing ones.
			            jiTvList.addAll((List)resMap.get("jiTvList"));
			            textAdapter.notifyDataSetChanged();
		              }
    	            }
	        	 }
		 }
	}
	private class OnClassListItemClickListener implements
	AdapterView.OnItemClickListener {
   // 课程列表选择监听
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
   long id) {
   Intent teacherStyleDetailIntent = new Intent(mContext,
    TeacherStyleDetailActivity.class);
   // The position indexes jiTvList directly, matching the lookup in getView.
   Map item = (Map) jiTvList.get(position);
   teacherStyleDetailIntent.putExtra("tv_type", "1");
   teacherStyleDetailIntent.putExtra("tv_id",
     CommonUtils.nullToEmpty(item.get("tv_id")));

   mContext.startActivity(teacherStyleDetailIntent);
    }
	}
	/*
	 * 以下是Adapter
	 */
	private class textAdapter extends CommonBaseAdapter {
		   public textAdapter(Context mContext) {
		    super(mContext);
		   }
		   @Override
		   public int getCount() {
		    return jiTvList.size();
		   }
		   @Override
		   public Object getItem(int position) {
		    // This class does not use it; rows are read from jiTvList by position instead.
		    return null;
		   }
		   @Override
		   public long getItemId(int position) {
		    return 0;
		   }
		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		    // Recycled rows are reused, but their child views are looked up again on every call.
		    if (convertView == null) {
		     convertView = View.inflate(mContext, R.layout.classes_list_item,
		       null);
		    }
		    Map item = (Map) jiTvList.get(position);
		    ImageView iv_image_pic = (ImageView) convertView
		      .findViewById(R.id.iv_image_pic);
		    TextView tv_title = (TextView) convertView
		      .findViewById(R.id.tv_title);
		    TextView tv_time = (TextView) convertView
		      .findViewById(R.id.tv_time);
		    TextView tv_content = (TextView) convertView
		      .findViewById(R.id.tv_content);
		    String tv_pic_path = CommonUtils
		      .nullToEmpty(item.get("tv_pic_path"));
		    ImageLoader.getInstance().displayImage(
		      CommonUtils.getImagePath(tv_pic_path), iv_image_pic, imOptions);
		    tv_title.setText(CommonUtils.nullToEmpty(item.get("tv_title")));
		    tv_time.setText(CommonUtils.nullToEmpty(item.get("create_time")));
		    return convertView;
		   }}
}
