/*
 * Lists shopping-cart entries with a selection box, a rounded thumbnail, name, size, line total
 * and quantity. In edit mode each row swaps its info block for plus and minus controls. Clicks
 * change the ShoppingCartEntity in place, redraw the list and report to mHandler with Task.CUSTOM:
 * 4097 for a selection change, 4098 with a Bundle of number and position for a quantity change, so
 * the screen holding the handler recomputes totals. Edited quantities go into Model_Num_tmp, while
 * Model_Num is only read here, so mHandler must be set before any row is clicked.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ShoppingCartEntity;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class UserShoppingCartAdapter extends BaseAdapter {
    /**
     * Replaced by reference in the second constructor and in updateList; neither checks for null,
     * and getCount reads its size directly.
     */
    ArrayList<ShoppingCartEntity> mShoppingCartList = new ArrayList<ShoppingCartEntity>();
    private LayoutInflater listContainer;
    private Activity context;
    private Bundle bdl;
    private TaskService.TaskHandler mHandler;
    private ListView mListView;
    private boolean mIsEdit = false;
    private FinalBitmap mFb = null;

    public UserShoppingCartAdapter(Activity context) {
        this.context = context;
        listContainer = LayoutInflater.from(this.context);
        // Thumbnails are drawn through FinalBitmap with corners rounded by 8 dip, converted to
        // pixels for this device.
        mFb = FinalBitmap.create(this.context);
        mFb.configRoundCornerBitmap(Utils.dip2px(this.context, 8));
        // Built from the default 256×256 drawable in both constructors and released only through
        // recycleUnuseBitmap.
        errorBitmap=Common.convertResource2Bitmap(context, R.drawable.default_256_256);
    }

    public UserShoppingCartAdapter(Activity context, ArrayList<ShoppingCartEntity> objects) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.mShoppingCartList = objects;
        mFb = FinalBitmap.create(this.context);
        mFb.configRoundCornerBitmap(Utils.dip2px(this.context, 8));
        errorBitmap=Common.convertResource2Bitmap(context, R.drawable.default_256_256);
    }
    private Bitmap errorBitmap;
    /**
     * Hands errorBitmap to Utils.recyleBitmap; call it only once the adapter is no longer used.
     */
    public void recycleUnuseBitmap(){
        Utils.recyleBitmap(errorBitmap);
    }
    public ListView getmListView() {
        return mListView;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setmHandler(TaskService.TaskHandler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Unlike the other adapters, a null list is stored as given.
     */
    public void updateList(ArrayList<ShoppingCartEntity> list) {
        this.mShoppingCartList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShoppingCartList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private ListItemView listItemView = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A final copy of the position is captured by the three listeners, which are attached
        // again on every binding so a recycled row acts on its current position.
        final int selectID = position;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.act_user_shoppingcart_item1, null);
            listItemView.mSelectedLin = (LinearLayout) convertView.findViewById(R.id.mSelectedLin);
            listItemView.mModelInfoLayout = (LinearLayout) convertView.findViewById(R.id.lin_goods_info_id);
            listItemView.mModelNumLayout = (LinearLayout) convertView.findViewById(R.id.lin_edit_show_id);
            listItemView.mSelectedPic = (ImageView) convertView.findViewById(R.id.mSelectedPic);
            listItemView.mModelPic = (ImageView) convertView.findViewById(R.id.mModelPic);
            listItemView.mName = (TextView) convertView.findViewById(R.id.mName);
            listItemView.mStyle = (TextView) convertView.findViewById(R.id.mStyle);
            listItemView.mMaterial = (TextView) convertView.findViewById(R.id.mMaterial);
            listItemView.mModelNum = (TextView) convertView.findViewById(R.id.mModelNum);
            listItemView.mRecudeNum = (ImageView) convertView.findViewById(R.id.mRecude);
            listItemView.mAddNum = (ImageView) convertView.findViewById(R.id.mAdd);
            listItemView.mPreferential = (TextView) convertView.findViewById(R.id.tv_preferential_bar_id);
            listItemView.mPreferentialPrice = (TextView) convertView.findViewById(R.id.tv_preferential_price_id);
            listItemView.mOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price_id);
            // setFlags replaces the paint flags, so strike-through and anti-aliasing are both set
            // together, once per inflated view.
            listItemView.mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            listItemView.mGoodsNum = (TextView) convertView.findViewById(R.id.tv_goods_num_id);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置控件数据
        if (mShoppingCartList.get(position).isSelect())
            listItemView.mSelectedPic.setImageResource(R.drawable.ico_choose);
        else
            listItemView.mSelectedPic.setImageResource(R.drawable.ico_unchecked);
        // The thumbnail URL is handed to FinalBitmap, which fills mModelPic with the image.
        mFb.display(listItemView.mModelPic, mShoppingCartList.get(position).getNet_thumb_nails_url());


        listItemView.mName.setText(mShoppingCartList.get(position).getModel_name());
        listItemView.mStyle.setText(
                (mShoppingCartList.get(position).getModel_size())
                        + context.getResources().getString(R.string.str_centimeter_value));

        // 跟加减按钮显示进行数量显示
        int num = 0;
        // In edit mode a Model_Num_tmp of 0 means no edit yet, so it is seeded from Model_Num.
        // Example: Model_Num 3, tmp 0 gives tmp 3 and shows 3; after one plus click tmp is 4 and 4
        // is shown. Outside edit mode Model_Num is shown and tmp is ignored.
        if (ismIsEdit()) {
            listItemView.mModelInfoLayout.setVisibility(View.GONE);
            listItemView.mModelNumLayout.setVisibility(View.VISIBLE);
            if (mShoppingCartList.get(position).getModel_Num_tmp() == 0) {
                num = mShoppingCartList.get(position).getModel_Num();
                mShoppingCartList.get(position).setModel_Num_tmp(num);
            } else {
                num = mShoppingCartList.get(position).getModel_Num_tmp();
            }
        } else {
            listItemView.mModelInfoLayout.setVisibility(View.VISIBLE);
            listItemView.mModelNumLayout.setVisibility(View.GONE);
            num = mShoppingCartList.get(position).getModel_Num();
        }
        listItemView.mModelNum.setText(Integer.toString(num));

        // 显示总价格
        String str1 = String.format("%.2f", mShoppingCartList.get(position).getModel_Price() * num);
        listItemView.mPreferentialPrice.setText(context.getResources().getString(R.string.str_money_value) + str1);
        // 判断优惠情况
        if (mShoppingCartList.get(position).getModel_Original_Price() == mShoppingCartList.get(position)
                .getModel_Price()) {
            listItemView.mPreferential.setVisibility(View.GONE);
            listItemView.mOriginalPrice.setVisibility(View.GONE);
        } else {
            listItemView.mPreferential.setVisibility(View.VISIBLE);
            listItemView.mOriginalPrice.setVisibility(View.VISIBLE);
            listItemView.mOriginalPrice.setText(context.getResources().getString(R.string.str_money_value)
                    + mShoppingCartList.get(position).getModel_Original_Price());
        }
        // The count line repeats num with the "x" prefix string, so it matches the quantity shown
        // in edit mode.
        listItemView.mGoodsNum.setText(context.getResources().getString(R.string.str_x_value) + Common.Int2String(num));

        // 加注册事件
        listItemView.mSelectedLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entity's flag, redraws, then sends 4097 without a Bundle; mHandler
                // must not be null here.
                if (mShoppingCartList.get(selectID).isSelect())
                    mShoppingCartList.get(selectID).setSelect(false);
                else
                    mShoppingCartList.get(selectID).setSelect(true);

                notifyDataSetChanged();
                mHandler.sendObjectMessage(Task.CUSTOM, null, 4097);
            }
        });

        listItemView.mAddNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base is Model_Num_tmp in edit mode and Model_Num otherwise, so outside edit
                // mode Model_Num 2 yields 3. There is no upper limit.
                int num = 0;
                if (mIsEdit) {
                    num = mShoppingCartList.get(selectID).getModel_Num_tmp() + 1;
                } else {
                    num = mShoppingCartList.get(selectID).getModel_Num() + 1;
                }

                // 做一个存储
                mShoppingCartList.get(selectID).setModel_Num_tmp(num);
                // 总价由主UI界面改变
                bdl = new Bundle();
                bdl.putInt("number", num);
                bdl.putInt("position", selectID);
                mHandler.sendObjectMessage(Task.CUSTOM, bdl, 4098);
                notifyDataSetChanged();

            }
        });

        listItemView.mRecudeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = 0;
                if (mIsEdit) {
                    // The quantity is clamped to at least 1: tmp 1 gives 0, which becomes 1, and
                    // the message is still sent with 1.
                    num = mShoppingCartList.get(selectID).getModel_Num_tmp() - 1;
                } else {
                    num = mShoppingCartList.get(selectID).getModel_Num() - 1;
                }
                if (num <= 1) {
                    num = 1;
                }

                // 做一个存储
                mShoppingCartList.get(selectID).setModel_Num_tmp(num);

                // 总价由主UI界面改变
                bdl = new Bundle();
                bdl.putInt("number", num);
                bdl.putInt("position", selectID);
                mHandler.sendObjectMessage(Task.CUSTOM, bdl, 4098);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public boolean ismIsEdit() {
        return mIsEdit;
    }

    /**
     * Only stores the flag; rows change layout on the next notifyDataSetChanged.
     */
    public void setmIsEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    /**
     * Holder for one row's views, kept as the row's tag so a recycled view skips findViewById.
     */
    public final class ListItemView {
        public LinearLayout mSelectedLin;// 选择线性布局
        public LinearLayout mModelInfoLayout; // 模型信息显示布局
        public LinearLayout mModelNumLayout; // 模型信息增加减少显示布局
        public ImageView mSelectedPic; // 选择框背景显示
        public ImageView mModelPic; // 模型小图标
        public TextView mName; // 商品名称
        public TextView mStyle; // 商品类型尺寸
        public TextView mMaterial; // 材料
        public TextView mModelNum; // 数量
        public ImageView mRecudeNum; // 减法
        public ImageView mAddNum; // 加法
        public TextView mPreferential;// 优惠
        public TextView mPreferentialPrice; // 优惠价格
        public TextView mOriginalPrice; // 原价
        public TextView mGoodsNum;// 商品数量
    }
}
