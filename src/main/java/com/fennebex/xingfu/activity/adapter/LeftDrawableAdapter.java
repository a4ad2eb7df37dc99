/*
 * Drives a drawer that is a single row showing the stored user's avatar, name and city, with links
 * to the profile, password change, about, another page and logout. All its data comes from the
 * "user" shared preferences, and a user counts as logged in when the stored "password" is
 * non-empty. The adapter is itself the click listener for every link. Actions that need a
 * logged-in user open LoginActivity when that check fails, and a confirmed logout clears the
 * stored profile and then rebinds the row.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.AboutUsActivity;
import com.fennebex.xingfu.activity.ChangePassWordAcitvity;
import com.fennebex.xingfu.activity.LoginActivity;
import com.fennebex.xingfu.activity.Loywer;
import com.fennebex.xingfu.activity.UserInfoActivity;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LeftDrawableAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mContext;
	/**
	 * Unlike the options in CommonBaseAdapter, these set no loading placeholder or scale settings;
	 * only an empty URI or a failure falls back to the placeholder.
	 */
	DisplayImageOptions imOptions;
	private SharedPreferences sp;
	public LeftDrawableAdapter(Context context) {
		this.mContext = context;
		// The preferences are read on every bind, so the row reflects changes made elsewhere once
		// it is rebound.
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		imOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true).cacheOnDisc(true).build();
	}
	@Override
	public int getCount() {
		// The whole drawer is one inflated layout, so the list has exactly one row.
		return 1;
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
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.left_draw_view, null);
		}
		TextView tv_user_info = (TextView) convertView.findViewById(R.id.tv_user_info);
		TextView tv_chang_password = (TextView) convertView.findViewById(R.id.tv_chang_password);
		RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
		TextView tv_exit = (TextView) convertView.findViewById(R.id.tv_exit);
		TextView tv_aboutus = (TextView) convertView.findViewById(R.id.tv_aboutus);
		TextView tv_loywer = (TextView) convertView.findViewById(R.id.tv_loywer);
		ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(sp.getString("head_img", "")), iv_head_pic, imOptions);
		// Shows a default name label when no user_name is stored.
		tv_name.setText(sp.getString("user_name", "名字"));
		tv_city.setText(sp.getString("city",""));
		// A stored sex of "2" gives a red avatar border, and any other value, including none,
		// gives blue; both branches set the colour so a rebind after logout updates it.
		if(sp.getString("sex", "").equals("2")){
			iv_head_pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_red_light));
		}else{
			iv_head_pic.setBorderColor(mContext.getResources().getColor(android.R.color.holo_blue_bright));
		}
		// Taps are dispatched on view id in onClick; setting these again on each bind is harmless
		// because the listener is always this same adapter.
		tv_loywer.setOnClickListener(this);
		tv_user_info.setOnClickListener(this);
		tv_chang_password.setOnClickListener(this);
		iv_head_pic.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_aboutus.setOnClickListener(this);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Using view ids as switch cases requires them to be compile-time constants.
		switch (v.getId()) {
		 // The profile text and the avatar share one branch.
		 case R.id.tv_user_info:
		 case R.id.iv_head_pic:
			 if (sp.getString("password", "").length() > 0) {
				 Intent userInfoIntent = new Intent(mContext, UserInfoActivity.class);
				 mContext.startActivity(userInfoIntent);
			 } else {
				 Intent loginIntent = new Intent(mContext, LoginActivity.class);
				 mContext.startActivity(loginIntent);
			 }
			 break;
		 case R.id.tv_chang_password:
			 if (sp.getString("password", "").length() > 0) {
				 Intent changePassWordIntent = new Intent(mContext, ChangePassWordAcitvity.class);
				 mContext.startActivity(changePassWordIntent);
			 } else {
				 Intent loginIntent = new Intent(mContext, LoginActivity.class);
				 mContext.startActivity(loginIntent);
			 }
			 break;
		case R.id.tv_aboutus:
			Intent aboutUsIntent = new Intent(mContext, AboutUsActivity.class);
			mContext.startActivity(aboutUsIntent);
			break;
			case R.id.tv_loywer:
				Intent loywerUsIntent = new Intent(mContext, Loywer.class);
				mContext.startActivity(loywerUsIntent);
				break;
		 case R.id.tv_exit:
			 if (sp.getString("password", "").length() > 0) {
				 // Asks for confirmation first; position 0 is the first entry of the others array,
				 // the confirm button.
				 new AlertView("提示", "您确定要退出登录么？？？？", "取消", new String[]{"确定"},
						 null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
					 @Override
					 public void onItemClick(Object o,int position) {
						 if(position == 0){
							 // Clears each stored profile field to an empty string, age to 0 and
							 // user_id to -1; emptying "password" is what makes later checks treat
							 // the user as logged out.
							 SharedPreferences.Editor edit = sp.edit();
							 edit.putString("user_name", "");
							 edit.putString("sex", "");
							 edit.putString("user_phone", "");
							 edit.putString("create_time", "");
							 edit.putString("head_img", "");
							 edit.putInt("age", 0);
							 edit.putInt("user_id", -1);
							 edit.putString("password", "");
							 // commit writes synchronously, so the cleared values are stored
							 // before LoginActivity is started.
							 edit.commit();
							 Intent loginIntent = new Intent(mContext, LoginActivity.class);
							 mContext.startActivity(loginIntent);
							 // Rebinds the drawer so it shows the default name, an empty city and
							 // a blue border right away.
							 notifyDataSetChanged();
						 }
					 }
				 }).setCancelable(true).show();
			 } else {
				 // Tapping logout while not logged in only opens the login screen.
				 Intent loginIntent = new Intent(mContext, LoginActivity.class);
				 mContext.startActivity(loginIntent);
			 }
			 break;
		}
	}
}
