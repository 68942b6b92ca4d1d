/*
 * Shows the bonus list held in CreateOrderAct.sBonusEntityList as two tabs of deductions: usable
 * ones (status 1) and used ones (status 2, 3 or 4, which are rewritten to 4). initData splits the
 * entities, turns each group into row maps through getListItems and writes the counts into the tab
 * labels; initView then gives the adapter one group's rows and turns item clicks on or off.
 * mHandler is handed to the adapter and keeps mSelectBonusPosition current when it gets
 * CHECK_SELECTED messages. The use button returns that position as the result and sets
 * CreateOrderAct.isSelected to true; the back button and back key set it to false.
 */
package com.lanlebex.dollprint.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.UserMyDeductionAdapter;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.BonusEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserMyDeductionActivity extends BaseActivity {

    private String TAG = "UserMyCouponsActivity";
    private UserMyDeductionAdapter mUserMessageAdapter;
    @ViewInject(id = R.id.mMessagelList)
    private ListView mMessagelList;
    @ViewInject(click = "onClick", id = R.id.lin_back)
    LinearLayout lin_back;
    @ViewInject(id = R.id.mNoCoupons)
    LinearLayout mNoCoupons;
    @ViewInject(id = R.id.mNormal_Show)
    LinearLayout mNormal_Show;
    /**
     * Indexed by getListItems: 0 (green) for usable type 0, 1 (red) for usable types 1 and 3, 2
     * (gray) for any bonus whose status is not 1.
     */
    private Integer[] BackGround = new Integer[]{R.drawable.ticket_bg_green_normal, R.drawable.ticket_bg_red_normal,
            R.drawable.ticket_bg_gray_disable};

    @ViewInject(id = R.id.UseringText)
    TextView UseringText;
    @ViewInject(id = R.id.UseredText)
    TextView UseredText;
    @ViewInject(id = R.id.UseringSelectLine)
    LinearLayout UseringSelectLine;
    @ViewInject(id = R.id.UseredSelectLine)
    LinearLayout UseredSelectLine;

    @ViewInject(click = "onClick", id = R.id.UseringLayout)
    RelativeLayout UseringLayout;
    @ViewInject(click = "onClick", id = R.id.UseredLayout)
    RelativeLayout UseredLayout;

    @ViewInject(click = "onClick", id = R.id.lin_use)
    private LinearLayout mLlUseNow;
    @ViewInject(click = "onClick", id = R.id.mUse)
    private TextView mTvUseNow;

    /**
     * Tab identifiers passed to initView; any other value leaves the screen unchanged.
     */
    private final int Usering = 1;
    private final int Usered = 2;
    /**
     * Comes from the "disable" extra; when true the use controls are hidden and initView never
     * switches the adapter out of its disabled state.
     */
    private boolean disable = false;
    /**
     * -1 means nothing selected; otherwise it is a position in the usable list, restored from the
     * intent, changed by mHandler and returned by the use button.
     */
    private int mSelectBonusPosition = -1;

    /**
     * Message code: a deduction was selected or deselected
     */
    public static final int CHECK_SELECTED = 17;

    /**
     * Both lists are built by initData before initView first reads them.
     */
    private List<Map<String, Object>> usingListItems;
    private List<Map<String, Object>> usedListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_deduction);
        // Without extras, disable stays false and no selection is restored.
        if (null != getIntent() && null != getIntent().getExtras()) {
            disable = getIntent().getExtras().getBoolean("disable");
            mSelectBonusPosition = getIntent().getExtras().getInt("mSelectBonusPosition", -1);
        }
        mUserMessageAdapter = new UserMyDeductionAdapter(this);
        mMessagelList.setAdapter(mUserMessageAdapter);
        mUserMessageAdapter.setisDisable(disable);
        mUserMessageAdapter.setmHandler(mHandler);
        initData();
        if (disable) {
            mTvUseNow.setVisibility(View.GONE);
            mLlUseNow.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (CreateOrderAct.sBonusEntityList.size() >= 0) {
            // Entities with a status other than 1 through 4 land in neither list, so they show in
            // no tab.
            ArrayList<BonusEntity> usedList = new ArrayList<BonusEntity>();
            ArrayList<BonusEntity> usingList = new ArrayList<BonusEntity>();
            for (int i = 0; i < CreateOrderAct.sBonusEntityList.size(); i++) {
                BonusEntity entity = CreateOrderAct.sBonusEntityList.get(i);
                // endTime is only logged; expiry plays no part in the split.
                long endTime = Common.String2Long(entity.getBonus_end_time());
                Utils.LOGE(TAG, "endTime = " + endTime);
                if (entity.getBonus_status() == 2
                        || entity.getBonus_status() == 3
                        || entity.getBonus_status() == 4
                        ) {
                    // The entity is the same object held in the shared list, so the status change
                    // is also seen there.
                    entity.setBonus_status(4);
                    usedList.add(entity);
                } else if (entity.getBonus_status() == 1) {
                    usingList.add(entity);
                }
            }
            usedListItems = getListItems(usedList);
            usingListItems = getListItems(usingList);

            // Example: two usable bonuses give a label of the usable-deduction string followed by
            // "(2)".
            int mUsingCount = 0;
            int mUsedCount = 0;
            if (usingListItems != null) {
                mUsingCount = usingListItems.size();
            }
            UseringText.setText(Common.getString(getApplicationContext(), R.string.str_Usering_Deduction_value) + "(" + mUsingCount + ")");

            if (usedListItems != null) {
                mUsedCount = usedListItems.size();
            }
            UseredText.setText(Common.getString(getApplicationContext(), R.string.str_Usered_Deduction_value) + "(" + mUsedCount + ")");
        }
        // The usable tab is always shown first, so a restored position indexes usingListItems.
        initView(Usering);
        if (mSelectBonusPosition >= 0) {
            // The previous selection is reapplied through the adapter 50 ms later, not in the same
            // pass as the list update.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set selection
                    Utils.LOGE(TAG, "1.mSelectBonusPosition = " + mSelectBonusPosition);
                    mUserMessageAdapter.selectItem(mSelectBonusPosition);

                }
            }, 50);
        }
    }

    private void initView(int Type) {
        Resources res = getResources();
        switch (Type) {
            case Usering:
                UseringText.setTextColor(res.getColor(R.color.black));
                UseringSelectLine.setVisibility(View.VISIBLE);

                UseredText.setTextColor(res.getColor(R.color.grey));
                UseredSelectLine.setVisibility(View.GONE);

                mLlUseNow.setVisibility(View.VISIBLE);
                // In disable mode the adapter stays disabled on both tabs; otherwise only the used
                // tab is disabled.
                if (!disable) {
                    mUserMessageAdapter.setisDisable(false);
                }
                mUserMessageAdapter.updateList(usingListItems);
                // Item clicks select rows only on the usable tab; the used tab clears the
                // listener.
                mMessagelList.setOnItemClickListener(mItemclickListener);
                break;
            case Usered:
                UseringText.setTextColor(res.getColor(R.color.grey));
                UseringSelectLine.setVisibility(View.GONE);

                UseredText.setTextColor(res.getColor(R.color.black));
                UseredSelectLine.setVisibility(View.VISIBLE);

                mLlUseNow.setVisibility(View.GONE);
                if (!disable) {
                    mUserMessageAdapter.setisDisable(true);
                }
                mUserMessageAdapter.updateList(usedListItems);
                mMessagelList.setOnItemClickListener(null);
                break;

            default:
                break;
        }
    }

    /**
     * Bound through the click attribute of the ViewInject annotations above.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                CreateOrderAct.isSelected = false;
                finish();
                break;
            case R.id.lin_use:
            case R.id.mUse:
                Intent it = new Intent();
                // Returns -1 when nothing is selected, so the caller can tell "use" without a
                // choice apart from a real one.
                it.putExtra("mSelectBonusPosition", mSelectBonusPosition);
                Utils.LOGE(TAG, "2.mSelectBonusPosition = " + mSelectBonusPosition);
                setResult(RESULT_OK, it);
                CreateOrderAct.isSelected = true;
                finish();
                break;
            case R.id.UseringLayout:
                initView(Usering);
                break;
            case R.id.UseredLayout:
                initView(Usered);
                break;
            default:

                break;
        }
    }

    /**
     * The clicked position goes to the adapter, which toggles selection; the resulting state comes
     * back through mHandler.
     */
    AdapterView.OnItemClickListener mItemclickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Utils.LOGD("TAG", "clicked position = " + position);
            mUserMessageAdapter.selectItem(position);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like lin_back, clearing CreateOrderAct.isSelected before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CreateOrderAct.isSelected = false;
            finish();
        }
        return false;
    }

    /**
     * Builds one map per entity with the keys type, disable, BackGround, Price, min_cost,
     * messageText, start_time and end_time. Example: status 1 and type 3 gives the red background
     * with disable false; status 4 gives gray with disable true. A usable bonus whose type is not
     * 0, 1 or 3 gets no BackGround or disable entry.
     */
    private List<Map<String, Object>> getListItems(ArrayList<BonusEntity> usingList) {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < usingList.size(); i++) {
            BonusEntity entity = usingList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            int type = entity.getBonus_type();
            map.put("type", type);
            if (entity.getBonus_status() != 1) {
                map.put("disable", true);
                map.put("BackGround", BackGround[2]);
            } else {
                if (type == 1 || type == 3) {
                    map.put("BackGround", BackGround[1]);
                    map.put("disable", false);
                } else if (type == 0) {
                    map.put("BackGround", BackGround[0]);
                    map.put("disable", false);
                }
            }
            // Numeric values are stored as strings by concatenating with "".
            map.put("Price", entity.getBonus_value() + "");
            map.put("min_cost", entity.getBonus_min_total() + "");
            map.put("messageText", entity.getBonus_name());
            map.put("start_time", "" + DataUtils.getStringDateShort(entity.getBonus_start_time()));
            map.put("end_time", "" + DataUtils.getStringDateMonth(entity.getBonus_end_time()));
            listItems.add(map);
        }
        return listItems;
    }

    private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            // arg1 carries the code; obj must be a Bundle holding "isSelect" and "position".
            switch (msg.arg1) {
                case CHECK_SELECTED:
                    Bundle bdl = (Bundle) msg.obj;
                    boolean isSelect = bdl.getBoolean("isSelect");
                    int position = bdl.getInt("position");
                    // Deselecting clears the position to -1 whatever row was deselected.
                    if (isSelect) {
                        mSelectBonusPosition = position;
                    } else {
                        mSelectBonusPosition = -1;
                    }
                    break;
                default:
                    break;
            }

        }
    };

}
