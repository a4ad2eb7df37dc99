/*
 * Shows the signed-in user's profile from the "user" preferences and lets the user edit the name,
 * sex, introduction and head picture, and add pictures to a grid of their images. Each edit sends
 * the full set of profile fields through updateUserInfo. Only a successful reply writes those
 * fields back to preferences and redraws the views through setData. Picked or captured images
 * arrive in onActivityResult, where imageTag, set before the picker opens, decides whether a
 * picture becomes the head image or joins the upload queue. Every network reply comes back through
 * whenAsyncTaskFinished, which dispatches on the servlet name and chains the next step: upload,
 * then add, then re-query, then the next queued upload.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.UserImageListAdapter;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * user info
 *
 */
public class UserInfoActivity extends  Activity implements View.OnClickListener,WhenAsyncTaskFinished{
    private RoundedImageView iv_head_pic;
    private TextView tv_name,tv_sex,tv_adge,tv_phone,tv_user_id,tv_introduice,tv_more_image;
    private RelativeLayout rl_name,rl_sex,rl_age,rl_phone,rl_user_introduction;
    private ImageView iv_back;

    /**
     * Recreated each time a picker opens, and onActivityResult reads its file for request code
     * 200, so it must still be set when that result arrives.
     */
    SelectOrTakePhoto selectOrTakePhoto;
    /**
     * Local path of the chosen head picture, which uploadimage checks will decode before sending
     * it.
     */
    private String headPic ="";
    /**
     * 1 routes a picked image to the head picture and 2 to the image grid; while it is still 0, a
     * result with a usable image uploads nothing.
     */
    private int imageTag = 0;
    /**
     * Paths gathered from one pick; cleared when adding from the grid, then copied into
     * middleList.
     */
    private ArrayList ImageItemList = new ArrayList();
    /**
     * Upload queue of local paths. Each uploadimage_ call removes and uploads the first entry, and
     * each upload or add reply calls it again until the queue is empty.
     */
    private ArrayList middleList = new ArrayList();
    private ArrayList inteImageList = new ArrayList();
    /**
     * Maps from the queryuserimage reply, each carrying an image_path. The grid adapter is built
     * on this same list object, so a clear or addAll must be followed by notifyDataSetChanged.
     */
    private ArrayList userImageList = new ArrayList();

    private GridView gv_imageList;
    private UserImageListAdapter imageListAdapter;
    DisplayImageOptions imOptions;
    private SharedPreferences sp;
    /**
     * An inSampleSize of 4 decodes at a quarter of each side; the decoded bitmap is only tested
     * for null to confirm the file is a readable image.
     */
    BitmapFactory.Options options;
    private String user_name;
    /**
     * Server-side head image path taken from the upload reply, kept apart from the local headPic.
     */
    private String head_img;
    private String sex;
    int age;
    private String user_phone;
    private String introduce;
    /**
     * A single dialog shared by every request: each call passes it in and keeps what comes back,
     * and any reply cancels it.
     */
    ProgressDialog	progressDialog;
    /**
     * -1 when the preferences hold no user_id.
     */
    int user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.user_info_view);
        init();
    }

    /**
     * Views must be looked up before setData fills them, and the adapter must be attached before
     * queryuserimage, which calls notifyDataSetChanged on it.
     */
    private void init() {
        options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        sp = getSharedPreferences("user",Context.MODE_PRIVATE);
        imOptions =  new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic_one).showImageOnFail(R.drawable.null_pic_one)
                .cacheInMemory(true).cacheOnDisc(true).build();
        user_id = sp.getInt("user_id",-1);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_adge = (TextView) findViewById(R.id.tv_adge);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_age = (RelativeLayout) findViewById(R.id.rl_age);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_user_introduction = (RelativeLayout) findViewById(R.id.rl_user_introduction);
        tv_introduice = (TextView) findViewById(R.id.tv_introduice);
        tv_more_image = (TextView) findViewById(R.id.tv_more_image);
        gv_imageList = (GridView) findViewById(R.id.gv_imageList);
        setData();
        iv_back.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        iv_head_pic.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_user_introduction.setOnClickListener(this);
        tv_more_image.setOnClickListener(this);
        imageListAdapter = new UserImageListAdapter(this,userImageList);
        gv_imageList.setAdapter(imageListAdapter);
        gv_imageList.setOnItemClickListener(new ImageItemClickListener());
        //查询用户上传图片
        queryuserimage();
    }

    private class ImageItemClickListener  implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to the list size lies one past the last image and starts picking
            // new images to add; any other position opens the viewer at that index.
            if(position == userImageList.size()){
                imageTag = 2;
                ImageItemList.clear();
                selectOrTakePhoto = new SelectOrTakePhoto(UserInfoActivity.this);
                selectOrTakePhoto.showDialog();
            }else{
                Intent photoViewPager = new Intent(UserInfoActivity.this,PhotoViewPagerActivity.class);
                photoViewPager.putExtra("page",position);
                // The viewer receives the image paths as a JSON list, and "page" indexes into that
                // list.
                photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(getViewPagerImageList()));
                startActivity(photoViewPager);
            }
        }
    }
    /**
     * Collects the image_path of each grid entry in order, turning a null into an empty string, so
     * the indexes match the grid positions.
     */
    private ArrayList getViewPagerImageList(){
        ArrayList result = new ArrayList();
        for(Object obj:userImageList){
            result.add(CommonUtils.nullToEmpty(((Map)obj).get("image_path")));
        }
        return  result;
    }
    /**
     * Reads the saved profile and fills the views; it runs again after each successful update so
     * the screen shows what was committed. Sex "1" shows male, and any other value, including the
     * empty default, shows female; a missing age shows 0.
     */
    private void setData() {
        user_phone = sp.getString("user_phone","");
        user_name = sp.getString("user_name","");
        sex = sp.getString("sex","");
        age = sp.getInt("age",0);
        head_img = sp.getString("head_img","");
        introduce=sp.getString("introduce","");

        tv_name.setText(user_name);
        if(sex.equals("1")){
            tv_sex.setText("男");
        }else{
            tv_sex.setText("女");
        }

        tv_adge.setText(""+age);
        tv_phone.setText(user_phone);
        tv_introduice.setText("   "+introduce);
        ImageLoader.getInstance().displayImage(head_img, iv_head_pic,imOptions);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.iv_head_pic:
                // The chosen picture comes back through onActivityResult, with imageTag 1 marking
                // it as the new head picture.
                imageTag=1;
                selectOrTakePhoto = new SelectOrTakePhoto(UserInfoActivity.this);
                selectOrTakePhoto.showDialog();
                break;
            case R.id.rl_name:
                // 修改姓名
                showNameDialog();
                break;
            case R.id.rl_sex:
                //修改性别
                showSexDialog();
                break;
            case R.id.rl_user_introduction:
                //自我介绍
                showIntroductionDialog();
                break;
            case R.id.tv_more_image:
                //更多的个人图片
                Intent myImagesIntent= new Intent(this,MyImagesActivity.class);
                // Passes an empty string when no teacher_id is stored.
                myImagesIntent.putExtra("teacher_id",sp.getString("teacher_id",""));
                startActivity(myImagesIntent);
                break;

            default:
                break;
        }

    }

    /**
     * Any position other than -1 takes the trimmed text, even when it is empty, as the new
     * introduction and sends the whole profile. The in-memory field changes before the server
     * replies.
     */
    private void showIntroductionDialog() {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        final EditText etName = (EditText) extView.findViewById(R.id.etName);
        etName.setHint("说点什么吧!");
        AlertView nameAlertView = new AlertView("提示", "自我介绍!", "取消", null,
                new String[]{"完成"},
                UserInfoActivity.this, AlertView.Style.Alert,
                new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if(position!=-1){
                            introduce=etName.getText().toString().trim();
                            updateUserInfo();
                        }
                    }
                }).setCancelable(true);
        nameAlertView.addExtView(extView);
        nameAlertView.show();
    }
    /**
     * Each choice sets sex to "1" or "2", starts the update request and then closes the popup.
     */
    private void showSexDialog() {
        View view = View.inflate(UserInfoActivity.this, R.layout.common_sex_pop,
                null);
        TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
        TextView tv_woman = (TextView) view.findViewById(R.id.tv_woman);
        final PopupWindow pop = new PopupWindow(view, dp2px(100),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "1";
                updateUserInfo();
                pop.dismiss();
            }
        });
        tv_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "2";
                updateUserInfo();
                pop.dismiss();
            }
        });

        // With a background set and outside touches enabled, a touch outside the focusable popup
        // closes it.
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(tv_sex, Gravity.RIGHT,
                dp2px(5), dp2px(100));
    }

    /**
     * Scales dp by the screen density and truncates: at density 1.5, 100 dp gives 150 px, and 5 dp
     * gives 7 px (7.5 cut down).
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if(data != null && data.getExtras()!=null){
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if(photos != null && !photos.isEmpty()){
                    if(imageTag==1){
                        // Only the first photo is used for the head picture.
                        headPic = photos.get(0).getOriginalPath();
                        uploadimage();
                    }else if(imageTag==2){
                        for (int i=0;i<photos.size();i++){
                            // Entries without an original path are skipped, so the queue holds
                            // only real paths.
                            if(photos.get(i).getOriginalPath() != null){
                                ImageItemList.add(photos.get(i).getOriginalPath());
                            }
                        }
                        middleList.addAll(ImageItemList);
                        uploadimage_();
                    }
                }
            }
        }else if (requestCode == 200 && selectOrTakePhoto != null) {
            // The file must decode as an image; otherwise it is deleted and nothing is uploaded.
            if(selectOrTakePhoto.getFile().getPath() != null && BitmapFactory.decodeFile(selectOrTakePhoto.getFile().getPath(),options) != null){
                if(imageTag == 1){
                    headPic = selectOrTakePhoto.getFile().getPath();
                    uploadimage();
                }else if(imageTag == 2){
                    ImageItemList.add(selectOrTakePhoto.getFile().getPath());
                    middleList.addAll(ImageItemList);
                    uploadimage_();
                }
            }else{
                selectOrTakePhoto.getFile().delete();
            }
        }
    }

    /**
     * Sends one queued image per call, so replies arrive one at a time; with an empty queue it
     * does nothing and the chain stops.
     */
    private void uploadimage_() {
        if(middleList.size()>0){
            String imagePath = (String)middleList.get(0);
            middleList.remove(0);
            // 上传图片
            progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "图片上传中...", false);
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("pic_type", "1");
            // The servlet name reported back for this task is this full address, which
            // whenAsyncTaskFinished compares against.
            CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(this, imagePath, this,"http://www.server.example/app/uploadimage.do");
            picAsyncTask.prepareDataStr(requestMap);
            picAsyncTask.execute();
        }
    }

    private void uploadimage() {
        // A head path that does not decode is silently dropped, with no dialog and no request.
        if(BitmapFactory.decodeFile(headPic,options) != null){
            // 上传图片
            progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "图片上传中...", false);
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("pic_type", "1");
            CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(this, headPic, this,"http://www.server.example/app/uploadimage.do");
            picAsyncTask.prepareDataStr(requestMap);
            picAsyncTask.execute();
        }
    }

    /**
     * Records an uploaded image for the user; its reply triggers a grid reload and the next queued
     * upload.
     */
    private void adduserimage(String image_path,int width,int height) {
        Map<String,Object> requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        requestMap.put("image_path",image_path);
        requestMap.put("width", width);
        requestMap.put("height", height);
        //progress dialog
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
        CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "adduserimage.do");
        asyncTask.execute();
    }

    /**
     * Clears the grid first, so page is always sent as 0 and rows as 8.
     */
    private void queryuserimage() {
        userImageList.clear();
        imageListAdapter.notifyDataSetChanged();
        Map<String,Object> requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        requestMap.put("page", userImageList.size());
        requestMap.put("rows", 8-userImageList.size());
        //progress dialog
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
        CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "queryuserimage.do");
        asyncTask.execute();
    }

    //修改姓名
    private void showNameDialog() {
        // Any position other than -1 sets user_name to the trimmed text, even when empty, before
        // sending the profile.
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        final EditText etName = (EditText) extView.findViewById(R.id.etName);
        AlertView nameAlertView = new AlertView("提示", "您要修改个人资料么！", "取消", null,
                new String[]{"完成"},
                UserInfoActivity.this, AlertView.Style.Alert,
                new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        if(position!=-1){
                            user_name=etName.getText().toString().trim();
                            updateUserInfo();
                        }
                    }
                }).setCancelable(true);
        nameAlertView.addExtView(extView);
        nameAlertView.show();
    }


    /**
     * Sends every profile field, not just the changed one: birth_date is empty and the phone goes
     * under both user_phone and phone. Age is not sent, and preferences change only after a "0000"
     * reply.
     */
    private void updateUserInfo() {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("user_phone", user_phone);
        map.put("user_id", user_id);
        map.put("type", "0");
        map.put("user_name", user_name);
        map.put("head_img", head_img);
        map.put("sex", sex);
        map.put("birth_date", "");
        map.put("phone", user_phone);
        map.put("introduce", introduce);
        progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, UserInfoActivity.this, "请稍后...", false);
        new CommonAsyncTask(map, this, UserInfoActivity.this, "updateUserInfo.do").execute();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        finish();
    }



    @Override
    public void whenAsyncTaskFinished(Map resMap,String servletName) {
        // The dialog is dismissed for every reply, but the handlers below run only when returnCode
        // is "0000". A failed update, upload or add shows the server's message, and the next
        // queued image is still uploaded.
        CommonUtils.cancelProgressDialog(progressDialog);
        // Missing values become empty strings, so a reply without returnCode takes the failure
        // branch.
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        if (returnCode.equals("0000")) {

            if(servletName.equals("updateUserInfo.do")){
                // 更新Preference
                Toast.makeText(UserInfoActivity.this, "更新数据成功", Toast.LENGTH_SHORT).show();
                // Stores the fields as they stand in memory; commit writes synchronously, so
                // setData reads the new values back.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("user_name", user_name);
                edit.putString("sex", sex);
                edit.putString("user_phone", user_phone);
                edit.putString("head_img", head_img);
                edit.putInt("age", age);
                edit.putString("introduce", introduce);
                edit.commit();
                //更新页面的资料数据
                setData();
            }
            //上传图片 修改头像
            if(servletName.equals("http://www.server.example/app/uploadimage.do")){
                // imageTag is read when the reply arrives, so it reflects the last picker opened.
                if(imageTag==1){
                    head_img=CommonUtils.nullToEmpty(resMap.get("pic_path"));
                    updateUserInfo();
                }else if(imageTag==2){
                    String imagePath = CommonUtils.nullToEmpty(resMap.get("pic_path"));
                    // The width and height from the reply are truncated to int for adduserimage.
                    double width = CommonUtils.null2DoubleZero(resMap.get("width"));
                    double height = CommonUtils.null2DoubleZero(resMap.get("height"));
                    adduserimage(imagePath, (int)width,(int)height);
                }

            }
            //添加成功
            if(servletName.equals("adduserimage.do")){
                Toast.makeText(UserInfoActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                //重新查询到增添个图片上边来
                queryuserimage();
                // Continues the queue, so each queued image goes through upload, add and reload
                // before the next upload starts.
                uploadimage_();
            }
            //查询用户图片
            if(servletName.equals("queryuserimage.do")){
                // An empty or missing userImages list leaves the grid as queryuserimage cleared
                // it.
                if(resMap.get("userImages") != null && ((List<Map<String,Object>>)resMap.get("userImages")).size()>0){
                    userImageList.clear();
                    userImageList.addAll((List<Map<String,Object>>)resMap.get("userImages"));
                    imageListAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
                }
            }
        } else if (!servletName.equals("queryuserimage.do")) {
            CommonUtils.showToast(returnMsg, UserInfoActivity.this);
            if (servletName.equals("http://www.server.example/app/uploadimage.do") || servletName.equals("adduserimage.do")) {
                uploadimage_();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid on every resume, including the one that follows onCreate.
        queryuserimage();
        //umeng
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
