/*
 * Lists the teachers the stored user follows, with data from "queryMyAttention.do" using
 * attention_type "1". The constructor inflates the layout and attaches the adapter before initData
 * reads user_id and sends the request. This order ensures the adapter exists when the callback
 * fires. A successful callback appends the returned maps to dataList and refreshes the adapter;
 * any other result shows the server message. Tapping a row opens the teacher screen with that
 * row's teacher_id.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.TeacherActivityTwo;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名师列表界面
 *
 */

public class MinShiListView extends CommonActivityView implements WhenAsyncTaskFinished{

    private MinShiListViewAdapter minShiListViewAdapter;
    /**
     * One response Map per teacher row. The adapter and the click listener index into it directly.
     */
    private ArrayList dataList = new ArrayList();

    private ProgressDialog progressDialog;

    private SharedPreferences sp;

    int user_id;

    public MinShiListView(Context mContext) {
        super(mContext);
        inflateView(R.layout.common_list_view);
        initView();
        initData();
    }

    private void initData() {
        sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
        // -1 when no user_id has been stored; the request is sent with it anyway.
        user_id = sp.getInt("user_id",-1);
        queryMyAttention();
    }

    private void initView() {
        ListView lv_content = (ListView) chView.findViewById(R.id.lv_content);
        lv_content.setAdapter(minShiListViewAdapter = new MinShiListViewAdapter(mContext));
        lv_content.setOnItemClickListener(new onContentItemClickListener());
    }

    /**
     * 获取关注列表
     */
    private void queryMyAttention() {

        Map requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        // Offset equals the rows already held, which is 0 on the single call the constructor
        // makes.
        requestMap.put("page", dataList.size());  //请求服务器返回从第几条开始的list
        requestMap.put("rows", 20);       //每页加载20条
        requestMap.put("attention_type", "1");       //关注老师
        // Shown here and dismissed first thing in the callback, whatever the result.
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
        new CommonAsyncTask(requestMap, mContext, this, "queryMyAttention.do").execute();
    }


    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

        if (returnCode.equals("0000") && servletName.equals("queryMyAttention.do")) {
            if (resMap.get("attentionList") != null && ((List) resMap.get("attentionList")).size() > 0) {
                // Appends rather than replaces, so the list only grows. An empty or missing
                // attentionList changes nothing and shows no toast.
                dataList.addAll((List) resMap.get("attentionList"));
                minShiListViewAdapter.notifyDataSetChanged();
            }
        } else {
            // Reached when the code is not "0000" or the callback is for another endpoint. An
            // empty returnMsg yields an empty toast.
            CommonUtils.showToast(returnMsg, mContext);
        }


    }

    private class MinShiListViewAdapter extends CommonBaseAdapter{

        public MinShiListViewAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused, and all three fields are set again below.
            if(convertView == null){
                convertView = View.inflate(mContext,R.layout.min_shi_list_view_item,null);
            }
            Map map = (Map) dataList.get(i);
            RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_introduice = (TextView) convertView.findViewById(R.id.tv_introduice);

            String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(map.get("teacher_head_img")));
            ImageLoader.getInstance().displayImage(path, iv_head_pic, imOptions);
            tv_name.setText(CommonUtils.nullToEmpty(map.get("teacher_name")));
            tv_introduice.setText(CommonUtils.nullToEmpty(map.get("teacher_introduce")));
            return convertView;
        }
    }

    private class onContentItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header or footer is added, so position maps straight to a dataList index.
            Intent teacherIntent = new Intent(mContext, TeacherActivityTwo.class);
            teacherIntent.putExtra("teacher_id", CommonUtils.nullToEmpty(((Map)dataList.get(position)).get("teacher_id")));
            mContext.startActivity(teacherIntent);
        }
    }
}
