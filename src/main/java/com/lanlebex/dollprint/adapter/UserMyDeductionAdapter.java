/*
 * Adapts a list of deduction rows, each a Map of string keys, into coupon-style list items.
 * getView styles each row by its "type" and per-row "disable" values and fills its texts from the
 * map. selectItem and dealSelectData keep at most one row marked through the "isSelect" key and
 * report the change to mHandler. The adapter-wide disable flag, set through setisDisable, decides
 * whether the selection icon is shown at all.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserMyDeductionAdapter extends BaseAdapter {
    private String TAG = "UserMyDeductionAdapter";
    private TaskService.TaskHandler mHandler;
    /**
     * Starts empty, so the one-argument constructor gives a zero-row list; updateList swaps in the
     * caller's list by reference and ignores null.
     */
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    private LayoutInflater listContainer;
    private Activity context;
    private Resources res;

    private String minCostStr;

    public UserMyDeductionAdapter(Activity context) {
        this.context = context;
        listContainer = LayoutInflater.from(this.context);
        res = context.getResources();
    }

    public UserMyDeductionAdapter(Activity context, List<Map<String, Object>> objects) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = objects;
        res = context.getResources();
    }

    /**
     * Optional: without a handler, selectItem still updates the maps but sends no message.
     */
    public void setmHandler(TaskService.TaskHandler handler) {
        this.mHandler = handler;
    }

    public void updateList(List<Map<String, Object>> objects) {
        if (objects != null) {
            this.listItems = objects;
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the row at position and clears every other row. Example: row 1 already selected,
     * selectItem(1) makes all three rows false and reports isSelect=false for position 1. A
     * position at or past the end matches no row, so all rows are cleared and nothing is sent.
     */
    public void selectItem(int position) {
        if (position < 0 || listItems == null) {
            return;
        }
        for (int i = 0; i < listItems.size(); i++) {
            // A row with no "isSelect" key counts as unselected.
            if (listItems.get(i).containsKey("isSelect")) {
                dealSelectData(position, i, (Boolean) listItems.get(i).get("isSelect"));
                continue;
            }
            dealSelectData(position, i, false);
        }

        notifyDataSetChanged();
    }

    /**
     * Only the row equal to position is flipped and reported; every other row is set to false,
     * whatever isSelect says.
     */
    private void dealSelectData(int position, int position_i, boolean isSelect) {
        boolean select = false;
        if (position == position_i) {
            select = !isSelect;
            listItems.get(position_i).put("isSelect", select);
            if (mHandler != null) {
                Bundle bdl = new Bundle();
                bdl.putBoolean("isSelect", select);
                bdl.putInt("position", position_i);

                // The Bundle carries the new state and the row index under the message number 17.
                mHandler.sendObjectMessage(Task.TASK_OK, bdl, 17);
            }
        } else {
            listItems.get(position_i).put("isSelect", select);
        }
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * Rows are identified only by position; neither an item nor an id is returned.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holder for the row being bound in the current getView call; it is replaced on each call, so
     * it is not valid outside getView.
     */
    private ListItemView listItemView = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated and its children are looked up once, then kept as the tag so
        // recycled views skip findViewById.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.act_user_coupons_item, null);
            listItemView.mBackGround = (RelativeLayout) convertView.findViewById(R.id.mBackGround);
            listItemView.mSelectBlock = (ImageView) convertView.findViewById(R.id.mSelectBlock);
            listItemView.mMessageText = (TextView) convertView.findViewById(R.id.mMessageText);
            listItemView.mPrice = (TextView) convertView.findViewById(R.id.mPrice);
            listItemView.mDateYear = (TextView) convertView.findViewById(R.id.mDateYear);
            listItemView.mDateMonth = (TextView) convertView.findViewById(R.id.mDateMonth);
            listItemView.rotationText = (TextView) convertView.findViewById(R.id.rotationText);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Every map must hold a Boolean under "disable"; a missing value cannot be unboxed.
        boolean isDisable = (boolean) listItems.get(position).get("disable");
        // Type 0 is green with a minimum-cost label, types 1 and 3 are red-orange with fixed
        // labels; other values set neither colour nor label.
        if (listItems.get(position).get("type") != null) {
            int type = (int) listItems.get(position).get("type");
            if (type == 0) {// 满减优惠
                setViewColor(listItemView, res.getColor(R.color.green), isDisable);
                // min_cost is turned into text and dropped into the format string; for example 50
                // becomes "50".
                minCostStr = String.format(res.getString(R.string.str_min_cost_value),
                        listItems.get(position).get("min_cost") + "");
                listItemView.rotationText.setText(minCostStr);
            } else if (1 == type) {// 优惠券---红包
                setViewColor(listItemView, res.getColor(R.color.redOrange), isDisable);
                listItemView.rotationText.setText(R.string.str_coupons_value);


            } else if (3 == type) {// 分享送红包
                setViewColor(listItemView, res.getColor(R.color.redOrange), isDisable);
                listItemView.rotationText.setText(R.string.str_share_bonus_value);
            }
        }
        // "BackGround" must hold an int drawable resource id.
        listItemView.mBackGround.setBackgroundResource((int) listItems.get(position).get("BackGround"));
        // Appending "" turns any stored value, including numbers, into its text.
        listItemView.mPrice.setText(listItems.get(position).get("Price") + "");
        listItemView.mDateYear.setText(listItems.get(position).get("start_time") + "");
        listItemView.mDateMonth.setText(listItems.get(position).get("end_time") + "");
        listItemView.mMessageText.setText(listItems.get(position).get("messageText") + "");
        // Reads the adapter-wide flag, not the row's "disable" value; while it is true the icon is
        // hidden for every row.
        if (!disable) {
            if (listItems.get(position).containsKey("isSelect")) {
                boolean isSelect = (boolean) listItems.get(position).get("isSelect");
                if (isSelect) {
                    listItemView.mSelectBlock.setImageResource(R.drawable.bonus_select);
                } else {
                    listItemView.mSelectBlock.setImageResource(R.drawable.bonus_unselect);
                }
            }
        } else {
            listItemView.mSelectBlock.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A disabled row overrides the passed colour with grey; only the price and the two date texts
     * are recoloured.
     */
    private void setViewColor(ListItemView itemView, int color, boolean disable) {
        if (disable) {
            color = res.getColor(R.color.grey);
        }
        itemView.mPrice.setTextColor(color);
        itemView.mDateYear.setTextColor(color);
        itemView.mDateMonth.setTextColor(color);
    }

    /**
     * Defaults to true, so selection icons stay hidden until setisDisable(false) is called.
     */
    private boolean disable = true;

    public void setisDisable(boolean isDisable) {
        this.disable = isDisable;
    }

    public final class ListItemView {
        public RelativeLayout mBackGround;
        public ImageView mSelectBlock;
        public TextView rotationText;
        public TextView mMessageText;
        public TextView mPrice;
        public TextView mDateYear;
        public TextView mDateMonth;
        public boolean isSelect = false;
    }
}
