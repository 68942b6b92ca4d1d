/*
 * Runs the user's personal-center screen as a fragment: it inflates and sizes the layout from the
 * screen width, then switches between four display modes through initShowType (logged out, logged
 * in, head-picture detail, avatar editing). Clicks on the views go through one shared listener,
 * which opens other screens, shows login prompts, or changes the mode. Work off the main thread
 * (nickname update, avatar upload, rounding a picture, loading bonus and consignee data) reports
 * back through several TaskService handlers, which update the views and static state such as
 * CommonVariable.sUserIconBitmap and CommonVariable.sNoticeNum. onResume picks the mode from the
 * stored login state, starts the bonus and consignee requests, and reloads the notice list from
 * the local FinalDb table.
 */
package com.lanlebex.dollprint.activity.fregment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.BindAccountAct;
import com.lanlebex.dollprint.activity.ConsigneeManagerAct;
import com.lanlebex.dollprint.activity.CreateOrderAct;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.NoticeActivity;
import com.lanlebex.dollprint.activity.NoticeDetailActivity;
import com.lanlebex.dollprint.activity.OrderManageAct;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.activity.UserBindPhoneActivity;
import com.lanlebex.dollprint.activity.UserLoginActivity;
import com.lanlebex.dollprint.activity.UserMyDeductionActivity;
import com.lanlebex.dollprint.activity.UserShoppingCartActivity;
import com.lanlebex.dollprint.activity.UserThirdSetPasswordActivity;
import com.lanlebex.dollprint.activity.UserUpdatePwdActivity;
import com.lanlebex.dollprint.adapter.UserMessageAdapter;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.DoRoundPic;
import com.lanlebex.dollprint.thread.GetBonusTask;
import com.lanlebex.dollprint.thread.GetConsigneeTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.QiniuManager;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;
import com.lanlebex.dollprint.view.DrawableCenterTextView;
import com.lanlebex.dollprint.view.PreAndOptImage;
import com.lanlebex.dollprint.view.RoundButton;
import com.quaranor.db.entity.Tab_Notification;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class UserHomePageFragment extends Fragment
{
	

	/**
	 * Request codes for the camera and gallery screens; both are started on the host activity, so
	 * the results arrive in that activity's onActivityResult.
	 */
	public static final int TAKE_PICTURE = 0x14;
	public static final int SELECT_PICTURE = 0x1e;
	/**
	 * arg1 codes used with mTaskHandlerRoundImg; the picture-select and round-picture codes are
	 * public so other classes can post results to the handler returned by getTaskHandler.
	 */
	private static final int ARG_SHOW_PHOTO = 0x952;
	public static final int ARG_PICTURE_SELECT_SUCESS = 0x12340;
	public static final int ARG_PICTURE_SELECT_FAILED = 0x12341;
	public static final int ROUND_PICTURE_GET_SUCESS = 0x12342;
	public static final int ROUND_PICTURE_GET_FAILED = 0x12343;
	public static final int START_ROUND_PICTURE=0x12344;
	/**
	 * Display modes for initShowType and the type field: 2 is the head-picture detail view, 3
	 * logged out, 4 logged in, 5 avatar editing. The switch in initShowType uses the literals 2
	 * and 3 for the first two, so the values must stay as they are.
	 */
	public static final int Click_HeadPic_Show=2;
	public static final int UserNotLogin=3;
	public static final int UserAlreadyLogin=4;
	public static final int UserUpdateIcon=5;
	/**
	 * Last rounded avatar received in mTaskHandlerRoundImg; it is also installed as the global
	 * CommonVariable.sUserIconBitmap.
	 */
	private Bitmap usericon;
	
	private View mViewTouchCloseMenu;
	private View mViewBg;
	private View mHomeView;
	private TextView mTvNotifyNum;
	private TextView mTitleInfo;
	private RelativeLayout mRlTitle;
	private LinearLayout lin_TitleRight, lin_notice, mNormal_Show, mClick_HeadPic_Show;
	private ListView mMessagelList;
	private RelativeLayout rela_back,relative1, mOrder, mNotice;
	private ScrollView mOutLayout;
	private PreAndOptImage mRLPreviewChoosePic;
	private ImageView mIvMenu, mHeadNotice_Pic, mHeadPic,mImgShopping;
	private TextView mNotice_Num,mOrder_Num,mNickname,mUserName,mRedPackage_Num;
	private RoundButton mBtnNotice,mBtnOrder,mBtnRedPackage;
	private RelativeLayout mRedPackage;
	private TextView mCancel;
	private Button  mLogin;
	private DrawableCenterTextView mPhoneBind,mAccountBind,mUpdatePwd,mAddressBind;
	private String mUserUpdateName;
	private UserMessageAdapter mUserMessageAdapter;
	private String TAG = "UserHomePageActivity";
	/**
	 * Screen width in pixels, read once in initView; every view size in this class is a fraction
	 * of it.
	 */
	private int sreenWidth;
	/**
	 * Current display mode; starts as 3 (logged out) and is set by each initShowType branch.
	 * onResume uses it to stay in head-picture mode across a pause.
	 */
	private int type=3;
	/**
	 * True only while the head-picture detail view is shown; it decides whether the name and
	 * avatar clicks edit or just open that view, and it hides the title notification badge.
	 */
	private boolean isClick_HeadPic=false;
	/**
	 * Notices shown in mMessagelList; the same list is cleared and refilled by initNoticeDate and
	 * handed to a new adapter each time.
	 */
	private ArrayList<Tab_Notification> mNoticeData = new ArrayList<Tab_Notification>();	
	

	public UserHomePageFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root keeps the layout's own attributes rather than
		// params from container. initView must run before initLisener, because the listeners are
		// attached to the fields that initView fills.
		mHomeView =LayoutInflater.from(getActivity()).inflate(R.layout.act_user_home_page, null);
		initView(mHomeView);
		initLisener();
		return mHomeView;
	}
	
	private void initLisener() {
		mViewTouchCloseMenu.setOnClickListener(mListener);
		mIvMenu.setOnClickListener(mListener);
		mMessagelList.setOnItemClickListener(noticeItemClick);
		rela_back.setOnClickListener(mListener);
		lin_TitleRight.setOnClickListener(mListener);
		mImgShopping.setOnClickListener(mListener);
		mCancel.setOnClickListener(mListener);
		mLogin.setOnClickListener(mListener);
		mNickname.setOnClickListener(mListener);
		mHeadPic.setOnClickListener(mListener);
		mHeadNotice_Pic.setOnClickListener(mListener);
		 mNotice.setOnClickListener(mListener);
		 mBtnNotice.setOnClickListener(mListener);
		 mBtnOrder.setOnClickListener(mListener);
	     mNotice_Num.setOnClickListener(mListener);
		 mOrder.setOnClickListener(mListener);
		 mOrder_Num.setOnClickListener(mListener);
		 mRedPackage.setOnClickListener(mListener);
		 mBtnRedPackage.setOnClickListener(mListener);
		 //已登录时先禁止点击，红包数据加载完成后再恢复
		 if(UserInfoUtils.isUserAlreadyLogin(getActivity())){
			 mRedPackage.setClickable(false);
			 mBtnRedPackage.setClickable(false);
		 }
	    lin_notice.setOnClickListener(mListener);
		mUserName.setOnClickListener(mListener);
		mNormal_Show.setOnClickListener(mListener);
		mClick_HeadPic_Show.setOnClickListener(mListener);
		mPhoneBind.setOnClickListener(mListener);
		mAccountBind.setOnClickListener(mListener);
		mUpdatePwd.setOnClickListener(mListener);
		mAddressBind.setOnClickListener(mListener);
		// Made unclickable the same way until the consignee result, code 8209 or 8208, reaches
		// mDealHandler.
		if(UserInfoUtils.isUserAlreadyLogin(getActivity())){
			mAddressBind.setClickable(false);
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initView(View mHomeView) {
		sreenWidth = Common.getScreenWidth(getActivity());
		
		mRlTitle = (RelativeLayout) mHomeView.findViewById(R.id.title);
		relative1 = (RelativeLayout) mHomeView.findViewById(R.id.Relative1);
		//最顶部的一部分大小
		{
			ViewGroup.LayoutParams param=relative1.getLayoutParams();
			// Example: with a 1080 px wide screen and a 144 px top bar, the height is (int)(939.6
			// - 144) = 795 px. The head-picture mode in initShowType recomputes this with 0.78
			// instead of 0.87.
			param.height=(int) (sreenWidth*0.87-getActivity().getResources().getDimensionPixelSize(R.dimen.dim_topbar_height_value));
			relative1.setLayoutParams(param);
		}
		//外围背景view大小
		mViewBg = mHomeView.findViewById(R.id.view_bg_id);
		{
			ViewGroup.LayoutParams param = mViewBg.getLayoutParams();
			// With a 1080 px screen this gives 842 px.
			param.height = (int) (sreenWidth * 0.78);
			mViewBg.setLayoutParams(param);
		}
		mViewTouchCloseMenu = mHomeView.findViewById(R.id.view_touchdismiss_id);
		mIvMenu = (ImageView) mHomeView.findViewById(R.id.iv_menu_id);
		mTvNotifyNum = (TextView) mHomeView.findViewById(R.id.tv_notifynum_id);
		mMessagelList = (ListView) mHomeView.findViewById(R.id.mMessagelList);
		rela_back = (RelativeLayout) mHomeView.findViewById(R.id.rela_back);
		lin_TitleRight = (LinearLayout) mHomeView.findViewById(R.id.lin_TitleRight);
		mImgShopping = (ImageView)mHomeView.findViewById(R.id.mImgShopping);
		mCancel = (TextView) mHomeView.findViewById(R.id.mCancel);
		mLogin = (Button) mHomeView.findViewById(R.id.mLogin);
		{
			ViewGroup.LayoutParams param = mLogin.getLayoutParams();
			// For 1080 px the login button is 205 x 69 px.
			param.width = (int) (sreenWidth * 0.19);
			param.height = (int) (sreenWidth * 0.064);
			mLogin.setLayoutParams(param);
		}
		mNickname = (TextView) mHomeView.findViewById(R.id.mNickname);
		{
			ViewGroup.LayoutParams param = mNickname.getLayoutParams();
			param.width = LinearLayout.LayoutParams.MATCH_PARENT;
			param.height = (int) (sreenWidth * 0.064);
			mNickname.setLayoutParams(param);
			mNickname.setGravity(Gravity.CENTER);
			
		}
		
		//头像
		mHeadPic = (ImageView) mHomeView.findViewById(R.id.mHeadPic);
		{
			ViewGroup.LayoutParams param = mHeadPic.getLayoutParams();
			// Square avatar view, 30% of the screen width, for example 324 x 324 px on a 1080 px
			// screen.
			param.width = (int) (sreenWidth * 0.3);
			param.height = (int) (sreenWidth * 0.3);
			mHeadPic.setLayoutParams(param);
			mHeadPic.setAdjustViewBounds(true);
		}
				
		mHeadNotice_Pic = (ImageView) mHomeView.findViewById(R.id.mHeadNotice_Pic);
		{
			ViewGroup.LayoutParams param = mHeadNotice_Pic.getLayoutParams();
			param.width = (int) (sreenWidth * 0.064);
			param.height = (int) (sreenWidth* 0.064);
			mHeadNotice_Pic.setLayoutParams(param);
			mHeadNotice_Pic.setAdjustViewBounds(true);
		}
		mNotice = (RelativeLayout) mHomeView.findViewById(R.id.mNotice);
		mBtnNotice = (RoundButton) mHomeView.findViewById(R.id.iv_notice_text);
		{
			ViewGroup.LayoutParams param = mBtnNotice.getLayoutParams();
			param.width = (int) (sreenWidth * 0.19);
			param.height = (int) (sreenWidth * 0.19);
			mBtnNotice.setLayoutParams(param);
			mBtnNotice.setText(R.string.str_notices_value);
			mBtnNotice.setBitmapID(R.drawable.ico_notice);
			// Icon side is 30% of the button's side: 1080 * 0.19 * 0.3 = 61.56 px.
			mBtnNotice.setIconSize((float) (sreenWidth * 0.19 * 0.3));
			mBtnNotice.setTextColor(getActivity().getResources().getColor(R.color.gray));
			mBtnNotice.setBgColor(getActivity().getResources().getColor(R.color.white));
		}
		mNotice_Num = (TextView) mHomeView.findViewById(R.id.mNotice_Num);
		{
			ViewGroup.LayoutParams param = mNotice_Num.getLayoutParams();
			// Round count badge, 5% of the screen width (54 px at 1080). Its text size is half of
			// that (27 px), converted by Utils.px2dip because setTextSize takes scaled units
			// rather than pixels.
			param.height = (int) (sreenWidth * 0.05f);
			param.width = (int) (sreenWidth * 0.05f);
			mNotice_Num.setLayoutParams(param);
			mNotice_Num.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.05f*0.5f));
		}
		//订单开始
		mOrder = (RelativeLayout) mHomeView.findViewById(R.id.mOrder);
		mBtnOrder = (RoundButton) mHomeView.findViewById(R.id.iv_order_text);
		{
			ViewGroup.LayoutParams param = mBtnOrder.getLayoutParams();
			param.width = (int) (sreenWidth * 0.19);
			param.height = (int) (sreenWidth * 0.19);
			mBtnOrder.setLayoutParams(param);
			mBtnOrder.setText(R.string.str_deals_value);
			mBtnOrder.setBitmapID(R.drawable.ico_form_);
			mBtnOrder.setIconSize((float) (sreenWidth * 0.19 * 0.3));
			mBtnOrder.setTextColor(getActivity().getResources().getColor(R.color.gray));
			mBtnOrder.setBgColor(getActivity().getResources().getColor(R.color.white));
		}
		mOrder_Num = (TextView) mHomeView.findViewById(R.id.mOrder_Num);
		{
			ViewGroup.LayoutParams param = mOrder_Num.getLayoutParams();
			param.height = (int) (sreenWidth * 0.05f);
			param.width = (int) (sreenWidth * 0.05f);
			mOrder_Num.setLayoutParams(param);
			mOrder_Num.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.05f*0.5f));
		}
		//红包
		mRedPackage = (RelativeLayout) mHomeView.findViewById(R.id.mRedPackage);
		mBtnRedPackage = (RoundButton) mHomeView.findViewById(R.id.redbag_text);
		{
			ViewGroup.LayoutParams param = mBtnRedPackage.getLayoutParams();
			param.width = (int) (sreenWidth * 0.19);
			param.height = (int) (sreenWidth * 0.19);
			mBtnRedPackage.setLayoutParams(param);
			mBtnRedPackage.setText(R.string.str_bonus_value);
			mBtnRedPackage.setBitmapID(R.drawable.ico_money);
			mBtnRedPackage.setIconSize((float) (sreenWidth * 0.19 * 0.3));
			mBtnRedPackage.setTextColor(getActivity().getResources().getColor(R.color.gray));
			mBtnRedPackage.setBgColor(getActivity().getResources().getColor(R.color.white));
		}
		mRedPackage_Num = (TextView) mHomeView.findViewById(R.id.mRedPackage_Num);
		{
			ViewGroup.LayoutParams param = mRedPackage_Num.getLayoutParams();
			param.height = (int) (sreenWidth * 0.05f);
			param.width = (int) (sreenWidth * 0.05f);
			mRedPackage_Num.setLayoutParams(param);
			mRedPackage_Num.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.05f*0.5f));
		}
		//中间部分
		lin_notice = (LinearLayout) mHomeView.findViewById(R.id.lin_notice);
		
		mUserName = (TextView) mHomeView.findViewById(R.id.mUserName);
		// Text is 3.5% of the screen width (37.8 px at 1080), converted with px2dip like the
		// badges.
		mUserName.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.035f));
		mNormal_Show=(LinearLayout)mHomeView.findViewById(R.id.mNormal_Show);
		mClick_HeadPic_Show=(LinearLayout)mHomeView.findViewById(R.id.mClick_HeadPic_Show);
		mPhoneBind=(DrawableCenterTextView)mHomeView.findViewById(R.id.mPhoneBind);
		{
			ViewGroup.LayoutParams param = mPhoneBind.getLayoutParams();
			// Each account row is 16% of the screen width high, for example 172 px at 1080.
			param.height = (int) (sreenWidth * 0.16);
			mPhoneBind.setLayoutParams(param);
			mPhoneBind.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.035f));
		}
		mAccountBind=(DrawableCenterTextView)mHomeView.findViewById(R.id.mAccountBind);
		{
			ViewGroup.LayoutParams param = mAccountBind.getLayoutParams();
			param.height = (int) (sreenWidth * 0.16);
			mAccountBind.setLayoutParams(param);
			mAccountBind.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.035f));
		}
		mUpdatePwd=(DrawableCenterTextView)mHomeView.findViewById(R.id.mUpdatePwd);
		{
			ViewGroup.LayoutParams param = mUpdatePwd.getLayoutParams();
			param.height = (int) (sreenWidth * 0.16);
			mUpdatePwd.setLayoutParams(param);
			mUpdatePwd.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.035f));
		}
		
		mAddressBind=(DrawableCenterTextView)mHomeView.findViewById(R.id.mAddressBind);
		{
			ViewGroup.LayoutParams param = mAddressBind.getLayoutParams();
			param.height = (int) (sreenWidth * 0.16);
			mAddressBind.setLayoutParams(param);
			mAddressBind.setTextSize(Utils.px2dip(getActivity(), sreenWidth*0.035f));
		}

		mTitleInfo = (TextView) mHomeView.findViewById(R.id.page_title);
		mOutLayout = (ScrollView) mHomeView.findViewById(R.id.out_layout);
		// Avatar-editing preview; only mode 5 shows it, and every other mode hides it again.
		mRLPreviewChoosePic = (PreAndOptImage) mHomeView.findViewById(R.id.preview_choose_pic_id);
	}
	
	/**
	 * 初始化显示的页面 1.首先是自己的主界面 2.其次是点击用户头像显示的界面
	 * 
	 */
	public void initShowType(int showType)
	{
		// Each branch sets type and the visibility of the shared views, so a change to one mode
		// must also reset the views that other modes change. All branches end by scrolling the
		// page to the top.
		switch (showType)
		{
		 // Head-picture detail mode: the login button becomes the edit-name button, the menu icon
		 // becomes a back arrow, and the header is shortened from 0.87 to 0.78 of the screen
		 // width.
		 case 2:
		type=2;
		mLogin.setText(Common.getString(getActivity(), R.string.str_update_name_value));
		mHeadNotice_Pic.setVisibility(View.VISIBLE);
		mClick_HeadPic_Show.setVisibility(View.VISIBLE);
		mOutLayout.setVisibility(View.VISIBLE);
		mRLPreviewChoosePic.setVisibility(View.GONE);
		mNormal_Show.setVisibility(View.GONE);
		mCancel.setVisibility(View.VISIBLE);
		mImgShopping.setVisibility(View.GONE);
		lin_notice.setVisibility(View.INVISIBLE);
		// With a nickname, that nickname is shown and the edit button is hidden; without one, the
		// button is shown so the user can set a nickname.
		if(!ToolUtil.isEmpty(UserInfoUtils.getNickName(getActivity())))
		{
			mLogin.setVisibility(View.INVISIBLE);
			mNickname.setVisibility(View.VISIBLE);
			mNickname.setText(UserInfoUtils.getNickName(getActivity()));
			mUserName.setVisibility(View.VISIBLE);			
		}else
		{
			mLogin.setVisibility(View.VISIBLE);
			mNickname.setVisibility(View.GONE);			
		}
		mUserName.setVisibility(View.VISIBLE);
		mUserName.setText(UserInfoUtils.getUserName(getActivity()));
		mIvMenu.setImageResource(R.drawable.back);
		mTvNotifyNum.setVisibility(View.GONE);
		ViewGroup.LayoutParams param=relative1.getLayoutParams();
		param.height=(int) (sreenWidth*0.78-getActivity().getResources().getDimensionPixelSize(R.dimen.dim_topbar_height_value));
		mRlTitle.setBackgroundColor(getResources().getColor(R.color.translucent));
		mTitleInfo.setText(R.string.str_my_user_detail_value);
		relative1.setLayoutParams(param);
		isClick_HeadPic=true;
			break;
		// Logged-out mode; besides changing the views it clears the stored icon URL, user name and
		// nickname, sets the login flag to false, and recycles the global avatar bitmap.
		case 3:
		type=3;
		mUserName.setVisibility(View.GONE);
		mNickname.setVisibility(View.GONE);			
		mHeadNotice_Pic.setVisibility(View.GONE);
		mNormal_Show.setVisibility(View.VISIBLE);
		mClick_HeadPic_Show.setVisibility(View.GONE);
		mHeadPic.setClickable(false);
		mCancel.setVisibility(View.GONE);
		mImgShopping.setImageResource(R.drawable.shoppingcart);
		mImgShopping.setVisibility(View.VISIBLE);
		lin_notice.setVisibility(View.VISIBLE);
		mOutLayout.setVisibility(View.VISIBLE);
		mRLPreviewChoosePic.setVisibility(View.GONE);
		isClick_HeadPic=false;
		mLogin.setText(Common.getString(getActivity(), R.string.str_click_login_value));
		mLogin.setVisibility(View.VISIBLE);
		//退出登录
		UserInfoUtils.setsUserIconImg(getActivity(), "");
		UserInfoUtils.setUserName(getActivity(), "");
		UserInfoUtils.setNickName(getActivity(), "");
		UserInfoUtils.setUserAlreadyLogin(getActivity(), false);
		// initUserIcon(false) below also recycles this bitmap and sets the global to null.
		Utils.recyleBitmap(CommonVariable.sUserIconBitmap);
		mIvMenu.setImageResource(R.drawable.setting);
		//通知个数
		setmNotifyNum(CommonVariable.sNoticeNum);
		ViewGroup.LayoutParams params=relative1.getLayoutParams();
		params.height=(int) (sreenWidth*0.87-getActivity().getResources().getDimensionPixelSize(R.dimen.dim_topbar_height_value));
		relative1.setLayoutParams(params);
		mRlTitle.setBackgroundColor(getResources().getColor(R.color.translucent));
		mTitleInfo.setText(R.string.str_my_user_homepage_value);
		initUserIcon(false);
			break;
		// Logged-in mode: shows the nickname, or else the user name, in mUserName. If both are
		// empty the text keeps whatever it held before.
		case UserAlreadyLogin:
		
		type=UserAlreadyLogin;
		mLogin.setVisibility(View.GONE);
		mNickname.setVisibility(View.GONE);
		//当没有昵称的时候显示用户名
		if(!ToolUtil.isEmpty(UserInfoUtils.getNickName(getActivity())))
		{mUserName.setText(""+UserInfoUtils.getNickName(getActivity()));}
		else if(!ToolUtil.isEmpty(UserInfoUtils.getUserName(getActivity())))
		{mUserName.setText(""+UserInfoUtils.getUserName(getActivity()));}
		mUserName.setVisibility(View.VISIBLE);
		mHeadPic.setClickable(true);
		mCancel.setVisibility(View.GONE);
		mImgShopping.setImageResource(R.drawable.shoppingcart);
		mImgShopping.setVisibility(View.VISIBLE);
		mOutLayout.setVisibility(View.VISIBLE);
		mRLPreviewChoosePic.setVisibility(View.GONE);
		mNormal_Show.setVisibility(View.VISIBLE);
		mClick_HeadPic_Show.setVisibility(View.GONE);
		mHeadNotice_Pic.setVisibility(View.GONE);
		lin_notice.setVisibility(View.VISIBLE);
		mIvMenu.setImageResource(R.drawable.setting);
		//通知个数
		isClick_HeadPic=false;
		setmNotifyNum(CommonVariable.sNoticeNum);
		ViewGroup.LayoutParams par=relative1.getLayoutParams();
		par.height=(int) (sreenWidth*0.87-getActivity().getResources().getDimensionPixelSize(R.dimen.dim_topbar_height_value));
		relative1.setLayoutParams(par);
		mRlTitle.setBackgroundColor(getResources().getColor(R.color.translucent));
		mTitleInfo.setText(R.string.str_my_user_homepage_value);
		// true loads the avatar from the global bitmap or from the stored URL.
		initUserIcon(true);
			break;
		// Avatar-editing mode: the shopping-cart icon becomes a confirm button and the preview
		// replaces the scroll view. isClick_HeadPic is left unchanged, and the menu click checks
		// type == UserUpdateIcon so that it can leave this mode.
		case UserUpdateIcon:
		type=UserUpdateIcon;
		mTitleInfo.setText("编辑头像");
		mRlTitle.setBackgroundColor(getResources().getColor(R.color.translucent_50));
		mImgShopping.setImageResource(R.drawable.pic_icon_affirm);
		mImgShopping.setVisibility(View.VISIBLE);
		mRLPreviewChoosePic.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.GONE);
		mOutLayout.setVisibility(View.GONE);
			break;
		}
		mOutLayout.smoothScrollTo(0, 0);
	}
	
	/**
	 * Updates three counters from CommonVariable.sNoticeNum: the title badge, the badge on the
	 * notice button, and the count in the host activity's sliding menu when the host is
	 * HomePageAct.
	 */
	public void initNoticeNum()
	{
		setmNotifyNum(CommonVariable.sNoticeNum);
		if(CommonVariable.sNoticeNum>0&&mNotice_Num!=null)
		{
			mNotice_Num.setVisibility(View.VISIBLE);
			mNotice_Num.setText(""+CommonVariable.sNoticeNum);
		}else
		{
			// Runs when the count is zero or negative; the count can fall below zero through the
			// decrements elsewhere in this class, and that also hides the badge.
			mNotice_Num.setVisibility(View.INVISIBLE);		
		}
		if(getActivity() instanceof HomePageAct){
			HomePageAct home = (HomePageAct) getActivity();
			home.getSlidingMenu().setNotifyNum(CommonVariable.sNoticeNum);
		}
	
	}
	
	/**
	 * Refreshes the counters, then rebuilds the visible notice list from the FinalDb table and
	 * sizes the ListView to fit all its rows, since it sits inside a ScrollView.
	 */
	public void initNoticeDate()
	{
		this.initNoticeNum();
		FinalDb db = null;
		ArrayList<Tab_Notification> notifications=null;
		db = Common.getFinalDb(getActivity());
		notifications = (ArrayList<Tab_Notification>) db
				.findAll(Tab_Notification.class);
		mNoticeData.clear();
		Utils.LOGE(TAG, "mNoticeData.size====11111======" + mNoticeData.size());
		if (notifications != null && notifications.size() > 0) {		
			// Keeps at most the last ten rows of findAll, walked from the end. Example: 25 rows
			// give lastNum 15 and indices 24 down to 15; 6 rows give lastNum -4, clamped to 0.
			int lastNum = notifications.size() ;
			lastNum=lastNum-10;
			if(lastNum<=0)
			{lastNum=0;}
			for (int i = notifications.size()-1; i >= lastNum; i--)
			{
				// Logged-out users do not see order notices. Of the remaining rows only types 1
				// and 2 are kept, so the list can hold fewer than ten entries even when ten rows
				// are examined.
				if (UserInfoUtils.isUserAlreadyLogin(getActivity())
						|| notifications.get(i).getType() != CommonVariable.sNoticeType_Order)
				{
					if (1 == notifications.get(i).getType())
					{
						mNoticeData.add(notifications.get(i));
					} else if (2 == notifications.get(i)
							.getType()) {
						mNoticeData.add(notifications.get(i));
					}
				}
			}
		} else {
			Utils.LOGD(TAG, "通知数量为null");
		}
		Utils.LOGE(TAG, "mNoticeData.size====222222222======" + mNoticeData.size());
		mUserMessageAdapter = new UserMessageAdapter(getActivity(), mNoticeData);
		mMessagelList.setAdapter(mUserMessageAdapter);
		// The adapter gets mTaskHandler, the same handler that handles the nickname and
		// picture-source messages.
		mUserMessageAdapter.setmHandler(mTaskHandler);
		CommonUtils.setListViewHeightBasedOnChildren(mMessagelList);
								
	}
	
	/**
	 * Marks the tapped notice as read, then passes it to NoticeDetailActivity through that class's
	 * static field before the screen is opened.
	 */
	private AdapterView.OnItemClickListener noticeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Utils.LOGD(TAG,
					mNoticeData.get(position)
							.getNoticeDetailInfo());
			Utils.LOGD(TAG,
					("该信息id:" + mNoticeData.get(position)
							.getId()));
			setNotifyCheck(mNoticeData.get(position).getId());
			NoticeDetailActivity.notification = mNoticeData.get(position);
			Common.JumpActivity(getActivity(), NoticeDetailActivity.class);
					
		}
	};
	
	/**
	 * Looks up the notice rows with this id, and for each one not yet read sets the checked flag,
	 * lowers the global unread count by one, and writes the row back. Rows that are already read
	 * do not change the count, so tapping the same notice twice lowers it only once.
	 */
	private void setNotifyCheck(int id)
	{
		// 存在SD卡则把对应的通知标记为已查看
		if (Environment.getExternalStorageDirectory().getAbsolutePath() != null) 
		{
			FinalDb db = Common.getFinalDb(getActivity());
			Utils.LOGD(TAG, "创建FinalDb对象");
			Utils.LOGD(TAG, "根据id来查询被选中的项--》" + id);
			List<Tab_Notification> noticeList = db.findAllByWhere(
					Tab_Notification.class, "id = " + id);
			if (noticeList != null) 
			{
				for (int i = 0; i < noticeList.size(); i++) 
				{
					if (noticeList.get(i) != null) 
					{
						Utils.LOGD(TAG, "noticeList.get(0).getId()="
								+ noticeList.get(0).getId() + "\n position="
								+ id);
						if (!noticeList.get(i).isChecked()) 
						{
							noticeList.get(i).setChecked(true);
							Utils.LOGD(TAG, "设置为已点击成功--》");
							CommonVariable.sNoticeNum--;
							db.update(noticeList.get(i), "id = " + id);
							Utils.LOGD(TAG, " 更新数据库结束--》");
						} 
						else
						{
							Utils.LOGD(TAG, "该项已经点击了--》");	
						}
					} else {
						Utils.LOGD(TAG, "查询到的数据为空--》");
					}
				}
			} else {
				Utils.LOGD(TAG, " 获得的数据为空--》");
			}
		}
	}
	

	// 更新用户名称，拍照和选择图片的处理
	private TaskService.TaskHandler mTaskHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskObject(Message msg) {
			super.onTaskObject(msg);
			if (msg.arg1 == CommonVariable.UserNameUpdateComplete) {
				// An empty name is not sent to the server; the head-picture view is redrawn
				// instead.
				if ("".equals(msg.obj.toString())) {
					ToastUtil.showToast(getActivity(), "您输入的昵称为空");
					initShowType(Click_HeadPic_Show);
				} else {
					TaskService.newTask(new ConnectServerTask(getActivity(),
							mTaskHandlerUpdateNick,
							CommonVariable.AppServcice.updateUserInfo, new String[][] {
									{
											"lang",
											CommonVariable.sCurrentCountry },
									{
											"token",
											UserInfoUtils
													.getsUserToken(getActivity()) },
									{ "address", "" },
									{ "nick_name", msg.obj.toString() },
									{ "user_signature", "" } }));
				}
				// Saved so that mTaskHandlerUpdateNick can show and store the new name after the
				// server confirms it.
				mUserUpdateName = msg.obj.toString();
			} else if(msg.arg1==10011) {
				localCamera();
				DialogUtil.closeDefaultDialog();
			} else if(msg.arg1==10012){
				localFile();
				DialogUtil.closeDefaultDialog();
			}

		}

	};
	
	// 上传头像的网络请求处理
	private TaskService.TaskHandler mTaskHandlerUpdateIcon = new TaskService.TaskHandler() {
		// Receives avatar upload events from QiniuManager: 4660 carries a progress object that is
		// only logged, 4661 the finished upload, and 10006 a message string shown as a toast.
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			switch (msg.arg1) {
			case 4660:
			//要上传的进度 	
				QiniuManager.QiniuUploadProgress qiniuUploadProgress=(QiniuManager.QiniuUploadProgress)msg.obj;
				Utils.LOGE(TAG, " ### 上传进度 = "+qiniuUploadProgress.getPercent());
				break;
				
			case 4661:
			//上传完成
				Common.dismissWheelDialog();
				QiniuManager.QiniuUploadCommplete qiniuUploadCommplete=(QiniuManager.QiniuUploadCommplete)msg.obj;
				JSONObject jsonObject=qiniuUploadCommplete.getResponse();
				try {
					// Reads the server's icon URL from the upload response. A non-empty URL is
					// downloaded and rounded through setUserIcon, and then saved. The success
					// toast is shown after either branch, but a JSONException skips it.
					String image_url=jsonObject.getString("userIcon");
					Utils.LOGE(TAG, "userIcon = "+jsonObject.getString("userIcon"));
					if(!ToolUtil.isEmpty(image_url)){
						setUserIcon(image_url);
						//保存用户图像URL地址到本地
						UserInfoUtils.setsUserIconImg(getActivity(), image_url);
					}else{							
						Common.dismissWheelDialog();
					}
					
					ToastUtil.showToast(getActivity(), "上传头像成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 10006:
				ToastUtil.showToast(getActivity(), (String)msg.obj);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onTaskFailed(Message msg) {
			// Shows the failure text only when one is supplied; the wait dialog opened before the
			// upload is closed in every case.
			if (msg.obj != null) {
				ToastUtil.showToast(getActivity(), msg.obj.toString());
			}
			Common.dismissWheelDialog();
		}	
	};

	// 更新用户名称：网络请求处理
	private TaskService.TaskHandler mTaskHandlerUpdateNick = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			ToastUtil.showToast(getActivity(), "昵称修改成功");
			mUserName.setText(mUserUpdateName);
			//修改侧滑界面和主界面的昵称
			UserInfoUtils.setNickName(getActivity(), mUserUpdateName);
			if(getActivity() instanceof HomePageAct){
				HomePageAct home = (HomePageAct) getActivity();
				home.getSlidingMenu().showUserName();
			}
			initShowType(Click_HeadPic_Show);
		}

		@Override
		public void onTaskFailed(Message msg) {

			ToastUtil.showToast(getActivity(), msg.obj.toString());
		}

	};
	
	
	//判断有没有红包，地址，这些
	private TaskService.TaskHandler mDealHandler = new TaskService.TaskHandler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onTaskOk(Message msg) 
		{	
			switch (msg.arg1)
			{
			// Bonus list loaded. This result also closes the wait dialog opened in onResume; the
			// consignee result does not close it.
			case 8198:
				CreateOrderAct.sBonusEntityList=(ArrayList) msg.obj;
				Utils.LOGD(TAG, "获取到红包个数，开始显示到控件");
				Common.dismissWheelDialog();							
				mRedPackage.setClickable(true);	
				mBtnRedPackage.setClickable(true);		
				break;
			case 8209:
				mAddressBind.setClickable(true);
				// A null consignee result is sent back to this handler as a failure with code
				// 8208, which enables the address entry again through onTaskFailed.
				if(msg.obj==null)
				{
					mDealHandler.sendObjectMessage(Task.TASK_FAILED, null, 8208);
				}else
				{
					ConsigneeManagerAct.sConsigneeList=(List) msg.obj;
					
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onTaskFailed(Message msg)
		{
			switch (msg.arg1)
			{
			case 8199:
				mRedPackage.setClickable(true);	
				mBtnRedPackage.setClickable(true);
				Common.dismissWheelDialog();
				break;
			case 8208:
				mAddressBind.setClickable(true);
			default:
				break;
			}		
		}
	};
	
	//*******************图片处理
	
	private TaskService.TaskHandler mTaskHandlerRoundImg=new TaskService.TaskHandler()
	{
		@Override
		public void onTaskOk(Message msg) {
			if(msg.arg1==ARG_SHOW_PHOTO)
			{
				ImageHelper.ImageParams imageParams = (ImageHelper.ImageParams) msg.obj;
				mRLPreviewChoosePic.setBitmap(imageParams.getBitmap());
				mRLPreviewChoosePic.setmImageMatrix(imageParams.getMatrix());
			}else if(msg.arg1==ARG_PICTURE_SELECT_SUCESS)
			{
				final String path=(String) msg.obj;
				Utils.LOGD(TAG, "选择图片成功");
				// Switches to editing mode first, so the preview is visible before the image
				// arrives.
				initShowType(UserUpdateIcon);
				if(ToolUtil.isEmpty(path))
				{
					mTaskHandlerRoundImg.sendObjectMessage(Task.TASK_FAILED, null, ARG_PICTURE_SELECT_FAILED);
				}else
				{
					// The file is decoded into the preview's matrix on a TaskService thread named
					// "showImage". The result comes back as ARG_SHOW_PHOTO, and the view is only
					// touched in this handler.
					TaskService
					.newTask(new Task(getActivity(), mTaskHandlerRoundImg) {
						
						@Override
						public void run() {
							ImageHelper.ImageParams imageParams = ImageHelper.openAndSaveImageMatrix(getActivity(), path, mRLPreviewChoosePic);
							mTaskHandlerRoundImg.sendObjectMessage(Task.TASK_OK,imageParams, ARG_SHOW_PHOTO);
							
						}
					},"showImage");
				}
				
			}else if(msg.arg1==ROUND_PICTURE_GET_SUCESS)
			{
				usericon=(Bitmap)msg.obj;
				if(usericon!=null&&UserInfoUtils.isUserAlreadyLogin(getActivity()))
				{
					mHeadPic.setImageBitmap(usericon);
					// The new bitmap is made global and the host's menu icon is refreshed before
					// the old bitmap is recycled. Recycling comes last so that no view still shows
					// it, and it is skipped if old and new are the same object.
					Bitmap temBitmap=CommonVariable.sUserIconBitmap;
					CommonVariable.sUserIconBitmap=usericon;
					if(getActivity() instanceof HomePageAct)
					{
						HomePageAct home = (HomePageAct) getActivity();
						home.initUserIcon();
					}
					if(temBitmap!=null&&temBitmap!=CommonVariable.sUserIconBitmap)
					{
						Utils.recyleBitmap(temBitmap);
						
					}
				}else 
				{
					// Also used when the user logged out while the download was running, so a late
					// result does not bring back the old avatar.
					mHeadPic.setImageResource(R.drawable.nousericon);
				}
				Utils.LOGD(TAG, "设置头像成功");
				Common.dismissWheelDialog();
			}
		}
		
		@Override
		public void onTaskFailed(Message msg) {
			
			if(msg.arg1==ARG_PICTURE_SELECT_FAILED)
			{
				Toast
				.makeText(
						getActivity(),
						getActivity()
								.getResources()
								.getString(
										R.string.str_picture_no_exsit_value),
						Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==ROUND_PICTURE_GET_FAILED)
			{		
				mHeadPic.setImageResource(R.drawable.nousericon);
			}
			Common.dismissWheelDialog();
		}
	};
	


//-----------------------选择图片逻辑---------------------------------------------
	
	/**
	 * 本地摄像头拍照.
	 */
	private void localCamera() {
		Utils.LOGD(TAG, "点击了本地相机");
		try {
			Intent intent = new Intent(getActivity(), TakePictureAct.class);
			intent.putExtra("onlySelectPic", true);
			getActivity().startActivityForResult(intent, TAKE_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getActivity(), "打开本地失败");
		}
	}
	
	/**
	 * 本地选择图片.
	 */
	private void localFile() {
		Utils.LOGD(TAG, "点击了选择本地图片");
		Intent intent = new Intent(	android.content.Intent.ACTION_GET_CONTENT);
		try {
			intent.setType("image/*");
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			getActivity().startActivityForResult(intent, SELECT_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getActivity(),"打开相册失败");
		}
	}
	
	/**
	 * A single listener for all clickable views, dispatched by view id. Entries that need an
	 * account either check the login state and show a login prompt, or go straight to the login
	 * screen.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mRedPackage:
			case R.id.redbag_text:
				//判断是否登录
				if(UserInfoUtils.isUserAlreadyLogin(getActivity())){
					Bundle bdl = new Bundle();
					bdl.putBoolean("disable", true);
					// Opens the coupon screen with disable set to true.
					Common.JumpActivity(getActivity(), UserMyDeductionActivity.class,bdl);
				}else{
					DialogUtil.showDefaultDialog(getActivity(), R.drawable.ico_tips_dialog, Common.getString(getActivity(), R.string.str_coupou_notLoginHint), Common.getString(getActivity(), R.string.str_goLogin), Common.getString(getActivity(), R.string.str_noLogin),new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							Common.JumpActivity(getActivity(), UserLoginActivity.class);
							DialogUtil.closeDefaultDialog();	
						}
					}, null);
				}
				break;
			case R.id.mNotice:
			case R.id.iv_notice_text:
				Common.JumpActivity(getActivity(), NoticeActivity.class);
				break;
				//我的订单
			case R.id.iv_order_text:
			case R.id.mOrder:
				// With no network, a tap on orders does nothing, with no prompt.
				if(Common.isNetworkConnected(getActivity()))
				{
					if(UserInfoUtils.isUserAlreadyLogin(getActivity()))
					{
						Common.JumpActivity(getActivity(), OrderManageAct.class);
					}else
					{
						DialogUtil.showDefaultDialog(getActivity(), R.drawable.ico_tips_dialog, R.string.str_notLoginHint, R.string.str_goLogin, R.string.str_noLogin, new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								Common.JumpActivity(getActivity(), UserLoginActivity.class);
								DialogUtil.closeDefaultDialog();	
							}
						}, null);
					}
				}
				
				break;	
			case R.id.iv_menu_id:
			case R.id.lin_back:
				// In normal modes this opens the host's sliding menu. In head-picture or
				// avatar-editing mode it acts as back and returns to logged-in mode.
				if(!isClick_HeadPic&&type!=UserUpdateIcon)
				{
					if(getActivity() instanceof HomePageAct){
						HomePageAct home = (HomePageAct) getActivity();
						home.openMenu();
					}
					
				}else
				{
					initShowType(UserAlreadyLogin);
				}
				break;
				
			case R.id.view_touchdismiss_id:
				//关闭menu
				if(getActivity() instanceof HomePageAct){
					HomePageAct home = (HomePageAct) getActivity();
					home.closeMenu();
				}
					break;
			case R.id.mImgShopping:
				// In editing mode this icon is the confirm button: the preview's drawing cache is
				// cut round around the view's center, encoded to bytes, and uploaded with the user
				// token, and the result arrives in mTaskHandlerUpdateIcon.
				if(type==UserUpdateIcon)
				{
					mRLPreviewChoosePic.setDrawingCacheEnabled(true);  
					Bitmap bitmap=mRLPreviewChoosePic.getDrawingCache();
					// The last argument is 0.689 of the preview width, for example (int)(1080 *
					// 0.689) = 744 for a 1080 px wide preview.
					Bitmap mbitmap=CommonUtils.RoundPicture(bitmap, new PointF(mRLPreviewChoosePic.getWidth()/2, mRLPreviewChoosePic.getHeight()/2), (int)(mRLPreviewChoosePic.getWidth()*0.689));
					//上传头像到七牛服务器
					Common.showWheelDialog(getActivity());
					QiniuManager.getInstance().uploadCommon(getActivity(), mTaskHandlerUpdateIcon, UserInfoUtils.getsUserToken(getActivity()), 0, ImageHelper.Bitmap2Bytes(mbitmap));
					// The drawing cache is released right after being encoded to bytes; the upload
					// works from those bytes, not from the bitmap.
					mRLPreviewChoosePic.setDrawingCacheEnabled(false);
					
					// The mode changes at once, while the upload is still running; the new avatar
					// appears only after the upload handler and then DoRoundPic finish.
					initShowType(UserAlreadyLogin);
										
				}else
				{
					if(UserInfoUtils.isUserAlreadyLogin(getActivity())){
						Common.JumpActivity(getActivity(), UserShoppingCartActivity.class);
					}else{
						//购物车请先登录
						DialogUtil.showDefaultDialog(getActivity(), R.drawable.ico_tips_dialog, R.string.str_notLoginHint, R.string.str_goLogin, R.string.str_noLogin, new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								Common.JumpActivity(getActivity(), UserLoginActivity.class);
								DialogUtil.closeDefaultDialog();	
							}
						}, null);
					}

				}
				break;			
			case R.id.mCancel:
				DialogUtil.showDefaultDialog(
						getActivity(),
						R.drawable.ico_tips_dialog,
						Common.getString(getActivity(),
								R.string.str_check_to_exit),
						Common.getString(getActivity(), R.string.str_ok_value),
						Common.getString(getActivity(),
								R.string.str_cancel_value), null, exitClick,
						null, null);
				break;
			case R.id.mLogin:
			case R.id.mUserName:
			case R.id.mNickname:
				// When logged in, a first tap on the name opens the head-picture view, and a tap
				// while in that view opens the nickname edit dialog. When logged out, it opens the
				// login screen.
				if (UserInfoUtils
						.isUserAlreadyLogin(getActivity()))
				{
					if(isClick_HeadPic)
					{
						DialogUtil.showEditDialog(getActivity(),
								 UserInfoUtils
						.getNickName(getActivity()),mTaskHandler,R.string.str_ok_value,  R.string.str_cancel_value, null, null);
					}else
					{
						initShowType(Click_HeadPic_Show);	
					}
				}else
				{
					Common.JumpActivity(getActivity(), UserLoginActivity.class);	
				}
				break;
			case R.id.mHeadPic:
			case R.id.mHeadNotice_Pic:
				// The if/else below is the body of this login check, so a logged-out user's tap on
				// the avatar does nothing. When logged in, the first tap opens the head-picture
				// view, and a second tap with network shows the picture-source dialog.
				if(UserInfoUtils.isUserAlreadyLogin(getActivity()))
				if(isClick_HeadPic)
				{
					if(Common.isNetworkConnected(getActivity()))
					{
						DialogUtil.showBottomSelectDialog(getActivity(), mTaskHandler, 0,0, 0);
					}
				}else
				{
					initShowType(Click_HeadPic_Show);	
				}
				break;
			case R.id.mPhoneBind:
				Common.JumpActivity(getActivity(), UserBindPhoneActivity.class);
				break;
			case R.id.mAccountBind:
				Common.JumpActivity(getActivity(), BindAccountAct.class);
				break;
			case R.id.mUpdatePwd:
				Bundle pwdBundle = new Bundle();
				// The password screen receives the bound phone number under the key userBindPhone.
				pwdBundle.putString("userBindPhone", UserInfoUtils.getUserBindPhoneNum(getActivity()));
				Common.JumpActivity(getActivity(), UserUpdatePwdActivity.class, pwdBundle);
				break;
			case R.id.mAddressBind:
				Common.JumpActivity(getActivity(), ConsigneeManagerAct.class);
				break;
			}
		}
	};
	
	/**
	 * Runs when the user confirms logout. Accounts marked by isNohasPhonePassword first get a
	 * second dialog; one of its actions logs out and the other opens the set-password screen with
	 * the bound phone number.
	 */
	private View.OnClickListener exitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			DialogUtil.closeDefaultDialog();
			//如果该用户没有密码显示提示
			if(UserInfoUtils.isNohasPhonePassword(getActivity()))
			{
				DialogUtil.showDefaultDialog(getActivity(), R.drawable.ico_tips_dialog, "为了您的账户安全，如果您设置密码后可以使用手机号和密码登陆哦！", "直接退出", "立即设置", null, new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						DialogUtil.closeDefaultDialog();
						// Clears the stored account, switches to logged-out mode, then deletes
						// every order-type notice from the database and lowers the unread count
						// for each unread one before reloading the list. Example: a count of 5
						// with three order notices, two of them unread, ends at 3 and those three
						// rows are removed.
						ToolUtil.clearUserInfo(getActivity());
						initShowType(UserNotLogin);
						
						
						FinalDb db = Common.getFinalDb(getActivity());
						List<Tab_Notification> notifications = db.findAll(Tab_Notification.class);
						for (int i = 0; i < notifications.size(); i++) {
							if(notifications.get(i).getType()==CommonVariable.sNoticeType_Order)
							{if(!notifications.get(i).isChecked())
							{
								CommonVariable.sNoticeNum--;
							}
							db.delete(notifications.get(i));}
						}
						initNoticeDate();
			
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						DialogUtil.closeDefaultDialog();
						Bundle bundle =  new Bundle();
						bundle.putString("phoneNumber", UserInfoUtils.getUserBindPhoneNum(getActivity()));
						Common.JumpActivity(getActivity(), UserThirdSetPasswordActivity.class, bundle, false);
					}
				}, null);
				
			}else
			{//直接退出
				// Same logout steps as the dialog's logout action, for accounts where
				// isNohasPhonePassword returns false.
				ToolUtil.clearUserInfo(getActivity());
				initShowType(UserNotLogin);
				Utils.LOGE(TAG,"点击了退出登录");
				FinalDb db = Common.getFinalDb(getActivity());
				List<Tab_Notification> notifications = db.findAll(Tab_Notification.class);
				for (int i = 0; i < notifications.size(); i++) {
					if(notifications.get(i).getType()==CommonVariable.sNoticeType_Order)
					{if(!notifications.get(i).isChecked())
					{
						CommonVariable.sNoticeNum--;
					}
					db.delete(notifications.get(i));}
				}
				Utils.LOGE("TAG", "## notifications.size=" + db.findAll(Tab_Notification.class).size());
				initNoticeDate();
			}
		}
	};

	
	//------------方法-----------------------------
	//手机照片得到图片,旋转圆角等
	public void setUserIcon(String path)
	{
		if(!ToolUtil.isEmpty(path))
		{
		TaskService.newTask(new DoRoundPic(getActivity(),mTaskHandlerRoundImg, path, Utils.dip2px(getActivity(), 100)/2));	
		}else
		{
			Utils.LOGD(TAG, "图片路径为null");
		}
	}
	
	/**
	 * true: shows the global avatar bitmap if there is one, or else downloads it from the saved
	 * URL; with neither, the view keeps its current image. false: asks the host to refresh its
	 * icon, shows the default picture, and recycles the global bitmap and sets it to null.
	 */
	public void initUserIcon(boolean isNeedshow)
	{
		if(isNeedshow)
		{
			if(CommonVariable.sUserIconBitmap!=null)
			{
				mHeadPic.setImageBitmap(CommonVariable.sUserIconBitmap);
				Utils.LOGD(TAG, "加载保存的全局Bitmap——》user");
			}else
			{
				if(!ToolUtil.isEmpty(UserInfoUtils.getsUserIconImg(getActivity())))
				{
					setUserIcon(UserInfoUtils.getsUserIconImg(getActivity()));
				}
			}
		}else
		{
			if(getActivity() instanceof HomePageAct){
				HomePageAct home = (HomePageAct) getActivity();
				home.initUserIcon();
			}
			
			mHeadPic.setImageResource(R.drawable.nousericon);
			Utils.recyleBitmap(CommonVariable.sUserIconBitmap);
			CommonVariable.sUserIconBitmap=null;
		}
		
		
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (!Utils.DEBUG) {
			MobclickAgent.onPageStart(TAG);
		}
		if(!updateJump){
			if (UserInfoUtils.isUserAlreadyLogin(getActivity())) {
				// Accounts logged in through WeChat, QQ or Weibo do not get the change-password
				// row or its tip.
				if("wechat".equals(UserInfoUtils.getLogin_Type(getActivity())) || QQPlatformUtils.TYPE_LOGIN_QQ.equals(UserInfoUtils.getLogin_Type(getActivity()))
						|| WBPlatformUtils.TYPE_LOGIN_WEIBO.equals(UserInfoUtils.getLogin_Type(getActivity()))){
					mHomeView.findViewById(R.id.mUpdatePwd_tip).setVisibility(View.GONE);
					mUpdatePwd.setVisibility(View.GONE);
				}
				else{
					mHomeView.findViewById(R.id.mUpdatePwd_tip).setVisibility(View.VISIBLE);
					mUpdatePwd.setVisibility(View.VISIBLE);
				}
				// Stays in the head-picture view if that was showing, so returning from a
				// sub-screen does not leave it.
				initShowType(type==Click_HeadPic_Show?Click_HeadPic_Show:UserAlreadyLogin);
			}else {
				initShowType(UserNotLogin);
			}
		}else{
			updateJump = false;
		}
		//刷新个人中心时如果已经登录请求网络数据
		 Utils.LOGD(TAG, "开始请求红包的个数");
		// Both requests report to mDealHandler, which enables the red-package and address entries
		// again that initLisener disabled.
		if(Common.isNetworkConnected(getActivity())&& UserInfoUtils.isUserAlreadyLogin(getActivity()))
		{
			Common.showWheelDialog(getActivity());
			TaskService.newTask(new GetBonusTask(getActivity(), mDealHandler));
			TaskService.newTask(new GetConsigneeTask(getActivity(), mDealHandler));
		}
				
		// Runs on every resume, logged in or not, so the notice list and counters reflect changes
		// made in other screens.
		initNoticeDate();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (!Utils.DEBUG)
			MobclickAgent.onPageEnd(TAG);
	}
	/**
	 * Static, so it is shared by every instance; when true, the next onResume skips the mode reset
	 * and sets it back to false.
	 */
	public static boolean updateJump = false;
	
	public int getShowType()
	{
		return type;
	}
	
	
	public TaskService.TaskHandler getTaskHandler()
	{
		return mTaskHandlerRoundImg;
	}
	
	/**
	 * The view that closes the host's sliding menu when tapped.
	 */
	public View getTouchArea()
	{
		return mViewTouchCloseMenu;
	}
	
	/**
	 * Null-checked because it can be called before onCreateView has found the badge. The text is
	 * always updated, but the badge is shown only for a positive count outside the head-picture
	 * view.
	 */
	public void setmNotifyNum(int NotifyNum)
	{
		if(mTvNotifyNum!=null)
		{
			mTvNotifyNum.setText(""+NotifyNum);
			if(NotifyNum>0&&!isClick_HeadPic){
				mTvNotifyNum.setVisibility(View.VISIBLE);
			}else{
				mTvNotifyNum.setVisibility(View.GONE);
			}
		}
	}
	
	public void setmNotifyNumGone()
	{
		
		mTvNotifyNum.setVisibility(View.GONE);
		
	}
	

}
