/*
 * Feeds a grid of poster items into cells sized from one width and aspect ratio; each item is a
 * map holding a "pic_url" image address and, optionally, "download_status" and "progress" values.
 * updateList swaps in a new list and redraws. getView sizes each newly inflated cell once, loads
 * the poster through FinalBitmap, and sets the download button and progress bar from the item's
 * status. A tap on a download button reaches the owner as a message carrying the cell position,
 * through the TaskHandler given at construction. recycleBitmap releases the shared fallback
 * bitmap, so call it only once no more cells will be bound.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PosterGridAdapter extends BaseAdapter {
	private Context mContext;
	
	private List<Map<String,Object>> list;
	private FinalBitmap mFb;
	private Bitmap bitmapFail;
	
	private int bgWith;
	private int bgHeight;
	private TaskService.TaskHandler mHandler;
	
	public PosterGridAdapter(Context context,int bgWith,float bgRatio,TaskService.TaskHandler mHandler){
		mContext = context;
		this.bgWith = bgWith;
		// Height is width divided by the ratio, truncated: a width of 300 with ratio 0.75 gives
		// 400.
		this.bgHeight =(int)( this.bgWith/bgRatio);
		mFb = FinalBitmap.create(mContext);
		// One decoded fallback bitmap is shared by every cell instead of being decoded on each
		// bind.
		bitmapFail = Utils.decodeResource(context, R.drawable.default_256_256);
		this.mHandler = mHandler;
	}
	
	public void recycleBitmap(){
		Utils.recyleBitmap(bitmapFail);
	}
	
	public void updateList(List<Map<String,Object>> list){
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that has not been set yet counts as empty, so the grid can be attached before the
		// first updateList.
		return list==null?0:list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Sizing happens only when a cell is first inflated; recycled cells keep these sizes and
		// are reached through the ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_poster_grid, null);
            mHolder = new ViewHolder();
            mHolder.showPic = (ImageView) convertView.findViewById(R.id.iv_show_pic);
            RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mHolder.showPic.getLayoutParams();
            mlp.width = bgWith;
            mlp.height = bgHeight;
            mHolder.showPic.setLayoutParams(mlp);
            mHolder.download = (ImageView) convertView.findViewById(R.id.iv_download);
            mlp = (RelativeLayout.LayoutParams) mHolder.download.getLayoutParams();
            // With bgHeight 400 the button is 83 wide and 97 high (83.6 plus 13.6, truncated),
            // with a 13 pixel left margin and 13 pixel bottom padding, so the icon area stays near
            // square.
            mlp.width = (int)(bgHeight*0.209);
            mlp.height = (int)(bgHeight*0.209+bgHeight*0.034);
            mlp.leftMargin = (int)(bgHeight*0.034);
            mHolder.download.setLayoutParams(mlp);
            mHolder.download.setPadding(0, 0, 0, (int)(bgHeight*0.034));
            mHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            mlp = (RelativeLayout.LayoutParams) mHolder.progress.getLayoutParams();
            mlp.width = (int)(bgWith*0.8);
            mlp.height = (int)(bgHeight*0.08);
            mHolder.progress.setLayoutParams(mlp);
            mHolder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
            mHolder.rlBottom.setPadding(0, 0, 0, (int)(bgHeight*0.034));
            convertView.setTag(mHolder);
        } else {
        	mHolder = (ViewHolder) convertView.getTag();
        }
		
        mFb.display(mHolder.showPic, (String)list.get(position).get("pic_url"), null, bitmapFail);
		
        // The listener is set on every bind, not once at inflation, because it captures position
        // and a recycled cell must report its current row; message code 34 is sent only when a
        // handler was supplied.
        mHolder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHandler!=null){
					mHandler.sendObjectMessage(position, 34);
				}
			}
		});
        
        // Status and progress are cast straight to int, so they must be stored as Integer values.
        if (list.get(position)!=null&&list.get(position).containsKey("download_status")&&list.get(position).containsKey("progress")) {
        	if ((int)list.get(position).get("download_status")==36) {
        		//缓存成功后隐藏进度条和下载按钮
    			mHolder.progress.setVisibility(View.INVISIBLE);
    			mHolder.download.setVisibility(View.INVISIBLE);
        	}else{
        		// Status 35 shows the bar at the stored progress and hides the button; any other
        		// status except 36 shows the button and hides the bar.
        		if ((int)list.get(position).get("download_status")==35) {
            		//下载的过程中,按钮不能点击
        			int progress = (int) list.get(position).get("progress");
        			mHolder.progress.setVisibility(View.VISIBLE);
        			mHolder.progress.setProgress(progress);
        			mHolder.download.setVisibility(View.INVISIBLE);
            	}else{
                	mHolder.progress.setVisibility(View.INVISIBLE);
                	mHolder.download.setVisibility(View.VISIBLE);
            	}
        	}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView showPic;
		ImageView download;
		ProgressBar progress;
		RelativeLayout rlBottom;
	}

}
