/*
 * Settings menu that maps each tapped row to another screen through Common.JumpActivity. The row
 * views are bound by @ViewInject with onClick as their handler, so every id listed in the switch
 * must also be declared in those annotations.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends BaseActivity 
{
	@ViewInject(id = R.id.mImg_back,click = "onClick")
	ImageView mImg_back;
	@ViewInject(id=R.id.mTerms,click = "onClick")
	LinearLayout mTerms;
	@ViewInject(id=R.id.mSpaceManage,click = "onClick")
	LinearLayout mSpaceManage;
	@ViewInject(id=R.id.mFeedback,click = "onClick")
	LinearLayout mFeedback;
	@ViewInject(id=R.id.mNotice,click = "onClick")
	LinearLayout mNotice;
	@ViewInject(id=R.id.mAbout,click = "onClick")
	LinearLayout mAbout;
	private String TAG="SettingActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		
	}
	
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.mImg_back:
		  // The back button is the only jump that passes true as a third argument, and it goes to
		  // HomePageAct rather than just finishing.
		  Common.JumpActivity(this, HomePageAct.class,true);
		break;
		case R.id.mTerms:
		  Common.JumpActivity(this, SettingUserTremsActivity.class);
		break;
		case R.id.mSpaceManage://空间管理
		  Common.JumpActivity(this, ManagingSpaceActivity.class);
		break;
		case R.id.mFeedback://意见反馈
		  Common.JumpActivity(this, SettingAdviceFeedbackActivity.class);
		break;
		case R.id.mNotice://系统公告
		  Common.JumpActivity(this, SettingNoticeActivity.class);
		break;
		case R.id.mAbout://关于我们
		  Common.JumpActivity(this,SettingAboutActivity.class);
		break;

		// Ids that are not wired to a row fall through here and do nothing.
		default:
		break;
		}
	}
}
