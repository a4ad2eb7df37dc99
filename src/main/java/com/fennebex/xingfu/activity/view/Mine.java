/*
 * Builds the personal profile screen from the "user" SharedPreferences, then refreshes its
 * counters from the server. initView must run before initData, because initData fills the header
 * views and sets the program entry's visibility. setUserInfo draws the cached avatar, name and
 * introduction at once, and queryUserInfoById fetches the follow and collection totals. The
 * callback writes those totals into the two number fields. onClick sends each row to its screen.
 * Several rows first check for a stored password and open the login screen when it is empty.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AboutXinFuHui;
import com.fennebex.xingfu.activity.GuanZhuActivity;
import com.fennebex.xingfu.activity.LoginActivity;
import com.fennebex.xingfu.activity.MineAnswerActivity;
import com.fennebex.xingfu.activity.MineCollectionActivity;
import com.fennebex.xingfu.activity.MineManager;
import com.fennebex.xingfu.activity.MyImagesActivity;
import com.fennebex.xingfu.activity.ProgramManagerActivity;
import com.fennebex.xingfu.activity.UserInfosActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 *
 */

public class Mine extends CommonActivityView implements View.OnClickListener, WhenAsyncTaskFinished {
    private RelativeLayout rl_users;
    private RelativeLayout rl_mine_send;
    private RelativeLayout rl_mine_ping_lun;
    private LinearLayout ll_guan_zhu;
    private RelativeLayout rl_draft;
    private LinearLayout ll_collection;
    private RelativeLayout rl_yu_yue;
    private RelativeLayout rl_about_xin_fu;

    private RelativeLayout rl_mine_program;

    private RelativeLayout rl_mine_answer;
    private RelativeLayout rl_mine_photo;

    private RoundedImageView iv_head_pic;
    private TextView tv_name;
    private TextView tv_introduice;
    private TextView tv_guan_zhu_num;
    private TextView tv_collection_num;

    private LinearLayout ll_message;
    private ProgressDialog progressDialog;

    /**
     * Opened on the "user" file in initData; setUserInfo and the photo entry in onClick read it
     * and rely on that.
     */
    private SharedPreferences sp;

    int user_id;

    String password;

    /**
     * Own display options for the avatar. A placeholder is shown for an empty path or a failed
     * load, and images are cached in memory and on disk.
     */
    DisplayImageOptions imOptions;


    public Mine(Context mContext) {
        super(mContext);
        inflateView(R.layout.mine_view);
        initView();
        initData();
    }

    private void initData() {
        sp = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
        user_id = sp.getInt("user_id",-1);
        imOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.null_pic_one)
                .showImageOnFail(R.drawable.null_pic_one)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Cached values come first, so the header is filled before the network reply arrives.
        // setUserInfo is public and can be called again to redraw it from preferences.
        setUserInfo();
        // This request fills only the two counters; the name and avatar stay as read from
        // preferences.
        queryUserInfoById();

        // The program entry is hidden unless a non-empty teacher_id is stored.
        if(sp.getString("teacher_id","").length() == 0){
            rl_mine_program.setVisibility(View.GONE);
        }else{
            rl_mine_program.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        rl_users = (RelativeLayout) chView.findViewById(R.id.rl_users);
        rl_mine_send = (RelativeLayout) chView.findViewById(R.id.rl_mine_send);
        rl_mine_ping_lun = (RelativeLayout) chView.findViewById(R.id.rl_mine_ping_lun);
        ll_guan_zhu = (LinearLayout) chView.findViewById(R.id.ll_guan_zhu);
        rl_draft = (RelativeLayout) chView.findViewById(R.id.rl_draft);
        ll_collection = (LinearLayout) chView.findViewById(R.id.ll_collection);
        rl_yu_yue = (RelativeLayout) chView.findViewById(R.id.rl_yu_yue);
        iv_head_pic = (RoundedImageView) chView.findViewById(R.id.iv_head_pic);
        tv_name = (TextView) chView.findViewById(R.id.tv_name);
        tv_introduice = (TextView) chView.findViewById(R.id.tv_introduice);
        rl_about_xin_fu = (RelativeLayout) chView.findViewById(R.id.rl_about_xin_fu);
        tv_guan_zhu_num = (TextView) chView.findViewById(R.id.tv_guan_zhu_num);
        tv_collection_num = (TextView) chView.findViewById(R.id.tv_collection_num);
        ll_message = (LinearLayout) chView.findViewById(R.id.ll_message);
        rl_mine_program = (RelativeLayout) chView.findViewById(R.id.rl_mine_program);
        rl_mine_answer = (RelativeLayout) chView.findViewById(R.id.rl_mine_answer);
        rl_mine_photo = (RelativeLayout) getView().findViewById(R.id.rl_mine_photo);


        rl_users.setOnClickListener(this);
        rl_mine_send.setOnClickListener(this);
        rl_mine_ping_lun.setOnClickListener(this);
        ll_guan_zhu.setOnClickListener(this);
        rl_draft.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        rl_yu_yue.setOnClickListener(this);
        rl_about_xin_fu.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        rl_mine_program.setOnClickListener(this);
        rl_mine_answer.setOnClickListener(this);
        rl_mine_photo.setOnClickListener(this);
    }

    public void setUserInfo(){
            // An empty stored path goes through getImagePath as is, and the loader then shows the
            // placeholder set in imOptions.
            String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(sp.getString("head_img", "")));
            ImageLoader.getInstance().displayImage(path, iv_head_pic, imOptions);
            tv_name.setText(CommonUtils.nullToEmpty(sp.getString("user_name","")));
            tv_introduice.setText(CommonUtils.nullToEmpty(sp.getString("introduce","")));
    }

    /**
     * 获取用户信息
     */
    private void queryUserInfoById() {
        Map requestMap = new HashMap();
        requestMap.put("user_id",user_id);
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
        new CommonAsyncTask(requestMap, mContext, this, "queryUserInfoById.do").execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_users:
                // An empty stored password is treated as logged out, so the login screen opens
                // instead of the profile details. The follow, answer, send and comment rows below
                // repeat this check; the other rows open their screen directly.
                if(mContext.getSharedPreferences("user",Context.MODE_PRIVATE).getString("password","").length() == 0){
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }else{
                    Intent userInfosIntent = new Intent(mContext, UserInfosActivity.class);
                    mContext.startActivity(userInfosIntent);
                }
                break;
            case R.id.ll_message:
                // No screen is opened here; only a short toast is shown, and the draft row does
                // the same.
                Toast.makeText(mContext, "该服务尚未开通，敬请期待！！！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_guan_zhu:
                if(mContext.getSharedPreferences("user",Context.MODE_PRIVATE).getString("password","").length() == 0){
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }else{
                    Intent guanZhuIntent = new Intent(mContext, GuanZhuActivity.class);
                    mContext.startActivity(guanZhuIntent);
                }
                break;
            case R.id.ll_collection:
                Intent mineCollectionActivityIntent = new Intent(mContext, MineCollectionActivity.class);
                mContext.startActivity(mineCollectionActivityIntent);
                break;
            case R.id.rl_mine_program:
                Intent programManagerIntent = new Intent(mContext, ProgramManagerActivity.class);
                mContext.startActivity(programManagerIntent);
                break;
            case R.id.rl_mine_answer:
                if(mContext.getSharedPreferences("user",Context.MODE_PRIVATE).getString("password","").length() == 0){
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }else{
                    Intent MineAnswerIntent = new Intent(mContext, MineAnswerActivity.class);
                    mContext.startActivity(MineAnswerIntent);
                }
                break;
            case R.id.rl_mine_send:
                if(mContext.getSharedPreferences("user",Context.MODE_PRIVATE).getString("password","").length() == 0){
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }else{
                    Intent mineManagerIntent = new Intent(mContext, MineManager.class);
                    // The send, comment and appointment rows all open MineManager, distinguished
                    // only by the "type" extra: "0", "1" and "2".
                    mineManagerIntent.putExtra("type","0");
                    mContext.startActivity(mineManagerIntent);
                }
                break;
            case R.id.rl_mine_ping_lun:
                if(mContext.getSharedPreferences("user",Context.MODE_PRIVATE).getString("password","").length() == 0){
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }else{
                    Intent mineManagerIntent = new Intent(mContext, MineManager.class);
                    mineManagerIntent.putExtra("type","1");
                    mContext.startActivity(mineManagerIntent);
                }
                break;
            case R.id.rl_mine_photo:
                Intent myImagesIntent = new Intent(mContext, MyImagesActivity.class);
                // Passes the stored teacher_id, which is an empty string when none has been saved.
                myImagesIntent.putExtra("teacher_id",sp.getString("teacher_id",""));
                mContext.startActivity(myImagesIntent);
                break;
            case R.id.rl_yu_yue:
                Intent mineManagerIntent = new Intent(mContext, MineManager.class);
                mineManagerIntent.putExtra("type","2");
                mContext.startActivity(mineManagerIntent);
                break;
            case R.id.rl_draft:
                Toast.makeText(mContext, "该服务尚未开通，敬请期待！！！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_about_xin_fu:
                Intent aboutXinFuHuiIntent = new Intent(mContext, AboutXinFuHui.class);
                mContext.startActivity(aboutXinFuHuiIntent);
                break;
        }
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        // The dialog is dismissed for every result, but failures are ignored silently, and the
        // counters keep their layout values.
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        CommonUtils.nullToEmpty(resMap.get("returnMsg"));

        if(returnCode.equals("0000") && servletName.equals("queryUserInfoById.do")){
            // The follow total adds the teacher and user counts, each null-to-zero and truncated
            // to int. For example, 3.0 and 5.0 give "8".
            tv_guan_zhu_num.setText((int)CommonUtils.null2DoubleZero(resMap.get("attention_teacher")) + (int)CommonUtils.null2DoubleZero(resMap.get("attention_user")) + "");
            tv_collection_num.setText((int)CommonUtils.null2DoubleZero(resMap.get("share_collection")) + "");
        }
    }
}
