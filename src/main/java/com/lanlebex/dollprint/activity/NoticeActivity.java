/*
 * Lists locally stored notifications under three tabs: activity, order and other. Each resume and
 * each tab tap reloads every Tab_Notification row from FinalDb, restyles the tab headers and
 * filters the rows by type into mCurrentNoticeData, which the adapter shows. Tapping a row hands
 * it to NoticeDetailActivity through a static field, marks it read in the database and lowers the
 * shared unread count.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.NoticeActivityAdapter;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Notification;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class NoticeActivity extends BaseActivity {
    private String TAG = "NoticeActivity";
    /**
     * itemClick binds list taps to onItemClick by name, as click binds the three tab layouts and
     * the back image to onClick.
     */
    @ViewInject(id = R.id.mActivityNotice, itemClick = "onItemClick")
    ListView mActivityNotice;
    private NoticeActivityAdapter mNoticeAdapter;
    @ViewInject(click = "onClick", id = R.id.mImg_back)
    ImageView mImg_back;
    // 活动消息
    @ViewInject(click = "onClick", id = R.id.activityLayout)
    RelativeLayout activityLayout;
    @ViewInject(id = R.id.activityText)
    TextView activityText;
    @ViewInject(id = R.id.activityLinearSelect)
    LinearLayout activityLinearSelect;
    // 订单消息
    @ViewInject(click = "onClick", id = R.id.orderLayout)
    RelativeLayout orderLayout;
    @ViewInject(id = R.id.orderText)
    TextView orderText;
    @ViewInject(id = R.id.orderLinearSelect)
    LinearLayout orderLinearSelect;

    // 其他消息
    @ViewInject(click = "onClick", id = R.id.otherLayout)
    RelativeLayout otherLayout;
    @ViewInject(id = R.id.otherText)
    TextView otherText;
    @ViewInject(id = R.id.otherLinearSelect)
    LinearLayout otherLinearSelect;
    // 所有的通知, 来自本地数据库.
    private ArrayList<Tab_Notification> mNoticeData = new ArrayList<Tab_Notification>();
    // tab 类型
    private final int ACTIVITY_TYPE = 1;
    private final int ORDER_TYPE = 2;
    private final int OTHER_TYPE = 3;
    /**
     * Holds the selected tab so onResume reloads the same tab after returning from the detail
     * screen. Its values 1, 2 and 3 match ACTIVITY_TYPE, ORDER_TYPE and OTHER_TYPE.
     */
    private int CURRENT_TPYE = 1;// 当前所在的tab项
    /**
     * Rows in the order shown. onItemClick indexes into it by list position, so it must be the
     * list last given to the adapter.
     */
    private ArrayList<Tab_Notification> mCurrentNoticeData;
    /**
     * Used only by getNoticeActivityData, which assigns a fresh entity to it on each loop step.
     */
    Tab_Notification mNoticeEntity = null;

    /**
     * No data is loaded here. onResume does that, so coming back to this screen also shows rows
     * marked read meanwhile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice);
        mNoticeAdapter = new NoticeActivityAdapter(this);
        mActivityNotice.setAdapter(mNoticeAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        initDate(CURRENT_TPYE);
    }

    /** 此方法做的事情： 1.初始化数据库数据 2.根据tab 当前类型适配相应的数据到listview上 */
    private void initDate(int type) {
        FinalDb db = Common.getFinalDb(this);
        // 获取数据库中的通知数据
        mNoticeData = (ArrayList<Tab_Notification>) db.findAll(Tab_Notification.class);
        Utils.LOGD(TAG, "通知的总数量" + mNoticeData.size());
        // A type other than 1, 2 or 3 matches no case, so the headers and the list stay as they
        // were.
        switch (type) {
            case ACTIVITY_TYPE: {
                activityText.setTextColor(getResources().getColor(R.color.black));
                activityLinearSelect.setVisibility(View.VISIBLE);
                orderText.setTextColor(getResources().getColor(R.color.gray));
                orderLinearSelect.setVisibility(View.GONE);
                otherText.setTextColor(getResources().getColor(R.color.gray));
                otherLinearSelect.setVisibility(View.GONE);
                mCurrentNoticeData = getNoticeActivityData();
                mNoticeAdapter.updateList(mCurrentNoticeData);

                break;
            }
            case ORDER_TYPE: {
                activityText.setTextColor(getResources().getColor(R.color.gray));
                activityLinearSelect.setVisibility(View.GONE);
                orderText.setTextColor(getResources().getColor(R.color.black));
                orderLinearSelect.setVisibility(View.VISIBLE);
                otherText.setTextColor(getResources().getColor(R.color.gray));
                otherLinearSelect.setVisibility(View.GONE);
                mCurrentNoticeData = getOrderInfoData();
                mNoticeAdapter.updateList(mCurrentNoticeData);
                break;
            }
            case OTHER_TYPE: {
                activityText.setTextColor(getResources().getColor(R.color.gray));
                activityLinearSelect.setVisibility(View.GONE);
                orderText.setTextColor(getResources().getColor(R.color.gray));
                orderLinearSelect.setVisibility(View.GONE);
                otherText.setTextColor(getResources().getColor(R.color.black));
                otherLinearSelect.setVisibility(View.VISIBLE);
                mCurrentNoticeData = getOtherInfoData();
                mNoticeAdapter.updateList(mCurrentNoticeData);
                break;
            }
        }
    }

    /** ListView的Item的点击事件 */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 通过mCurrentNoticeData.get(position);jump 该项
        NoticeDetailActivity.notification = mCurrentNoticeData.get(position);
        Utils.LOGD(TAG, "该信息id:" + mCurrentNoticeData.get(position).getId());
        // 点击后，变为已阅读通知状态.
        setNotifyCheck(mCurrentNoticeData.get(position).getId());
        Common.JumpActivity(this, NoticeDetailActivity.class);
    }

    /**
     * Marks one notification read by its database id. Only when the where-clause on id returns
     * exactly one non-null unread row is that row flagged, saved and the global unread counter
     * lowered by one. A row already read leaves the counter unchanged, so repeated taps do not
     * push it down.
     */
    private void setNotifyCheck(int id) {
        if (Environment.getExternalStorageDirectory().getAbsolutePath() != null) {
            FinalDb db = Common.getFinalDb(this);
            Utils.LOGD(TAG, "创建FinalDb对象");
            Utils.LOGD(TAG, "根据id来查询被选中的项--》" + id);
            List<Tab_Notification> noticeList = db.findAllByWhere(Tab_Notification.class, "id = "
                    + id);
            if (noticeList != null && noticeList.size() == 1) {
                if ((noticeList.get(0)) != null) {
                    Utils.LOGD(
                            TAG,
                            "noticeList.get(0).getId()=" + noticeList.get(0).getId() + "\n"
                                    + " position=" + id);
                    // 当前未阅读
                    if (!noticeList.get(0).isChecked()) {
                        noticeList.get(0).setChecked(true);// 设置nofity对象为已阅读.
                        Utils.LOGD(TAG, "设置为已点击成功--》");
                        CommonVariable.sNoticeNum -= 1;// 未阅读数量减一
                        db.update(noticeList.get(0), "id = " + id);
                        Utils.LOGD(TAG, " 更新数据库结束--》");
                    } else {
                        Utils.LOGD(TAG, "该项已经点击了--》");

                    }
                } else {
                    Utils.LOGD(TAG, "查询到的数据为空--》");

                }
            } else {
                Utils.LOGD(TAG, " 获得的数据为空--》");
            }
        }
    }

    /** 获取订单类型的信息. */
    private ArrayList<Tab_Notification> getOrderInfoData() {
        // The field is assigned as well as returned, so the caller's assignment stores the same
        // list.
        mCurrentNoticeData = new ArrayList<Tab_Notification>();
        // Walks the loaded list backwards, so rows appear in reverse of the order findAll
        // returned. For example, stored order rows A, B, C are shown as C, B, A.
        for (int i = mNoticeData.size() - 1; i >= 0; i--) {

            if (CommonVariable.sNoticeType_Order == mNoticeData.get(i).getType()) {
                mCurrentNoticeData.add(mNoticeData.get(i));

            }
        }
        return mCurrentNoticeData;
    }

    /** 获取其他类型的信息. */
    private ArrayList<Tab_Notification> getOtherInfoData() {
        mCurrentNoticeData = new ArrayList<Tab_Notification>();
        for (int i = mNoticeData.size() - 1; i >= 0; i--) {

            // Same backward filter as the order tab, keeping only rows of the other type.
            if (CommonVariable.sNoticeType_Other == mNoticeData.get(i).getType()) {
                mCurrentNoticeData.add(mNoticeData.get(i));
            }
        }
        return mCurrentNoticeData;
    }

    /** 获取活动类型的信息. */
    private ArrayList<Tab_Notification> getNoticeActivityData() {
        mCurrentNoticeData = new ArrayList<Tab_Notification>();
        for (int i = mNoticeData.size() - 1; i >= 0; i--) {
            mNoticeEntity = new Tab_Notification();

            // Only rows of the activity type are kept, again in reverse of the loaded order.
            if (CommonVariable.sNoticeType_Act == mNoticeData.get(i).getType()) {
                mCurrentNoticeData.add(mNoticeData.get(i));
                Utils.LOGD(TAG, "通知类型是活动信息" + i + mNoticeEntity.getNotify_title()
                        + mNoticeEntity.getNotify_desc() + mNoticeEntity.getId()
                        + mNoticeEntity.getNotify_start_time());
            }
        }
        return mCurrentNoticeData;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityLayout:
                // The tab is stored before reloading, so the next onResume shows it again.
                CURRENT_TPYE = 1;
                initDate(ACTIVITY_TYPE);
                break;
            case R.id.mImg_back:
                finish();
                break;
            case R.id.orderLayout:
                CURRENT_TPYE = 2;
                initDate(ORDER_TYPE);
                break;
            case R.id.otherLayout:
                CURRENT_TPYE = 3;
                initDate(OTHER_TYPE);
                break;
        }
    }
}
