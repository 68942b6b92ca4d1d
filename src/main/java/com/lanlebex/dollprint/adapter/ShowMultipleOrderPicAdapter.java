/*
 * Displays the picture of each order in a list as a rounded-corner square one fifth of the screen
 * wide. The list is fixed at construction, and getCount reads it directly, so it must not be null.
 * New cells are sized once and their caption hidden. Each bind then only reloads the picture from
 * the order's picture URL, using the bitmap passed in by the caller as the fallback.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.OrderInfo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 模板数据一样，只是作用分支时
 * 选中对应的模块小样的布满的适配器
 */
public class ShowMultipleOrderPicAdapter extends BaseAdapter
{

    /** 当前显示的订单列表数据 */
    private List<OrderInfo> orderInfoList;

    /** 上下文对象 */
    private Activity mContext;

    /** 加载显示图片的类 */
    private FinalBitmap mFb;

    /** 每个对应的ITEM图片的宽高(必须是正方形) */
    private int imageWidth;

    /** 左右间距 */
    private int dividDistance;
    
    private Bitmap errBitmap;

    /** 构造器 */
    public ShowMultipleOrderPicAdapter(List<OrderInfo> list, Activity activity,Bitmap err)
    {

        this.orderInfoList = list;
        this.mContext = activity;
        mFb = FinalBitmap.create(mContext);
        // Rounding is configured on the loader itself, so every image this adapter displays gets 8
        // dp corners.
        mFb.configRoundCornerBitmap(Utils.dip2px(activity, 8));

        int screenWidth = Common.getScreenWidth(activity);
        // On a 1080 pixel screen each image side is 216 pixels.
        imageWidth = screenWidth / 5;
        dividDistance = activity.getResources().getDimensionPixelOffset(
                R.dimen.dim_marginleft_right_value);
        this.errBitmap = err;
    }

    @Override
    public int getCount()
    {

        return orderInfoList.size();
    }

    @Override
    public Object getItem(int arg0)
    {

        return null;
    }

    @Override
    public long getItemId(int arg0)
    {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.act_modlibrary_gridview_item, null);
            holder = new ViewHolder();
            holder.modelName = (TextView) convertView
                    .findViewById(R.id.tv_name_id);
            holder.modelPic = (ImageView) convertView
                    .findViewById(R.id.iv_picshow_id);
            holder.layoutBg = (LinearLayout) convertView
                    .findViewById(R.id.lin_gridview_item);

            // 动态给图片大小
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // The extra width holds the right padding set below, so the visible picture stays
            // imageWidth square: with 216 and a 20 pixel gap the view is 236 by 216, with 20
            // pixels of padding.
            param.width = imageWidth + dividDistance;
            param.height = imageWidth;
            holder.modelPic.setLayoutParams(param);

            // modelPic右侧留出间距
            holder.modelPic.setPadding(0, 0, dividDistance, 0);
            holder.modelName.setVisibility(View.GONE);

            ViewGroup.LayoutParams paramLyout = holder.layoutBg
                    .getLayoutParams();
            // The item root may have no layout params yet, so fresh ones are made; either way its
            // height is the image plus a gap above and below, 256 in the example above.
            if (paramLyout == null)
            {
                paramLyout = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, imageWidth
                                + dividDistance * 2);
            }
            else
            {
                paramLyout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                paramLyout.height = imageWidth + dividDistance * 2;
            }
            holder.layoutBg.setLayoutParams(paramLyout);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // 展示图片
        mFb.display(holder.modelPic,orderInfoList.get(position).getPicUrl(), null, errBitmap);
        return convertView;

    }

    class ViewHolder
    {
        public TextView modelName;

        public ImageView modelPic;

        public LinearLayout layoutBg;
    }

}
