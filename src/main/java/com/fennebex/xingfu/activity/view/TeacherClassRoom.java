/*
 * Builds a scrollable classroom page on one ListView: four header views (an auto-advancing image
 * carousel, a strip of up to four teachers, a strip of up to four schools, and a text banner), a
 * paged list of items, and a load-more footer. initData and pull-to-refresh send three
 * CommonAsyncTask requests, and each response returns through whenAsyncTaskFinished, which picks
 * its branch by servlet name. The carousel advances on timed messages from ImageHandler, which
 * page drags pause and resume. Scrolling to the bottom while idle asks for the next page, which is
 * appended to jingXuanList.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AdvancedClassesActivity;
import com.fennebex.xingfu.activity.MoreClassesActivity;
import com.fennebex.xingfu.activity.MoreTeacherActivity;
import com.fennebex.xingfu.activity.TeacherActivityTwo;
import com.fennebex.xingfu.activity.TeacherStyleDetailActivity;
import com.fennebex.xingfu.activity.adapter.MingShiClassesAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherClassRoom extends CommonActivityView implements WhenAsyncTaskFinished {

    private ListView lv_content_list;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View load_more_view;

    private ViewPager vp_adv_calss;
    private TextView tv_title, tv_teacher, tv_time, tv_address;
    private AdvClassAdapter advClassAdapter;
    private LinearLayout ll_point_bottom;

    private LinearLayout horizontal_content_2, horizontal_content;

    /**
     * Adapter for the item rows below the four headers; it is built over jingXuanList, and the
     * code calls notifyDataSetChanged after changing that list.
     */
    private MingShiClassesAdapter mingShiClassesAdapter; // 精选列表

    /**
     * Carousel entries from selectTuiJianTv.do; the pager adapter, dot row and page listener all
     * index it with position modulo its size.
     */
    private List teacherDataList = new ArrayList();
    private List contentDataList = new ArrayList();
    /**
     * Item rows from queryTeacherTV.do; its size also serves as the offset for the next page
     * request.
     */
    private ArrayList jingXuanList = new ArrayList();

    private ProgressDialog progressDialog;
    private DisplayImageOptions imOptions;

    /**
     * Set by queryTeacherTV and read when the response arrives, to decide whether the list is
     * replaced (true) or appended to (false).
     */
    private boolean mIsRefresh = true;
    /**
     * True while a next-page request is pending, so the scroll listener does not send a second
     * one; cleared when any queryTeacherTV.do response arrives, whatever its return code.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Drives the carousel; one instance is shared by the page listener, the attach listener and
     * the response handler.
     */
    ImageHandler handler = new ImageHandler();

    public TeacherClassRoom(Context mContext) {
        super(mContext);

        // The layout must be inflated first because initView looks up its views in chView, and
        // initView must run before initData because responses update the adapters and views it
        // creates.
        inflateView(R.layout.teacher_classroom_view);

        initView();

        initData();
    }

    private void initView() {
        lv_content_list = (ListView) chView.findViewById(R.id.lv_content_list);

        swipeRefreshLayout = (SwipeRefreshLayout) chView.findViewById(R.id.swipeRefreshLayout);// 初始化下拉刷新组件
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        swipeRefreshLayout
                .setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                        android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The four headers are added in this order before setAdapter, which older ListView
        // versions require; the order fixes their positions at 0 to 3, which
        // ContentItemClickListener relies on.
        addAdv();

        addFC();

        addJS();

        addBianJiText();

        // 精选
        mingShiClassesAdapter = new MingShiClassesAdapter(mContext, jingXuanList);
        lv_content_list.setAdapter(mingShiClassesAdapter);
        lv_content_list.setOnItemClickListener(new ContentItemClickListener());

        lv_content_list.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));
        setbottom(lv_content_list);
        // Ties the carousel timer to window attachment: on attach it restarts only if carousel
        // data has already arrived, and on detach every pending message is dropped so auto-advance
        // stops.
        lv_content_list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!teacherDataList.isEmpty()) {
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    // 设置底部刷新出来的view
    private void setbottom(ListView lv_info) {
        load_more_view = View.inflate(mContext, R.layout.load_more_view, null);

        lv_info.addFooterView(load_more_view);
    }

    // 判断上拉加载更多
    public boolean isListViewReachBottomEdge(final ListView listView) {
        // The bottom is reached only when the last adapter position (headers and footer included)
        // is visible and its child's bottom edge fits inside the list height. For example, with
        // first visible 10, last visible 15 and count 16, child index 5 is checked.
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // Child views are indexed from the first visible position, so the adapter position is
            // converted by subtracting it.
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }

    private void addBianJiText() {
        View view = View.inflate(mContext, R.layout.bian_ji_jing_xuan_text, null);
        lv_content_list.addHeaderView(view);
    }

    private void addJS() {
        // Reuses the same strip layout as addFC; horizontal_content_2 is kept so initJingJie can
        // fill it once school data arrives.
        View view = View.inflate(mContext, R.layout.ming_shi_style_item, null);
        horizontal_content_2 = (LinearLayout) view.findViewById(R.id.horizontal_content);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_more = (TextView) view.findViewById(R.id.tv_more);

        tv_title.setText("进阶学堂");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent moreClassesIntent = new Intent(mContext, MoreClassesActivity.class);
                 moreClassesIntent.putExtra("teacher_img_type", "2");
                 mContext.startActivity(moreClassesIntent);
            }
        });
        lv_content_list.addHeaderView(view);
    }

    private void initJingJie(List info) {
        // Clearing first makes a refresh replace the strip instead of adding to it.
        horizontal_content_2.removeAllViews();

        int count;

        // At most four entries are shown; a list of 7 yields 4 views, and a list of 2 yields 2.
        if (info.size() > 4) {
            count = 4;
        } else {
            count = info.size();
        }

        for (int i = 0; i < count; i++) {
            View view = View.inflate(mContext, R.layout.classes_class_items, null);

            RoundedImageView iv_head_pic = (RoundedImageView) view.findViewById(R.id.iv_head_pic);
            TextView tv_text_one = (TextView) view.findViewById(R.id.tv_text_one);
            TextView tv_text_two = (TextView) view.findViewById(R.id.tv_text_two);
            // School entries show only one text line, so the second line is hidden.
            tv_text_two.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) info.get(i)).get("school_img"))), iv_head_pic, imOptions);
            tv_text_one.setText(CommonUtils.nullToEmpty(((Map) info.get(i)).get("school_name")));

            // Captured per iteration so each image's click opens the school it was built for.
            final String school_id = CommonUtils.nullToEmpty(((Map) info.get(i)).get("school_id"));

            iv_head_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     Intent advancedClassesIntent = new Intent(mContext, AdvancedClassesActivity
                             .class);
                     advancedClassesIntent.putExtra("teacher_img_type", "2");
                     advancedClassesIntent.putExtra("school_id", school_id);
                     mContext.startActivity(advancedClassesIntent);
                }
            });
            horizontal_content_2.addView(view);
        }
    }

    private void addFC() {
        View view = View.inflate(mContext, R.layout.ming_shi_style_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Kept in a field so initMingShi can fill this strip after the response.
        horizontal_content = (LinearLayout) view.findViewById(R.id.horizontal_content);

        TextView tv_more = (TextView) view.findViewById(R.id.tv_more);
        tv_title.setText("名师风采");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent moreTeacherIntent = new Intent(mContext, MoreTeacherActivity.class);
                 moreTeacherIntent.putExtra("teacher_img_type", "1");
                 mContext.startActivity(moreTeacherIntent);
            }
        });
        lv_content_list.addHeaderView(view);
    }

    private void initMingShi(List info) {
        // Same capped, replace-on-refresh pattern as initJingJie, but filling the teacher strip
        // with a name and a second text line.
        horizontal_content.removeAllViews();

        int count;

        if (info.size() > 4) {
            count = 4;
        } else {
            count = info.size();
        }

        for (int i = 0; i < count; i++) {
            View view = View.inflate(mContext, R.layout.classes_class_items, null);

            RoundedImageView iv_head_pic = (RoundedImageView) view.findViewById(R.id.iv_head_pic);
            TextView tv_text_one = (TextView) view.findViewById(R.id.tv_text_one);
            TextView tv_text_two = (TextView) view.findViewById(R.id.tv_text_two);

            ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) info.get(i)).get("teacher_head_img"))), iv_head_pic, imOptions);
            tv_text_one.setText(CommonUtils.nullToEmpty(((Map) info.get(i)).get("teacher_name")));
            tv_text_two.setText(CommonUtils.nullToEmpty(((Map) info.get(i)).get("teacher_PT")));

            // Captured per iteration so each teacher image opens its own teacher.
            final String teacher_id = CommonUtils.nullToEmpty(((Map) info.get(i)).get("teacher_id"));

            iv_head_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     Intent teacherIntent = new Intent(mContext, TeacherActivityTwo.class);
                     teacherIntent.putExtra("teacher_id", teacher_id);
                     mContext.startActivity(teacherIntent);
                }
            });
            horizontal_content.addView(view);
        }
    }

    private void addAdv() {
        View view = View.inflate(mContext, R.layout.adv_top_classes, null);
        vp_adv_calss = (ViewPager) view.findViewById(R.id.vp_adv_calss);

        // These labels show details of the current carousel entry and are updated by both the page
        // listener and instantiateItem.
        tv_title = (TextView) view.findViewById(R.id.tv_title_01);
        tv_teacher = (TextView) view.findViewById(R.id.tv_teacher);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_address = (TextView) view.findViewById(R.id.tv_address);

        ll_point_bottom = (LinearLayout) view.findViewById(R.id.ll_point_bottom);
        vp_adv_calss.setAdapter(advClassAdapter = new AdvClassAdapter());
        vp_adv_calss.setOnPageChangeListener(new AdvPageChangeListener());
        lv_content_list.addHeaderView(view);
    }

    private void initData() {
        // Options must be ready before any response, because every displayImage call in this class
        // uses them.
        imOptions = ImageLoaderUtils.getOptions();

        selectTuiJianTv();
        selectTeacherAndSchool();
        // The initial load is a refresh, so the list starts from offset 0.
        queryTeacherTV(true);
    }

    // 精华顶部数据
    private void selectTuiJianTv() {
        Map requestMap = new HashMap();
        new CommonAsyncTask(requestMap, mContext, this, "selectTuiJianTv.do").execute();
    }

    // 界面中间，名师风采、进阶学堂数据
    private void selectTeacherAndSchool() {
        Map requestMap = new HashMap();
        new CommonAsyncTask(requestMap, mContext, this, "selectTeacherAndSchool.do").execute();
    }

    // 精华的图片数据
    private void queryTeacherTV(boolean isRefresh) {
        // Stored in a field because the response handler runs later and needs to know which mode
        // sent the request.
        this.mIsRefresh = isRefresh;
        Map requestMap = new HashMap();

        if (mIsRefresh) {
            requestMap.put("page", 0);
        } else {
            mIsLoadingMore = true;
            // The offset is the number of items already loaded: after two full pages of 20, page
            // is 40.
            requestMap.put("page", jingXuanList.size());
        }

        requestMap.put("rows", 20);

        new CommonAsyncTask(requestMap, mContext, this, "queryTeacherTV.do").execute();
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        // Runs for every response, success or not, so the pull-to-refresh spinner stops after
        // whichever request returns first.
        swipeRefreshLayout.setRefreshing(false);
        CommonUtils.cancelProgressDialog(progressDialog);
        if (servletName.equals("queryTeacherTV.do")) {
            mIsLoadingMore = false;
        }

        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

        // Only the "0000" return code updates data; any other code leaves the current content
        // unchanged.
        if (returnCode.equals("0000")) {
            if (servletName.equals("selectTuiJianTv.do")) {
                // An empty or missing list keeps the existing carousel instead of clearing it.
                if (resMap.get("teacherTvList") != null && ((List) resMap.get("teacherTvList")).size() > 0) {
                    teacherDataList.clear();
                    teacherDataList.addAll((List) resMap.get("teacherTvList"));
                    advClassAdapter.notifyDataSetChanged();

                    // Dots are rebuilt to match the new entry count before the auto-advance timer
                    // starts.
                    setBottomPoint();
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
                }
            }
            if (servletName.equals("selectTeacherAndSchool.do")) {
                if (resMap.get("teacherList") != null && ((List) resMap.get("teacherList")).size() > 0) {
                    initMingShi((List) resMap.get("teacherList"));
                }
                if (resMap.get("schoolList") != null && ((List) resMap.get("schoolList")).size() > 0) {
                    initJingJie((List) resMap.get("schoolList"));
                }
            }
            if (servletName.equals("queryTeacherTV.do")) {
                if (resMap.get("tvList") != null && ((List) resMap.get("tvList")).size() > 0) {
                    // A refresh replaces the rows, while a load-more appends to them; an empty
                    // page changes nothing, so old rows stay after a refresh that returns none.
                    if (mIsRefresh) {
                        jingXuanList.clear();
                    }
                    jingXuanList.addAll((List) resMap.get("tvList"));
                    mingShiClassesAdapter.notifyDataSetChanged();
                }
                // Negative bottom padding equal to the footer height hides the load-more view
                // until the next scroll state change restores it.
                load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
            }
        }
    }

    private class AdvPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is idle and 1 is dragging: dragging sends a message that removes the pending
            // advance without scheduling another, and becoming idle schedules the next advance
            // after MSG_DELAY.
            switch (state) {
                case 0:
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE_1, ImageHandler.MSG_DELAY);
                    break;
                case 1:
                    handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT_1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tells the handler the real position so the next auto-advance continues from the page
            // the user reached, not from its own counter.
            handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED_1, position, 0));
            // The pager position can be very large, so it is reduced modulo the entry count; with
            // 3 entries, position 7 maps to entry 1.
            int on = position % teacherDataList.size();
            Map item = (Map) teacherDataList.get(on);
            tv_title.setText(CommonUtils.nullToEmpty(item.get("tv_title")));
            tv_teacher.setText("主讲人：" + CommonUtils.nullToEmpty(item.get("teacher_name")));
            tv_time.setText("开课时间：" + CommonUtils.nullToEmpty(item.get("tv_time")));
            tv_address.setText("开课地点：" + CommonUtils.nullToEmpty(item.get("tv_address")));

            // Highlights the dot matching the mapped entry and resets every other dot.
            for (int i = 0; i < ll_point_bottom.getChildCount(); i++) {
                if (i == on) {
                    ((ImageView) ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_four);
                } else {
                    ((ImageView) ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_one);
                }
            }
        }
    }

    private class AdvClassAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // 多于一张时无限轮播
            return teacherDataList.size() > 1 ? Integer.MAX_VALUE : teacherDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual pager position to a real entry, as in onPageSelected.
            int on = position % teacherDataList.size();

            View view = View.inflate(mContext, R.layout.common_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);

            Map item = (Map) teacherDataList.get(on);
            // Fills the labels when the page being built is the current one, since the pager does
            // not report its first page through onPageSelected.
            if (position == vp_adv_calss.getCurrentItem()) {
                tv_title.setText(CommonUtils.nullToEmpty(item.get("tv_title")));
                tv_teacher.setText("主讲人：" + CommonUtils.nullToEmpty(item.get("teacher_name")));
                tv_time.setText("开课时间：" + CommonUtils.nullToEmpty(item.get("tv_time")));
                tv_address.setText("开课地点：" + CommonUtils.nullToEmpty(item.get("tv_address")));
            }

            ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("tv_pic_path"))), imageView, imOptions);

            // Taken out before the listener so each page opens the entry it shows.
            final String tv_id = CommonUtils.nullToEmpty(item.get("tv_id"));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     Intent teacherStyleDetailIntent = new Intent(mContext, TeacherStyleDetailActivity.class);
                     teacherStyleDetailIntent.putExtra("tv_type", "1");
                     teacherStyleDetailIntent.putExtra("tv_id", tv_id);
                     mContext.startActivity(teacherStyleDetailIntent);
                }
            });
            container.addView(view);

            return view;
        }
    }

    private class ImageHandler extends Handler {
        public static final int MSG_UPDATE_IMAGE_1 = 1;
        public static final int MSG_KEEP_SILENT_1 = 2;
        public static final int MSG_BREAK_SILENT_1 = 3;
        public static final int MSG_PAGE_CHANGED_1 = 4;

        //轮播图延时时间
        public static final long MSG_DELAY = 3000;
        /**
         * The handler's own copy of the pager position; it advances by one per tick and is
         * overwritten by MSG_PAGE_CHANGED_1.
         */
        private int currentItem = 0;

        @Override
        public void handleMessage(Message msg) {
            // Every message first drops any pending advance, so at most one timed advance is
            // queued at a time and pause or page-change messages cancel it.
            if (handler.hasMessages(MSG_UPDATE_IMAGE_1)) {
                handler.removeMessages(MSG_UPDATE_IMAGE_1);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE_1:
                    // Moves to the next virtual page; with the very large page count this keeps
                    // going forward rather than jumping back to page 0.
                    currentItem++;
                    vp_adv_calss.setCurrentItem(currentItem);
                    //准备下次播放
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE_1, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT_1:
                    //只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT_1:
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE_1, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED_1:
                    //记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
            }
        }
    }

    //刷新
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Pull-to-refresh re-sends all three requests; the list request uses refresh mode so
            // rows are replaced from offset 0.
            selectTuiJianTv();
            selectTeacherAndSchool();
            queryTeacherTV(true);
        }
    }

    // listview 监听
    private class ListScrollListener extends PauseOnScrollListener {
        public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The parent call pauses image loading while scrolling or flinging, as set in the
            // constructor call.
            super.onScrollStateChanged(view, scrollState);

            // Shows the footer again after a response hid it with negative padding.
            load_more_view.setPadding(0, 0, 0, 0);
            // A next page is asked for only when scrolling has stopped, the list bottom is fully
            // visible, and no earlier page request is still pending.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isListViewReachBottomEdge(lv_content_list) && !mIsLoadingMore) {
                //到了底部
                queryTeacherTV(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
        }
    }

    // 精选listview Item监听
    private class ContentItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 to 3 are the four header views; list rows start at 4, so position 5 maps
            // to jingXuanList index 1.
            if (position > 3) {
                // Excludes the footer, whose position is one past the last row.
                if ((position - 4) < jingXuanList.size()) {
                     Intent teacherStyleDetailIntent = new Intent(mContext, TeacherStyleDetailActivity .class);
                     teacherStyleDetailIntent.putExtra("tv_type", "1");
                     teacherStyleDetailIntent.putExtra("tv_id", CommonUtils .nullToEmpty((( Map ) jingXuanList.get( position - 4 )).get
                     ( "tv_id" )));
                     mContext.startActivity(teacherStyleDetailIntent);
                }
            }
        }
    }

    /**
     * Builds one 5dp dot per carousel entry, each with 5dp margins on its left and right; the
     * first is highlighted because the carousel shows entry 0 after loading.
     */
    private void setBottomPoint() {
        ll_point_bottom.removeAllViews();
        for (int i = 0; i < teacherDataList.size(); i++) {
            ImageView iv_point = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewCommonUtils.dip2px(mContext, 5f), ViewCommonUtils .dip2px(mContext, 5f));
            layoutParam.setMargins(ViewCommonUtils.dip2px(mContext, 5f), 0, ViewCommonUtils.dip2px(mContext, 5f), 0);
            if (i == 0) {
                iv_point.setImageResource(R.drawable.point_four);
            } else {
                iv_point.setImageResource(R.drawable.point_one);
            }
            iv_point.setLayoutParams(layoutParam);

            ll_point_bottom.addView(iv_point);
        }
    }
}
