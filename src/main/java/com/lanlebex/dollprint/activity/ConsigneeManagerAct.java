/*
 * Lists the consignee entries held in the static sConsigneeList and lets the user add, edit,
 * delete or choose a default. mHandler, handed to the adapter, receives row actions as
 * MODIFY_CONSUGNEE, DELETE_INFO or SET_DEFAULT in msg.arg1, with the row position in msg.obj. Edit
 * opens SetConsigneeInfoAct with the row's fields. Delete and set-default mark the entry's "op"
 * and send it in a ConsigneeOperationTask. onResume reloads the list, or requests SET_DEFAULT when
 * no entry is default.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ConsigneeInfoAdapter;
import com.lanlebex.dollprint.thread.ConsigneeOperationTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.List;
import java.util.Map;

public class ConsigneeManagerAct extends BaseActivity
{
	public static final int MODIFY_CONSUGNEE = 17;
	public static final int DELETE_INFO = 34;
	public static final int SET_DEFAULT = 51;
	private ImageView mBack;
	private LinearLayout mLinAddMore;
	private TextView mTvAddMore;
	private ListView mInfoList;
	private ConsigneeInfoAdapter mAdapter;
	/**
	 * Shared list of consignee maps (keys such as consignee_name, tel_number, address, city,
	 * is_default, id, op). It starts null, and this class reads and edits it but never assigns it.
	 */
	public static List<Map<String, Object>> sConsigneeList = null;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_consignee_info);
		init();
	}
	
	private void init ()
	{
		int screenWidth = Common.getScreenWidth(ConsigneeManagerAct.this);
		mBack = (ImageView) findViewById(R.id.iv_back_id);
		mLinAddMore = (LinearLayout) findViewById(R.id.lin_add_more);
		
		// Sizes the add button from screen width: on 1080 px this gives width 766, height 118, and
		// top and bottom margins of 65 each.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinAddMore.getLayoutParams();
		params.width = (int) (screenWidth * 0.71);
		params.height = (int) (screenWidth * 0.11);
		params.bottomMargin = (int) (screenWidth * 0.061);
		params.topMargin = (int) (screenWidth * 0.061);
		mLinAddMore.setLayoutParams(params);
		mTvAddMore = (TextView) findViewById(R.id.tv_add_more);
		// Text is 5% of screen width converted from px to dip, since setTextSize takes scaled
		// units.
		mTvAddMore.setTextSize(Utils.px2dip(this, (float)(screenWidth * 0.05)));
		mBack.setOnClickListener(mListener);
		mLinAddMore.setOnClickListener(mListener);
		mTvAddMore.setOnClickListener(mListener);
		mInfoList = (ListView) findViewById(R.id.infolist);
		mAdapter = new ConsigneeInfoAdapter(this,mHandler);
		mInfoList.setAdapter(mAdapter);
	}
	
	private TaskService.TaskHandler mHandler = new TaskService.TaskHandler()
	{
		@Override
		public void onTaskOk (Message msg)
		{
			switch(msg.arg1)
			{
				
			}
		}
		
		@Override
		public void onTaskObject (Message msg)
		{
			int position = -1;
			Map<String, Object> mModifyMap;
			switch(msg.arg1)
			{
				case MODIFY_CONSUGNEE:
					position = (Integer) msg.obj;
					mModifyMap = sConsigneeList.get(position);
					Bundle bdl = new Bundle();
					bdl.putBoolean("needExit", true);
					bdl.putInt("selectPosotion", position);
					if (mModifyMap != null)
					{
						bdl.putString("consignee_name", (String)mModifyMap.get("consignee_name"));
						bdl.putString("tel_number", (String)mModifyMap.get("tel_number"));
						bdl.putString("address", (String)mModifyMap.get("address"));
						bdl.putString("city", (String)mModifyMap.get("city"));
						// op 1 marks an update, as in SET_DEFAULT; DELETE_INFO uses 2.
						bdl.putInt("op", 1);
						bdl.putInt("is_default",(Integer) mModifyMap.get("is_default"));
						bdl.putString("consigneeId", (String)mModifyMap.get("id"));
					}
					Common.JumpActivity(ConsigneeManagerAct.this , SetConsigneeInfoAct.class, bdl);
					break;
				case DELETE_INFO:
					position = (Integer) msg.obj;
					// op 2 marks the entry for deletion. The task gets the map before it leaves
					// the list, and the local row is removed at once without waiting for the
					// task's result.
					sConsigneeList.get(position).put("op", 2);
					TaskService.newTask(new ConsigneeOperationTask(ConsigneeManagerAct.this, mHandler, sConsigneeList.get(position)));
					// remove(Object) drops the first map equal to the one at position.
					sConsigneeList.remove(sConsigneeList.get(position));
					mAdapter.updateList(sConsigneeList);
					break;
				case SET_DEFAULT:
					position = (Integer) msg.obj;
					// Only the chosen row keeps is_default 1: for three rows and position 1 the
					// flags become 0, 1, 0.
					for(int i=0;i<sConsigneeList.size();i++)
					{
						if(i == position)
							sConsigneeList.get(i).put("is_default",1);
						else
							sConsigneeList.get(i).put("is_default",0);
					}
					// Only the new default entry goes into the task with op 1; the cleared flags
					// of other rows change only locally.
					sConsigneeList.get(position).put("op", 1);
					TaskService.newTask(new ConsigneeOperationTask(ConsigneeManagerAct.this, mHandler, sConsigneeList.get(position)));
					mAdapter.updateList(sConsigneeList);
					break;
			}
		}
	};
	
	View.OnClickListener mListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick (View v)
		{
			switch (v.getId())
			{
			case R.id.iv_back_id:
				finish();
				break;
			case R.id.lin_add_more:
			case R.id.tv_add_more:
				Bundle bdl = new Bundle();
				bdl.putInt("op", 0);
				bdl.putInt("selectPosotion", -1);
				Common.JumpActivity(ConsigneeManagerAct.this, SetConsigneeInfoAct.class);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		boolean hasSetDefault = false;
		// A null or empty list leaves the view unchanged.
		if (sConsigneeList != null && sConsigneeList.size() > 0)
		{
			for (int i = 0; i < sConsigneeList.size(); i++)
			{
				// The cast assumes every entry has an Integer is_default.
				if (1 == (Integer)sConsigneeList.get(i).get("is_default"))
				{
					hasSetDefault = true;
					break;
				}
			}
			// With no default entry, SET_DEFAULT is posted through mHandler with 0; otherwise the
			// adapter just reloads the shared list.
			if (!hasSetDefault)
			{
				Utils.LOGE(TAG,"已经有默认数据了，执行更新设置默认操作！");
				mHandler.sendObjectMessage(Task.CUSTOM, 0, SET_DEFAULT);
			}
			else
			{
				Utils.LOGE(TAG,"已经有默认数据了，执行更新操作！");
				mAdapter.updateList(sConsigneeList);
			}
		}
	}
	
}
