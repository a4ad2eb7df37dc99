/*
 * Shows a teacher's page: a swipeable carousel of recommended videos with dot indicators and a
 * title and length caption, a tab strip of seasons each backed by a list view, and a follow
 * toggle. onCreate binds the views and both pager adapters first. initData then reads the stored
 * user id and the teacher id extra and sends one request. Its reply fills jiList and TuiJianList,
 * which the two adapters read directly. Follow and unfollow requests share the same callback,
 * which tells replies apart by servlet name and keeps isAttention in step with the button text.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.classesListView;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 名称: TeacherStyleActivity<br>
 * 详细描述: 讲师风采详情
 */
public class TeacherStyleActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener {
	
    /** 图片加载框架所需参数 */
	protected DisplayImageOptions imOptions;
	/** 传递过来的老师id */
	private String teacher_id;
	/** 推荐课程轮播 */
	private ViewPager vp_advertisement;
	/** 标签页---第几季 */
	private PagerSlidingTabStrip tabs;
	/** 每季课程内容 */
	private ViewPager vp_class_content;
	/** 推荐列表 */
	private ArrayList TuiJianList = new ArrayList();
	/** 第几季列表 */
	private ArrayList jiList = new ArrayList();
	/** 推荐课程点的布局 */
	private LinearLayout ll_point_bottom;
	private RelativeLayout rl_top_title;
	/** 第几季课程Adapter */
	private ClassPagerAdapter classPagerAdapter;
	/** 推荐课程Adapter */
	private TuiJianClassesAdapter tuiJianClassesAdapter;
	/** 推荐课程的时长 */
	private TextView tv_info;
	/** 推荐课程的标题 */
	private TextView tv_tui_jian_classes_title;
	private ImageView iv_back;
	ProgressDialog progressDialog;
	SharedPreferences sp;
	/** user_id */
	private int user_id;
	/** 关注老师 */
	private TextView tv_guanzhu;
	/**
	 * Holds the follow state the server last reported. onClick reads it to choose between follow
	 * and unfollow, so it must always change together with the text of tv_guanzhu.
	 */
	private boolean isAttention = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//禁止横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.teacher_style_view);
		// initView must run before initData, because the reply to the request started in initData
		// writes to tv_guanzhu, the adapters and ll_point_bottom, which initView assigns.
		initView();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// Defaults to 0 when no user is stored, and that value is sent as is in every request.
		user_id = sp.getInt("user_id", 0);
		// getExtras() returns null when the Intent carries no extras, so whoever starts this
		// activity must put "teacher_id" in it.
		teacher_id = getIntent().getExtras().getString("teacher_id");
		//进入页面后执行查询推荐的课程
		selectTuiJianTvByTeacher();
		//错误提示图片
	 	imOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.null_pic_three)
			.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
			.cacheOnDisc(true).build();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		vp_class_content = (ViewPager) findViewById(R.id.vp_class_content);
		vp_advertisement = (ViewPager) findViewById(R.id.vp_advertisement);
		rl_top_title = (RelativeLayout) findViewById(R.id.rl_top_title);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_tui_jian_classes_title = (TextView) findViewById(R.id.tv_tui_jian_classes_title);
		tv_info = (TextView) findViewById(R.id.tv_info);
		ll_point_bottom = (LinearLayout) findViewById(R.id.ll_point_bottom);
		//设置第几季课程适配器
		vp_class_content.setAdapter(classPagerAdapter = new ClassPagerAdapter());
		//绑定PagerTab
		tabs.setViewPager(vp_class_content);
		// The first matching state wins, so order matters. Pressed and selected tabs get the full
		// colour, while the empty state array matches every other state and gets the same hue with
		// alpha 0x81, so unselected tabs look dimmed.
		tabs.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_selected },  new int[] {

			}}, new int[] { Color.parseColor("#d6a41d"), Color.parseColor("#d6a41d"), Color.parseColor("#81d6a41d") }));
		//推荐课程Adapter
		vp_advertisement.setAdapter(tuiJianClassesAdapter = new TuiJianClassesAdapter());
		// Page changes update the caption texts and move the highlighted dot to the new index.
		vp_advertisement.setOnPageChangeListener(new TuiJianClassesPageChangeListener());
		//关注
		tv_guanzhu.setOnClickListener(this);
		//返回
		iv_back.setOnClickListener(this);
	}
	
	/**
	 * 根据老师查询该老师所有的课程
	 */
	private void selectTuiJianTvByTeacher() {
		// user_id goes in as an int and teacher_id as a string; the follow and unfollow calls send
		// the same two keys.
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("user_id", user_id);
		// Stores the dialog that is shown, because whenAsyncTaskFinished dismisses whatever this
		// field holds.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		// The servlet name given here comes back as servletName, which is how the shared callback
		// routes the reply.
		new CommonAsyncTask(requestMap, this, this,
				"selectTuiJianTvByTeacher.do").execute();
	}
	
	/**
	 * 关注老师
	 */
	private void addTeacherAttention() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("user_id", user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		// The reply arrives under "addTeacherAttention.do". Only a "0000" code switches the button
		// to its unfollow state.
		new CommonAsyncTask(requestMap, this, this,
				"addTeacherAttention.do").execute();
	}
	
	/**
	 * 取消关注老师
	 */
	private void cancelTeacherAttention() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("user_id", user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this,
				"cancelTeacherAttention.do").execute();
	}
	
	/**
	 * 网络请求返回
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is dismissed before anything is checked, so it also closes on failed or
		// unrecognised replies.
		CommonUtils.cancelProgressDialog(progressDialog);
		// nullToEmpty turns a missing code into a string, so equals cannot be called on null.
		// "0000" is the only code treated as success.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// The load reply is used only on success. A failure leaves both lists empty, so no tabs or
		// carousel pages appear.
		if (returnCode.equals("0000") && servletName.equals("selectTuiJianTvByTeacher.do")) {
			//是否已关注
			if(CommonUtils.nullToEmpty(resMap.get("isattention")).equals("1")){
				isAttention = true;
				tv_guanzhu.setText("取消关注");
			}else{
				isAttention = false;
				tv_guanzhu.setText("关注");
			}
			
			//第几季课程成功
			if(resMap.get("jiList") != null && ((List<Map<String, Object>>)resMap.get("jiList")).size() > 0){
				// This appends, so entries already in jiList stay. The tab titles come from
				// Title[], which has ten entries; seasons past ten get a numbered title.
				jiList.addAll(((List<Map<String, Object>>)resMap.get("jiList")));
				//更新ViewPage
				classPagerAdapter.notifyDataSetChanged();
			}
			//推荐课程成功
			if(resMap.get("teacherTvList") != null && ((List<Map<String, Object>>)resMap.get("teacherTvList")).size() > 0){
				// Appended like jiList, so a second successful load would also duplicate the
				// carousel items.
				TuiJianList.addAll(((List<Map<String, Object>>)resMap.get("teacherTvList")));
				//更新ViewPage
				tuiJianClassesAdapter.notifyDataSetChanged();
				// Index 0 is the first item ever loaded, which is the page the carousel shows by
				// default, so the captions match it.
				tv_info.setText(CommonUtils.nullToEmpty(((Map<String, Object>)TuiJianList.get(0)).get("tv_total_length")));
				tv_tui_jian_classes_title.setText(CommonUtils.nullToEmpty(((Map<String, Object>)TuiJianList.get(0)).get("tv_title")));
				//设置底部默认的点数
				setBottomPoint();
			}
		}
		
		// These checks run independently of the load block. A failed follow or unfollow only shows
		// a toast and leaves isAttention unchanged, so the next tap retries the same action.
		if (servletName.equals("addTeacherAttention.do")){
			if (returnCode.equals("0000")) {
				tv_guanzhu.setText("取消关注");
				isAttention = true;
			}else{
				Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (servletName.equals("cancelTeacherAttention.do")) {
			if (returnCode.equals("0000")) {
				tv_guanzhu.setText("关注");
				isAttention = false;
			}else{
				Toast.makeText(this, "你还未关注", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 底部小点点
	 */
	private void setBottomPoint() {
		// Clears the old dots first, so each call yields exactly one dot per item in TuiJianList.
		ll_point_bottom.removeAllViews();
		for (int i = 0; i < TuiJianList.size(); i++) { // 添加点点
			ImageView point = new ImageView(this);
			// Each dot is a 5 dp square with 5 dp side margins. The values are converted to
			// pixels, so the spacing scales with screen density.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewCommonUtils.dip2px(this, 5), ViewCommonUtils.dip2px(this, 5));
			lp.setMargins(ViewCommonUtils.dip2px(this, 5), 0, ViewCommonUtils.dip2px(this, 5), 0);
			// The first dot is highlighted because the carousel starts on page 0; onPageSelected
			// moves the highlight afterwards.
			if (i == 0) {
				point.setImageResource(R.drawable.point_four);
			} else {
				point.setImageResource(R.drawable.point_one);
			}
			point.setLayoutParams(lp);
			ll_point_bottom.addView(point);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关注\取消关注
		case R.id.tv_guanzhu:
			//获得共享参数实例
			SharedPreferences sp = this.getSharedPreferences("user",Activity.MODE_PRIVATE);
			// An empty stored password is taken to mean no login. The user is sent to
			// LoginActivity, no request is made and isAttention stays as it is.
			String password = sp.getString("password", ""); // 密码
			if(password.length() == 0){
				Intent loginIntent = new Intent(this,LoginActivity.class);
				this.startActivity(loginIntent);
				return;
			}
			//未关注则关注，否则取消关注
			if(!isAttention){
				addTeacherAttention();
			}else{
				cancelTeacherAttention();
			}
			break;
		//返回
		case R.id.iv_back:
			finish();
			break;
		}
		
	}

	/**
	 * 第几季课程的Adapter 
	 * 名称: ClassPagerAdapter<br>
	 */
	public class ClassPagerAdapter extends PagerAdapter {
		/** 缓存当前显示的view. **/
		private View mCurrentView;
		//标题
		String Title[] = {"第一季", "第二季", "第三季", "第四季", "第五季", "第六季", "第七季", "第八季", "第九季", "第十季"};
		
		@Override
		public int getCount() {
			// The page count follows jiList, so tabs appear only after the load reply calls
			// notifyDataSetChanged.
			return jiList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			//第几季，默认显示第一季
			classesListView classLV = new classesListView(TeacherStyleActivity.this, position + 1, teacher_id);
			ListView view = (ListView) classLV.getView().findViewById(R.id.lv_classes_list);
			container.addView(classLV.getView());
			return classLV.getView();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// For example, position 11 is past the ten fixed titles and yields "第12季".
			if (position < Title.length) {
				return Title[position];
			}
			return "第" + (position + 1) + "季";
		}
		
		@Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager currently treats as primary, so that getPrimaryItem can
            // return it.
            mCurrentView = (View)object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }
	}
	
	/**
	 * 名称: TuiJianClassesAdapter<br>
	 * 详细描述: 推荐课程Adapter<br>
	 */
	private class TuiJianClassesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return TuiJianList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(TeacherStyleActivity.this, R.layout.common_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			//当前行
			Map<String, Object> map = (Map<String, Object>) TuiJianList.get(position);
			String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(map.get("tv_pic_path")));
			ImageLoader.getInstance().displayImage(path, iv_image, imOptions);
			// Declared final so the click listener can capture it and open the detail page for
			// this exact item, with tv_type always "1".
			final String tv_id = CommonUtils.nullToEmpty(map.get("tv_id"));
			iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent teacherStyleDetailIntent = new Intent(TeacherStyleActivity.this, TeacherStyleDetailActivity.class);
					teacherStyleDetailIntent.putExtra("tv_type", "1"); //tv_type
					teacherStyleDetailIntent.putExtra("tv_id", tv_id); //tv_id
					TeacherStyleActivity.this.startActivity(teacherStyleDetailIntent);
				}
			});
			container.addView(view);
			return view;
		}
	}
	
	/**
	 * 名称: TuiJianClassesPageChangeListener<br>
	 * 详细描述: 推荐课程翻页监听<br>
	 */
	private class TuiJianClassesPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPageSelected(int position) {
			//当前行
			Map<String, Object> map = (Map<String, Object>) TuiJianList.get(position);
			tv_info.setText(CommonUtils.nullToEmpty(map.get("tv_total_length"))); //时长
			tv_tui_jian_classes_title.setText(CommonUtils.nullToEmpty(map.get("tv_title"))); //标题
			for(int i=0;i<ll_point_bottom.getChildCount();i++){
				if(i==position){
					((ImageView)ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_four);
				}else{
					((ImageView)ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_one);
				}
			}
		}
		
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, for example after returning from LoginActivity, so later follow
		// requests send the newly stored id. sp is assigned in onCreate, which always runs before
		// this.
		user_id = sp.getInt("user_id", 0);
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
