/*
 * Shows a paged list of audio items for one label, fetched from the "queryRadioByLabel.do"
 * endpoint and backed by audioList. The constructor inflates the layout, wires the list, then
 * sends a first refresh request. A swipe calls queryRadioByLabel(true), and stopping a scroll at
 * the bottom calls queryRadioByLabel(false). The shared callback replaces or extends audioList and
 * notifies the adapter. The footer view is shown by resetting its padding on every scroll-state
 * change, and hidden by negative padding after a successful response.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AudioDetailActivity;
import com.fennebex.xingfu.activity.adapter.CommonBaseAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fm分类
 *
 */

public class FmTypesView extends CommonActivityView implements WhenAsyncTaskFinished {
    private ListView lv_container;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ProgressDialog progressDialog;

    private ContainerListAdapter containerListAdapter;
    /**
     * Holds one response Map per row. The adapter reads rows from it, the click listener reads
     * rows from it, and its size is the offset for the next page request.
     */
    private ArrayList audioList = new ArrayList();
    /**
     * Set by each queryRadioByLabel call that sends a request and read in the callback: true
     * replaces the list with the response, false appends to it.
     */
    private boolean mIsRefresh = true;
    /**
     * True from the moment a request is sent until its callback runs. It blocks only load-more
     * requests; a refresh is always sent.
     */
    private boolean mIsLoading = false;

    /**
     * Footer row appended to the list. Its bottom padding toggles it between visible and
     * collapsed.
     */
    private View load_more_view;

    private String label_id;

    public FmTypesView(Context mContext, String label_id) {
        super(mContext);
        this.label_id = label_id;
        inflateView(R.layout.fm_types_view);
        initView();
        initData();
    }

    private void initData() {
        // The first load is a refresh, so it asks for offset 0.
        queryRadioByLabel(true);
    }

    private void initView() {
        lv_container = (ListView) chView.findViewById(R.id.lv_container);
        swipeRefreshLayout = (SwipeRefreshLayout) chView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        lv_container.setAdapter(containerListAdapter = new ContainerListAdapter(mContext));
        // Both flags true, so the image loader pauses during drag and fling and resumes once the
        // list settles.
        lv_container.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));
        lv_container.setOnItemClickListener(new onAudioItemClickListener());
        setbottom(lv_container);
    }

    /**
     * listview 添加 底部加载更多的view
     */
    private void setbottom(ListView view) {
        load_more_view = View.inflate(mContext, R.layout.load_more_view, null);
        view.addFooterView(load_more_view);
    }

    /**
     * 判断listview是否已经到底部
     *
     * @param listView
     * @return
     */
    public boolean isListViewReachBottomEdge(final ListView listView) {
        boolean result = false;
        // The footer counts toward getCount, so this is true only when the footer row itself is
        // the last visible item.
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            // The last visible child must also end inside the list's height, so a partly clipped
            // footer gives false.
            result = (listView.getHeight() >= bottomChildView.getBottom()) ? true : false;
        }
        return result;
    }

    /**
     * 获取fm列表
     */
    private void queryRadioByLabel(boolean isRefresh) {
        // A second load-more while one is pending is dropped, but a refresh passes and overwrites
        // mIsRefresh for the callback.
        if (!isRefresh && mIsLoading) {
            return;
        }
        mIsLoading = true;
        this.mIsRefresh = isRefresh;
        Map requestMap = new HashMap();
        requestMap.put("radio_label", label_id);
        if (mIsRefresh) {
            requestMap.put("page", 0);  //刷新从第一页开始加载
        } else {
            // The offset is the number of items already held. For example, with 40 loaded this
            // sends page=40 and rows=20; a refresh sends page=0.
            requestMap.put("page", audioList.size());  //请求服务器返回从第几条开始的list
        }
        requestMap.put("rows", 20);       //每页加载20条
        new CommonAsyncTask(requestMap, mContext, this, "queryRadioByLabel.do").execute();
    }


    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        // The dialog, spinner and loading flag are reset before the return code is checked, so a
        // failed response does not block later requests.
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        mIsLoading = false;
        swipeRefreshLayout.setRefreshing(false);

        // Any other return code or servlet name leaves the list and the footer untouched.
        if (returnCode.equals("0000") && servletName.equals("queryRadioByLabel.do")) {
            // A missing or empty radioList leaves the current items as they are, even on a
            // refresh.
            if (resMap.get("radioList") != null && ((List) resMap.get("radioList")).size() > 0) {
                if (mIsRefresh) {
                    audioList.clear();
                }
                audioList.addAll((List) resMap.get("radioList"));
                containerListAdapter.notifyDataSetChanged();
            }
            // Pulls the footer up by its own height to collapse it, until the next scroll-state
            // change restores zero padding.
            load_more_view.setPadding(0,0,0,-(load_more_view.getHeight()));  //上拉加载完成   底部载入数字隐藏
        }

    }


    private class ContainerListAdapter extends CommonBaseAdapter {

        public ContainerListAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getCount() {
            // Counts data rows only; the list adds the footer row on top of this count.
            return audioList.size();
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
            if (convertView == null) {
                // Recycled rows are reused as they come, and every field is set again below, so no
                // stale data carries over.
                convertView = View.inflate(mContext, R.layout.heart_fm_activity_list_item, null);
            }
            Map map = (Map) audioList.get(i);
            ImageView iv_audio_pic = (ImageView) convertView.findViewById(R.id.iv_audio_pic);
            TextView tv_audio_name = (TextView) convertView.findViewById(R.id.tv_audio_name);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_scan_num = (TextView) convertView.findViewById(R.id.tv_scan_num);
            TextView tv_save_num = (TextView) convertView.findViewById(R.id.tv_save_num);

            String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(map.get("radio_bg_pic")));
            ImageLoader.getInstance().displayImage(path, iv_audio_pic, imOptions);


            tv_audio_name.setText(CommonUtils.nullToEmpty(map.get("radio_title")));
            tv_name.setText(CommonUtils.nullToEmpty(map.get("user_name")));
            // The count is read as a double, defaulting to zero, and truncated to an int, so 12.0
            // shows as "12".
            tv_scan_num.setText((int)CommonUtils.null2DoubleZero(map.get("read_num")) + "");
            tv_save_num.setText((int)CommonUtils.null2DoubleZero(map.get("collection")) + "");
            return convertView;
        }
    }

    // 滚动监听
    private class ListScrollListener extends PauseOnScrollListener {

        public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);


            // Runs on every scroll-state change, not only at the bottom, so any scroll re-exposes
            // the footer.
            load_more_view.setPadding(0,0,0,0);  //显示底部加载更多的view

            // Requests the next offset only once scrolling stops with the footer fully visible;
            // each such stop issues a new request unless one is still pending.
            if (scrollState == SCROLL_STATE_IDLE && isListViewReachBottomEdge(lv_container)) {
                queryRadioByLabel(false);
            }


        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            queryRadioByLabel(true);
        }

    }

    private class onAudioItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer sits at position audioList.size(), so this check skips clicks on it.
            if(position < audioList.size()){
                Map map = (Map) audioList.get(position);
                Intent audioDetailIntent = new Intent(mContext, AudioDetailActivity.class);
                audioDetailIntent.putExtra("radio_id", CommonUtils.nullToEmpty(map.get("radio_id")));

                mContext.startActivity(audioDetailIntent);
            }
        }
    }
}
