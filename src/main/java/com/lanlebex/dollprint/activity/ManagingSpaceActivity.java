/*
 * Shows how much storage the app's download, work and cache directories use, and lets the user
 * open details for a category or clear the cache. onCreate measures every directory through
 * getDirSize, which stores formatted sizes in fields and then signals mFileHandler; that handler
 * copies them into the labels and sets ReadFileover. Category rows open ManagerSpaceDetailActivity
 * only after that flag is set, passing the category through its static TYPE field. The cache row
 * slides up a bottom sheet, and its clear button deletes the cache folder and measures everything
 * again.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

public class ManagingSpaceActivity extends BaseActivity {

	/**
	 * Set to true only by mFileHandler's onTaskOk. Until then layoutClick ignores every click, so
	 * no detail screen opens before the sizes are known.
	 */
	private boolean ReadFileover=false;
	private boolean HasData=false;

	@ViewInject(click = "btClick", id = R.id.cancel)
	Button cancel;

	@ViewInject(click = "btClick", id = R.id.clear)
	Button clear;

	@ViewInject(click = "onClick", id = R.id.mImg_back)
	ImageView mImg_back;

	@ViewInject(click = "layoutClick", id = R.id.mHair)
	LinearLayout mHair;

	@ViewInject(click = "layoutClick", id = R.id.mGlasses)
	LinearLayout mGlasses;

	@ViewInject(click = "onClick", id = R.id.mHuancun)
	LinearLayout mHuancun;

	@ViewInject(click = "layoutClick", id = R.id.mRole)
	LinearLayout mRole;

	@ViewInject(click = "layoutClick", id = R.id.mMyWork)
	LinearLayout mMyWork;

	@ViewInject(click = "onClick", id = R.id.mTotal)
	LinearLayout mTotal;

	@ViewInject(id = R.id.mHuancunView)
	TextView mHuancunView;

	@ViewInject(id = R.id.mMyworkView)
	TextView mMyworkView;

	@ViewInject(id = R.id.mRoleView)
	TextView mRoleView;

	@ViewInject(id = R.id.mHairView)
	TextView mHairView;

	@ViewInject(id = R.id.mGlassesView)
	TextView mGlassesView;

	@ViewInject(id = R.id.mTotalView)
	TextView mTotalView;

	@ViewInject(id = R.id.belowViewLayout)
	LinearLayout belowViewLayout;
	
	@ViewInject(click = "btClick", id = R.id.view_touch_dismiss_id)
	View touchDismiss;

	/**
	 * Formatted sizes written by getDirSize. They stay null if it throws before reaching them, and
	 * gotoDetails and the cache check treat null the same as "0B".
	 */
	private String cacheSize;
	private String diySize;
	private String bodySize;
	private String hairSize;
	private String glassSize;
	private String totalSize;

	private ScaleAnimation showAnimation;
	private ScaleAnimation dismissAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_managespace);
		initDate();
	}

	public void initDate() {
		getDirSize();
		showAnimation = showAniamtion();
		dismissAnimation = dismissAnimation();
	}

	/**
	 * The TYPE value is set before gotoDetails, and gotoDetails may still refuse to navigate. TYPE
	 * is static, so the detail screen reads whatever value was written last.
	 */
	public void layoutClick(View v) throws Exception {
		if(!ReadFileover)
			return;
		
		switch (v.getId()) {
		case R.id.mRole:
			ManagerSpaceDetailActivity.TYPE = 0;
			gotoDetails(R.string.str_role_model_value,bodySize);
			break;
		case R.id.mHair:
			ManagerSpaceDetailActivity.TYPE = 1;
			gotoDetails(R.string.str_hair_library_value,hairSize);
			break;
		case R.id.mGlasses:
			ManagerSpaceDetailActivity.TYPE = 2;
			gotoDetails(R.string.str_glass_library_value,glassSize);
			break;
		case R.id.mMyWork:
			ManagerSpaceDetailActivity.TYPE = 6;
			gotoDetails(R.string.str_works_value,diySize);
			break;
		default:
			break;
		}

	}

	private void gotoDetails(int strRes, String size) {
		Bundle bundle = new Bundle();
		String titleName = getResources().getString(strRes);
		// An empty category, meaning a null size or exactly "0B", shows a toast naming the
		// category and opens nothing.
		if (size == null|| "0B".equals(size)) {
			ToastUtil.showToast(getApplicationContext(), "您的"+titleName+"目录下没有东西");
			return;
		}
		bundle.putString("TitleName", titleName);
		Common.JumpActivity(this, ManagerSpaceDetailActivity.class, bundle,
				true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mImg_back:
			finish();
			break;
		case R.id.mHuancun:
			// The cache sheet opens only when the cache holds data, using the same empty test as
			// gotoDetails.
			if (cacheSize == null|| "0B".equals(cacheSize)) {
				ToastUtil.showToast(getApplicationContext(), "您的缓存目录下没有东西");
				return;
			}
			belowViewLayout.setAnimation(showAnimation);
			showAnimation.start();
			belowViewLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void btClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
		case R.id.view_touch_dismiss_id:
			belowViewLayout.setAnimation(dismissAnimation);
			dismissAnimation.start();
			belowViewLayout.setVisibility(View.GONE);
			break;
		case R.id.clear:
			// 清空缓存
			FileSizeUtil.delFolder(Sdcard3DprintUtil.appCacheDir());

			belowViewLayout.setAnimation(dismissAnimation);
			dismissAnimation.start();
			belowViewLayout.setVisibility(View.GONE);
			getDirSize();
			break;
		default:
			break;
		}
	}

	public void getDirSize() {
		// 计算各目录占用的空间
		try {
			long hairNumSize = FileSizeUtil.getFileOrFilesSize(Sdcard3DprintUtil
					.SDcardDownloadHairDir());
			long bodyNumSize = FileSizeUtil
					.getFileOrFilesSize(Sdcard3DprintUtil
							.SDcardDownloadBodyDir());
			long glassNumSize = FileSizeUtil
					.getFileOrFilesSize(Sdcard3DprintUtil
							.SDcardDownloadGlassesDir());
			long cacheNumSize = FileSizeUtil.getFileOrFilesSize(Sdcard3DprintUtil.appCacheDir());
			long diyNumSize = FileSizeUtil.getFileOrFilesSize(Sdcard3DprintUtil
					.SDcardDiyDir());
			// The total is the plain sum of the five byte counts, taken before formatting. For
			// example, 1024 + 2048 + 0 + 512 + 0 gives 3584 bytes.
			long totalNumSize = hairNumSize + bodyNumSize + glassNumSize
					+ cacheNumSize + diyNumSize;

			diySize = FileSizeUtil.FormetFileSize(diyNumSize);
			bodySize = FileSizeUtil.FormetFileSize(bodyNumSize);
			hairSize = FileSizeUtil.FormetFileSize(hairNumSize);
			glassSize = FileSizeUtil.FormetFileSize(glassNumSize);
			totalSize = FileSizeUtil.FormetFileSize(totalNumSize);
			cacheSize = FileSizeUtil.FormetFileSize(cacheNumSize);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when measuring threw, so the labels are still filled and the rows unlocked,
		// with whatever values the fields hold.
		mFileHandler.sendEmptySucessMessage();

	}

	/**
	 * Applies the measured sizes to the six labels. onTaskFailed does nothing, so ReadFileover
	 * stays false on that path.
	 */
	private TaskService.TaskHandler mFileHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskObject(msg);
			mHuancunView.setText(cacheSize);
			mMyworkView.setText(diySize);
			mRoleView.setText(bodySize);
			mHairView.setText(hairSize);
			mGlassesView.setText(glassSize);
			mTotalView.setText(totalSize);
			ReadFileover=true;
		}

		@Override
		public void onTaskFailed(Message msg) {
		}
	};

	private ScaleAnimation showAniamtion() {
		// Keeps the width at 1.0 and grows the height from 0 to 1.0 over 200 ms. The pivot sits at
		// the parent's bottom edge (0.0 across, 1.0 down), so the sheet rises from the bottom.
		ScaleAnimation showAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		showAnimation.setDuration(200);
		showAnimation.setRepeatCount(0);
		return showAnimation;
	}

	private ScaleAnimation dismissAnimation() {
		// The reverse of showAniamtion: the height shrinks from 1.0 to 0 toward the same bottom
		// pivot.
		ScaleAnimation dismissAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		dismissAnimation.setDuration(200);
		dismissAnimation.setRepeatCount(0);
		return dismissAnimation;
	}

	// 处理后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utils.LOGE(TAG, "点击了back按键");
		// Back first closes an open sheet, and only a second press finishes the activity. The
		// method always returns false, so no key event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(belowViewLayout.getVisibility() == View.VISIBLE){
				belowViewLayout.setAnimation(dismissAnimation);
				dismissAnimation.start();
				belowViewLayout.setVisibility(View.GONE);
			}else{
				finish();
			}
		}
		return false;
	}

}
