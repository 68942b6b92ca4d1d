/*
 * Shows one notification's start time, description, title and detail text, read from the static
 * notification field, which the caller must set before this screen starts. Views are bound through
 * afinal's @ViewInject annotations. The jump button appears only when the notification carries a
 * non-empty action, and tapping it hands the same notification to ActionOperaUtils.actionOpera.
 * The back image finishes the screen.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.NoticeDetailTextAdapter;
import com.lanlebex.dollprint.utils.ActionOperaUtils;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.quaranor.db.entity.Tab_Notification;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 通知详情页
 */
public class NoticeDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.mActivityNotice, itemClick = "ActivityClick")
	ListView mActivityNotice;
	private NoticeDetailTextAdapter mActivityNoticeAdapter;
	@ViewInject(id = R.id.mNoticeInfo)
	TextView mNoticeInfo;
	@ViewInject(id = R.id.mNoticeTitle)
	TextView mNoticeTitle;
	@ViewInject(id = R.id.mNoticeDetailInfo)
	TextView mNoticeDetailInfo;
	@ViewInject(id = R.id.mDate)
	TextView mDate;

	/**
	 * Static handoff slot read once in onCreate; if it is still null, every view keeps its layout
	 * defaults and the jump button stays in its initial state.
	 */
	public static Tab_Notification notification;

	@ViewInject(click = "onClick", id = R.id.jumpNotice_id)
	Button mJumpNoticeBtn;
	@ViewInject(click = "onClick", id = R.id.mImg_back)
	ImageView mImg_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_notice_detail);
		initDate();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		if (null != notification) {
			mDate.setText(notification.getNotify_start_time());
			mNoticeInfo.setText(notification.getNotify_desc());
			mNoticeTitle.setText(notification.getNotify_title());
			mNoticeDetailInfo.setText(notification.getNoticeDetailInfo());
			
			// The button is only made visible here, so its hidden state must come from the layout
			// for notifications without an action.
			if (!ToolUtil.isEmpty(notification.getAction())) {
				mJumpNoticeBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jumpNotice_id:
			ActionOperaUtils.actionOpera(this,notification);
			break;
		case R.id.mImg_back:
			finish();
			break;

		default:
			break;
		}
	}

}
