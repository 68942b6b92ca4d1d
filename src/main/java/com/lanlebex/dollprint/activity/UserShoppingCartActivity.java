/*
 * Shows the shopping cart kept in the local FinalDb table as a list where the user can select
 * items, see the total of the selected items, edit quantities, delete selected items and send the
 * selection on to order creation. onResume reloads the cart into mShoppingCartList unless edit
 * mode is on, and hands that list to UserShoppingCartAdapter. The adapter reports row events back
 * through mHandler: SELECT_ITEM recomputes the total and CHANGE_NUMBER sets a quantity. Selection
 * is a flag on each ShoppingCartEntity, so totals, select-all, deletion and purchase all read the
 * same flags. Leaving edit mode through editClick first copies each item's temporary quantity into
 * its quantity and writes it to the database.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.UserShoppingCartAdapter;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ShoppingCartEntity;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserShoppingCartActivity extends BaseActivity
{
    private final String TAG = "UserShoppingCartActivity";
    
    @ViewInject(id = R.id.list_model_id, itemClick = "onItemClick")
    
    private ListView mOrderDetailList;
    @ViewInject(id = R.id.tv_select_all_id)
    private TextView tv_select_all_id;
    @ViewInject(id = R.id.tv_total_pice_word_id)
    private TextView tv_total_pice_word_id;
    @ViewInject(id = R.id.tv_total_pice_id)
    TextView tv_total_pice_id;
    /**
     * click = "onClick" makes the injector call this class's onClick(View) for these views; that
     * method tells them apart by view id, so two ids can share one action.
     */
    @ViewInject(click = "onClick", id = R.id.rlayout_back_id)
    RelativeLayout rlayout_back_id;
    @ViewInject(click = "onClick", id = R.id.rlayout_edit_id)
    RelativeLayout rlayout_edit_id;
    @ViewInject(click = "onClick", id = R.id.rela_select_all_id)
    RelativeLayout rela_select_all_id;
    
    @ViewInject(click = "onClick", id = R.id.lin_buy_now_id)
    LinearLayout lin_buy_now_id;
    @ViewInject(click = "onClick", id = R.id.lin_edit_id)
    LinearLayout lin_edit_id;
    @ViewInject(click = "onClick", id = R.id.btn_buy_now_id)
    Button btn_buy_now_id;
    @ViewInject(click = "onClick", id = R.id.rela_delete_id)
    RelativeLayout rela_delete_id;
    @ViewInject(click = "onClick", id = R.id.tv_edit_id)
    TextView tv_edit_id;
    @ViewInject(click = "onClick", id = R.id.tv_yuan_id)
    TextView tv_yuan_id;
    @ViewInject(click = "onClick", id = R.id.tv_delete_id)
    TextView tv_delete_id;
    @ViewInject(click = "onClick", id = R.id.btn_back_id)
    Button btn_back_id;
    
    
    /**
     * Snapshot of the selected entries, taken by deleteCreation before the confirmation dialog
     * opens. The dialog listener loops over this list while removing entries from
     * mShoppingCartList, so the two must stay separate lists.
     */
    private ArrayList<ShoppingCartEntity> mSelectItem;
    /**
     * True while the delete bar is shown. onResume does not reload while it is set, because
     * initData would replace the in-memory list and with it any quantities still being edited.
     */
    private boolean mIsEdit = false;
    private double mTotalPrice = 0.00;
    
    /**
     * Only allSelect and allClear change this flag, so selecting every row one at a time in the
     * list does not set it.
     */
    private boolean isAllselect = false;
    
    private UserShoppingCartAdapter listViewAdapter;
    
    private FinalDb mFd;
    
    ShoppingCartEntity mShoppingCart = null;
    
    ArrayList<ShoppingCartEntity> mShoppingCartList = null;
    
    /**
     * SELECT_ITEM and CHANGE_NUMBER travel in msg.arg1 from the adapter to mHandler.
     */
    public static final int SELECT_ITEM = 4097;
    
    public static final int CHANGE_NUMBER = 4098;
    
    /**
     * Holds the last CHANGE_NUMBER payload, with int entries "position" and "number".
     */
    private Bundle bdl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopping_cart);
        // mFd has to be set here, before onResume calls initData, because every load, update and
        // delete goes through it.
        mFd = Common.getFinalDb(this);
        listViewAdapter = new UserShoppingCartAdapter(this);
        mOrderDetailList.setAdapter(listViewAdapter);
        // Gives the adapter the handler that carries selection and quantity changes back to this
        // activity.
        listViewAdapter.setmHandler(mHandler);
    }
    
    /**
     * Sums price × committed quantity over the selected items only and shows the result. For
     * example, selected items 12.5 × 2 and 3.0 × 1 give 28.0, and an unselected item adds nothing.
     * With nothing selected it shows 0.0.
     */
    private void initPrice()
    {
        mTotalPrice = 0.00;
        for (int i = 0; i < mShoppingCartList.size(); i++)
        {
            if (true == mShoppingCartList.get(i).isSelect())
            {
                double modelPrice = mShoppingCartList.get(i).getModel_Price() * mShoppingCartList.get(i).getModel_Num();
                mTotalPrice += modelPrice;
            }
        }
        // Concatenating the double uses Double.toString, so 28.0 shows as "28.0" and the text has
        // no fixed two decimals.
        tv_total_pice_id.setText("" + mTotalPrice);
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back_id:
            case R.id.rlayout_back_id:
                this.finish();
                break;
            
            case R.id.btn_buy_now_id:
                
                // A null or empty cart and a cart with no selected item lead to different toasts.
                if (mShoppingCartList != null && mShoppingCartList.size() > 0)
                {
                    ArrayList<ShoppingCartEntity> selectedOrderList = new ArrayList<ShoppingCartEntity>();
                    for (int i = 0; i < mShoppingCartList.size(); i++)
                    {
                        if (mShoppingCartList.get(i).isSelect())
                        {
                            selectedOrderList.add(mShoppingCartList.get(i));
                        }
                    }
                    
                    if (selectedOrderList != null && selectedOrderList.size() > 0)
                    {
                        
                        CommonVariable.sModelOrderList = null;
                        // The selected entries reach CreateOrderAct through this static field, not
                        // through the intent.
                        CommonVariable.sModelOrderList = selectedOrderList;
                        
                        Common.JumpActivity(UserShoppingCartActivity.this, CreateOrderAct.class);
                    }
                    else
                    {
                        ToastUtil.showToast(UserShoppingCartActivity.this, R.string.str_less_1_value);
                    }
                }
                else
                {
                    ToastUtil.showToast(UserShoppingCartActivity.this, R.string.str_no_order_in_shoppingcart_value);
                }
                break;
            case R.id.rela_delete_id:
            case R.id.tv_delete_id:
                // deleteCreation only opens the confirmation dialog. The check below runs before
                // the user confirms, so it only reacts to a cart that is already empty. The
                // listener handles a cart emptied by deletion.
                deleteCreation();
                if (mShoppingCartList != null && mShoppingCartList.size() <= 0)
                {
                    emptyView();
                }
                break;
            
            case R.id.rela_select_all_id:
            case R.id.tv_select_all_id:
            {
                if (!isAllselect)
                {
                    allSelect();
                }
                else
                {
                    allClear();
                }
                initPrice();
                break;
            }
            case R.id.rlayout_edit_id:
            case R.id.tv_edit_id:
            {
                editClick();
                break;
            }
            default:
                break;
        }
        
    }
    
    /**
     * When leaving edit mode, save() runs before the flag flips, so the committed quantities are
     * updated before initPrice reads them. An empty cart only shows a toast, and the mode stays as
     * it is.
     */
    public void editClick()
    {
        if (mShoppingCartList.size() <= 0)
        {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.str_no_model_to_edit));
        }
        else
        {
            if (mIsEdit)
            {
                Utils.LOGE(TAG, "执行了保存操作");
                save();
            }
            mIsEdit = !mIsEdit;
            setIsEditMode();
            
            initPrice();
        }
    }
    
    /**
     * Clears every selection flag, sets the control's label back to its "all" text and redraws the
     * list.
     */
    private void allClear()
    {
        for (int i = 0; i < mShoppingCartList.size(); i++)
        {
            if (true == mShoppingCartList.get(i).isSelect())
            {
                mShoppingCartList.get(i).setSelect(false);
            }
        }
        isAllselect = false;
        tv_select_all_id.setText(getResString(R.string.str_all_value));
        listViewAdapter.notifyDataSetChanged();
    }
    
    /**
     * Marks every row selected and switches the control's label to its cancel text. The caller
     * then recomputes the total.
     */
    public void allSelect()
    {
        for (int i = 0; i < mShoppingCartList.size(); i++)
        {
            if (!mShoppingCartList.get(i).isSelect())
            {
                mShoppingCartList.get(i).setSelect(true);
            }
        }
        isAllselect = true;
        tv_select_all_id.setText(getResString(R.string.str_cancel_value));
        listViewAdapter.notifyDataSetChanged();
    }
    
    /**
     * Swaps the buy bar and the edit bar and tells the adapter about the mode. It always ends with
     * allClear, so entering or leaving edit mode drops every selection.
     */
    private void setIsEditMode()
    {
        listViewAdapter.setmIsEdit(mIsEdit);
        lin_buy_now_id.setVisibility(mIsEdit ? View.GONE : View.VISIBLE);
        lin_edit_id.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        listViewAdapter.notifyDataSetChanged();
        if (mIsEdit)
        {
            tv_edit_id.setText(R.string.str_complete_value);
        }
        else
        {
            tv_edit_id.setText(R.string.str_edit_value);
            if (mShoppingCartList != null && mShoppingCartList.size() <= 0)
            {
                emptyView();
            }
            
        }
        allClear();
        
    }
    
    /**
     * Commits each item's temporary quantity and updates its row, matched by service_creation_id.
     * The try wraps the whole loop, so an exception stops at the failing item and the items before
     * it stay written.
     */
    private void save()
    {
        try
        {
            for (ShoppingCartEntity item : mShoppingCartList)
            {
                Utils.LOGE(TAG, "item.getBuy_count() = " + item.getModel_Num_tmp());
                item.setModel_Num(item.getModel_Num_tmp());
                mFd.update(item, "service_creation_id = " + item.getService_creation_id());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletion happens only in the dialog's OK listener. Each selected row is deleted from the
     * database by id and then removed from the list. On the first failure the listener shows a
     * toast and returns early, which skips the list refresh and the dialog close, and rows already
     * deleted stay deleted.
     */
    private void deleteCreation()
    {
        mSelectItem = new ArrayList<ShoppingCartEntity>();
        for (int i = 0; i < mShoppingCartList.size(); i++)
        {
            if (true == mShoppingCartList.get(i).isSelect())
            {
                mSelectItem.add(mShoppingCartList.get(i));
            }
        }
        if (mSelectItem != null && mSelectItem.size() > 0)
        {
            DialogUtil.showDefaultDialog(this, R.drawable.ico_tips_dialog, R.string.str_ensure_to_delete_value,
                    R.string.str_ok_value, R.string.str_cancel_value, new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            for (ShoppingCartEntity item : mSelectItem)
                            {
                                int selectModelId = item.getService_creation_id();
                                Utils.LOGD(TAG, "开始删除了" + item.hashCode());
                                if (deleteModel(selectModelId, mFd))
                                {
                                    mShoppingCartList.remove(item);
                                    Utils.LOGD(TAG, "删除了" + item.hashCode() + "成功");
                                }
                                else
                                {
                                    ToastUtil.showToast(UserShoppingCartActivity.this, R.string.str_delete_fail_value);
                                    return;
                                }
                            }
                            listViewAdapter.updateList(mShoppingCartList);
                            Utils.LOGD(TAG, "mShoppingCartList.size()=" + mShoppingCartList.size());
                            // Once the cart is empty, edit mode ends, the empty view appears and
                            // the total drops to 0.0.
                            if (mShoppingCartList.size() <= 0)
                            {
                                mIsEdit = false;
                                setIsEditMode();
                                initPrice();
                            }
                            DialogUtil.closeDefaultDialog();
                        }
                    }, null);
        }
        else
        {
            ToastUtil.showToast(UserShoppingCartActivity.this, R.string.str_less_1_value);
        }
    }
    
    /**
     * Returns true whenever deleteByWhere does not throw, so a where clause that matches no row
     * still counts as success.
     */
    private static boolean deleteModel(int modelId, FinalDb fd)
    {
        boolean result = false;
        try
        {
            fd.deleteByWhere(ShoppingCartEntity.class, "service_creation_id=" + modelId);
            result = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    
    private TaskService.TaskHandler mHandler = new TaskService.TaskHandler()
    {
        @SuppressLint("NewApi")
        public void onTaskObject(Message msg)
        {
            super.onTaskObject(msg);
            switch (msg.arg1)
            {
                case SELECT_ITEM:
                    initPrice();
                    break;
                case CHANGE_NUMBER:
                    bdl = (Bundle) msg.obj;
                    if (bdl != null)
                    {
                        Utils.LOGE(TAG, "position = " + bdl.getInt("position") + "number" + bdl.getInt("number"));
                        // Sets the committed quantity at the list index taken from the bundle. The
                        // total is not recomputed here.
                        mShoppingCartList.get(bdl.getInt("position")).setModel_Num(bdl.getInt("number"));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private ArrayList<ShoppingCartEntity> getShoppingCartData(Context ctx)
    {
        ArrayList<ShoppingCartEntity> arraylist = (ArrayList<ShoppingCartEntity>) mFd.findAll(ShoppingCartEntity.class);
        return arraylist;
    }
    
    protected void onResume()
    {
        super.onResume();
        if (!mIsEdit)
        {
            initData();
        }
        
    }
    
    /**
     * Reloads the cart from the database, or falls back to an empty list, then refreshes the
     * header, the adapter and the total. It ends with setIsEditMode, which also clears all
     * selections.
     */
    private void initData()
    {
        // The table is queried twice. The first result is used only for the null check, and the
        // list that is kept comes from the second query.
        if (getShoppingCartData(UserShoppingCartActivity.this) != null)
        {
            mShoppingCartList = getShoppingCartData(UserShoppingCartActivity.this);
        }
        else if (mShoppingCartList != null)
        {
            mShoppingCartList.clear();
        }
        else
        {
            mShoppingCartList = new ArrayList<ShoppingCartEntity>();
        }
        
        if (mShoppingCartList.size() > 0)
        {
            hasGoodsView();
        }
        else
        {
            ToastUtil.showToast(UserShoppingCartActivity.this, R.string.str_no_order_in_shoppingcart_value);
            emptyView();
        }
        listViewAdapter.updateList(mShoppingCartList);
        initPrice();
        setIsEditMode();
    }
    
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * super is not called, so the framework's own back handling never runs. Back in edit mode
     * leaves edit mode without saving and reloads from the database, which discards the temporary
     * quantities. Every key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mIsEdit)
            {
                mIsEdit = false;
                initData();
            }
            else
            {
                finish();
            }
        }
        return false;
    }
    
    /**
     * hasGoodsView and emptyView set the same four views to opposite states, so the header always
     * matches whichever one was called last.
     */
    private void hasGoodsView()
    {
        tv_total_pice_word_id.setText(R.string.str_order_selected_cost_value);
        btn_buy_now_id.setBackgroundResource(R.drawable.act_general_btn_light_orange);
        tv_total_pice_id.setVisibility(View.VISIBLE);
        tv_yuan_id.setVisibility(View.VISIBLE);
        tv_edit_id.setTextColor(getResources().getColor(R.color.white));
    }
    
    private void emptyView()
    {
        tv_total_pice_word_id.setText(R.string.str_noting_in_cart);
        btn_buy_now_id.setBackgroundResource(R.drawable.act_general_btn_gray);
        tv_total_pice_id.setVisibility(View.GONE);
        tv_yuan_id.setVisibility(View.GONE);
        tv_edit_id.setTextColor(getResources().getColor(R.color.gray));
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
