/*
 * Draws an order's progress as a vertical timeline, one OrderEntity per row, with a dot, an upper
 * and a lower connector line, a status text and a time. Sizes and margins are fractions of the
 * screen height read in the two-argument constructor. Row 0 is the highlighted current step, and
 * the last row hides its lower line and bottom separator, so connectors only join neighbouring
 * rows.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.OrderEntity;

import java.util.ArrayList;

public class UserOrderprogressAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private Activity context;
    private int mScreenHeight;
    ArrayList<OrderEntity> mOrderList;
    private TaskService.TaskHandler mHandler;
    /**
     * Stored only for callers through the getter and setter; getView does not read it.
     */
    private android.widget.ListView mListView;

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
     * Only the two-argument constructor reads the screen height; with this one mScreenHeight stays
     * 0 and mOrderList stays null until updateList supplies a list.
     */
    public UserOrderprogressAdapter(Activity context) {
        this.context = context;
        listContainer = LayoutInflater.from(this.context);
    }

    public UserOrderprogressAdapter(Activity context, ArrayList<OrderEntity> orderList) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.mOrderList = orderList;
        mScreenHeight = Common.getScreenHeight(context);
    }

    /**
     * A null list is ignored, so the previous rows stay on screen.
     */
    public void updateList(ArrayList<OrderEntity> mList) {
        if (mList != null) {
            this.mOrderList = mList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mOrderList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but for a recycled view it is replaced by the one
        // stored in the tag.
        listItemView = new ListItemView();
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.user_order_progress_item, null);
            //时间点
            listItemView.isSelect1 = (ImageView) convertView.findViewById(R.id.isSelect1);

            //上方导线
            listItemView.line1 = (View) convertView.findViewById(R.id.line1);
            ViewGroup.LayoutParams param1 = listItemView.line1.getLayoutParams();
            // Example: with a 1920 px screen the upper line is 1920 × 0.023 = 44.16, cast to 44
            // px.
            param1.height = (int) (mScreenHeight * 0.023);
            listItemView.line1.setLayoutParams(param1);

            //下方导线
            listItemView.line2 = (View) convertView.findViewById(R.id.line2);

            //时间走向
            listItemView.orderStatus = (TextView) convertView.findViewById(R.id.text1);
            RelativeLayout.LayoutParams layparam2 = (RelativeLayout.LayoutParams) listItemView.orderStatus.getLayoutParams();
            // Same 2.3% step as the line height, so the status text starts where the upper line
            // ends.
            layparam2.topMargin = (int) (mScreenHeight * 0.023);
            listItemView.orderStatus.setLayoutParams(layparam2);
            // 2.1% of the screen height is passed through Utils.px2dip as the text size; 1920 px
            // gives 40.32 before that call.
            listItemView.orderStatus.setTextSize(Utils.px2dip(context, mScreenHeight * 0.021f));

            //时间
            listItemView.data1_1 = (TextView) convertView.findViewById(R.id.data1_2);
            RelativeLayout.LayoutParams layparam3 = (RelativeLayout.LayoutParams) listItemView.data1_1.getLayoutParams();
            layparam3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layparam3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // With 1920 px this is a top margin of 34 px (from 34.56) and a bottom margin of 44
            // px.
            layparam3.topMargin = (int) (mScreenHeight * 0.018);
            layparam3.bottomMargin = (int) (mScreenHeight * 0.023);
            listItemView.data1_1.setLayoutParams(layparam3);
            listItemView.data1_1.setTextSize(Utils.px2dip(context, mScreenHeight * 0.019f));

            listItemView.bottom_line = (View) convertView.findViewById(R.id.bottom_line);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Runs for new and recycled views alike, so the text always matches the current position.
        listItemView.orderStatus.setText(mOrderList.get(position).getOrderPrdgress());

        //最后一个时点
        if (position == mOrderList.size() - 1) {
            listItemView.line2.setVisibility(View.INVISIBLE);
            listItemView.bottom_line.setVisibility(View.INVISIBLE);

        } else {
            // Recycled views must be made visible again, since an earlier binding may have hidden
            // them as the last row.
            listItemView.line2.setVisibility(View.VISIBLE);
            listItemView.bottom_line.setVisibility(View.VISIBLE);
        }
        //如果是第一个时间点，需要改变特殊属性
        if (position == 0) {

            listItemView.line1.setVisibility(View.INVISIBLE);
            listItemView.orderStatus.setTextColor(context.getResources().getColor(R.color.redOrange));
            // The first row uses 2.4% of the screen height, larger than the 2.1% set at inflation.
            listItemView.orderStatus.setTextSize(Utils.px2dip(context, mScreenHeight * 0.024f));
            listItemView.isSelect1.setBackgroundResource(R.drawable.ico_choose);

        } else {

            // The else branch restores the upper line, grey text and the normal dot that a reused
            // first-row view may carry.
            listItemView.line1.setVisibility(View.VISIBLE);
            listItemView.orderStatus.setTextColor(context.getResources().getColor(R.color.gray));
            listItemView.isSelect1.setBackgroundResource(R.drawable.toastnormal);
        }

        Utils.LOGD("debug", "getOrderCurrentTime() = " + mOrderList.get(position).getOrderCurrentTime());
        listItemView.data1_1.setText(mOrderList.get(position).getOrderCurrentTime());
        // The text is read back from the view only so it can be logged next to the raw value.
        String date = listItemView.data1_1.getText().toString();
        Utils.LOGD("debug", "date = " + date);

        return convertView;
    }

    public final class ListItemView {
        public View line1;
        public View line2;
        public ImageView isSelect1;
        public TextView orderStatus;
        public TextView data1_1;
        public View bottom_line;
    }


}
