/*
 * Shows a list of tags, each labelled with its model count, for the user to choose from. The tag
 * names, ids and counts come from three parallel arrays in the launch extras. Picking a row sends
 * the tag's name, id and row index to the static handler and closes the list, and a touch that no
 * list row consumes also closes it.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

public class ModTopLeftDialog extends BaseActivity
{
	private ListView mlistView;
	private String[] mTagName;
	private int[] mTagId;
	private int[] mModelNum;
	private String[] mTagNameAndNum;
	/**
	 * Must be assigned before this screen opens, because item clicks send through it with no null
	 * check.
	 */
	public static TaskService.TaskHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modall_left_dialog);
		initView();
	}
	
	public void initView()
	{
		mlistView = (ListView) findViewById(R.id.tagList_id);
		mTagName = this.getIntent().getExtras().getStringArray("tagName");
		mTagId = this.getIntent().getExtras().getIntArray("tagId");
		mModelNum = this.getIntent().getExtras().getIntArray("tagModelNum");
		// The id and count arrays are read by the same index as the names, so they need at least
		// as many entries. A name "Dolls" with count 12 becomes "Dolls(12)".
		mTagNameAndNum = new String[mTagName.length];
		for (int i = 0; i < mTagName.length; i++)
		{
			mTagNameAndNum[i] = mTagName[i] + "(" + mModelNum[i] + ")";
			Utils.LOGD("", "标签名字是：" + mTagName[i] + "标签Id是：" + mTagId[i] + "标签数量是：" + mModelNum[i]);
		}
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.act_model_left_text, mTagNameAndNum);
		mlistView.setAdapter(arrayAdapter);
		// Sizes the list to fit its rows.
		CommonUtils.setListViewHeightBasedOnChildren(mlistView);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				bundle.putString("tagName", mTagName[position]);
				bundle.putInt("tagId", mTagId[position]);
				bundle.putInt("position", position);

				// report the selected tag back to the top-left task handler
				mHandler.sendObjectMessage(Task.CUSTOM, bundle, 10001);
				ModTopLeftDialog.this.finish();
			}
		});

	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		// Returning true marks the touch as handled after the screen is closed.
		return true;
	}
}
