/*
 * Shows one entry's details, fetched for the "show_user_id" extra, lets a logged-in user vote, and
 * offers a two-option share dialog. init binds the views and the image grid, then queries the
 * detail. whenAsyncTaskFinished fills the text and header image from the first showList element
 * and appends showImage items to the grid. picList is built from those items in the same order, so
 * a grid position opens the same image in PhotoViewPagerActivity. Voting sends users who are not
 * logged in to LoginActivity, and onResume reloads user_id so the login takes effect on return.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.ImageListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaiTaiActivity extends Activity implements
		WhenAsyncTaskFinished, View.OnClickListener {
	
	private GridView gv_imageList;
	private TextView tv_tai_tai_num,tv_name,get_vote_num,tv_age,tv_address,tv_content;
	private ImageView iv_tai_tai_pic,iv_back,iv_share;
	private String show_user_id;
	private Button btn_vote;
	/**
	 * First showList entry, or null until the detail arrives; the vote callback checks it before
	 * updating the count.
	 */
	private Map taiTaiInfo;
	/**
	 * -1 when no user is stored; it is reloaded in onResume after a possible login.
	 */
	private int user_id;
	
	 SharedPreferences sp;
	
	ProgressDialog progressDialog;
	
	private ImageListAdapter imageListAdapter;
	/**
	 * Raw image maps from showImage; the adapter holds this same list, so addAll plus notify
	 * refreshes the grid.
	 */
	private ArrayList ImageList = new ArrayList();
	/**
	 * show_pic values in ImageList order, serialized to JSON for the viewer.
	 */
	private ArrayList picList = new ArrayList();
	/**
	 * Resolved header image address, the same value as firstImage.
	 */
	private String ImagePath = "";
	/**
	 * Used as the share thumbnail in popDialog.
	 */
	private String firstImage = "";
	
	 DisplayImageOptions imOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置成无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏 
		setContentView(R.layout.tai_tai_activity_view);
		init();
	}
	
	private void init() {
		show_user_id = (String) this.getIntent().getExtras().get("show_user_id");	
		
		sp=getSharedPreferences("user",MODE_PRIVATE);
		user_id=sp.getInt("user_id", -1);
		
		
		// Empty or failing image addresses show a placeholder drawable, and loaded images are
		// cached in memory and on disk.
		imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		gv_imageList = (GridView) findViewById(R.id.gv_imageList);
		tv_tai_tai_num = (TextView) findViewById(R.id.tv_tai_tai_num);
		tv_name = (TextView) findViewById(R.id.tv_name);
		get_vote_num = (TextView) findViewById(R.id.get_vote_num);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_tai_tai_pic = (ImageView) findViewById(R.id.iv_tai_tai_pic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		
		iv_back.setOnClickListener(this);
		btn_vote.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		
		imageListAdapter = new ImageListAdapter(TaiTaiActivity.this, ImageList);
		gv_imageList.setAdapter(imageListAdapter);
		// The height is first computed while the grid is empty and recomputed after images arrive.
		ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
		imageListAdapter
				.notifyDataSetChanged();
		
		gv_imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TaiTaiActivity.this,
						PhotoViewPagerActivity.class);
				// The grid position indexes picList directly, which works because both lists share
				// one order.
				intent.putExtra("page", position);
				intent.putExtra("image_list", GJsonUtils.objectToJson(picList));
				startActivity(intent);
			}
		}); 
		// The query runs last so that the views and adapter exist when the callback fills them.
		queryShowDetail();
	}
	
	/**
	 * 查看台台详细
	 */
	private void queryShowDetail() {
		Map requestMap = new HashMap();
		requestMap.put("show_user_id", show_user_id);	
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				TaiTaiActivity.this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, TaiTaiActivity.this, "queryShowDetail.do")
				.execute();
	}
	
	/**
	 * 投票
	 */
	private void addVotes(){
		Map requestMap = new HashMap();
		requestMap.put("show_user_id", show_user_id);	
		requestMap.put("user_id", user_id);	
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				TaiTaiActivity.this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, TaiTaiActivity.this, "addVotes.do")
				.execute();
	}
	
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		//根据返回的服务器code
		String returnCode = CommonUtils.nullToEmpty(resMap
				.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap
				.get("returnMsg"));
		
		// Vote results are handled before the general block: "0005" and "0000" each show their own
		// toast, and other codes give no feedback.
		if(servletName.equals("addVotes.do")){
			if(returnCode.equals("0005")){
				Toast.makeText(this, "您今天已经投过票了", Toast.LENGTH_SHORT).show();
			}else if(returnCode.equals("0000")){
				Toast.makeText(this, "投票成功", Toast.LENGTH_SHORT).show();
				if(taiTaiInfo != null){
					// The shown count is computed locally from the loaded detail, e.g. 12 becomes
					// 13, so it stays at the loaded value plus one.
					get_vote_num.setText((int)CommonUtils.null2DoubleZero(taiTaiInfo.get("show_votes")) + 1 + "");	
				}
			}
		}
		
		
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryShowDetail.do")) {
				// A missing or empty showList leaves the screen unchanged.
				if (resMap.get("showList") != null
						&& ((List) resMap.get("showList")).size() > 0) {
					taiTaiInfo = (Map) ((List) resMap.get("showList"))
							.get(0);
					setInfo((Map) ((List) resMap.get("showList")).get(0));
					if (resMap.get("showImage") != null
							&& ((ArrayList) resMap.get("showImage")).size() > 0) {
						// Images are appended rather than replacing old ones; the query runs once,
						// from init.
						ImageList.addAll((ArrayList) resMap.get("showImage"));
						imageListAdapter.notifyDataSetChanged();
						// getPicList appends every ImageList entry, so it must run once per fill
						// to keep positions aligned.
						getPicList();
						ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
					}
				}
			}
		}
	}
	
	/**
	 * 获取图片列表
	 */
	private void getPicList() {
		for (Object o : ImageList) {
			picList.add(CommonUtils.nullToEmpty(((Map) o)
					.get("show_pic")));
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void setInfo(Map infos){
		// Numeric fields are truncated to int, e.g. 7.0 shows as "NO.7".
		tv_tai_tai_num.setText("NO." + (int)CommonUtils.null2DoubleZero(infos.get("show_id")));
		tv_name.setText(CommonUtils.nullToEmpty(infos.get("show_user_name")));
		get_vote_num.setText((int)CommonUtils.null2DoubleZero(infos.get("show_votes")) + "");	
		tv_age.setText((int)CommonUtils.null2DoubleZero(infos.get("age")) + "");
		// Province and city are joined with no separator.
		tv_address.setText(CommonUtils.nullToEmpty(infos.get("province_name")) + CommonUtils.nullToEmpty(infos.get("city_name")));
		tv_content.setText(CommonUtils.nullToEmpty(infos.get("show_content")));	
		firstImage = CommonUtils.getImagePath(CommonUtils.nullToEmpty(infos.get("show_pic")));
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(infos.get("show_pic"))), iv_tai_tai_pic,
				imOptions);
		ImagePath = CommonUtils.getImagePath(CommonUtils.nullToEmpty(infos.get("show_pic")));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.iv_share:
			popDialog();
			break;
		case R.id.btn_vote:
			// Login state is read from the preferences at tap time, not from the user_id field.
			if(sp.getInt("user_id", -1)==-1)
			{
				Intent intent=new Intent(TaiTaiActivity.this,LoginActivity.class);
				this.startActivity(intent);
			}
			else
			{
				addVotes();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享弹框
	 */
    private void popDialog(){
    	final BottomDialog bottomDialog=new BottomDialog(this);
    	View view=View.inflate(this, R.layout.share_dialog_view, null);
    	RelativeLayout rl_wei_xin=(RelativeLayout) view.findViewById(R.id.rl_wei_xin);
    	RelativeLayout rl_wei_xin_peng_you=(RelativeLayout) view.findViewById(R.id.rl_wei_xin_peng_you);
    	// The shared page address is built by appending show_user_id.
    	final String pageUrl= "http://www.share-app.example/enterShowDetail.do?show_user_id=" + show_user_id;
    	final String imageUrl=firstImage;
    	rl_wei_xin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared text is the detail content as currently shown.
				new ShareWeiXin(TaiTaiActivity.this,tv_content.getText().toString().trim(),pageUrl,imageUrl).share();
				bottomDialog.hint();	
			}
		});
    	rl_wei_xin_peng_you.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(TaiTaiActivity.this,tv_content.getText().toString().trim(),pageUrl,imageUrl).share();
				bottomDialog.hint();
			}
		});
    	
    	bottomDialog.addContentView(view);
    	bottomDialog.show();
    }
	
	@Override
	public void onBackPressed() {
		// The system back key and the back icon both just finish the activity.
		back();
	}
	
	private void back() {
		finish();
	}
	
	
	public void onResume() {
		super.onResume();
		// Picks up a user_id saved by LoginActivity while this screen was paused.
		user_id=sp.getInt("user_id", -1);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
