/*
 * Shows a teacher's message board: it loads pages of messages with their nested replies into a
 * list, and lets the signed-in user post a message, reply to one, delete one by long press, and
 * follow or unfollow the teacher. Each server call is a CommonAsyncTask with this activity as
 * callback, and whenAsyncTaskFinished branches on the servlet name. So the request methods and the
 * callback share fields such as isRefresh, isLoading, progressDialog and the reply target ids. The
 * compose bar is opened by showKeySoft and hidden again when onLayoutChange sees the root view
 * grow by more than a third of the screen. Leaving the screen returns the current follow state
 * with result code 1001.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.BottomDialog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：老师留言Activity
 */
public class LiuYanActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener, View.OnLayoutChangeListener {
    private RelativeLayout rl_bottom_manager;
    private ListView lv_content;
    private TextView tv_ping_lun_content;
    private LinearLayout ll_bottom;
    private EditText et_discussion;

    /**
     * keyHeight is set in initData to a third of the screen height; onLayoutChange only counts a
     * change of the root view's bottom larger than this as the keyboard opening or closing.
     */
    private int keyHeight = 0, screenHeight = 0;
    /**
     * Footer of the list, shown by setting its bottom padding to 0 when the scroll state changes
     * and hidden by setting it to minus its height when any request finishes.
     */
    private View load_more_view;
    private ContentAdapter contentAdapter;
    private ProgressDialog progressDialog;

    InputMethodManager inputManager;
    /**
     * Raw message maps from queryTeacherMessage.do; its size is also sent as the page value for
     * the next load, so it must only hold rows from the server.
     */
    private ArrayList messageList = new ArrayList();

    private DisplayImageOptions imOptions;
    private String teacher_id;

    private SharedPreferences sp;
    /**
     * -1 means no signed-in user; it is re-read from preferences in onResume, so signing in on the
     * login screen takes effect on return.
     */
    private int user_id = -1;
    /**
     * Records whether the last message query was a refresh, so the callback knows to clear
     * messageList before adding the new rows.
     */
    private boolean isRefresh = false;
    /**
     * True while a message query is running, so reaching the bottom again does not start a second
     * load of the same page.
     */
    private boolean isLoading = false;

    private TextView tv_send;
    private TextView tv_cancel;
    private ImageView iv_back;
    private View activityRootView;
    private ImageView iv_more;

    /**
     * 0 makes the send button post a new message, 1 makes it post a reply to reply_message_id and
     * reply_user_id; the comment box sets 0 and the reply buttons set 1.
     */
    private int messageType = 0;
    /**
     * Target of the next reply, filled in by a reply button in the adapter just before the compose
     * bar opens.
     */
    private String reply_message_id = "";
    private String reply_user_id = "";

    private TextView tv_liuyan_num;

    private boolean isAttention = false;//是否关注，默认为未关注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //让应用程序一直处于竖屏状态
        setContentView(R.layout.activity_liu_yan);
        // initView runs first because initData starts a query whose callback writes to
        // load_more_view, tv_liuyan_num and contentAdapter.
        initView();
        initData();
    }


    private void initData() {
        // The starting intent must carry extras with teacher_id as a string and isAttention as a
        // boolean; getExtras() is dereferenced directly here.
        teacher_id = getIntent().getExtras().getString("teacher_id");
        isAttention = getIntent().getExtras().getBoolean("isAttention");
        imOptions = ImageLoaderUtils.getOptions();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        user_id = sp.getInt("user_id", -1);

        // Example: a 1920 pixel high display gives keyHeight 640.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3

        // The first load is a refresh, so it asks for page 0 and replaces any list contents.
        queryTeacherMessage(true);
    }

    private void initView() {
        rl_bottom_manager = (RelativeLayout) findViewById(R.id.rl_bottom_manager);
        lv_content = (ListView) findViewById(R.id.lv_content);
        tv_ping_lun_content = (TextView) findViewById(R.id.tv_ping_lun_content);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        et_discussion = (EditText) findViewById(R.id.et_discussion);
        activityRootView = findViewById(R.id.root_layout);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_liuyan_num = (TextView) findViewById(R.id.tv_liuyan_num);
        // The adapter reads messageList directly, so each change to that list must be followed by
        // notifyDataSetChanged.
        lv_content.setAdapter(contentAdapter = new ContentAdapter());
        // Both flags make the image loader pause while the list is dragged or flung; the subclass
        // adds paging when scrolling stops.
        lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));

        setbottom(lv_content);//设置load more view
        tv_ping_lun_content.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    private void setbottom(ListView view) {
        load_more_view = View.inflate(this, R.layout.load_more_view, null);
        view.addFooterView(load_more_view);
    }

    /**
     * 功能：listview是否滑到底部
     */
    public boolean isListViewReachBottomEdge(ListView listView) {
        // True only when the last visible position is the last item and that child's bottom fits
        // inside the list. getCount includes the footer, so with 20 messages the count is 21 and
        // the footer at position 20 must be on screen.
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // getChildAt indexes only views on screen, so the adapter position is shifted by the
            // first visible position.
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
                    - listView.getFirstVisiblePosition());
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }


    /**
     * 功能：关注该老师
     */
    private void addTeacherAttention() {
        Map requestMap = new HashMap();
        requestMap.put("teacher_id", teacher_id);
        requestMap.put("user_id", user_id);
        // The user's own teacher id from preferences, or an empty string if none is stored.
        requestMap.put("user_teacher_id", sp.getString("teacher_id", ""));
        // The dialog opened here is cancelled at the start of whenAsyncTaskFinished.
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LiuYanActivity.this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "addTeacherAttention.do").execute();
    }

    /**
     * 功能：取消关注该老师
     */
    private void cancelTeacherAttention() {
        Map requestMap = new HashMap();
        requestMap.put("teacher_id", teacher_id);
        requestMap.put("user_id", user_id);

        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LiuYanActivity.this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "cancelTeacherAttention.do").execute();
    }


    /**
     * This query opens no progress dialog; the footer serves as the loading sign.
     */
    private void queryTeacherMessage(boolean isRefresh) {
        this.isRefresh = isRefresh;
        isLoading = true;
        Map requestMap = new HashMap();
        requestMap.put("teacher_id", teacher_id);
        if (isRefresh) {
            // A refresh sends page 0; otherwise page is the number of rows already held, so with
            // 40 loaded the request is page 40 with rows 20.
            requestMap.put("page", 0);
        } else {
            requestMap.put("page", messageList.size());
        }
        requestMap.put("rows", 20);
        new CommonAsyncTask(requestMap, this, this, "queryTeacherMessage.do").execute();
    }

    private void addTeacherMessage(String message_content) {
        Map requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        requestMap.put("teacher_id", teacher_id);
        requestMap.put("message_content", message_content);

        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LiuYanActivity.this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "addTeacherMessage.do").execute();
    }


    /**
     * The parameters shadow the fields of the same names; callers pass the ids of the tapped
     * message, not those of the signed-in user.
     */
    private void deleteTeacherMessage(String message_id, String user_id, String teacher_id) {
        Map requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        requestMap.put("teacher_id", teacher_id);
        requestMap.put("message_id", message_id);

        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LiuYanActivity.this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "deleteTeacherMessage.do").execute();
    }

    private void addReplyTeacherMessage(String message_content) {
        Map requestMap = new HashMap();
        // Here user_id carries the author of the message being replied to, and reply_user_id
        // carries the signed-in user.
        requestMap.put("user_id", reply_user_id);
        requestMap.put("teacher_id", teacher_id);
        requestMap.put("message_id", reply_message_id);
        requestMap.put("reply_user_id", user_id);
        requestMap.put("message_content", message_content);
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LiuYanActivity.this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "addReplyTeacherMessage.do").execute();
    }


    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        // Runs for every request, including the list query that opened no dialog.
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        if (servletName.equals("queryTeacherMessage.do")) {
            // Cleared before the return code is checked, so a failed page load does not block
            // later loads.
            isLoading = false;
        }
        // Hides the footer after every response by giving it a negative bottom padding equal to
        // its height.
        load_more_view.setPadding(0, 0, 0, -(load_more_view.getHeight()));
        if (returnCode.equals("0000")) {
            if (servletName.equals("queryTeacherMessage.do")) {
                // isRefresh is the field set by the most recent queryTeacherMessage call.
                if (isRefresh) {
                    messageList.clear();
                }
                if (resMap.get("messageList") != null && ((List) resMap.get("messageList")).size() > 0) {
                    messageList.addAll((List) resMap.get("messageList"));
                }
                // The total is converted to a double by null2DoubleZero and cast to int, so 37.0
                // is shown as 37.
                tv_liuyan_num.setText("" + (int) CommonUtils.null2DoubleZero(resMap.get("total")));
                contentAdapter.notifyDataSetChanged();
            }

            if (servletName.equals("addTeacherMessage.do")) {
                // After a post, delete or reply succeeds, the whole list is reloaded from page 0
                // instead of being edited in place.
                queryTeacherMessage(true);
                et_discussion.setText("");
            }

            if (servletName.equals("deleteTeacherMessage.do")) {
                queryTeacherMessage(true);
            }

            if (servletName.equals("addReplyTeacherMessage.do")) {
                queryTeacherMessage(true);
                et_discussion.setText("");
            }
        } else if (servletName.equals("addTeacherMessage.do") || servletName.equals("deleteTeacherMessage.do")
                || servletName.equals("addReplyTeacherMessage.do")) {
            Toast.makeText(this, returnMsg.length() > 0 ? returnMsg : "操作失败", Toast.LENGTH_SHORT).show();
        }

        // The follow state changes only on success; the menu reads it the next time it is built.
        if (servletName.equals("addTeacherAttention.do")) {
            if (returnCode.equals("0000")) {
                isAttention = true;
            } else {
                Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
            }
        }

        if (servletName.equals("cancelTeacherAttention.do")) {
            if (returnCode.equals("0000")) {
                isAttention = false;
            } else {
                Toast.makeText(this, "你还未关注", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;

            case R.id.iv_more:
                showMoreDialog();
                break;
            case R.id.tv_cancel:
                // Hiding the keyboard is also what closes the compose bar, because onLayoutChange
                // reacts to the layout growing back.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.tv_send:
                // messageType chooses between send for a new message and send_ for a reply.
                if (messageType == 0) {
                    send();
                } else {
                    send_();
                }
                break;
            case R.id.tv_ping_lun_content://评论内容
                // Resets to a new message so that a reply target left from an earlier reply button
                // is not used.
                messageType = 0;
                showKeySoft();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 功能：返回按钮
     */
    private void back() {
        // The caller gets isAttention back with result code 1001; onBackPressed also goes through
        // here, so both ways out return it.
        Intent intent = new Intent();
        intent.putExtra("isAttention", isAttention);
        setResult(1001, intent);
        finish();
    }

    /**
     * 功能：发送回复
     */
    private void send_() {
        // The trimmed text is checked: empty text is rejected, and so is text longer than 2000
        // characters. Otherwise the trimmed text is sent, so "  hi " is posted as "hi".
        if (et_discussion.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_discussion.getText().toString().trim().length() > 2000) {
            Toast.makeText(getApplicationContext(), "内容不能超过两千个字", Toast.LENGTH_SHORT).show();
            return;
        }
        addReplyTeacherMessage(et_discussion.getText().toString().trim());
    }


    /**
     * 功能：发送
     */
    private void send() {
        // Uses the same checks as send_, but posts a new top-level message.
        if (et_discussion.getText().toString().trim().length() == 0) {
            Toast.makeText(LiuYanActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_discussion.getText().toString().trim().length() > 2000) {
            Toast.makeText(LiuYanActivity.this, "内容不能超过两千个字", Toast.LENGTH_SHORT).show();
            return;
        }
        addTeacherMessage(et_discussion.getText().toString().trim());
    }

    /**
     * 功能：弹出软键盘
     */
    private void showKeySoft() {
        // Reads the user id from preferences each time; with no signed-in user it opens
        // LoginActivity and leaves the compose bar hidden.
        if (sp.getInt("user_id", -1) == -1) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        } else {
            // The bar is made visible and the field focused before showSoftInput, since the
            // keyboard attaches to the focused field.
            ll_bottom.setVisibility(View.VISIBLE);
            et_discussion.requestFocus();
            inputManager.showSoftInput(et_discussion, 0);
        }
    }


    /**
     * 功能：显示更多
     */
    private void showMoreDialog() {
        final BottomDialog bottomDialog = new BottomDialog(this);
        View view = View.inflate(this, R.layout.share_more_dialog_view, null);
        TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
        TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
        TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
        TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
        TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);

        // The shared dialog layout has five entries; only the second is shown here, labelled
        // unfollow or follow from the current isAttention.
        tv_02.setVisibility(View.VISIBLE);
        tv_01.setVisibility(View.GONE);
        tv_03.setVisibility(View.GONE);
        tv_04.setVisibility(View.GONE);
        tv_05.setVisibility(View.GONE);
        if (isAttention) {
            tv_02.setText("取消关注");
        } else {
            tv_02.setText("关注");
        }

        tv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's hint() is called before the request starts, and the follow request
                // then shows its own progress dialog.
                bottomDialog.hint();
                if (isAttention) {
                    cancelTeacherAttention();
                } else {
                    addTeacherAttention();
                }
            }
        });

        bottomDialog.addContentView(view);
        bottomDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed here so that ownership checks and posts use the account signed in on the login
        // screen.
        user_id = sp.getInt("user_id", -1);
        MobclickAgent.onResume(this);          //统计时长
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The root view's bottom shrinks when the keyboard opens and grows when it closes, and
        // zero values are ignored. Example: with keyHeight 640, a bottom going from 1000 to 1800
        // is a rise of 800, so the bar closes and its draft text is cleared.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            // 软键盘弹起
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            // 软键盘关闭
            if (ll_bottom != null) {
                et_discussion.setText("");
                ll_bottom.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds each row from a message map and inflates its reply views anew on every getView call.
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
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
            // Rows are recycled, so every field, listener and reply list below is set again for
            // the current message.
            if (convertView == null) {
                convertView = View.inflate(LiuYanActivity.this, R.layout.answer_detail_list_item, null);
            }
            final Map item = (Map) messageList.get(position);
            LinearLayout ll_discuss_content = (LinearLayout) convertView.findViewById(R.id.ll_discuss_content);
            RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            LinearLayout ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
            RelativeLayout layout= (RelativeLayout) convertView.findViewById(R.id.rl_top);
            LinearLayout message_view = (LinearLayout) convertView.findViewById(R.id.message_view);
            final String message_id = CommonUtils.nullToEmpty(item.get("message_id"));
            // The numeric author id is cast to int and turned into text, so 15.0 becomes "15" and
            // can be compared with the signed-in user_id.
            final String user_id_ = "" + (int) CommonUtils.null2DoubleZero(item.get("user_id"));
            final String teacher_id_ = CommonUtils.nullToEmpty(item.get("teacher_id"));
            ll_zan.setVisibility(View.GONE);
            // Replying to the top message stores its id and author as the reply target before
            // opening the compose bar.
            tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply_message_id = message_id;
                    reply_user_id = user_id_;
                    messageType = 1;
                    showKeySoft();
                }
            });

            //删除
            message_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletion is offered only when the teacher id in preferences equals this
                    // board's teacher, or when the signed-in user wrote the message.
                    if(teacher_id.equals(sp.getString("teacher_id", "")) || user_id_.equals(user_id + "")){
                        new AlertView("提示", "您确定要删除该条留言么？", "取消", new String[]{"确定"}, null, LiuYanActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the only other button, the confirm button.
                                if(position==0){
                                    deleteTeacherMessage(message_id,user_id_,teacher_id_);
                                }
                            }
                        }).setCancelable(true).show();
                    }
                    return false;
                }
            });

            // Removes reply views left from an earlier use of this recycled row.
            ll_discuss_content.removeAllViews();
            if (item.get("reply_list") != null && ((List) item.get("reply_list")).size() > 0) {
                // When replies exist, the top reply button is hidden and the reply button is shown
                // inside the reply list instead.
                tv_reply.setVisibility(View.GONE);
                List reply_list = (List) item.get("reply_list");
                for (int i = 0; i < reply_list.size(); i++) {
                    Map pingLunItem = (Map) reply_list.get(i);
                    View view = View.inflate(LiuYanActivity.this, R.layout.answer_detail_list_item_text, null);
                    TextView tv_answer_content = (TextView) view.findViewById(R.id.tv_answer_content);
                    TextView tv_reply_ = (TextView) view.findViewById(R.id.tv_reply);
                    LinearLayout zan = (LinearLayout) view.findViewById(R.id.ll_zan);
                    TextView tv_name_ = (TextView) view.findViewById(R.id.tv_name);
                    TextView tv_reply_user_name = (TextView) view.findViewById(R.id.tv_reply_user_name);
                    TextView tv_time_ = (TextView) view.findViewById(R.id.tv_time);
                    LinearLayout reply_view = (LinearLayout) view.findViewById(R.id.reply_view);
                    zan.setVisibility(View.GONE);

                    // Only the last reply keeps its reply button; with three replies, only the
                    // third shows one.
                    if(i == reply_list.size()-1){
                        tv_reply_.setVisibility(View.VISIBLE);
                    }else{
                        tv_reply_.setVisibility(View.GONE);
                    }

                    final String reply_message_id =CommonUtils.nullToEmpty(pingLunItem.get("message_id"));
                    final String reply_user_id = CommonUtils.nullToEmpty(pingLunItem.get("reply_user_id"));
                    // A reply map carries message_id, which becomes the reply target, and
                    // reply_message_id, which is the id sent when deleting it.
                    final String reply_message_id_ = CommonUtils.nullToEmpty(pingLunItem.get("reply_message_id"));
                    final String teacher_id_1 = CommonUtils.nullToEmpty(pingLunItem.get("teacher_id"));
                    // Converted in the same way as the top message's author, so it can be compared
                    // with the signed-in user_id.
                    final String user_id_1 = "" + (int) CommonUtils.null2DoubleZero(pingLunItem.get("user_id"));

                    //长按删除内容
                    reply_view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(teacher_id.equals(sp.getString("teacher_id", "")) || user_id_1.equals(user_id + "")){
                                new AlertView("提示", "您确定要删除该条留言么？", "取消", new String[]{"确定"}, null, LiuYanActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        if(position==0){
                                            deleteTeacherMessage(reply_message_id_,user_id_1,teacher_id_1);
                                        }
                                    }
                                }).setCancelable(true).show();
                            }
                            return false;
                        }
                    });

                    tv_reply_.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // LiuYanActivity.this is needed because the final locals above shadow
                            // the fields of the same names.
                            LiuYanActivity.this.reply_message_id = reply_message_id;
                            LiuYanActivity.this.reply_user_id = reply_user_id;
                            messageType = 1;
                            showKeySoft();
                        }
                    });
                    tv_answer_content.setText(CommonUtils.nullToEmpty(pingLunItem.get("message_content")));
                    tv_name_.setText(CommonUtils.nullToEmpty(pingLunItem.get("user_name")));
                    tv_reply_user_name.setText(CommonUtils.nullToEmpty(pingLunItem.get("pinglun_user_name")));
                    tv_time_.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(pingLunItem.get("create_time"))));
                    ll_discuss_content.addView(view);
                }
            } else {
                tv_reply.setVisibility(View.VISIBLE);
            }

            // The head image path is built by getImagePath from head_img and loaded with the
            // shared display options.
            ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))), iv_head_pic, imOptions);
            tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
            tv_content.setText(CommonUtils.nullToEmpty(item.get("message_content")));
            tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
            return convertView;
        }
    }

    /**
     * Scroll
     */
    private class ListScrollListener extends PauseOnScrollListener {
        public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Shows the footer whenever the scroll state changes; the next response hides it
            // again.
            load_more_view.setPadding(0, 0, 0, 0);
            // Scroll state 0 is the idle state; the next page is requested only when the list has
            // stopped at the bottom and no query is running.
            if (scrollState == 0 && !isLoading && isListViewReachBottomEdge(lv_content)) {//表示静止
                queryTeacherMessage(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
        }
    }

}
