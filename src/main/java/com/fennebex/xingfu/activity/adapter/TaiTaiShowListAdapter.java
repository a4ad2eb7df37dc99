/*
 * Builds a list whose rows come in three kinds: show rows that hold two entries side by side from
 * dataList, then one divider row and one row per news entry, both only when ziXunList is
 * non-empty. getCount fixes this layout, and getView picks the kind by comparing position with
 * dataList.size(). Each bound view carries a ViewHolder whose biaoji marks its kind (0 show, 1
 * divider, 2 news), and a recycled view is reused only when its mark matches. Images load through
 * the ImageLoader singleton with the options built in the constructor, and tapping an entry starts
 * TaiTaiActivity or ZiXunActivity with that entry's id.
 */
package com.fennebex.xingfu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.TaiTaiActivity;
import com.fennebex.xingfu.activity.ZiXunActivity;
import com.fennebex.xingfu.common.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaiTaiShowListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList dataList;
	private ArrayList ziXunList;
	/**
	 * Screen width in pixels, read once in the constructor; each show image is sized from it.
	 */
	private int with;
	
	public TaiTaiShowListAdapter(Context context,ArrayList dataList,ArrayList ziXunList){
		this.mContext = context;
		this.dataList = dataList;
		this.ziXunList = ziXunList;
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		with = wm.getDefaultDisplay().getWidth();
		imOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.null_pic_three)
			.showImageForEmptyUri(R.drawable.null_pic_three)
			.showImageOnFail(R.drawable.null_pic_three)//下载失败后默认显示的图片
			.cacheInMemory(true)//内部缓存
			.cacheOnDisc(true)//SD卡缓存
			.displayer(new FadeInBitmapDisplayer(1000))//图片显示动画
			.build();
	}
	
	@Override
	public int getCount() {
		// Show rows come first, then a divider, then news rows: 3 show rows and 2 news entries
		// give 3+2+1 = 6 positions (0–2 shows, 3 divider, 4–5 news), while an empty ziXunList
		// gives 3 positions and no divider.
		return ziXunList.size() > 0 ? dataList.size()+ziXunList.size()+1 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; getView reads each row's data straight from the
		// lists and wires its clicks there.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position < dataList.size()){
			ViewHolder holder;
			// A fresh show row is inflated when there is nothing to recycle or the recycled view
			// is a divider or news row (biaoji 1 or 2); every recycled view must carry a
			// ViewHolder tag, as each branch here sets one.
			if (convertView == null || ((ViewHolder)convertView.getTag()).biaoji == 1 || ((ViewHolder)convertView.getTag()).biaoji == 2) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.taitaishow_list_item, null);
				holder.iv_image_pic = (ImageView) convertView.findViewById(R.id.iv_image_pic);
				holder.iv_image_pic_1 = (ImageView) convertView.findViewById(R.id.iv_image_pic_1);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_name_1 = (TextView) convertView.findViewById(R.id.tv_name_1);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_num_1 = (TextView) convertView.findViewById(R.id.tv_num_1);
				holder.rl_left = (RelativeLayout)convertView.findViewById(R.id.rl_left);
				holder.rl_right = (RelativeLayout)convertView.findViewById(R.id.rl_right);
				holder.biaoji = 0;
				convertView.setTag(holder);
				// Both images share this one LayoutParams object, set to half the screen width
				// with a 3:4 width-to-height ratio; a 1080 px screen gives 540 × 720 by integer
				// division.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.iv_image_pic.getLayoutParams();
				params.width = with/2;
				params.height = params.width*4/3;
				holder.iv_image_pic.setLayoutParams(params);
				holder.iv_image_pic_1.setLayoutParams(params);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each dataList entry is a List of Maps; index 0 fills the left cell and every later
			// index fills the right cell, so with more than two Maps only the last one shows on
			// the right.
			final List itemList = (List)dataList.get(position);
				if(itemList.size()<2){
					// INVISIBLE rather than GONE keeps the empty right cell's space, and the else
					// branch restores the cell on a recycled row.
					holder.rl_right.setVisibility(View.INVISIBLE);
				}else{
					holder.rl_right.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<itemList.size();i++){
					if(i==0){
						ImageLoader.getInstance().displayImage(
								CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)itemList.get(i)).get("show_pic"))),
								holder.iv_image_pic, imOptions);
						// The id and vote values are cast to int, which drops any fraction;
						// show_id 12.0 gives "NO.12:" followed by the user name.
						holder.tv_name.setText("NO."+(int)CommonUtils.null2DoubleZero(((Map)itemList.get(i)).get("show_id"))+":"+CommonUtils.nullToEmpty(((Map)itemList.get(i)).get("show_user_name")));
						holder.tv_num.setText(""+(int)CommonUtils.null2DoubleZero(((Map)itemList.get(i)).get("show_votes")));
						// The listener is set again on every bind, so a recycled row opens the
						// user it now shows, and it reads itemList when clicked.
						final int m = i;
						holder.rl_left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent taiTaiIntent = new Intent(mContext,TaiTaiActivity.class);
								taiTaiIntent.putExtra("show_user_id",CommonUtils.nullToEmpty(((Map)itemList.get(m)).get("show_user_id")));
								mContext.startActivity(taiTaiIntent);
							}
						});
					}else{
						ImageLoader.getInstance().displayImage(
								CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)itemList.get(i)).get("show_pic"))),
								holder.iv_image_pic_1, imOptions);
						holder.tv_name_1.setText("NO."+(int)CommonUtils.null2DoubleZero(((Map)itemList.get(i)).get("show_id"))+":"+CommonUtils.nullToEmpty(((Map)itemList.get(i)).get("show_user_name")));
						holder.tv_num_1.setText(""+(int)CommonUtils.null2DoubleZero(((Map)itemList.get(i)).get("show_votes")));
						final int m = i;
						holder.rl_right.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent taiTaiIntent = new Intent(mContext,TaiTaiActivity.class);
								taiTaiIntent.putExtra("show_user_id",CommonUtils.nullToEmpty(((Map)itemList.get(m)).get("show_user_id")));
								mContext.startActivity(taiTaiIntent);
							}
						});
					}
				}
		}else if(position == dataList.size()){
			// The divider is inflated anew on each call and tagged 1, so neither other branch ever
			// reuses it.
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.zi_xun_divider, null);
			holder.biaoji = 1;
			convertView.setTag(holder);
		}else{
			ViewHolder holder;
			// Only a recycled news row (biaoji 2) is reused; show and divider views are replaced.
			if (convertView == null || ((ViewHolder)convertView.getTag()).biaoji == 0 || ((ViewHolder)convertView.getTag()).biaoji == 1) {
				holder= new ViewHolder();
				convertView = View.inflate(mContext, R.layout.zi_xun_list_item, null);
				holder.rl_zi_xun = (RelativeLayout)convertView.findViewById(R.id.rl_zi_xun);
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				holder.tv_like_num = (TextView)convertView.findViewById(R.id.tv_like_num);
				holder.tv_message_num = (TextView)convertView.findViewById(R.id.tv_message_num);
				holder.rl_zixun_right = (RelativeLayout)convertView.findViewById(R.id.rl_zixun_right);
				holder.iv_zinxun_image = (ImageView)convertView.findViewById(R.id.iv_zinxun_image);
				holder.biaoji = 2;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The index skips the show rows and the divider: with 3 show rows, position 4 maps to
			// ziXunList index 0.
			final Map item = (Map)ziXunList.get(position-dataList.size()-1);
			holder.tv_title.setText(CommonUtils.nullToEmpty(item.get("info_title")));
			holder.tv_content.setText(CommonUtils.nullToEmpty(item.get("info_content")));
			holder.tv_message_num.setText(""+(int)CommonUtils.null2DoubleZero(item.get("read_num")));
			// Only the first imageList entry's info_pic is shown; a missing or empty list hides
			// the image area with GONE.
			if(item.get("imageList") == null || ((List)item.get("imageList")).size() == 0){
				holder.rl_zixun_right.setVisibility(View.GONE);
			}else{
				// recycled rows may have hidden the image area
				holder.rl_zixun_right.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)((List)item.get("imageList")).get(0)).get("info_pic"))),
						holder.iv_zinxun_image, imOptions);
			}
			// item is final, so the listener opens the news entry bound at this position and
			// passes its info_id.
			holder.rl_zi_xun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent zixunIntent = new Intent(mContext,ZiXunActivity.class);
					zixunIntent.putExtra("info_id", CommonUtils.nullToEmpty(item.get("info_id")));
					mContext.startActivity(zixunIntent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holds the view lookups for either row layout; only the fields of the layout that biaoji
	 * names are filled.
	 */
	private class ViewHolder{
		public ImageView iv_image_pic;
		public ImageView iv_image_pic_1;
		public TextView tv_num;
		public TextView tv_num_1;
		public TextView tv_name;
		public TextView tv_name_1;
		public RelativeLayout rl_left;
		public RelativeLayout rl_right;
		public RelativeLayout rl_zi_xun;
		public RelativeLayout ll_zixun_left;
		public RelativeLayout rl_zixun_right;
		public TextView tv_title;
		public TextView tv_content;
		public TextView tv_like_num;
		public TextView tv_message_num;
		public ImageView iv_zinxun_image;
		
		/**
		 * Row kind of the view this holder is tagged to: 0 show, 1 divider, 2 news; getView checks
		 * it so views are never recycled across kinds.
		 */
		public int biaoji;
	}
	/**
	 * Built once in the constructor and shared by every image: the null_pic_three placeholder
	 * while loading, for empty URIs and on failure, memory and disk caching, and a 1000 ms
	 * fade-in.
	 */
	DisplayImageOptions imOptions;
}
