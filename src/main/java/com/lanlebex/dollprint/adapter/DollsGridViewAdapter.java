/*
 * Feeds a grid of saved creations, each cell showing a rounded thumbnail over a background frame,
 * with the creation's name below. The constructors differ in whether a column width is given. With
 * a width, getView sizes the frame to that square, sizes the picture 2 dp smaller with a 1 dp
 * offset, and scales the text with it; without one, both views wrap their content. Thumbnails load
 * asynchronously through one FinalBitmap shared by all cells, and its completion callback reveals
 * the frame of the cell that finished loading.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.DbTabCreation;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 图库Grid需要的数据Adapter
 * 
 * 
 */
public class DollsGridViewAdapter extends BaseAdapter {
    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 模型资源数据列表
     */
    private ArrayList<DbTabCreation> items = new ArrayList<DbTabCreation>();
    /**
     * Placeholder passed to FinalBitmap for thumbnails that fail to load; recycleUnuseBitmap hands
     * it to Utils.recyleBitmap.
     */
    private Bitmap errorBitmap;
    private FinalBitmap fb;
    /**
     * Cell width in pixels; it stays zero with the one-argument constructor, which switches sizing
     * to wrap content.
     */
    private int mItemWidth;

	public DollsGridViewAdapter(Context ctx) {
		fb = FinalBitmap.create(ctx);
		mContext = ctx;
		errorBitmap = Common.convertResource2Bitmap(mContext,R.drawable.default_256_256);
	}
	
	public DollsGridViewAdapter(Context ctx,int columnWidth) {
		errorBitmap = Common.convertResource2Bitmap(ctx,R.drawable.default_256_256);
		fb = FinalBitmap.create(ctx);
		mContext = ctx;
		mItemWidth = columnWidth;
	}

    /**
     * 回收无用数据
     */
    public void recycleUnuseBitmap() {
        // Call this only once the grid no longer binds cells, since getView keeps passing
        // errorBitmap to FinalBitmap.
        Utils.recyleBitmap(errorBitmap);
    }

    /**
     * 更新数据
     * 
     * @param items
     *            资源数据
     */
    public void updateList(ArrayList<DbTabCreation> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero cells.
        return (items != null && items.size() > 0 ? items.size() : 0);
    }

    @Override
    public Integer getItem(int position) {
        // Cells are addressed by position only; getView reads the creation itself from items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListItem数据
     */
    public static final class ListItemView {
        /** 图片 */
        public ImageView mModelPic;
        /** 图片背景 */
        public ImageView mModelPicBg;
        /** 名称 */
        public TextView mName;
        public ImageView Selected;
    }

    @Override
    public View getView(int position, View p_ConvertView, ViewGroup p_Parent) {
        final ListItemView listItemView;

        if (p_ConvertView == null) {
            listItemView = new ListItemView();

            p_ConvertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, p_Parent, false);

            listItemView.Selected = (ImageView) p_ConvertView.findViewById(R.id.select_pic_id);
            listItemView.mName = (TextView) p_ConvertView.findViewById(R.id.name_id);
            listItemView.mModelPic = (ImageView) p_ConvertView.findViewById(R.id.model_pic_id);
            listItemView.mModelPicBg = (ImageView) p_ConvertView.findViewById(R.id.model_pic_bg_id);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listItemView.mModelPicBg.getLayoutParams();
            // With a width of 300 px the frame is 300 by 300 and the picture is 300 minus 2 dp,
            // shifted 1 dp from the top and left, which leaves a 1 dp border of frame around it.
            if (mItemWidth != 0) {
				params.height = mItemWidth;
				params.width = mItemWidth;
			} else {
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			listItemView.mModelPicBg.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) listItemView.mModelPic.getLayoutParams();
            if (mItemWidth != 0) {
				params.height = mItemWidth - Utils.dip2px(mContext, 2);
				params.width = mItemWidth - Utils.dip2px(mContext, 2);
			} else {
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
            params.topMargin = Utils.dip2px(mContext, 1);
            params.leftMargin = Utils.dip2px(mContext, 1);
            listItemView.mModelPic.setLayoutParams(params);

            p_ConvertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) p_ConvertView.getTag();
        }
        //缩略图path
        String imageUrl = items.get(position).getScreen_thumb_nails_url().replace(Sdcard3DprintUtil.sView_png, Sdcard3DprintUtil.sThumbView);
        if (!ToolUtil.isEmpty(imageUrl)) {
            // The 6 dp corner radius is set on the shared FinalBitmap before each display.
            fb.configRoundCornerBitmap(Utils.dip2px(mContext, 6));
            fb.display(listItemView.mModelPic, imageUrl, null, errorBitmap);
            final ImageView targetView = listItemView.mModelPic;
            final ImageView tagetViewBg = listItemView.mModelPicBg;
            // The completion listener lives on the shared FinalBitmap, so each bind replaces the
            // previous one; the identity check reveals the frame only when the finished view is
            // the one this bind captured.
            fb.setLoadingComplete(new FinalBitmap.BitmapComplete() {
                @Override
                public void onComplete(View p_View) {
                    if (p_View == targetView) {
                    	tagetViewBg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        listItemView.mName.setText(items.get(position).getCreationName());
        // Passes a tenth of the cell width as the size value, for example 300 px gives 30, and 0
        // when no width was given.
        Common.setTextSize(mContext, listItemView.mName, mItemWidth / 10,Common.BY_ORIGINAL);

        return p_ConvertView;
    }
}
