/*
 * Shows poster thumbnails, with each cell sized from the parent height and aspect ratio given to
 * the constructor. A prebuilt red-orange frame bitmap is laid over the cell whose poster detail id
 * matches the id passed to selectItem. The constructor draws that frame and loads a fallback image
 * once, and recycleUnuseBitmap releases both.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabPoster;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PosterAdapter extends BaseAdapter {
	private String TAG = "PosterAdapter";
	private Context mContext;
	private List<DbTabPoster> listData;
	private ViewHolder holder;
	private FinalBitmap mFb;

	private int imageHeight;
	private int imageWidth;
	private int dividDistance;

	/**
	 * "-1" selects nothing unless some poster's detail id equals "-1".
	 */
	private String selectItem = "-1";
	private Bitmap selectBitmap;
	private Bitmap errorBitmap;

	/**
	 * The width follows from the height, and each cell also reserves a left gap of 14.6 percent of
	 * the width. A height of 300 and a ratio of 0.75 give a width of 225 and a gap of (int)32.85 =
	 * 32.
	 */
	public PosterAdapter(Context ctx, int Parentheight, float aspectRatio) {
		mContext = ctx;

		this.imageHeight = Parentheight;
		this.imageWidth = (int) (imageHeight * aspectRatio);
		dividDistance = (int) (imageWidth * 0.146);
		mFb = FinalBitmap.create(mContext);
		

		// 绘制选中时的边框
		selectBitmap = Utils.createBitmap(imageWidth,
				imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canva = new Canvas(selectBitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		paint.setColor(mContext.getResources().getColor(R.color.redOrange));
		// A stroke straddles the rectangle's edge, so only about half of its width, 5 percent of
		// the height, lands inside the bitmap; for example, 7.5 of 15 pixels for a 300-pixel
		// height.
		paint.setStrokeWidth(imageHeight * 0.05f);
		paint.setStyle(Paint.Style.STROKE);
		canva.drawRect(0, 0, imageWidth, imageHeight, paint);

		errorBitmap = Common.convertResource2Bitmap(mContext,
				R.drawable.default_256_256);

	}

	public void recycleUnuseBitmap() {
		Utils.recyleBitmap(selectBitmap);
		Utils.recyleBitmap(errorBitmap);
	}

	/**
	 * The id is compared with equals in getView, so it must not be null.
	 */
	public void selectItem(String posterId) {
		selectItem = posterId;
		notifyDataSetChanged();
	}

	public void updateData(List<DbTabPoster> data) {
		listData = data;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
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

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item, null);
			holder = new ViewHolder();
			
			holder.RlBg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.RlBg.getLayoutParams();

			holder.modelPic = (ImageView) convertView
					.findViewById(R.id.model_pic_bg_id);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.modelPic
					.getLayoutParams();
			// The picture and its cover are widened by the gap and padded on the left by the same
			// amount. The 225-pixel image therefore sits at the right of a 257-pixel view, and the
			// gap separates neighbouring cells.
			param.width = imageWidth + dividDistance;
			param.height = imageHeight;
			holder.modelPic.setLayoutParams(param);
			holder.modelPic.setPadding(dividDistance, 0, 0, 0);

			holder.cover = (ImageView) convertView
					.findViewById(R.id.model_pic_id);
			RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) holder.cover
					.getLayoutParams();
			param1.width = imageWidth + dividDistance;
			param1.height = imageHeight;
			holder.cover.setLayoutParams(param1);
			holder.cover.setPadding(dividDistance, 0, 0, 0);

			holder.goneView = (TextView) convertView.findViewById(R.id.name_id);
			holder.goneView.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sets the corner value to 0 before each load; this adapter configures its FinalBitmap on
		// every call rather than once.
		mFb.configRoundCornerBitmap(0);
		mFb.display(holder.modelPic, listData.get(position)
				.getPosterImgThmbPath(), null, errorBitmap);

		if (selectItem.equals(listData.get(position).getPosterDetailID())) {
			holder.cover.setVisibility(View.VISIBLE);
			holder.cover.setImageBitmap(selectBitmap);
		} else {
			holder.cover.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		public RelativeLayout RlBg;
		public ImageView modelPic, cover;
		public TextView goneView;
	}

}
