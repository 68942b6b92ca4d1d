/*
 * Lets the user touch up a photo, loaded from the frontImagePath extra, and then saves it and
 * opens GetPointAct. The screen switches between two panels. A character panel picks sex and age,
 * stored in the shared CommonVariable.sBodyType. A beauty panel offers smoothing and whitening
 * sliders plus three anchor-based tools (acne, face thinning, big eyes), and each of them drives
 * one BeautyView by setting its type and parameters. One click listener and one seek bar listener
 * route every control to show and hide helpers, and the handler mH turns message codes into undo
 * and compare visibility, wait-dialog dismissal and slider refills. Both leaving paths forward the
 * take_act_mode JSON extra unchanged.
 */
package com.lanlebex.dollprint.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.BeautyView;
import com.lanlebex.dollprint.view.SlideSeekBar;
import com.quaranor.db.entity.ModeParam;
import com.selvedex.nativeclass.BeautyTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 美白磨皮等各种功能都在此
 * 
 */
public class BeautyAct extends BaseActivity {
	private static final String TAG = "BeautyActivity";

	/**
	 * Parsed from the take_act_mode JSON in onCreate; initView reads its current mode to hide one
	 * sex row, so it must be set before initView runs.
	 */
	private ModeParam mMode;

	private TextView mTvComboSeekBar;

	/**
	 * Set to 1 by showAntiAcne, 2 by showFaceThinner and 3 by eyeBig each time one of those panels
	 * opens.
	 */
	private int mComboSeekBarStatus = 1;

	private LinearLayout mAgeAndSexLayout;

	private LinearLayout mRLayoutSacle;

	private LinearLayout mLlcharactAndBeauty;
	private ImageView mIvMan;
	private ImageView mIvBoy;
	private ImageView mIvWoan;
	private ImageView mIvGirl;
	private LinearLayout mLlMan;
	private LinearLayout mLlBoy;
	private LinearLayout mLlWoman;
	private LinearLayout mLlGirl;
	private TextView mTvMan;
	private TextView mTvBoy;
	private TextView mTvWoman;
	private TextView mTvGirl;

	private TextView mTvNowShow;

	private BeautyView mBeautyView;
	private Button mBtnBack;
	private Button mBtnSkip;
	private RelativeLayout mRlBack;
	private RelativeLayout mRlSkip;
	private ImageView mBtnGuid;
	private RelativeLayout mRLayoutGuid;
	private ImageView mIvGuidPic;
	private RelativeLayout mRlBackAndSkip;

	private Button mBtnCharactics;
	private TextView mTvCharactics;

	// 美肤等的按钮
	private Button mBtnBeautySkinGroup;
	private TextView mTvBeautySkinGroup;
	private Button mBtnBeautySkin;
	private TextView mTvBeautySkin;
	private Button mBtnRemoveAcne;
	private TextView mTvRemoveAcne;
	private Button mBtnFaceThinner;
	private TextView mTvFaceThinner;
	private Button mBtnLenses;
	private TextView mTvLenses;

	private LinearLayout mLlBeautySkinGroup;

	private RelativeLayout mRlBeautyStatus;
	private Button mBtnBeautyOk;
	private Button mBtnBeautyCancel;
	private RelativeLayout mRlBeautyOk;
	private RelativeLayout mRlBeautyCancel;
	private Button mBtnOriginalPic;
	private Button mBtnCompareEffect;

	private SlideSeekBar mSbBlur;
	private SlideSeekBar mSbWhitening;

	private ImageView mIvSmall;
	private ImageView mIvMiddle;
	private ImageView mIvBig;

	/**
	 * True while the help overlay is visible; onKeyDown tests it before anything else, so back
	 * first closes the overlay instead of leaving or undoing.
	 */
	private boolean mIsShowGuid = false;

	// 原始的图片数据
	private Bitmap mOrignalBitmap;
	/**
	 * Scratch bitmap shared by two paths: the compare button stores the view's processed image
	 * here on press and restores it on release, and skip reuses it for the image it writes to
	 * disk.
	 */
	private Bitmap mBitmap;
	/**
	 * True from a beauty button click until enableCharactics runs; onKeyDown uses it to choose
	 * cancelAllBeauty over back().
	 */
	private boolean mIsBeauty = false;

	/**
	 * Last anchor tool type (1 acne, 3 face thinner, 4 big eyes) used to pick the help image. It
	 * stays 0 until one of those tools opens and is never set to 2, and setGuid shows nothing for
	 * 0, so the help button does nothing before an anchor tool has been used.
	 */
	private int mBeautyType = 0;

	private RelativeLayout mRlBlurAndWhiten;
	private DisplayMetrics mDm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utils.DEBUG)
			Utils.memCheck(this);
		// The mode JSON is parsed before setContentView and initView because initView hides the
		// man or woman row based on it; a missing extras bundle would fail here.
		String json = getIntent().getExtras().getString("take_act_mode");
		mMode = Utils.getGsonParser().fromJson(json, ModeParam.class);
		setContentView(R.layout.act_beauty);
		// Order matters: initLinstener and loadImage use the views that initView looks up, and
		// enableCharactics needs both the views and the listeners in place.
		initView();
		initLinstener();
		loadImage();
		// The screen always starts in the character panel with beauty editing off and all beauty
		// layouts, undo and compare hidden.
		enableCharactics();
		mDm = Common.getDisplayMetrics(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.LOGD(TAG, "onStop");
	}

	/**
	 * 初始化各种控件
	 * */
	private void initView() {
		// Resets the shared body type to 1, the same value the adult man choice stores, so each
		// entry to this screen starts from that choice.
		CommonVariable.sBodyType = 1;
		mIvSmall = (ImageView) findViewById(R.id.iv_small_id);
		mIvMiddle = (ImageView) findViewById(R.id.iv_middle_id);
		mIvBig = (ImageView) findViewById(R.id.iv_big_id);

		mTvComboSeekBar = (TextView) findViewById(R.id.tv_beauty_acne_pan_id);
		mRlBackAndSkip = (RelativeLayout) findViewById(R.id.rlayout_back_skip_id);
		// 人物或美颜
		mLlcharactAndBeauty = (LinearLayout) findViewById(R.id.llayout_charactics_beauty_id);
		// 正在显示的效果
		mTvNowShow = (TextView) findViewById(R.id.tv_beauty_show_id);
		// 美颜的view
		mBeautyView = (BeautyView) findViewById(R.id.beautyView);
		// 帮助的按钮
		mBtnGuid = (ImageView) findViewById(R.id.image_ance_help_id);
		// 帮助的布局
		mRLayoutGuid = (RelativeLayout) findViewById(R.id.rlayout_antiance_guide_id);
		// 帮助的图片内容
		mIvGuidPic = (ImageView) findViewById(R.id.image_antiance_guide1_id);

		// 顶部的人物或美肤按钮
		mBtnCharactics = (Button) findViewById(R.id.btn_characteristics_id);
		mTvCharactics = (TextView) findViewById(R.id.tv_charactics_id);

		mBtnBeautySkinGroup = (Button) findViewById(R.id.btn_beauty_id);
		mTvBeautySkinGroup = (TextView) findViewById(R.id.tv_beauty_id);
		// 底部的美肤按钮
		mBtnBeautySkin = (Button) findViewById(R.id.btn_beauty_skin_id);
		mTvBeautySkin = (TextView) findViewById(R.id.tv_beauty_skin_id);
		// 去痘
		mBtnRemoveAcne = (Button) findViewById(R.id.btn_remove_acne_id);
		mTvRemoveAcne = (TextView) findViewById(R.id.tv_remove_acne_id);
		// 瘦脸
		mBtnFaceThinner = (Button) findViewById(R.id.btn_face_thinner_id);
		mTvFaceThinner = (TextView) findViewById(R.id.tv_face_thinner_id);
		// 大眼
		mBtnLenses = (Button) findViewById(R.id.btn_lenses_id);
		mTvLenses = (TextView) findViewById(R.id.tv_lenses_id);

		// 这个布局默认不显示
		mLlBeautySkinGroup = (LinearLayout) findViewById(R.id.llayout_beauty_id);
		mLlBeautySkinGroup.setVisibility(View.GONE);

		mRlBeautyStatus = (RelativeLayout) findViewById(R.id.rlayout_beauty_ok_cancel_id);
		mBtnBeautyOk = (Button) findViewById(R.id.btn_beauty_ok_id);
		mBtnBeautyCancel = (Button) findViewById(R.id.btn_beauty_cancel_id);
		mRlBeautyOk = (RelativeLayout) findViewById(R.id.rlayout_beauty_ok_id);
		mRlBeautyCancel = (RelativeLayout) findViewById(R.id.rlayout_beauty_cancel_id);

		// 撤消的按钮
		mBtnOriginalPic = (Button) findViewById(R.id.btn_orignal_pic_id);
		// 对比的按钮
		mBtnCompareEffect = (Button) findViewById(R.id.btn_compare_pic_id);

		// 返回和下一步按钮
		mBtnBack = (Button) findViewById(R.id.btn_back_id);
		mRlBack = (RelativeLayout) findViewById(R.id.rlayout_back_id);
		mBtnSkip = (Button) findViewById(R.id.btn_skip_id);
		mRlSkip = (RelativeLayout) findViewById(R.id.rlayout_skip_id);
		// 两个美颜的滚动条
		mSbBlur = (SlideSeekBar) findViewById(R.id.seekbar_blur_skin_id);
		mSbWhitening = (SlideSeekBar) findViewById(R.id.seekbar_whitening_skin_id);
		// 锚点大小的布局
		mRLayoutSacle = (LinearLayout) findViewById(R.id.rlayout_scale_seekbar_id);
		// 美肤模式的一些布局
		mRlBlurAndWhiten = (RelativeLayout) findViewById(R.id.rlayout_blur_and_whiten_id);

		mAgeAndSexLayout = (LinearLayout) findViewById(R.id.llayout_age_and_sex_id);

		// 性别和年龄的图片
		mIvMan = (ImageView) findViewById(R.id.iv_man_adult_id);
		mIvBoy = (ImageView) findViewById(R.id.iv_man_child_id);
		mIvWoan = (ImageView) findViewById(R.id.iv_woman_adult_id);
		mIvGirl = (ImageView) findViewById(R.id.iv_woman_child_id);
		// 性别和年龄的布局
		mLlMan = (LinearLayout) findViewById(R.id.llayout_man_adult_id);
		mLlBoy = (LinearLayout) findViewById(R.id.llayout_man_child_id);
		mLlWoman = (LinearLayout) findViewById(R.id.llayout_woman_adult_id);
		mLlGirl = (LinearLayout) findViewById(R.id.llayout_woman_child_id);
		// 性别和年龄的文字
		mTvMan = (TextView) findViewById(R.id.tv_man_adult_id);
		mTvBoy = (TextView) findViewById(R.id.tv_man_child_id);
		mTvWoman = (TextView) findViewById(R.id.tv_woman_adult_id);
		mTvGirl = (TextView) findViewById(R.id.tv_woman_child_id);

		// In double_woman mode only the woman row stays, in double_man only the man row; any other
		// mode shows both.
		if (mMode.getCurrentMode() == ModeParamHelper.TAKE_ACT_MODE.double_woman.getValueInt()) {
			findViewById(R.id.llayout_man_radiogroup_id).setVisibility(
					View.GONE);
		}

		if (mMode.getCurrentMode() == ModeParamHelper.TAKE_ACT_MODE.double_man.getValueInt()) {
			findViewById(R.id.llayout_woman_radiogroup_id).setVisibility(
					View.GONE);
		}

	}

	/**
	 * 初始化各种监听
	 * 
	 * */
	private void initLinstener() {
		// 大中小锚点按钮监听
		mIvSmall.setOnClickListener(mListener);
		mIvMiddle.setOnClickListener(mListener);
		mIvBig.setOnClickListener(mListener);
		// 人物、美肤等按钮监听
		mBtnCharactics.setOnClickListener(mListener);
		mTvCharactics.setOnClickListener(mListener);
		mBtnBeautySkinGroup.setOnClickListener(mListener);
		mTvBeautySkinGroup.setOnClickListener(mListener);
		mBtnBeautySkin.setOnClickListener(mListener);
		mTvBeautySkin.setOnClickListener(mListener);
		mBtnRemoveAcne.setOnClickListener(mListener);
		mTvRemoveAcne.setOnClickListener(mListener);
		mBtnFaceThinner.setOnClickListener(mListener);
		mTvFaceThinner.setOnClickListener(mListener);
		mBtnLenses.setOnClickListener(mListener);
		mTvLenses.setOnClickListener(mListener);

		mBtnBeautyOk.setOnClickListener(mListener);
		mBtnBeautyCancel.setOnClickListener(mListener);
		mRlBeautyOk.setOnClickListener(mListener);
		mRlBeautyCancel.setOnClickListener(mListener);
		// 锚点区域消费掉所有触摸事件
		mRLayoutSacle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 撤销按钮
		mBtnOriginalPic.setOnClickListener(mListener);
		// 帮助按钮
		mBtnGuid.setOnClickListener(mListener);
		// 帮助布局
		mRLayoutGuid.setOnClickListener(mListener);

		// 返回和下一步按钮
		mBtnBack.setOnClickListener(mListener);
		mRlBack.setOnClickListener(mListener);
		mBtnSkip.setOnClickListener(mListener);
		mRlSkip.setOnClickListener(mListener);

		// 性别和年龄的按钮点击
		mIvMan.setOnClickListener(mListener);
		mIvBoy.setOnClickListener(mListener);
		mIvWoan.setOnClickListener(mListener);
		mIvGirl.setOnClickListener(mListener);

		mTvMan.setOnClickListener(mListener);
		mTvBoy.setOnClickListener(mListener);
		mTvWoman.setOnClickListener(mListener);
		mTvGirl.setOnClickListener(mListener);

		mLlMan.setOnClickListener(mListener);
		mLlBoy.setOnClickListener(mListener);
		mLlWoman.setOnClickListener(mListener);
		mLlGirl.setOnClickListener(mListener);

		mBtnCompareEffect.setOnTouchListener(new View.OnTouchListener()// 对比按钮监听
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Press swaps in the original: the current processed bitmap is kept in
						// mBitmap and mOrignalBitmap is shown, with the bottom controls hidden.
						// Release puts mBitmap back and showBottomBeautyGroup restores the panel
						// matching the view type. Returning true on ACTION_DOWN is what lets the
						// matching ACTION_UP arrive here.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Utils.LOGD(TAG, "点击了对比按钮");
							hideBottomBeautyGroup();
							mBitmap = mBeautyView.getBitmap();
							mBeautyView.setBitmap(mOrignalBitmap);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							mBeautyView.setBitmap(mBitmap);
							showBottomBeautyGroup();
						}
						return true;
					}
				});

		// 滚动条监听
		mSbBlur.setOnSeekBarChangeListener(mSeekBarListener);
		mSbWhitening.setOnSeekBarChangeListener(mSeekBarListener);

		// 返回按钮
		mBtnBack.setOnClickListener(mListener);
	}// initLinstener

	/**
	 * 按键和各种控件监听
	 * */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.LOGD(TAG, "OnClickListener");
			int id = v.getId();
			switch (id) {
			case R.id.btn_orignal_pic_id: // 撤销按钮
				cancelBeauty();
				break;
			case R.id.btn_back_id:
			case R.id.rlayout_back_id:
				back();
				break;
			case R.id.btn_skip_id:
			case R.id.rlayout_skip_id:
				skip();
				break;
			case R.id.btn_characteristics_id: // 人物按钮
			case R.id.tv_charactics_id:
				enableCharactics();
				break;
			case R.id.btn_beauty_id: // 美肤组按钮
			case R.id.tv_beauty_id:
				// The group button opens the skin panel and then autoBeauty applies default
				// smoothing, which works because clickBeatyButton has just set both bars to 0; the
				// inner skin button only switches panels and applies nothing.
				clickBeatyButton();
				autoBeauty();
				break;
			case R.id.btn_beauty_skin_id: // 处理美肤按钮
			case R.id.tv_beauty_skin_id:
				clickBeatyButton();
				break;

			case R.id.btn_beauty_cancel_id:
			case R.id.rlayout_beauty_cancel_id:
				// Cancel undoes and restores the original bitmap before returning to the character
				// panel, while OK below keeps the edits and only switches panel.
				cancelAllBeauty();
				break;
			case R.id.btn_beauty_ok_id:
			case R.id.rlayout_beauty_ok_id:
				enableCharactics();
				break;
			case R.id.btn_remove_acne_id: // 去痤疮按钮
			case R.id.tv_remove_acne_id:
				showAntiAcne();
				break;
			case R.id.btn_face_thinner_id: // 瘦脸按钮
			case R.id.tv_face_thinner_id:
				showFaceThinner();
				break;
			case R.id.btn_lenses_id: // 大眼
			case R.id.tv_lenses_id:
				eyeBig();
				break;
			case R.id.iv_big_id:
				// 大锚点
				Utils.LOGD(TAG, getResources().getString(R.string.str_big_value));
				mBeautyView.setCircleSize(6);
				mBeautyView.setMorphRadius(50);
				mBeautyView.setScale((float) 0.3);
				mIvSmall.setImageResource(R.drawable.small_anchor_pan_unselect);
				mIvMiddle
						.setImageResource(R.drawable.middle_anchor_pan_unselect);
				mIvBig.setImageResource(R.drawable.big_anchor_pan_select);
				break;
			case R.id.iv_middle_id: // 中锚点
				doMiddlePoint();
				break;
			case R.id.iv_small_id:
				// 小锚点
				Utils.LOGD(TAG,
						getResources().getString(R.string.str_zhong_value));
				mBeautyView.setCircleSize(2);
				mBeautyView.setMorphRadius(30);
				mBeautyView.setScale((float) 0.1);
				mIvSmall
						.setImageResource(R.drawable.small_anchor_pan_select);
				mIvMiddle
						.setImageResource(R.drawable.middle_anchor_pan_unselect);
				mIvBig.setImageResource(R.drawable.big_anchor_pan_unselect);
				break;
			case R.id.image_ance_help_id: // 锚点帮助按钮
				// Help uses mBeautyType, the last anchor tool; tapping the overlay itself hides it
				// and clears mIsShowGuid.
				setGuid(mBeautyType);
				break;
			case R.id.rlayout_antiance_guide_id: // 帮助布局
				mIsShowGuid = false;
				mRLayoutGuid.setVisibility(View.GONE);
				break;

			case R.id.iv_man_adult_id:
			case R.id.llayout_man_adult_id:
			case R.id.tv_man_adult_id:
				// Each sex and age choice logs a click event, marks its own icon selected and the
				// other three unselected, and stores its code in sBodyType: adult man 1, adult
				// woman 2, boy 3, girl 4.
				UmengStatisticsDateUtils.sendUmengClickEvent(
						BeautyAct.this, "click_sex_man_id");
				mIvMan.setImageResource(R.drawable.man_select);
				mIvBoy.setImageResource(R.drawable.boy_unselect);
				mIvWoan.setImageResource(R.drawable.woman_unselect);
				mIvGirl.setImageResource(R.drawable.girl_unselect);

				CommonVariable.sBodyType = 1;
				break;
			case R.id.iv_man_child_id:
			case R.id.llayout_man_child_id:
			case R.id.tv_man_child_id:
				UmengStatisticsDateUtils.sendUmengClickEvent(
						BeautyAct.this, "click_sex_boy_id");
				mIvMan.setImageResource(R.drawable.man_unselect);
				mIvBoy.setImageResource(R.drawable.boy_select);
				mIvWoan.setImageResource(R.drawable.woman_unselect);
				mIvGirl.setImageResource(R.drawable.girl_unselect);

				CommonVariable.sBodyType = 3;
				break;
			case R.id.iv_woman_adult_id:
			case R.id.llayout_woman_adult_id:
			case R.id.tv_woman_adult_id:
				UmengStatisticsDateUtils.sendUmengClickEvent(
						BeautyAct.this, "click_sex_woman_id");
				mIvMan.setImageResource(R.drawable.man_unselect);
				mIvBoy.setImageResource(R.drawable.boy_unselect);
				mIvWoan.setImageResource(R.drawable.woman_select);
				mIvGirl.setImageResource(R.drawable.girl_unselect);

				CommonVariable.sBodyType = 2;
				break;
			case R.id.iv_woman_child_id:
			case R.id.llayout_woman_child_id:
			case R.id.tv_woman_child_id:
				UmengStatisticsDateUtils.sendUmengClickEvent(
						BeautyAct.this, "click_sex_girl_id");
				mIvMan.setImageResource(R.drawable.man_unselect);
				mIvBoy.setImageResource(R.drawable.boy_unselect);
				mIvWoan.setImageResource(R.drawable.woman_unselect);
				mIvGirl.setImageResource(R.drawable.girl_select);

				CommonVariable.sBodyType = 4;
				break;
			default:
				break;
			}// 其它控件
		}// onClick
	};// OnClickListener

	/**
	 * Only the end of a drag does work; onProgressChanged and onStartTrackingTouch are empty, so
	 * setProgress calls elsewhere never start processing.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A wait dialog opens before processing; it closes when mH gets the close-dialog code
			// or in onPause.
			Common.showWheelDialog(BeautyAct.this);
			switch (seekBar.getId()) {
			case R.id.seekbar_blur_skin_id:
				Utils.LOGD(TAG, "拖动了磨皮:" + seekBar.getProgress());
				break;
			case R.id.seekbar_whitening_skin_id:
				Utils.LOGD(TAG, "拖动了美白:" + seekBar.getProgress());
				break;
			default:
				break;
			}

			// After a drag, a SlideSeekBar at 100 or more is set back to 99, so the slide value
			// never stays at 100 or above.
			if (seekBar instanceof SlideSeekBar) {
				if (((SlideSeekBar) seekBar).getSlideProgress() >= 100)
					((SlideSeekBar) seekBar).setSlideProgress(99);
			} else {
				seekBar.getProgress();
			}
			// 类型2为美白磨皮
			BeautyTools.BeautyParams op = new BeautyTools.BeautyParams(2);
			op.scale = mSbBlur.getProgress() / 3;
			op.radius = mSbWhitening.getProgress() * 3;
			mBeautyView.processImage(op);
		}
	};// SeekBar.OnSeekBarChangeListener()

	/**
	 * 读取原始图片
	 * */
	private void loadImage() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			final String frontImagePath = getIntent().getExtras().getString(
					"frontImagePath");
			// The decoded bitmap becomes both the view's original and the reference used by
			// compare, cancelAllBeauty and onDestroy; mH is handed to the view so its messages are
			// handled by the handler at the end of this class.
			mOrignalBitmap = Utils.safeCreateBitmap(this, frontImagePath, 1);
			Utils.LOGD(TAG, "图片w = " + mOrignalBitmap.getWidth());
			Utils.LOGD(TAG, "图片h = " + mOrignalBitmap.getHeight());

			mBeautyView.setOrignalBitmap(mOrignalBitmap);
			mBeautyView.setHandler(mH);
		} else {
			Utils.LOGE(TAG, "没有获取到图片数据");
		}
	}

	/**
	 * 调用底层美颜程序,处理当前图片
	 * */
	private void autoBeauty() {
		Utils.LOGD(TAG, "开始自动美肤");
		// Runs only when both bars read 0, so values the user has set are never overwritten. It
		// moves both bars to 30 and directly applies radius 90 and scale 10, exactly what the
		// slider listener would compute for 30 and 30, then shows the undo button.
		if (mSbBlur.getProgress() == 0 && mSbWhitening.getProgress() == 0) {
			mSbBlur.setSlideProgress(30);
			mSbWhitening.setSlideProgress(30);
			BeautyTools.BeautyParams op = new BeautyTools.BeautyParams(2);
			op.radius = 90;
			op.scale = 10;
			mBeautyView.processImage(op);
			showCancel();
		}
	}

	/**
	 * 美颜整个程序的入口按钮,显示当前可以操作的内容和隐藏一些控件,比如锚点的滚动条, 以及设置美颜标志也在此
	 * */
	private void enableCharactics() {
		Utils.LOGD(TAG, "点击了特征按钮");
		mIsBeauty = false;
		// Turning off beauty editing on the view and hiding compare, undo and every beauty layout
		// before showing the character panel; this is also the state reached by OK, by cancel and
		// on start.
		mBeautyView.setBeautyEnable(false);
		hideCompare();
		hideCancel();
		hideAllBeautyGroup();
		showCharactics(); // 显示人物的按钮
	}

	/**
	 * 显示特征的内容 1.显示顶部的“特征”和“美颜”按钮 2.显示正在处理的效果：特征
	 * */
	private void showCharactics() {
		mLlcharactAndBeauty.setVisibility(View.VISIBLE);
		mTvCharactics.setTextColor(getResources().getColor(
				R.color.color_btn_text_active_value));
		mTvNowShow.setText(getResources()
				.getString(R.string.str_characters_value));
		mAgeAndSexLayout.setVisibility(View.VISIBLE);
		mRlBackAndSkip.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏特征内容: 1.隐藏顶部的“特征”和“美颜”按钮 2.隐藏性别年龄选择和返回、下一步按钮
	 * */
	private void hideCharactics() {
		mLlcharactAndBeauty.setVisibility(View.GONE);
		mAgeAndSexLayout.setVisibility(View.GONE);
		mRlBackAndSkip.setVisibility(View.GONE);
	}

	/**
	 * 隐藏所有的美肤的内容: 美肤按钮组、确定取消按钮、锚点布局和美白磨皮布局
	 * */
	private void hideAllBeautyGroup() {
		mLlBeautySkinGroup.setVisibility(View.GONE);
		mRlBeautyStatus.setVisibility(View.GONE);
		mRLayoutSacle.setVisibility(View.GONE);
		mRlBlurAndWhiten.setVisibility(View.GONE);
	}

	private void hideBottomBeautyGroup() {
		// Unlike hideAllBeautyGroup this leaves the OK and cancel bar visible, so only the tool
		// area disappears while the compare button is held.
		mLlBeautySkinGroup.setVisibility(View.GONE);
		mRLayoutSacle.setVisibility(View.GONE);
		mRlBlurAndWhiten.setVisibility(View.GONE);
	}

	private void showBottomBeautyGroup() {
		mLlBeautySkinGroup.setVisibility(View.VISIBLE);
		// Types 1, 3 and 4 are anchor tools and get the size panel back; type 2 is smoothing and
		// whitening and gets the slider panel; any other type restores only the tool row.
		switch(mBeautyView.getType()) {
		case 1:
		case 3:
		case 4:
			mRLayoutSacle.setVisibility(View.VISIBLE);
			break;
		case 2:
			mRlBlurAndWhiten.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void clickBeatyButton() {
		mIsBeauty = true;
		Utils.LOGD(TAG, "点击了美肤按钮");

		mLlBeautySkinGroup.setVisibility(View.VISIBLE);
		mRlBeautyStatus.setVisibility(View.VISIBLE);
		mTvRemoveAcne
				.setTextColor(getResources()
						.getColor(R.color.color_btn_text_unactive_value));

		hideCharactics();
		showWhiteAndBlur(); // 显示美白和磨皮
		// The bars are zeroed with setProgress, which starts no processing here; autoBeauty then
		// treats 0 and 0 as the signal to apply defaults.
		mSbBlur.setProgress(0);
		mSbWhitening.setProgress(0);
	}

	/**
	 * 显示美白部分 1.显示美白的文字和图标 2.显示美白的滚动条
	 * */
	private void showWhiteAndBlur() {
		Utils.LOGD(TAG, "显示美白内容");
		mRLayoutSacle.setVisibility(View.GONE);
		mTvRemoveAcne
				.setTextColor(getResources()
						.getColor(R.color.color_btn_text_unactive_value));
		mTvBeautySkin
				.setTextColor(getResources().getColor(
						R.color.color_btn_text_active_value));
		mTvFaceThinner
				.setTextColor(getResources()
						.getColor(R.color.color_btn_text_unactive_value));
		mTvLenses
				.setTextColor(getResources()
						.getColor(R.color.color_btn_text_unactive_value));

		mBtnRemoveAcne.setBackgroundResource(R.drawable.anchor_unselect);
		mBtnBeautySkin.setBackgroundResource(R.drawable.bueaty_skins_selecct);
		mBtnFaceThinner.setBackgroundResource(R.drawable.facethinner_unselect);
		mBtnLenses.setBackgroundResource(R.drawable.big_eyes_unselect);

		mBeautyView.setVisibility(View.VISIBLE);
		mRlBlurAndWhiten.setVisibility(View.VISIBLE);

		mTvNowShow.setText(getResources().getString(
				R.string.str_beauty_skins_value));
		// Touch editing on the view is off for smoothing and whitening. Undo is hidden only when
		// arriving from another type, since getType is read before setType(2), so reopening the
		// same tool keeps the current undo state.
		mBeautyView.setBeautyEnable(false);
		if (mBeautyView.getType() != 2)
			hideCancel();
		showCompare();
		mBeautyView.setType(2);
	}

	/**
	 * 显示祛痘的控件内容
	 * */
	private void showAntiAcne() {
		Utils.LOGD(TAG, "点击了祛痘按钮");
		hideBeauty();
		mComboSeekBarStatus = 1;
		mTvRemoveAcne.setTextColor(getResources().getColor(
				R.color.color_btn_text_active_value));
		mTvBeautySkin.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mTvFaceThinner.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mTvLenses.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mBtnRemoveAcne.setBackgroundResource(R.drawable.anchor_select);
		mBtnBeautySkin.setBackgroundResource(R.drawable.bueaty_skins_unselecct);
		mBtnFaceThinner.setBackgroundResource(R.drawable.facethinner_unselect);
		mBtnLenses.setBackgroundResource(R.drawable.big_eyes_unselect);

		mTvNowShow.setText(getResources().getString(
				R.string.str_beauty_anchor_value));
		mBeautyView.setBeautyEnable(true);
		mBeautyView.setVisibility(View.VISIBLE);

		// Undo is hidden only when switching from another tool, the check running before the type
		// is changed below.
		if (mBeautyView.getType() != 1)
			hideCancel();
		showCompare();
		mBeautyType = 1;
		mBeautyView.setType(mBeautyType);
		// The handler is given to the view again here, as loadImage also does.
		mBeautyView.setHandler(mH);
		mRLayoutSacle.setVisibility(View.VISIBLE);
		mTvComboSeekBar.setText(R.string.str_beauty_acne_pan_value);

		// Each anchor tool opens at the middle preset, overriding any size chosen earlier.
		doMiddlePoint();
		// The help overlay opens automatically once per tool; the shared-preference flag is set
		// right after, so later visits skip it.
		if (!Common.getSPBoolean(this, "isGuidRemoveAcne")) {
			setGuid(mBeautyType);
			Common.setSPBoolean(this, "isGuidRemoveAcne", true);
		}
	}

	/**
	 * 显示瘦脸的控件内容
	 * */
	private void showFaceThinner() {
		Utils.LOGD(TAG, "点击了瘦脸");
		hideBeauty();
		mTvFaceThinner.setTextColor(getResources().getColor(
				R.color.color_btn_text_active_value));
		mTvBeautySkin.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mTvRemoveAcne.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mTvLenses.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mBtnRemoveAcne.setBackgroundResource(R.drawable.anchor_unselect);
		mBtnBeautySkin.setBackgroundResource(R.drawable.bueaty_skins_unselecct);
		mBtnFaceThinner.setBackgroundResource(R.drawable.facethinner_select);
		mBtnLenses.setBackgroundResource(R.drawable.big_eyes_unselect);

		mComboSeekBarStatus = 2;

		mBeautyView.setBeautyEnable(true);
		mBeautyView.setVisibility(View.VISIBLE);

		// Unlike the other tools, mBeautyType and the view type change here only when switching
		// from another type.
		if (mBeautyView.getType() != 3) {
			hideCancel();
			mBeautyType = 3;
			mBeautyView.setType(mBeautyType);
		}
		showCompare();
		mRLayoutSacle.setVisibility(View.VISIBLE);

		mTvNowShow.setText(getResources().getString(
				R.string.str_beauty_facethinner_value));
		mTvComboSeekBar.setText(R.string.str_amplification_value);
		doMiddlePoint();
		if (!Common.getSPBoolean(this, "isGuidThinner")) {
			setGuid(mBeautyType);
			Common.setSPBoolean(this, "isGuidThinner", true);
		}
	}

	/**
	 * 显示大眼的控件内容
	 * */
	private void eyeBig() {
		Utils.LOGD(TAG, "点击了大眼");
		hideBeauty();

		mTvLenses.setTextColor(getResources().getColor(
				R.color.color_btn_text_active_value));
		mTvBeautySkin.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mTvRemoveAcne.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mTvFaceThinner.setTextColor(getResources().getColor(
				R.color.color_btn_text_unactive_value));
		mBtnRemoveAcne.setBackgroundResource(R.drawable.anchor_unselect);
		mBtnBeautySkin.setBackgroundResource(R.drawable.bueaty_skins_unselecct);
		mBtnFaceThinner.setBackgroundResource(R.drawable.facethinner_unselect);
		mBtnLenses.setBackgroundResource(R.drawable.big_eyes_select);
		mComboSeekBarStatus = 3;

		mBeautyView.setBeautyEnable(true);
		mBeautyView.setVisibility(View.VISIBLE);

		if (mBeautyView.getType() != 4)
			hideCancel();
		showCompare();
		mBeautyType = 4;
		mBeautyView.setType(mBeautyType);
		mRLayoutSacle.setVisibility(View.VISIBLE);
		mTvComboSeekBar.setText(R.string.str_beauty_lenses_pan_value);
		mTvNowShow.setText(getResources().getString(
				R.string.str_beauty_eye_big_value));
		doMiddlePoint();

		if (!Common.getSPBoolean(this, "isGuidEyeBig")) {
			setGuid(mBeautyType);
			Common.setSPBoolean(this, "isGuidEyeBig", true);
		}
	}

	private void hideBeauty() {
		Utils.LOGD(TAG, "隐藏美白内容");
		// INVISIBLE rather than GONE keeps the slider panel's space in the layout while an anchor
		// tool is active.
		mRlBlurAndWhiten.setVisibility(View.INVISIBLE);
	}

	private void hideCancel() {
		Utils.LOGD(TAG, "隐藏撤消按钮");
		mBtnOriginalPic.setVisibility(View.INVISIBLE);
	}

	private void showCancel() {
		Utils.LOGD(TAG, "显示撤消按钮");
		mBtnOriginalPic.setVisibility(View.VISIBLE);
	}

	private void hideCompare() {
		mBtnCompareEffect.setVisibility(View.INVISIBLE);
	}

	private void showCompare() {
		mBtnCompareEffect.setVisibility(View.VISIBLE);
	}

	/**
	 * 撤销键，恢复上一步的图片
	 * */
	private void cancelBeauty() {
		Utils.LOGD(TAG, "点击了撤消按钮");
		// Both bars are zeroed before the view reverts to its last beauty state; mH's history case
		// can refill them from the parameters it receives.
		mSbBlur.setProgress(0);
		mSbWhitening.setProgress(0);
		mBeautyView.back2LastBeauty();
	}

	private void cancelAllBeauty() {
		// Undoes one step, returns to the character panel, then gives the view mOrignalBitmap
		// again as its original; back and onKeyDown both reach this when leaving the beauty panel.
		cancelBeauty();
		enableCharactics();
		mBeautyView.setOrignalBitmap(mOrignalBitmap);
	}

	/**
	 * 返回按钮
	 * */
	private void back() {
		Utils.LOGD(TAG, "点击了返回按钮");
		Bundle bdl = new Bundle();
		// Returns to TakePictureAct with the same take_act_mode JSON this screen received.
		bdl.putString("take_act_mode", getIntent().getExtras()
				.getString("take_act_mode"));
		Common.JumpActivity(this, TakePictureAct.class, bdl, true);

	}

	/**
	 * 下一步
	 * */
	private void skip() {
		Utils.LOGD(TAG, "点击了下一步按钮");
		final boolean tempModle = true;
		mBitmap = mBeautyView.getBitmap();
		// Continues only with a live bitmap; a null or recycled one just logs and stays on this
		// screen.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			final String imgPath = ImageHelper.getNextImageName(tempModle);
			final File f = new File(imgPath);
			// Any existing file at the target path is deleted first so the JPEG below replaces it.
			f.delete();
			try {
				mBitmap = mBeautyView.getBitmap();
				if (mBitmap != null) {
					final FileOutputStream fos = new FileOutputStream(f);
					// Written as JPEG at quality 80; a FileNotFoundException is only printed and
					// the jump to the next screen still happens.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Bitmaps are recycled only after compress has written the file; both the view's
			// bitmaps and the original are released before leaving.
			mBeautyView.recyleAllBmp();
			Utils.recyleBitmap(mOrignalBitmap);
			final Bundle bdl = new Bundle();
			bdl.putString("frontImagePath", imgPath);
			bdl.putInt("code", 0);
			ModeParam mode = Utils.getGsonParser().fromJson(
					getIntent().getExtras().getString(
							"take_act_mode"), ModeParam.class);
			// For any mode other than normal the shared body type is forced to 5, replacing
			// whatever sex and age choice was made on this screen.
			if (mode.getCurrentMode() != ModeParamHelper.TAKE_ACT_MODE.normal.getValueInt())
				CommonVariable.sBodyType = 5;
			bdl.putString("take_act_mode", getIntent().getExtras()
					.getString("take_act_mode"));
			Common.JumpActivity(this, GetPointAct.class, bdl, true);
		} else {
			Utils.LOGD(TAG, "点击下一步，图片已经回收，不再继续");
		}
	}

	/**
	 * 中等锚点按钮
	 * */
	private void doMiddlePoint() {
		// 中锚点
		Utils.LOGD(TAG, getResources().getString(R.string.str_zhong_value));
		mBeautyView.setCircleSize(4);
		mBeautyView.setMorphRadius(40);
		mBeautyView.setScale((float) 0.2);
		mIvSmall.setImageResource(R.drawable.small_anchor_pan_unselect);
		mIvMiddle.setImageResource(R.drawable.middle_anchor_pan_select);
		mIvBig.setImageResource(R.drawable.big_anchor_pan_unselect);
	}

	/**
	 * 按美颜类型显示帮助图片: 1祛痘, 3瘦脸, 4大眼
	 * */
	private void setGuid(int type) {
		// Types 1, 3 and 4 show the acne, face thinner or big eye help image; any other type
		// leaves the overlay as it is.
		int positionX = 0;
		int positionY = 0;
		switch (type) {
		case 1:
			setGuidPocPisition(positionX, positionY, R.drawable.anti_ance_guid);
			break;
		case 3:
			setGuidPocPisition(positionX, positionY, R.drawable.thinner_guid);
			break;
		case 4:
			setGuidPocPisition(positionX, positionY, R.drawable.eye_big_guid);
			break;
		default:
			break;
		}
	}

	private void setGuidPocPisition(int x, int y, int mImgResId) {
		mIvGuidPic.setImageResource(mImgResId);
		mRLayoutGuid.setVisibility(View.VISIBLE);
		mIsShowGuid = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the help overlay if shown, otherwise cancels all edits when in the beauty
		// panel, otherwise returns to TakePictureAct. Returning true for every key code means no
		// key reaches the default handling, so back never finishes the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.LOGD(this.getClass(), "onKeyDown: back pressed");
			if (mIsShowGuid) {
				mIsShowGuid = false;
				mRLayoutGuid.setVisibility(View.GONE);
			} else if (mIsBeauty)
				cancelAllBeauty();
			else
				back();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any wait dialog a slider drag left open when the screen is paused.
		Common.dismissWheelDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The original is recycled while holding its own lock, and the view's current bitmap is
		// recycled after it.
		if (mOrignalBitmap != null) {
			synchronized (mOrignalBitmap) {
				Utils.recyleBitmap(mOrignalBitmap);
			}
		}
		Utils.recyleBitmap(mBeautyView.getBitmap());
		Utils.memCheck(this);
	}

	/**
	 * Handles the message codes delivered to mH, which is passed to mBeautyView: showing or hiding
	 * undo, hiding undo and compare on code 0 and showing them on code 1, an error toast, closing
	 * the wait dialog, and history parameters that refill the sliders.
	 */
	private Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65535: // 显示撤销按钮
				showCancel();
				break;
			case 4661: // 隐藏撤销按钮
				hideCancel();
				break;
			case 0:
				Utils.LOGD(TAG, "ACTION_DOWN");
				mBtnOriginalPic.setVisibility(View.INVISIBLE);
				mBtnCompareEffect.setVisibility(View.INVISIBLE);
				break;
			case 1:
				Utils.LOGD(TAG, "ACTION_UP");
				mBtnOriginalPic.setVisibility(View.VISIBLE);
				mBtnCompareEffect.setVisibility(View.VISIBLE);
				break;
			case 61166: // 打开图片出错
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getResources().getString(
								R.string.str_open_pic_error_value),
						Toast.LENGTH_LONG).show();
			// The error case has no break, so after its toast it falls through and also dismisses
			// the wait dialog.
			case 56797: // 关闭等待框
				Common.dismissWheelDialog();
				break;
			case 4660: // 历史美颜数据
				BeautyTools.BeautyParams op = (BeautyTools.BeautyParams) msg.obj;
				// Only type 2 history changes the UI: the bars get the inverse of the slider
				// mapping, e.g. scale 10 becomes blur 30 and radius 90 becomes whitening 30.
				switch (op.type) {
				case 2:
					Utils.LOGD(TAG, "UI显示历史美白数据");
					mSbBlur.setProgress((int) (op.scale * 3));
					mSbWhitening.setProgress((int) (op.radius / 3));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
