/*
 * Lists user notifications, choosing an icon background and a short label by notification type and
 * greying the text of entries already marked checked. The list comes from the constructor and
 * getCount reads it directly, so it must not be null. updateList can swap the list later and skips
 * null. New rows are sized once from the screen width and reused through the ListItemView tag.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Notification;

import java.util.ArrayList;

public class UserMessageAdapter extends BaseAdapter
{

    private Activity context;

    private ListView mListView;

    private LayoutInflater listContainer;

    /**
     * Holds whichever row holder was set last; getView reassigns it on every call before using it.
     */
    private ListItemView listItemView = null;

    private ArrayList<Tab_Notification> mNoticeData;

    int count = 100;
    
    private int sreenWidth;

    public ListView getmListView()
    {

        return mListView;
    }

    public void setmListView(ListView mListView)
    {

        this.mListView = mListView;
    }

    private TaskService.TaskHandler mHandler;

    public void setmHandler(TaskService.TaskHandler mHandler)
    {

        this.mHandler = mHandler;
    }

    // 构造函数
    public UserMessageAdapter(Activity Activity,
            ArrayList<Tab_Notification> mNoticeData)
    {

        context = Activity;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.mNoticeData = mNoticeData;
        // Every size and text size in a row is a fraction of this screen width.
        sreenWidth = Common.getScreenWidth(context);
    }
    
    public void updateList(ArrayList<Tab_Notification> mNoticeData){
        if(mNoticeData!=null){
            this.mNoticeData = mNoticeData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {

        return mNoticeData.size();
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

        // 自定义视图
        if (convertView == null)
        {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.act_user_message_item,
                    null);

            listItemView.mPic = (TextView) convertView
                    .findViewById(R.id.mMessagePic);
            android.view.ViewGroup.LayoutParams param = listItemView.mPic.getLayoutParams();
            // Icon height is 16% of the screen width, 172 pixels on a 1080 pixel screen.
            param.height = (int) (sreenWidth*0.16);
            listItemView.mPic.setLayoutParams(param);
            listItemView.rotationText = (TextView) convertView
                    .findViewById(R.id.rotationText);
            param = listItemView.rotationText.getLayoutParams();
            // The label is a square 5% of the screen width, 54 pixels at 1080. Its text size is 2%
            // of the width, converted by Utils.px2dip and passed to setTextSize, which reads the
            // value as scaled pixels.
            param.height = (int)(sreenWidth*0.05f);
            param.width = (int)(sreenWidth*0.05f);
            listItemView.rotationText.setLayoutParams(param);
            listItemView.rotationText.setTextSize(Utils.px2dip(context, sreenWidth*0.04f*0.5f));
            listItemView.mMessageText = (TextView) convertView
                    .findViewById(R.id.mMessageText);
            param = listItemView.mMessageText.getLayoutParams();
            // The message text fills the screen width minus the side margin on both sides; its
            // size is 3.5% of the screen width, converted the same way.
            param.width = sreenWidth-context.getResources().getDimensionPixelOffset(R.dimen.dim_marginleft_right_value)*2;
            listItemView.mMessageText.setLayoutParams(param);
            listItemView.mMessageText.setTextSize(Utils.px2dip(context, sreenWidth*0.035f));
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        // Types 1, 2 and 0 each choose an icon background and a label string; any other type
        // leaves both as they were on the reused view.
        if (1==mNoticeData.get(position).getType())
        {
            listItemView.mPic
                    .setBackgroundResource(R.drawable.pic_user_message_other);
            listItemView.rotationText
                    .setText(R.string.str_activities_value);
        }else if (2==mNoticeData.get(position).getType())
        {
            listItemView.mPic
                    .setBackgroundResource(R.drawable.pic_user_message_order);
            listItemView.rotationText
                    .setText(R.string.str_deals_value);
        }
        else if(mNoticeData.get(position).getType()==0)
        {
            listItemView.mPic
                    .setBackgroundResource(R.drawable.pic_user_message_redbag);
            listItemView.rotationText
                    .setText(R.string.str_bonus_value);
        }

        listItemView.mMessageText.setText(mNoticeData.get(position)
                .getNotify_desc());

        // Checked entries are shown in grey and the rest in the edit-text colour; both branches
        // set the colour, so recycled rows are always updated.
        if (mNoticeData.get(position).isChecked())
        {
            listItemView.mMessageText.setTextColor(context.getResources()
                    .getColor(R.color.grey));
        }
        else
        {
            listItemView.mMessageText.setTextColor(context.getResources()
                    .getColor(R.color.col_editText));
        }
        return convertView;
    }

    public final class ListItemView
    { // 自定义控件集合

        public TextView mPic;

        public TextView rotationText;

        public TextView mMessageText;

    }

}
