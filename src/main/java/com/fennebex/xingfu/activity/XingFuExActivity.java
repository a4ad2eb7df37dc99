/*
 * Four-tab main screen: each bottom icon shows one page view inside fl_content, creating that page
 * the first time its tab is tapped and keeping it afterwards. changView hides every child and
 * shows the chosen one, and chantBottomTab resets all icons before the tapped tab gets its
 * selected image. Activity results are forwarded to one registered MyActivityResult, and back goes
 * to the home screen.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.view.CommonActivityView;
import com.fennebex.xingfu.activity.view.HappyHeartView;
import com.fennebex.xingfu.activity.view.Mine;
import com.fennebex.xingfu.activity.view.ShareView;
import com.fennebex.xingfu.activity.view.XingFuShow;
import com.umeng.analytics.MobclickAgent;

public class XingFuExActivity extends Activity implements View.OnClickListener{
	/**
	 * Each page stays null until its tab is first tapped (happyHeart is made in initView); once
	 * made, its view stays in fl_content.
	 */
	private CommonActivityView happyHeart,xingFuShow,shareView,xingFuXueView;
	private ImageView iv_bottom_one,iv_bottom_two,iv_bottom_three,iv_bottom_four;
	private FrameLayout fl_content;
	private Mine mine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.xing_fu_ex_activity_view);
		initView();
		initData();
		
	}
	private void initView(){
		fl_content=(FrameLayout) findViewById(R.id.fl_content); 
		iv_bottom_one=(ImageView) findViewById(R.id.iv_bottom_one);
		iv_bottom_two=(ImageView) findViewById(R.id.iv_bottom_two);
		iv_bottom_three=(ImageView) findViewById(R.id.iv_bottom_three);
		iv_bottom_four=(ImageView) findViewById(R.id.iv_bottom_four);
		iv_bottom_one.setOnClickListener(this);
		iv_bottom_two.setOnClickListener(this);
		iv_bottom_three.setOnClickListener(this);
		iv_bottom_four.setOnClickListener(this);
		
		// Same lazy pattern as the first tab in onClick; it makes the first tab the visible page
		// at start.
		if(happyHeart==null){
			happyHeart=new HappyHeartView(this);
	    	fl_content.addView(happyHeart.getView());
		}
		changView(happyHeart.getView());
		chantBottomTab();
		iv_bottom_one.setImageResource(R.drawable.bottom_02);
	}
	
    private void changView(View view){
    	// Hides every page, the target included; the next line then shows only the target, so
    	// exactly one child is visible.
    	for(int i=0;i<fl_content.getChildCount();i++){
    		fl_content.getChildAt(i).setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
    	
    }
	private void initData(){
        ShareSDK.initSDK(this);
	}
	private void chantBottomTab(){
		// Sets all four default icons; callers then replace the tapped tab's icon, so this must
		// run before that call.
		iv_bottom_one.setImageResource(R.drawable.bottom_002);
		iv_bottom_two.setImageResource(R.drawable.bottom_001);
		iv_bottom_three.setImageResource(R.drawable.bottom_003);
		iv_bottom_four.setImageResource(R.drawable.bottom_004);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_bottom_one:
        	if(happyHeart==null){
        		happyHeart=new HappyHeartView(this);
            	fl_content.addView(happyHeart.getView());
        	}
        	changView(happyHeart.getView());
        	chantBottomTab();
        	iv_bottom_one.setImageResource(R.drawable.bottom_02);
			break;
		case R.id.iv_bottom_two:
			if(xingFuShow==null){
				xingFuShow=new XingFuShow(this);
            	fl_content.addView(xingFuShow.getView());
        	}
			changView(xingFuShow.getView());
			chantBottomTab();
			iv_bottom_two.setImageResource(R.drawable.bottom_01);
			break;
		case R.id.iv_bottom_three:
			if(shareView==null){
				shareView=new ShareView(this);
                fl_content.addView(shareView.getView());
			}
			changView(shareView.getView());
			chantBottomTab();
			iv_bottom_three.setImageResource(R.drawable.bottom_03);
			break;
		case R.id.iv_bottom_four:
			if(mine==null){
				mine=new Mine(this);
            	fl_content.addView(mine.getView());
			}
			changView(mine.getView());
			chantBottomTab();
			iv_bottom_four.setImageResource(R.drawable.bottom_04);
			break;
		}
	}
	public interface MyActivityResult{
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	/**
	 * A single slot: a later setOnActivityResult replaces the earlier listener.
	 */
	MyActivityResult myActivityResult;
	public void setOnActivityResult(MyActivityResult my){
		this.myActivityResult=my;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the listener before super; with no listener set, only super sees them.
		if(myActivityResult!=null){
			myActivityResult.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		// Refreshes the Mine page's user info on every resume, but only once that tab has been
		// created.
		if(mine!=null){
			mine.setUserInfo();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		// Starts the home screen instead of finishing this activity.
		Intent home = new Intent(Intent.ACTION_MAIN);      
    	home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	home.addCategory(Intent.CATEGORY_HOME);      
    	startActivity(home);
	}
}
