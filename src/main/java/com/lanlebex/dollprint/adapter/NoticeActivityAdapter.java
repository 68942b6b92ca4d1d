/*
 * Binds a list of notifications to rows of act_noticeactivity_item, styling the first row as a
 * highlighted header and every later row as a plain entry whose colors depend on whether the
 * notification is checked. The screen width is read once in the constructor, and getView uses it
 * to set each title bar to 14 percent of that width and to place the title inside the bar. Rows
 * are recycled through the HolderView tag, so each branch of getView sets again every style
 * attribute that the other branch changes.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Notification;

import java.util.ArrayList;

public class NoticeActivityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Tab_Notification> mList;
	/**
	 * Read once at construction and never refreshed; every title-bar height and title margin below
	 * scales from it.
	 */
	private int mSreenWidth = 0;


	/**
	 * Caches the views of one inflated row so that recycled rows skip findViewById; it is stored
	 * as the row's tag.
	 */
	public class HolderView {
		LinearLayout mBackGround;
		TextView mNoticeTitle;
		TextView details;
		TextView mNoticeInfo;
		TextView mDate;
		TextView rotationText;
		RelativeLayout titieBack;
		View line;
	}

	/**
	 * Leaves mList null, so getCount reports 0 until updateList supplies a list.
	 */
	public NoticeActivityAdapter(Context context) {
		mContext = context;
		mSreenWidth = Common.getScreenWidth(mContext);
	}

	public NoticeActivityAdapter(Context context, ArrayList<Tab_Notification> list) {
		mContext = context;
		mList = list;
		mSreenWidth = Common.getScreenWidth(mContext);
	}

	@Override
	public int getCount() {

		return (mList == null || mList.size() < 0) ? 0 : mList.size();
	}
	
	public void updateList(ArrayList<Tab_Notification> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if(convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_noticeactivity_item, parent, false);	
			holderView.mBackGround = (LinearLayout) convertView.findViewById(R.id.mBackGround);
			holderView.line = (View) convertView.findViewById(R.id.line);
			holderView.mNoticeTitle = (TextView) convertView.findViewById(R.id.mNoticeTitle);
			holderView.details = (TextView) convertView.findViewById(R.id.detail);
			holderView.mNoticeInfo = (TextView) convertView.findViewById(R.id.mNoticeInfo);
			holderView.mNoticeInfo.setVisibility(View.GONE);
			holderView.mDate = (TextView) convertView.findViewById(R.id.mDate);
			holderView.titieBack = (RelativeLayout) convertView.findViewById(R.id.titieBack);
			
			// The title bar height is fixed when the row is inflated; for example, a
			// 1080-pixel-wide screen gives (int)(1080*0.14) = 151 pixels.
			ViewGroup.LayoutParams param = holderView.titieBack.getLayoutParams();
			param.height = (int) (mSreenWidth*0.14);
			holderView.titieBack.setLayoutParams(param);
			holderView.rotationText = (TextView) convertView.findViewById(R.id.rotation_text);
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.mNoticeTitle.setText(mList.get(position).getNotify_title());
		holderView.mNoticeInfo.setText(mList.get(position).getNotify_desc());
		holderView.mDate.setText(mList.get(position).getNotify_start_time());
		
		final TextView noticeText = holderView.mNoticeTitle;
		// Row 0 gets the header look: the new-item background, white text, the rotation text
		// shown, the divider hidden and a 16sp title.
		if(position==0){
			holderView.titieBack.setBackgroundResource(R.drawable.item_bg_new);
			holderView.mDate.setTextColor(mContext.getResources().getColor(R.color.white));
			holderView.mNoticeTitle.setTextColor(mContext.getResources().getColor(R.color.white));
			holderView.rotationText.setVisibility(View.VISIBLE);
			holderView.line.setVisibility(View.GONE);
			holderView.mNoticeTitle.setTextSize(16);
			// The title's real height is only known after layout, so the margin is computed in a
			// global layout listener that removes itself first and therefore runs only once. For a
			// 1080-pixel screen and a 40-pixel title, (int)(75.6 - 20) gives a top margin of 55,
			// which centers the title in the 151-pixel bar.
			ViewTreeObserver vto2 = noticeText.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					noticeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) noticeText.getLayoutParams();
					int marginTop = (int) (mSreenWidth*0.14*0.5- noticeText.getHeight()/2);
					param.topMargin = marginTop;
					noticeText.setLayoutParams(param);
				}
			});
		}else{
		    // Other rows use the height stored in the layout params instead of a measured one, and
		    // 40 percent of the bar. If that height is WRAP_CONTENT (-2), its integer half is -1,
		    // so a 1080-pixel screen gives (int)(60.48 + 1) = 61.
		    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holderView.mNoticeTitle.getLayoutParams();
			int marginTop = (int) (mSreenWidth*0.14*0.4- param.height/2);
			Utils.LOGE(">>>>>>", "param.height = "+ param.height +"\nholderView.mNoticeTitle.getMeasuredHeight() = "+ holderView.mNoticeTitle.getMeasuredHeight()+"\ngetHeight = "+ holderView.mNoticeTitle.getHeight());
		    param.topMargin = marginTop;
		    holderView.mNoticeTitle.setLayoutParams(param);
		    if(mList.get(position).isChecked()){
		    	holderView.mNoticeTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
		    	holderView.details.setTextColor(mContext.getResources().getColor(R.color.gray));

		    }else{
		    	holderView.mNoticeTitle.setTextColor(mContext.getResources().getColor(R.color.black));
		    	holderView.details.setTextColor(mContext.getResources().getColor(R.color.black));

		    }
			// Resets every attribute the row-0 branch changes, because a view that last showed row
			// 0 may be recycled into this branch.
			holderView.mNoticeTitle.setTextSize(14);
			holderView.titieBack.setBackgroundResource(R.drawable.item_bg);
			holderView.mDate.setTextColor(mContext.getResources().getColor(R.color.grey));
			holderView.rotationText.setVisibility(View.GONE);
			holderView.mNoticeInfo.setVisibility(View.GONE);
			holderView.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
