/*
 * Runs the model-editing screen inside ModelEnginActivity. It inflates a layout with a left
 * category list and a right detail list, and fills the detail list from local models, decorations,
 * scene files, face-color images and an expression list fetched from the server. Each pick edits
 * the DbTabCreation returned by CocosCourier.getCurrentModel() in place, and the code saves it
 * with AppDBOperate.DBCreationDump and redraws it with showModle only after onEnginBootSucess has
 * set isEnginBooted. Texture and expression morphs run as background tasks whose handlers redraw
 * the model, and onModelLoaded re-enables the detail list that every pick disables.
 */
package com.selvedex.douou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.MaterialSelectPopWindow;
import com.lanlebex.dollprint.activity.ModLibraryAllModel;
import com.lanlebex.dollprint.activity.SeletedShowType;
import com.lanlebex.dollprint.adapter.TypeDetailListAdapter;
import com.lanlebex.dollprint.adapter.TypeListAdapter;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.FaceChangeTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.FaceColorUtils;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.ParamEffectiveUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.ServerInterfaceDateUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.ModeParam;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity calls the IModelView callbacks (engine boot, model loaded, data inserted,
 * scene tap, back press) and mounts the inflated layout through attachContentView.
 */
public class EditModelView implements OnClickListener, ModelEnginActivity.IModelView {

	private final String TAG = "EditModelView";
	// 0 脸部，1 娃娃
	private int mIndex = 1;
	/**
	 * Holds the left-list position that detail clicks and the more button switch on. It differs
	 * from currentType, which only drives data refresh and selection in updateData and the
	 * download handler.
	 */
	private int mTypeCurrPostion = 0;// 记录点击左边listView 的position
	private ArrayList<DbTabModel> serverRoleList;
	/**
	 * Each list holds image paths for the adapter, one per detail row. The hair, glasses and
	 * environment lists begin with a "none" placeholder, so position 0 always means no item.
	 */
	private ArrayList<String> mListHairURL = new ArrayList<String>();
	private ArrayList<String> mListGlassURL = new ArrayList<String>();
	private ArrayList<String> mListModelURL = new ArrayList<String>();
	private ArrayList<String> mListExprelURL = new ArrayList<String>();
	private ArrayList<String> mListEnvUrl = new ArrayList<String>();
	private ArrayList<String> mListFaceColorUrl = new ArrayList<String>();

	/**
	 * Stays null until the server reply to loadExpressionData is parsed; doFaceMorph and
	 * loadCreationData check for that.
	 */
	private ArrayList<FaceChangeTask.ExpressMorph> mExpressionList;

	/**
	 * Guards every showModle and switchBackground call. Before boot, picks only change the
	 * in-memory creation.
	 */
	private boolean isEnginBooted = false;
	/**
	 * Set for two-head creations, either from the intent's ModeParam or from a stored creation
	 * with another head. In that mode the side panels stay hidden.
	 */
	private boolean mDoubleFlag;// 双拼标识
	/**
	 * Set only when an existing two-head creation is reopened. It hides the next button and lets
	 * back2HomePage skip the unsaved-work dialog.
	 */
	private boolean mDoubleEditFlag;

	// DB 数据
	private List<DbTabModel> localRoleList;
	private ArrayList<DbTabDeco> localHairList;
	private ArrayList<DbTabDeco> localGlassList;

	private TypeListAdapter mTypeAdapter;
	private TypeDetailListAdapter mTypeDetailAdapter;

	private RelativeLayout mLayoutCenterPannel;

	private ModelEnginActivity mContext;
	private View mParentView;

	/**
	 * A selected position is kept for each category, so switching categories restores the
	 * highlight through setSelectedPos.
	 */
	private int modelPos = 0;
	private int exprePos = 0;
	private int hairlPos = 0;
	private int glasseslPos = 0;
	private int envirPos = 0;
	private int faceColorPos = 0;
	/**
	 * Codes used here: 0 model, 1 hair, 2 glasses, 5 expression or face color, 7 environment.
	 */
	private int currentType;// 用来记录当前界面显示的list

	/**
	 * Paired by index with titlesDoll, which initAdapter builds. Order 0 model, 1 expression, 2
	 * hair, 3 glasses matches the cases in mTypeListItemClickListener.
	 */
	private int iconDoll[] = { R.drawable.pic_model, R.drawable.pic_expression,
			R.drawable.pic_hair, R.drawable.pic_glasses };
	private String titlesDoll[];

	/**
	 * Parsed from the "take_act_mode" extra. A non-null woman head id in it marks a two-head
	 * creation.
	 */
	private ModeParam mMode;
	private FinalDb db;
	/**
	 * After construction exactly one of mHeadID and mCreationID holds the id and the other is "".
	 * clearViewInfo later sets mCreationID to null.
	 */
	private String mHeadID;
	private String mCreationID;

	private ImageView mImageMenu;
	private RelativeLayout mRLMenu;
	private ImageView mImageMore;
	private RelativeLayout mRLNext;
	private ImageView mImageNext;
	private TextView mTvFaceTitle;
	private TextView mTvDollTitle;

	private ListView mListViewType;
	private LinearLayout mLLayoutFaceColor;

	private LinearLayout mLLayoutShareMenu;

	private SeekBar sb_red, sb_green, sb_blue;
	private TextView mTvShare;
	private TextView mTvPrint;
	private TextView mTvSave;
	private TextView mTvComplete;

	private ListView mListViewDetail;
	private LinearLayout mLayoutDetail;

	/**
	 * These are scratch fields. setStartListviewAnimation and setCancelListviewAnimation overwrite
	 * them, and open/closeLayoutDetail read set right after.
	 */
	AnimationSet set;
	Animation animation;

	/**
	 * Face-tab categories. With mIndex 0, position 1 here leads the detail click to the face-color
	 * branch.
	 */
	String titlesFace[] = { "美瞳", "肤色" };
	int iconFace[] = { R.drawable.pic_eye, R.drawable.pic_face };

	/**
	 * Set when the more button opens another screen and cleared by updateData. It is exposed
	 * through need2Update.
	 */
	private boolean mNeed2Update = false;
	/**
	 * Set when print is tapped, so popMaterialSelectWindows can open the material screen once a
	 * login completes.
	 */
	private boolean mNeed2PopMaterialSelect = false;

	/**
	 * Color matrices for face-color presets, indexed by detail-list position. initLocalFaceColor
	 * fills it.
	 */
	ArrayList<float[]> faceChangeInfo;

	public boolean need2Update() {
		return mNeed2Update;
	}

	public boolean need2PopMaterialSelect() {
		return mNeed2PopMaterialSelect;
	}

	/**
	 * Does anything only when MaterialSelectPopWindow.is_click_login_success is set. It clears
	 * both flags before opening, so one login leads to one popup.
	 */
	public void popMaterialSelectWindows() {

		if (MaterialSelectPopWindow.is_click_login_success) {
			mNeed2PopMaterialSelect = false;
			MaterialSelectPopWindow.is_click_login_success = false;
			popMaterialSelect();
		}

	}

	/**
	 * Reloads the list shown (models, hair or glasses) from the database, then lets
	 * loadModlibSelect apply pending library picks and fix the highlights. For types 5 and 7 only
	 * the selection step runs.
	 */
	public void updateData() {

		mNeed2Update = false;
		switch (currentType) {
		case 0:
			loadLocalRole();
			mTypeDetailAdapter.updateList(mListModelURL);
			break;
		case 1:
			initLocalDeco();
			mTypeDetailAdapter.updateList(mListHairURL);
			break;
		case 2:
			initLocalDeco();
			mTypeDetailAdapter.updateList(mListGlassURL);
			break;
		default:
			break;
		}

		loadModlibSelect();

	}

	/**
	 * Treats id as a head id when creat_head_flag is true, otherwise as a creation id. The fields
	 * are set before initView, which reads mMode and mCreationID and queries db. Lists load before
	 * initAdapter because updateAdapterDate shows mListModelURL right away.
	 */
	public EditModelView(ModelEnginActivity enginActivity, String id,
			boolean creat_head_flag) {
		Utils.LOGD(getClass(), "EditModelView()");
		mContext = enginActivity;

		// 解析是单体还是双体
		String take_act_mode = mContext.getIntent().getExtras()
				.getString("take_act_mode");
		// A missing extra leaves mMode null, which every later check treats as a single head.
		if (take_act_mode != null) {
			mMode = Utils.getGsonParser().fromJson(take_act_mode,
					ModeParam.class);
		}
		// The unused id becomes "" rather than null, so initView's equals("") and ToolUtil.isEmpty
		// both work.
		if (creat_head_flag) {
			mCreationID = "";
			mHeadID = id;
		} else {
			mHeadID = "";
			mCreationID = id;
		}

		// The database handle must exist before initView, which looks up the creation being
		// edited.
		db = Common.getFinalDb(mContext);
		mParentView = ((LayoutInflater) enginActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_edit_model, null);

		initView(mParentView);
		initLocalDeco();
		loadLocalRole();
		initLocalEnv();
		loadExpressionData();
		initLocalFaceColor();
		initAdapter(mIndex);

	}

	@Override
	public void attachContentView(ViewGroup mainLayout) {
		mainLayout.addView(mParentView);
	}

	/**
	 * The wheel dialog shown here stays up until onModelLoaded or dateInsertSuccess dismisses it.
	 * isEnginBooted is set first so the load methods below actually render.
	 */
	@Override
	public void onEnginBootSucess() {
		Utils.LOGD(TAG, "onEnginBootSucess");
		Common.showWheelDialog(mContext);

		isEnginBooted = true;

		// An empty creation id means a freshly made head, so a default creation is built.
		// Otherwise the saved creation is reloaded.
		if (ToolUtil.isEmpty(mCreationID)) {
			loadDBDefaultData(mHeadID);
		} else {
			loadCreationData(mCreationID);
		}

	}

	private void initView(View view) {

		RelativeLayout modelShareTop = (RelativeLayout) view
				.findViewById(R.id.modelEditTop);
		Common.setViewLayouParams(mContext, modelShareTop,
				Common.MATCH_PARENT, 137, Common.BY_HEIGHT);

		mRLMenu = (RelativeLayout) view.findViewById(R.id.rlayout_menu_id);
		mRLMenu.setOnClickListener(this);
		mRLNext = (RelativeLayout) view.findViewById(R.id.rlayout_next_id);
		mRLNext.setOnClickListener(this);

		mImageMenu = (ImageView) view.findViewById(R.id.iv_menu_id);
		mImageNext = (ImageView) view.findViewById(R.id.iv_next_id);
		mImageMore = (ImageView) view.findViewById(R.id.iv_more_id);

		mListViewType = (ListView) view.findViewById(R.id.listview_type_id);
		ViewGroup.LayoutParams param = mListViewType.getLayoutParams();
		// The category column takes 12% of the screen width. On a 1080 px screen, 0.12 × 1080 =
		// 129.6, truncated to 129 px.
		param.width = (int) (0.12 * Common.getScreenWidth(mContext));
		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mListViewType.setLayoutParams(param);
		mListViewType.setOnItemClickListener(mTypeListItemClickListener);

		mListViewDetail = (ListView) view
				.findViewById(R.id.listview_detail_id);
		mLayoutDetail = (LinearLayout) view
				.findViewById(R.id.llayout_listview_detail_id);
		mListViewDetail.setOnItemClickListener(mDetailItemListener);

		mLayoutCenterPannel = (RelativeLayout) view
				.findViewById(R.id.rlayout_center_id);

		mLLayoutShareMenu = (LinearLayout) view
				.findViewById(R.id.llayout_share_id);
		mLLayoutFaceColor = (LinearLayout) view
				.findViewById(R.id.llayout_face_color_id);
		mTvShare = (TextView) view.findViewById(R.id.tv_share_id);
		mTvPrint = (TextView) view.findViewById(R.id.tv_print_id);
		mTvSave = (TextView) view.findViewById(R.id.tv_save_id);

		mLLayoutShareMenu.setOnClickListener(shareClickListener);
		mLLayoutFaceColor.setOnClickListener(shareClickListener);
		mTvPrint.setOnClickListener(shareClickListener);
		mTvSave.setOnClickListener(shareClickListener);
		mTvShare.setOnClickListener(shareClickListener);

		mImageMenu.setOnClickListener(this);
		mImageMore.setOnClickListener(this);
		mImageNext.setOnClickListener(this);

		// Starts disabled so nothing can be picked before the first model renders; onModelLoaded
		// enables it.
		mListViewDetail.setEnabled(false);

		mTvFaceTitle = (TextView) view.findViewById(R.id.face_title_id);
		mTvDollTitle = (TextView) view.findViewById(R.id.doll_title_id);
		mTvComplete = (TextView) view.findViewById(R.id.success_title_id);

		mTvFaceTitle.setOnClickListener(tabClick);
		mTvDollTitle.setOnClickListener(tabClick);

		sb_red = (SeekBar) view.findViewById(R.id.sb_red);
		sb_green = (SeekBar) view.findViewById(R.id.sb_green);
		sb_blue = (SeekBar) view.findViewById(R.id.sb_blue);
		sb_red.setOnSeekBarChangeListener(seekBarChange);
		sb_green.setOnSeekBarChangeListener(seekBarChange);
		sb_blue.setOnSeekBarChangeListener(seekBarChange);

		// A woman head id in the mode means a two-head creation being made now.
		if (mMode != null && mMode.getWoman_create_head_log_id() != null) {
			mDoubleFlag = true;
		}

		// When editing a stored creation, a non-empty other-head id also marks two-head mode and
		// makes this an edit of an existing pair.
		if (!mCreationID.equals("")) {
			List<DbTabCreation> dbCreation = db.findAllByWhere(
					DbTabCreation.class, "id=\"" + mCreationID + "\"");
			if (dbCreation != null && dbCreation.size() > 0) {
				if (dbCreation.get(0).getAnotherHeadId() != null
						&& !dbCreation.get(0).getAnotherHeadId().equals("")) {
					mDoubleFlag = true;
					mDoubleEditFlag = true;
				}
			}
		}

		// Two-head screens start with the side panels hidden. When reopening an existing pair, the
		// next button is removed as well.
		if (mDoubleFlag) {
			closeLayoutDetail();
			if (mDoubleEditFlag) {
				mRLNext.setVisibility(View.GONE);
			}

		} else {
			openLayoutDetail();
		}

	}

	/**
	 * Handles the share menu's three actions and hides the menu before each one.
	 */
	private OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mTvShare) {
				// Share loads the first entry of getRecentUse(mContext, 1) and reopens
				// ModelEnginActivity with VIEW_ID 1006 and that creation's id.
				ModelEnginActivity.isSaveCreation = false;

				mLLayoutShareMenu.setVisibility(View.GONE);
				DbTabCreation me = (DbTabCreation) AndroidCocosConnectUtil.getRecentUse(mContext, 1).get(0);

				Bundle bdl = new Bundle();
				bdl.putInt("VIEW_ID", 1006);
				bdl.putString("CREATION_ID", me.getId() + "");
				Common.JumpActivity(mContext, ModelEnginActivity.class, bdl);
			} else if (v == mTvPrint) {
				UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_3d_print");
		
				mLLayoutShareMenu.setVisibility(View.GONE);

				// The flag stays set so that if the material screen needs a login first,
				// popMaterialSelectWindows can retry after it succeeds.
				mNeed2PopMaterialSelect = true;
				popMaterialSelect();
			} else if (v == mTvSave) {
				mLLayoutShareMenu.setVisibility(View.GONE);
				
				UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_save_photo");
				
				// Save copies the current creation's screenshot file into the photo gallery
				// folder.
				CocosCourier cc = CocosCourier.getInstance(mContext, null);
				Sdcard3DprintUtil.SDcard_Save_2_DCIM(mContext,
						cc.getCurrentModel().getScreen_shot_url());
				ToastUtil.showToast(mContext,
						R.string.str_save_2_photo_success_value);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Each bar's progress is divided by 128. For example, 128 gives 1.0 and 64 gives 0.5,
		// halving that channel.
		public void onStopTrackingTouch(SeekBar seekBar) {
			float colorRedPro = sb_red.getProgress() / 128.0f;
			float colorGreenPro = sb_green.getProgress() / 128.0f;
			float colorBluePro = sb_blue.getProgress() / 128.0f;
			Toast.makeText(mContext,
					"R：G：B=" + colorRedPro + "：" + colorGreenPro + "："
							+ colorBluePro, Toast.LENGTH_LONG).show();

			// Twenty floats form a 4x5 row-major matrix. The R, G and B scales sit at indices 0, 6
			// and 12, and alpha is 1 at index 18. Passing position 0 keeps the slider item
			// highlighted.
			float faceChangeInfo[] = { colorRedPro, 0, 0, 0, 0, 0, colorGreenPro, 0, 0, 0, 0,
					0, colorBluePro, 0, 0, 0, 0, 0, 1, 0 };
			doFaceColorMorph(0, faceChangeInfo);

		}
	};

	/**
	 * Fetches the height/price string for the current body on a worker thread because it is a
	 * server call. The material screen opens only if the reply is non-empty, and the wheel dialog
	 * is dismissed either way.
	 */
	public void popMaterialSelect() {
		Common.showWheelDialog(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				CocosCourier cc = CocosCourier.getInstance(mContext, null);

				String model_height_price = ServerInterfaceDateUtils
						.getModelPrice(mContext,
								cc.getCurrentModel().getBody_model_id());
				if (!ToolUtil.isEmpty(model_height_price)) {
					cc.getCurrentModel().setModel_HeiAndPri(
							model_height_price);
					Common.JumpActivity(mContext,
							MaterialSelectPopWindow.class, false);
				}
				Common.dismissWheelDialog();
			}
		}).start();
	}

	/**
	 * Creates fresh adapters, so any earlier highlight is lost, and updateAdapterDate resets to
	 * the first category.
	 */
	private void initAdapter(int type) {
		titlesDoll = new String[] {
				Common.getString(mContext, R.string.str_Character_value),
				Common.getString(mContext, R.string.str_expression_value),
				Common.getString(mContext, R.string.str_hairstyle_value),
				Common.getString(mContext, R.string.str_glasses_value) };

		mTypeAdapter = new TypeListAdapter(mContext);
		mListViewType.setAdapter(mTypeAdapter);

		mTypeDetailAdapter = new TypeDetailListAdapter(mContext);
		mListViewDetail.setAdapter(mTypeDetailAdapter);

		updateAdapterDate(mIndex);

	}

	/**
	 * Colors the active tab title, sets the next icon (continue on the face tab, confirm on the
	 * doll tab), and resets both category and detail selection to position 0. Both tabs start by
	 * showing model images.
	 */
	public void updateAdapterDate(int type) {
		switch (type) {
		case 0:
			// 表示点击了 脸
			mTvFaceTitle.setTextColor(mContext.getResources().getColor(
					R.color.redBtn));
			mTvDollTitle.setTextColor(mContext.getResources().getColor(
					R.color.grayBtn));
			mImageNext.setImageResource(R.drawable.continues);

			mTypeAdapter.updateList(iconFace, titlesFace);
			mTypeDetailAdapter.updateList(mListModelURL);

			break;
		case 1:
			// 表示点击了 娃娃
			mTvFaceTitle.setTextColor(mContext.getResources().getColor(
					R.color.grayBtn));
			mTvDollTitle.setTextColor(mContext.getResources().getColor(
					R.color.white));

			mImageNext.setImageResource(R.drawable.icon_affirm);

			mTypeAdapter.updateList(iconDoll, titlesDoll);
			mTypeDetailAdapter.updateList(mListModelURL);
			break;
		default:
			break;
		}
		mTypeAdapter.setSelectedPos(0);
		mTypeCurrPostion = 0;
		currentType = 0;
	}

	/**
	 * The first three loops load items chosen in the model library or decoration screens,
	 * identified by CommonVariable server ids, where 0 means nothing chosen. For example, a
	 * pending hair id 12 matching localHairList.get(3) sets hairlPos to 3 and calls
	 * AndyloadData(3, 1). The loops do not break, so the last match wins.
	 */
	public void loadModlibSelect() {

		for (int i = 0; i < localRoleList.size(); i++) {
			if (CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID != 0) {
				if (CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID == localRoleList
						.get(i).getModel_server_id()) {
					modelPos = i;

					AndyloadData(i, 0);
				}
			}
		}

		for (int i = 0; i < localHairList.size(); i++) {
			if (CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID != 0) {
				if (CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID == localHairList
						.get(i).getDeco_server_id()) {
					hairlPos = i;
					AndyloadData(i, 1);
				}
			}
		}
		for (int i = 0; i < localGlassList.size(); i++) {
			if (CommonVariable.USER_CUSTOM_TYPE_GLASSES_SERVER_ID != 0) {
				if (CommonVariable.USER_CUSTOM_TYPE_GLASSES_SERVER_ID == localGlassList
						.get(i).getDeco_server_id()) {
					glasseslPos = i;
					AndyloadData(i, 2);
				}
			}

		}
		
		// The positions are then recomputed from the current creation itself, so the highlight
		// follows what is actually loaded.
		CocosCourier cc = CocosCourier.getInstance(mContext, null);
		DbTabCreation creation = cc.getCurrentModel();


		for (int i = 0; i < localRoleList.size(); i++) {
			if (Common.String2Int(creation.getBody_model_id()) == localRoleList
					.get(i).getModel_server_id()) {
				modelPos = i;
			}
		}

		for (int i = 0; i < localHairList.size(); i++) {
			if (Common.String2Int(creation.getHair_model_id()) == localHairList
					.get(i).getDeco_server_id()) {
				hairlPos = i;
			}
		}

		for (int i = 0; i < localGlassList.size(); i++) {
			if (Common.String2Int(creation.getGlass_model_id()) == localGlassList
					.get(i).getDeco_server_id()) {
				glasseslPos = i;
			}
		}

		// Only the list currently shown gets its highlight set.
		switch (currentType) {
		case 0:
			mTypeDetailAdapter.setSelectedPos(modelPos);
			break;
		case 1:
			mTypeDetailAdapter.setSelectedPos(hairlPos);
			break;
		case 2:
			mTypeDetailAdapter.setSelectedPos(glasseslPos);
			break;

		default:
			break;
		}

		// Clears the pending library picks so a later updateData does not apply them again.
		Common.clearUserSelectModel();
	}

	/**
	 * Builds a new creation around the standard body model for the given head. It copies the
	 * body's default hair, glasses, placement and rotation from the DbTabModel row, sets head and
	 * screenshot paths under SDcardDiyDir()/<head>/0/, saves it, and renders it if the engine is
	 * up.
	 */
	public void loadDBDefaultData(String headID) {
		CocosCourier cc = CocosCourier.getInstance(mContext, null);

		DbTabCreation me = new DbTabCreation();

		// 设置默认模型，身体\头发\眼镜
		List<DbTabModel> dbModel = db.findAllByWhere(DbTabModel.class,
				"model_server_id=\"" + Sdcard3DprintUtil.getStandModelServerID()+ "\"");

		// If the standard model row is missing, the body, hair and glasses fields stay unset and
		// only the head-related paths are filled in.
		if (dbModel != null && dbModel.size() > 0) {
			for (int i = 0; i < localRoleList.size(); i++) {
				if (dbModel.get(0).getModel_server_id() == localRoleList.get(i)
						.getModel_server_id()) {
					modelPos = i;
					mTypeDetailAdapter.setSelectedPos(modelPos);
					break;
				}
			}
			for (int i = 0; i < localHairList.size(); i++) {
				if (dbModel.get(0).getHair_server_id() == localHairList.get(i)
						.getDeco_server_id()) {
					hairlPos = i;
					break;
				}
			}
			for (int i = 0; i < localGlassList.size(); i++) {
				if (dbModel.get(0).getGlasses_server_id() == localGlassList.get(i)
						.getDeco_server_id()) {
					glasseslPos = i;
					break;
				}
			}

			me.setBody_model_id(dbModel.get(0).getModel_server_id() + "");
			me.setHair_model_id(dbModel.get(0).getHair_server_id() + "");
			me.setGlass_model_id(dbModel.get(0).getGlasses_server_id() + "");

			// A glass id of "0" means no glasses (AndyloadData writes the same value), so a glass
			// path is set only for a real id with a downloaded file.
			if (me.getGlass_model_id() != null
					&& !"0".equals(me.getGlass_model_id())
					&& !ToolUtil.isEmpty(dbModel.get(0).getGlass_sdcard_url())) {
				me.setGlassPath(FileSizeUtil.getFileNameEnd(
						dbModel.get(0).getGlass_sdcard_url(), ".c3b"));
			}

			me.setRotateX(dbModel.get(0).getModel_X());
			me.setRotateY(dbModel.get(0).getModel_Y());
			me.setRotateZ(dbModel.get(0).getModel_Z());
			me.setHeadX(dbModel.get(0).getHeadX());
			me.setHeadY(dbModel.get(0).getHeadY());
			me.setHeadZ(dbModel.get(0).getHeadZ());
			me.setHeadRotateX(dbModel.get(0).getHeadRotateX());
			me.setHeadRotateY(dbModel.get(0).getHeadRotateY());
			me.setHeadRotateZ(dbModel.get(0).getHeadRotateZ());

			// In two-head mode the second head's offsets and rotations are also taken from the
			// model row.
			if (mMode != null && mMode.getWoman_create_head_log_id() != null) {
				me.setPositionX(dbModel.get(0).getPositionX());
				me.setPositionY(dbModel.get(0).getPositionY());
				me.setPositionZ(dbModel.get(0).getPositionZ());
				me.setAnotherHeadX(dbModel.get(0).getAnotherHeadX());
				me.setAnotherHeadY(dbModel.get(0).getAnotherHeadY());
				me.setAnotherHeadZ(dbModel.get(0).getAnotherHeadZ());
				me.setAnotherRotateX(dbModel.get(0).getAnotherHeadRotateX());
				me.setAnotherRotateY(dbModel.get(0).getAnotherHeadRotateY());
				me.setAnotherRotateZ(dbModel.get(0).getAnotherHeadRotateZ());
			}

			me.setCreationType(CommonVariable.sBodyType);
			me.setHeight(dbModel.get(0).getModCocosHeight());
			Utils.LOGE(TAG, "Height ================"
					+ dbModel.get(0).getModCocosHeight());
			me.setModleBgPic(Sdcard3DprintUtil.SDcardDiyBgPic(dbModel.get(0)
					.getModel_server_id()));
			me.setMtlHairNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(dbModel.get(0).getHair_sdcard_url()));
			me.setMtlGlassNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(dbModel.get(0).getGlass_sdcard_url()));
			me.setMtlBodyNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(dbModel.get(0).getBody_sdcard_url()));
			me.setModel_HeiAndPri(dbModel.get(0).getModel_HeiAndPri());

			Utils.LOGE(TAG, "unitPrice" + me.getModel_HeiAndPri());
			Utils.LOGD(
					TAG,
					"X" + dbModel.get(0).getModel_X() + "Y"
							+ dbModel.get(0).getModel_Y() + "Z"
							+ dbModel.get(0).getModel_Z());
			me.setCreationName(dbModel.get(0).getModel_name());
		}
		// For a pair, the woman head is the primary head and the man head is the other head. Both
		// static URLs in CreateHeadView are read and then set to null so a later creation cannot
		// pick them up.
		if (mMode != null && mMode.getWoman_create_head_log_id() != null) {
			me.setHeadID(mMode.getWoman_create_head_log_id());
			me.setHeadPath(Sdcard3DprintUtil.SDcardDiyDir()
					+ mMode.getWoman_create_head_log_id() + "/0/face.obj");
			me.setHead_model_url(CreateHeadView.sHeadUrl);
			CreateHeadView.sHeadUrl = null;

			me.setAnotherHeadId(mMode.getMan_create_head_log_id());
			me.setAnotherHeadPath(Sdcard3DprintUtil.SDcardDiyDir()
					+ mMode.getMan_create_head_log_id() + "/0/face.obj");
			me.setAnother_head_model_url(CreateHeadView.sAnotherHeadUrl);
			CreateHeadView.sAnotherHeadUrl = null;

			me.setScreen_shot_url(Sdcard3DprintUtil.SDcardDiyDir() + "/"
					+ mMode.getWoman_create_head_log_id() + "/0/screenshot.jpg");

			me.setScreen_thumb_nails_url(Sdcard3DprintUtil.SDcardDiyDir()
					+ "/" + mMode.getWoman_create_head_log_id()
					+ "/0/view.png");
		} else {
			me.setHeadID(headID);
			me.setHeadPath(Sdcard3DprintUtil.SDcardDiyDir() + headID
					+ "/0/face.obj");
			me.setHead_model_url(CreateHeadView.sHeadUrl);
			CreateHeadView.sHeadUrl = null;
			// Only the single-head branch sets a hair path, derived from the default hair id.
			me.setHairPath(Sdcard3DprintUtil.SDcardModelHairDir(me
					.getHair_model_id()));
			me.setScreen_shot_url(Sdcard3DprintUtil.SDcardDiyDir() + "/"
					+ headID + "/0/screenshot.jpg");
			me.setScreen_thumb_nails_url(Sdcard3DprintUtil.SDcardDiyDir() + "/"
					+ headID + "/0/view.png");
		}

		me.setBodyPath(Sdcard3DprintUtil.SDcardStandardDir(me
				.getBody_model_id()));
		if (dbModel != null && dbModel.size() > 0) {
			me.setModelType(dbModel.get(0).getModelType());
		}
		me.setMtlTag(47873);

		// The creation is saved before rendering, so it exists in the database even if showModle
		// fails.
		AppDBOperate.DBCreationDump(me);

		if (isEnginBooted) {
			if (!cc.showModle(me, null)) {
				ToastUtil
						.showToast(
								mContext,
								"So sorry，模型文件损坏，无法看到美丽的自己哦！");
			}
		}
		Common.clearUserSelectModel();
	}

	/**
	 * Reopens a stored creation. It runs only when the creation exists and all three local lists
	 * are non-empty; otherwise it does nothing. The hair and glass lists always hold at least
	 * their placeholder.
	 */
	public void loadCreationData(String creationID) {
		CocosCourier cc = CocosCourier.getInstance(mContext, null);

		List<DbTabCreation> dbCreation = db.findAllByWhere(DbTabCreation.class,
				"id=\"" + creationID + "\"");
		if (dbCreation != null && dbCreation.size() > 0
				&& localRoleList != null && localRoleList.size() > 0
				&& localHairList != null && localHairList.size() > 0
				&& localGlassList != null && localGlassList.size() > 0) {

			DbTabCreation c = dbCreation.get(0);

			// Each loop maps a stored server id to its row position. String2Int turns the stored
			// id strings into numbers for the comparison.
			for (int i = 0; i < localRoleList.size(); i++) {

				if (Common.String2Int(c.getBody_model_id()) == localRoleList
						.get(i).getModel_server_id()) {
					modelPos = i;
					mTypeDetailAdapter.setSelectedPos(modelPos);
					break;
				}
			}

			for (int i = 0; i < localHairList.size(); i++) {
				if (Common.String2Int(c.getHair_model_id()) == localHairList
						.get(i).getDeco_server_id()) {
					hairlPos = i;
					break;
				}
			}

			for (int i = 0; i < localGlassList.size(); i++) {
				if (Common.String2Int(c.getGlass_model_id()) == localGlassList
						.get(i).getDeco_server_id()) {
					glasseslPos = i;
					break;
				}
			}

			if (mExpressionList != null && mExpressionList.size() > 0) {
				for (int i = 0; i < mExpressionList.size(); i++) {
					if (Common.String2Int(c.getExpre_model_id()) == mExpressionList
							.get(i).getExpre_id()) {
						exprePos = i;
						break;
					}
				}
			}

			// 头部 ID 为 -1 时按 -2 处理
			if (c.getHeadID().equals("-1")) {
				c.setHeadID("-2");
			}

			// Creations with no user head (standard body) get a new folder named by a UUID under
			// the head id directory, so the new screenshots do not overwrite older ones.
			if ("-2".equals(c.getHeadID()) || "-1".equals(c.getHeadID())) {
				String standUUName = Common.getUUIDName();
				FileSizeUtil.isFolderExists(Sdcard3DprintUtil.SDcardDiyDir()
						+ c.getHeadID() + File.separator + standUUName);
				c.setScreen_thumb_nails_url(Sdcard3DprintUtil.SDcardDiyDir()
						+ c.getHeadID() + File.separator + standUUName
						+ File.separator + "view.png");// 设置截图缩略图路径
				c.setScreen_shot_url(Sdcard3DprintUtil.SDcardDiyDir()
						+ c.getHeadID() + File.separator + standUUName
						+ File.separator + "screenshot.jpg");// 设置截图路径
			} else {

				// Cuts the head file path back to its folder and keeps the trailing separator. For
				// example, "/d/abc/0/face.obj" becomes "/d/abc/0/".
				String headPath = c
						.getHeadPath()
						.substring(0, c.getHeadPath().lastIndexOf(File.separator))+ File.separator;

				String rolePathObj = FileSizeUtil.getFileNameEnd(headPath,".obj");
				String rolePathMtl = FileSizeUtil.getFileNameEnd(headPath,".mtl");
				// If the folder holds both an .obj and an .mtl file, the head is copied to a new
				// creation path and the copy's .obj is used from then on.
				if (!ToolUtil.isEmpty(rolePathObj) && !ToolUtil.isEmpty(rolePathMtl)) {// 存在 obj 和 mtl 时复制一份模型文件
					c.setHeadPath(FileSizeUtil.getFileNameEnd(Sdcard3DprintUtil.getNewCopyCreationPath(c.getHeadID(), headPath),".obj"));
				}

				// The screenshot paths point into the head's folder. Any files already at those
				// paths are then deleted so fresh images are taken for this edit.
				c.setScreen_thumb_nails_url(FileSizeUtil.getFileUpDir(c
						.getHeadPath())
						+ File.separator + "view.png");// 设置截图缩略图路径
				c.setScreen_shot_url(FileSizeUtil.getFileUpDir(c.getHeadPath())
						+ File.separator + "screenshot.jpg");

				FileSizeUtil.delFolder(c.getScreen_shot_url());
				FileSizeUtil.delFolder(c.getScreen_thumb_nails_url());
			}

			// The edited creation starts as not a favorite, and it is saved before rendering.
			c.setFavor(false);
			AppDBOperate.DBCreationDump(c);

			if (isEnginBooted) {
				if (!cc.showModle(c, null)) {
					ToastUtil
							.showToast(
									mContext,
									"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}
		}
	}

	/**
	 * Decides what a detail click means from mTypeCurrPostion, the left-list position, not from
	 * currentType.
	 */
	private OnItemClickListener mDetailItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mTypeDetailAdapter.setSelectedPos(position);
			switch (mTypeCurrPostion) {
			case 0:

				modelPos = position;
				mTypeDetailAdapter.setSelectedPos(modelPos);
				AndyloadData(position, 0);

				// After a body change, hairlPos follows that body's default hair so the hair list
				// highlights the right row. There is no break, so the last match wins.
				for (int i = 0; i < localHairList.size(); i++) {
					if (localHairList.get(i).getDeco_server_id() == localRoleList
							.get(modelPos).getHair_server_id()) {
						hairlPos = i;
					}
				}

				// The list stays disabled and the wheel dialog stays up until onModelLoaded
				// reports the new render.
				mListViewDetail.setEnabled(false);
				Common.showWheelDialog(mContext);
				break;
			case 1:
				switch (mIndex) {
				case 0:
					// On the face tab, position 0 hides the side panels and opens the RGB slider
					// panel. Any other position applies the preset matrix with the same index.
					if (position == 0) {
						closeLayoutDetail();
						showShareAniamtion();
						mLLayoutFaceColor.setVisibility(View.VISIBLE);
					} else {
						doFaceColorMorph(position,
								faceChangeInfo.get(position));
					}
					break;
				case 1:
					doFaceMorph(position);
					break;

				default:
					break;
				}

				break;
			case 2:

				hairlPos = position;
				mTypeDetailAdapter.setSelectedPos(hairlPos);

				AndyloadData(position, 1);

				mListViewDetail.setEnabled(false);
				Common.showWheelDialog(mContext);
				break;
			case 3:

				glasseslPos = position;
				mTypeDetailAdapter.setSelectedPos(glasseslPos);

				AndyloadData(position, 2);

				mListViewDetail.setEnabled(false);
				Common.showWheelDialog(mContext);
				break;
			// An environment change reloads no model, so the list stays enabled and no dialog is
			// shown.
			case 4:

				envirPos = position;
				AndyloadData(position, 7);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Recolors the head texture on a background thread; faceChange handles the result. If an
	 * original face texture exists beside the head, it is used as the source, so repeated color
	 * changes start from the untouched image rather than stacking. The output always goes to the
	 * sFace1 file.
	 */
	private void doFaceColorMorph(int position, float[] faceChangeInfo) {
		Common.showWheelDialog(mContext);
		faceColorPos = position;
		mTypeDetailAdapter.setSelectedPos(faceColorPos);
		mListViewDetail.setEnabled(false);

		CocosCourier cc = CocosCourier.getInstance(mContext, null);
		DbTabCreation me = cc.getCurrentModel();

		String bitmappath = FileSizeUtil.getFileUpDir(me.getHeadPath())
				+ File.separator + Sdcard3DprintUtil.sFace1;

		String headpath = FileSizeUtil.getFileUpDir(me.getHeadPath())
				+ File.separator + Sdcard3DprintUtil.sFace1;

		if (FileSizeUtil.isFileExist(headpath.replace(Sdcard3DprintUtil.sFace1,
				Sdcard3DprintUtil.sFaceOriginal))) {
			bitmappath = headpath.replace(Sdcard3DprintUtil.sFace1,
					Sdcard3DprintUtil.sFaceOriginal);
		}

		// When the task cannot start, the dialog is dismissed here. Otherwise faceChange dismisses
		// it.
		if (!FaceColorUtils.startfaceColorMorphThread(mContext, faceChange,
				bitmappath, headpath, faceChangeInfo)) {
			ToastUtil.showToast(mContext, "肤色变换失败！");
			Common.dismissWheelDialog();
		}
	}

	/**
	 * Returns quietly, before any dialog is shown, for an out-of-range position or an entry with
	 * missing morph arrays.
	 */
	private void doFaceMorph(int position) {
		if (mExpressionList == null || position >= mExpressionList.size()) {
			return;
		}

		if (mExpressionList.get(position).types == null
				|| mExpressionList.get(position).indexs == null
				|| mExpressionList.get(position).ranges == null) {
			return;
		}

		Common.showWheelDialog(mContext);

		exprePos = position;
		mTypeDetailAdapter.setSelectedPos(exprePos);
		mListViewDetail.setEnabled(false);

		CocosCourier cc = CocosCourier.getInstance(mContext, null);
		DbTabCreation me = cc.getCurrentModel();

		if (me == null) {
			ToastUtil.showToast(mContext, "表情变换失败！");
		} else {
			// The morph works on the head's folder. When it succeeds, mFaceMorphHandler records
			// the expression through AndyloadData(exprePos, 5).
			String headPath = FileSizeUtil.getFileUpDir(me.getHeadPath());
			if (!FaceChangeTask.startMorphThread(mFaceMorphHandler, headPath,
					mExpressionList.get(position).types,
					mExpressionList.get(position).indexs,
					mExpressionList.get(position).ranges)) {
				ToastUtil.showToast(mContext, "表情变换失败！");
				Common.dismissWheelDialog();
			}
		}
	}

	/**
	 * Applies a pick to the current creation in place, by type: 0 body, 1 hair, 2 glasses, 5
	 * expression, 7 background. Only case 0 saves to the database here. Every case except 7
	 * redraws with showModle once the engine has booted.
	 */
	public void AndyloadData(int position, int type) {

		CocosCourier cc = CocosCourier.getInstance(mContext, null);
		DbTabCreation me = cc.getCurrentModel();
		switch (type) {
		case 0:
			// A body pick copies the body's placement, paths, price data, background, height and
			// normal-map paths. The hair id is reset to that body's default hair.
			me.setRotateX(localRoleList.get(position).getModel_X());
			me.setRotateY(localRoleList.get(position).getModel_Y());
			me.setRotateZ(localRoleList.get(position).getModel_Z());
			me.setHeadX(localRoleList.get(position).getHeadX());
			me.setHeadY(localRoleList.get(position).getHeadY());
			me.setHeadZ(localRoleList.get(position).getHeadZ());
			me.setHeadRotateX(localRoleList.get(position).getHeadRotateX());
			me.setHeadRotateY(localRoleList.get(position).getHeadRotateY());
			me.setHeadRotateZ(localRoleList.get(position).getHeadRotateZ());

			if (mMode != null && mMode.getWoman_create_head_log_id() != null) {
				me.setPositionX(localRoleList.get(position).getPositionX());
				me.setPositionY(localRoleList.get(position).getPositionY());
				me.setPositionZ(localRoleList.get(position).getPositionZ());
				me.setAnotherHeadX(localRoleList.get(position)
						.getAnotherHeadX());
				me.setAnotherHeadY(localRoleList.get(position)
						.getAnotherHeadY());
				me.setAnotherHeadZ(localRoleList.get(position)
						.getAnotherHeadZ());
				me.setAnotherRotateX(localRoleList.get(position)
						.getAnotherHeadRotateX());
				me.setAnotherRotateY(localRoleList.get(position)
						.getAnotherHeadRotateY());
				me.setAnotherRotateZ(localRoleList.get(position)
						.getAnotherHeadRotateZ());
			}
			Utils.LOGD(TAG, localRoleList.get(position).getBody_sdcard_url());
			me.setCreationName(localRoleList.get(position).getModel_name());
			me.setBodyPath(Sdcard3DprintUtil.SDcardStandOrDownObj(localRoleList
					.get(position).getBody_sdcard_url()));
			me.setHairPath(Sdcard3DprintUtil.SDcardStandOrDownObj(localRoleList
					.get(position).getHair_sdcard_url()));

			me.setBody_model_id(localRoleList.get(position)
					.getModel_server_id() + "");
			me.setHair_model_id(localRoleList.get(position).getHair_server_id()
					+ "");

			me.setModel_HeiAndPri(localRoleList.get(position)
					.getModel_HeiAndPri());

			me.setModleBgPic(Sdcard3DprintUtil.SDcardDiyBgPic(localRoleList
					.get(position).getModel_server_id()));

			me.setHeight(localRoleList.get(position).getModCocosHeight());
			Utils.LOGE(TAG,
					"Height ================"
							+ localRoleList.get(position)
									.getModCocosHeight());
			me.setMtlHairNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(localRoleList.get(position)
							.getHair_sdcard_url()));
			me.setMtlBodyNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(localRoleList.get(position)
							.getBody_sdcard_url()));

			Utils.LOGE(TAG,
					"头发法线切图" + me.getMtlHairNomalPath() + "\n身体法线切图"
							+ me.getMtlBodyNomalPath() + "\n眼镜法线切图"
							+ me.getMtlGlassNomalPath());

			me.setModelType(localRoleList.get(position).getModelType());
			Utils.LOGD(TAG, "身体路径" + me.getBodyPath() + "\n头部路径"
					+ me.getHairPath());
			AppDBOperate.DBCreationDump(me);

			if (isEnginBooted) {
				if (!cc.showModle(me, null)) {
					ToastUtil
							.showToast(
									mContext,
									"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}

			break;
		case 1:
			// Position 0 is the "none" placeholder, so the hair path is cleared and the previous
			// hair id is kept.
			if (position == 0) {
				me.setHairPath("");
			} else {
				me.setHair_model_id(localHairList.get(position)
						.getDeco_server_id()
						+ "");
				me.setHairPath(Sdcard3DprintUtil.SDcardStandOrDownObj(localHairList
						.get(position).getDeco_sdcard_url()));
				me.setMtlHairNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(localHairList.get(position)
								.getDeco_sdcard_url()));
			}

			if (isEnginBooted) {
				if (!cc.showModle(me, null)) {
					ToastUtil
							.showToast(
									mContext,
									"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}

			break;
		case 2:
			// No glasses is stored as id "0", the same marker loadDBDefaultData checks.
			if (position == 0) {
				me.setGlassPath("");
				me.setGlass_model_id("0");
			} else {
				me.setGlass_model_id(localGlassList.get(position)
						.getDeco_server_id()
						+ "");
				me.setGlassPath(Sdcard3DprintUtil.SDcardStandOrDownObj(localGlassList
						.get(position).getDeco_sdcard_url()));
				me.setMtlGlassNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(localGlassList.get(position)
								.getDeco_sdcard_url()));
			}

			if (isEnginBooted) {
				if (!cc.showModle(me, null)) {
					ToastUtil
							.showToast(
									mContext,
									"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}

			}

			break;
		case 5:
			// The expression morph has already been written to the head files by this point. Here
			// only its id and raw parameter string are recorded on the creation.
			me.setExpre_model_id(mExpressionList.get(position).getExpre_id()
					+ "");
			me.setModel_morph_info(mExpressionList.get(position).getExpre_info());
			Utils.LOGD(TAG, "# 更换表情" + me.getHeadPath());

			if (isEnginBooted) {
				if (!cc.showModle(me, null)) {
					ToastUtil
							.showToast(
									mContext,
									"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}

			break;
		case 7:
			Utils.LOGE(TAG, "# 环境切换：" + mListEnvUrl.get(position));
			if (isEnginBooted) {
				// Position 0 is the placeholder and switches to an empty background. Other
				// positions pass a scene file path.
				if (position == 0) {
					cc.switchBackground("");
				} else {
					cc.switchBackground(mListEnvUrl.get(position));
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the server request only while no list has been parsed. The reply arrives in
	 * mHandlerExpre, so calling this again after that does nothing.
	 */
	private void loadExpressionData() {
		if (mExpressionList == null) {
			String[][] kvs = { { "lang", CommonVariable.sCurrentCountry } };

			TaskService.newTask(new ConnectServerTask(mContext, mHandlerExpre,
					CommonVariable.AppServcice.listExpression, kvs));
		}
	}

	/**
	 * 加载本地角色列表
	 */
	private void loadLocalRole() {
		// Loads every local model except modelType 5, and rebuilds mListModelURL index for index
		// from each body's preview image.
		localRoleList = db.findAllByWhere(
				DbTabModel.class, "modelType!=\"5\"");
		Utils.LOGD(TAG, "本地的模型数量：" + localRoleList.size());
		mListModelURL.clear();
		for (int i = 0; i < localRoleList.size(); i++) {
			String imageUrl = Sdcard3DprintUtil.SDcardStandardPic(
					localRoleList.get(i).getBody_sdcard_url(),
					0);
			mListModelURL.add(imageUrl);
			Utils.LOGD(TAG, imageUrl);
		}
	}

	/**
	 * 加载本地装饰列表
	 */
	private void initLocalDeco() {
		// Rebuilds both decoration lists from every DbTabDeco row. A placeholder goes at position
		// 0, deco_type 1 goes to hair, 2 to glasses, and other types are skipped. With three hair
		// rows, for example, localHairList ends with four entries.
		List<DbTabDeco> localDecoAllList = db.findAll(DbTabDeco.class);
		Utils.LOGD(TAG, "本地装饰数量：" + localDecoAllList.size());

		localHairList = new ArrayList<DbTabDeco>();
		localGlassList = new ArrayList<DbTabDeco>();

		mListHairURL.clear();
		mListGlassURL.clear();

		localHairList.clear();
		localGlassList.clear();

		localHairList.add(new DbTabDeco());
		localGlassList.add(new DbTabDeco());

		mListHairURL.add(Sdcard3DprintUtil.getStandardPath() + File.separator+ "bkg_none.png");
		mListGlassURL.add(Sdcard3DprintUtil.getStandardPath() + File.separator+ "bkg_none.png");

		for (int i = 0; i < localDecoAllList.size(); i++) {
			switch (localDecoAllList.get(i).getDeco_type()) {
			case 1:
				localHairList.add(localDecoAllList.get(i));
				String imageUrl = Sdcard3DprintUtil.SDcardStandardPic(
						localDecoAllList.get(i).getDeco_sdcard_url(),
						1);
				mListHairURL.add(imageUrl);
				Utils.LOGD(TAG, imageUrl);
				break;
			case 2:
				localGlassList.add(localDecoAllList.get(i));
				String imageUrl1 = Sdcard3DprintUtil.SDcardStandardPic(
						localDecoAllList.get(i).getDeco_sdcard_url(),
						2);
				mListGlassURL.add(imageUrl1);
				Utils.LOGD(TAG, imageUrl1);
				break;
			default:
				break;
			}
		}
		Utils.LOGE(TAG, "localHairList" + localHairList.size()
				+ "\nlocalGlassList" + localGlassList.size());
	}

	/**
	 * Fills the environment list with a placeholder followed by every file in the scene folder,
	 * when that folder lists any.
	 */
	public void initLocalEnv() {
		mListEnvUrl.clear();

		String sencePath[] = FileSizeUtil
				.getAbAllFileName(Sdcard3DprintUtil.SDcardSenceDir());
		mListEnvUrl.add(Sdcard3DprintUtil.getStandardPath() + File.separator+ "bkg_none.png");
		
		if (ParamEffectiveUtil.isArrayStr(sencePath)) {
			for (int i = 0; i < sencePath.length; i++) {
				mListEnvUrl.add(sencePath[i]);
			}

		}
	}
	
	/**
	 * Position 0 opens the RGB sliders and has no preset, so two placeholders are added first.
	 * Preset files from the faceColor folder follow.
	 */
	public void initLocalFaceColor(){
		mListFaceColorUrl.clear();
		faceChangeInfo = new ArrayList<float[]>();
		
		String faceColorPath[] = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil
				.getAppHomePath() + File.separator + "faceColor" + File.separator);
		mListFaceColorUrl.add(Sdcard3DprintUtil.getStandardPath() + File.separator+ "bkg_none.png");
		mListFaceColorUrl.add(Sdcard3DprintUtil.getStandardPath() + File.separator+ "bkg_none.png");
		if (ParamEffectiveUtil.isArrayStr(faceColorPath)) {
			for (int i = 0; i < faceColorPath.length; i++) {
				mListFaceColorUrl.add(faceColorPath[i]);
			}

		}

		// Matrices are paired with detail positions by index, so position 1 applies face_Yellow
		// and position 2 applies face_Green. Entry 0 only fills the slot that the slider item
		// occupies.
		faceChangeInfo.add(FaceColorUtils.face_Yellow);
		faceChangeInfo.add(FaceColorUtils.face_Yellow);
		faceChangeInfo.add(FaceColorUtils.face_Green);
		faceChangeInfo.add(FaceColorUtils.face_Old_Green);
		faceChangeInfo.add(FaceColorUtils.face_Red);
		faceChangeInfo.add(FaceColorUtils.face_Gray);
	}

	/**
	 * Switches the detail list to a category, restores that category's saved highlight, and shows
	 * the more button only for categories that have a download or library screen.
	 */
	private OnItemClickListener mTypeListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				mTypeCurrPostion = position;
				mTypeAdapter.setSelectedPos(position);
				currentType = 0;
				mTypeDetailAdapter.setSelectedPos(modelPos);
				mImageMore.setVisibility(View.VISIBLE);
				mTypeDetailAdapter.updateList(mListModelURL);
				break;
			case 1:
				// Expressions and face colors need a network connection. Creations whose head id
				// is "-1" or "-2" have no user head, so the user is told the face cannot change.
				if (NetUtils.isConnected(mContext)) {

					UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_edit_expression");
					
					CocosCourier cc = CocosCourier.getInstance(mContext, null);
					DbTabCreation me = cc.getCurrentModel();
					if (me.getHeadID().equals("-2") || me.getHeadID().equals("-1")) {
						ToastUtil.showToast(mContext, R.string.str_stand_change_face_tip_value, 800);
					} else {
						switch (mIndex) {
						case 0:
							mTypeCurrPostion = position;
							mTypeAdapter.setSelectedPos(position);
							currentType = 5;
							mTypeDetailAdapter.setSelectedPos(faceColorPos);
							mImageMore.setVisibility(View.GONE);
							mTypeDetailAdapter.updateList(mListFaceColorUrl);
							// Each branch calls updateData itself and then returns, which skips
							// the updateData call at the end of the listener.
							updateData();
							return;

						case 1:
							mTypeCurrPostion = position;
							mTypeAdapter.setSelectedPos(position);
							currentType = 5;
							mTypeDetailAdapter.setSelectedPos(exprePos);
							mImageMore.setVisibility(View.GONE);
							loadExpressionData();
							mTypeDetailAdapter.updateList(mListExprelURL);
							updateData();

							return;
						default:
							updateData();
							return;
						}
					}

				} else {
					ToastUtil.showToast(mContext,
							R.string.str_network_error_value);
				}

				break;

			case 2:
				UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_edit_hair");
				
				mTypeCurrPostion = position;
				mTypeAdapter.setSelectedPos(position);
				currentType = 1;
				mTypeDetailAdapter.setSelectedPos(hairlPos);
				mImageMore.setVisibility(View.VISIBLE);
				mTypeDetailAdapter.updateList(mListHairURL);
				break;
			case 3:
				mTypeCurrPostion = position;
				mTypeAdapter.setSelectedPos(position);
				currentType = 2;
				mTypeDetailAdapter.setSelectedPos(glasseslPos);
				mImageMore.setVisibility(View.VISIBLE);
				mTypeDetailAdapter.updateList(mListGlassURL);
				break;
			case 4:
				 mTypeCurrPostion = position;
				 mTypeAdapter.setSelectedPos(position);
				 currentType = 7;
				 mTypeDetailAdapter.setSelectedPos(envirPos);
				 mImageMore.setVisibility(View.GONE);
				 mTypeDetailAdapter.updateList(mListEnvUrl);
				break;

			default:
				break;
			}
			// Reloads the shown list and reapplies pending library picks for the category just
			// chosen.
			updateData();
		}
	};
	/**
	 * Switches tabs, which resets both lists to their first entries, and reopens the side panels
	 * if a scene tap had hidden them.
	 */
	private OnClickListener tabClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.doll_title_id:
				mIndex = 1;
				updateAdapterDate(1);
				break;
			case R.id.face_title_id:
				mIndex = 0;
				updateAdapterDate(0);
				break;
			default:
				break;
			}

			if (View.INVISIBLE == mLayoutDetail.getVisibility()) {
				openLayoutDetail();
			}
		}
	};
	/**
	 * When the recolor succeeds, the current creation is redrawn so the new texture shows, and
	 * onModelLoaded re-enables the list. When it fails, the list is re-enabled here.
	 */
	TaskService.TaskHandler faceChange = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			ToastUtil.showToast(mContext, "肤色变化成功");

			CocosCourier cc = CocosCourier.getInstance(mContext, null);
			DbTabCreation me = cc.getCurrentModel();
			cc.showModle(me, null);

			Common.dismissWheelDialog();
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(mContext, "肤色变化失败");
			Common.dismissWheelDialog();
			mListViewDetail.setEnabled(true);
		}
	};

	/**
	 * When the morph succeeds, the expression is recorded and redrawn through AndyloadData. When
	 * it fails, the list is re-enabled because no model load will follow.
	 */
	private TaskService.TaskHandler mFaceMorphHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			Utils.LOGD(TAG, "换表情成功");
			Common.dismissWheelDialog();
			AndyloadData(exprePos, 5);
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(mContext, "表情变换失败！");
			Common.dismissWheelDialog();
			mListViewDetail.setEnabled(true);
		}
	};

	/**
	 * Expects Output.Expression as an array of objects with exprUrl, an id and exprParam.
	 * exprParam is itself a JSON string of {type, index, range} entries. An entry that fails to
	 * parse is skipped alone; a broken top level leaves the lists as far as they were built.
	 */
	private TaskService.TaskHandler mHandlerExpre = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			try {
				JSONObject jsonObject = (JSONObject) msg.obj;
				JSONObject jsonOutput = jsonObject.getJSONObject("Output");
				JSONArray jsonArray = jsonOutput.getJSONArray("Expression");

				mListExprelURL.clear();
				mExpressionList = new ArrayList<FaceChangeTask.ExpressMorph>();

				for (int i = 0; i < jsonArray.length(); ++i) {
					try {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						String imageUrl = jsonObject2.getString("exprUrl");
						String param = jsonObject2.getString("exprParam");
						JSONArray expreArray = new JSONArray(param);

						Utils.LOGD(TAG, expreArray.length() + "");

						int[] expre_type = new int[expreArray.length()];
						int[] expre_index = new int[expreArray.length()];
						float[] expre_range = new float[expreArray.length()];

						for (int j = 0; j < expreArray.length(); j++) {
							JSONObject jObj = expreArray.getJSONObject(j);

							expre_type[j] = jObj.getInt("type");
							expre_index[j] = jObj.getInt("index");
							expre_range[j] = (float) jObj.getDouble("range");
						}

						mListExprelURL.add(imageUrl);
						Utils.LOGD(TAG, imageUrl);

						mExpressionList.add(new FaceChangeTask.ExpressMorph(
								expre_type, expre_index, expre_range, jsonObject2.getInt("id"), param));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// When a stored creation is being edited, exprePos is restored from its saved
			// expression id.
			if (mCreationID != null) {
				List<DbTabCreation> dbCreation = db.findAllByWhere(
						DbTabCreation.class, "id=\"" + mCreationID + "\"");
				if (dbCreation != null && dbCreation.size() > 0) {
					DbTabCreation c = dbCreation.get(0);

					if (mExpressionList != null && mExpressionList.size() > 0) {
						for (int i = 0; i < mExpressionList.size(); i++) {
							if (Common.String2Int(c.getExpre_model_id()) == mExpressionList
									.get(i).getExpre_id()) {
								exprePos = i;
								break;
							}
						}
					}
				}
			}
			// The detail list is refreshed only if expressions are on screen now.
			if (currentType == 5) {
				mTypeDetailAdapter.updateList(mListExprelURL);
			}

		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(mContext, msg.obj.toString());
		}
	};

	/**
	 * Returned to code that downloads decorations. On success it rebuilds the hair or glass list
	 * if that list is the one shown.
	 */
	public TaskService.TaskHandler getDecoDownHandler() {
		return mDecoDownHandler;
	}

	private TaskService.TaskHandler mDecoDownHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			switch (currentType) {
			case 1:
				initLocalDeco();
				mTypeDetailAdapter.updateList(mListHairURL);
				break;
			case 2:
				initLocalDeco();
				mTypeDetailAdapter.updateList(mListGlassURL);
				break;
			default:
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
		}
	};

	/**
	 * Menu goes back. More records that a refresh is due and opens the model library (position 0)
	 * or the decoration chooser (hair 0, glasses 1). Next moves from the face tab to the doll tab,
	 * or on the doll tab saves the creation or re-shows the share menu.
	 */
	@Override
	public void onClick(View v) {

		if (v == mImageMenu || v == mRLMenu) {
			back2HomePage();
		} else if (v == mImageNext || v == mRLNext) {
			checkLayoutFaceColor();
			if (mIndex == 0) {
				mIndex = 1;
				initAdapter(mIndex);

				if (View.INVISIBLE == mLayoutDetail.getVisibility()) {
					openLayoutDetail();
				}

			} else {

				CocosCourier cc = CocosCourier.getInstance(mContext, null);
				DbTabCreation me = cc.getCurrentModel();

				FinalDb db = Common.getFinalDb(mContext);
				DbTabCreation result = db.findById(me.getId(),
						DbTabCreation.class);
				// Side panels are GONE only after a save, since closeLayoutDetail uses INVISIBLE.
				// Then, if the creation is single-head or already stored, the share menu just
				// opens again without another save.
				if (View.GONE == mLayoutDetail.getVisibility()
						&& (me.getAnotherHeadId() == null || result != null)) {
					if (mDoubleFlag) {
						mLayoutDetail.setVisibility(View.GONE);
						mListViewType.setVisibility(View.GONE);
						mLayoutCenterPannel.setVisibility(View.VISIBLE);
					}
					mLLayoutShareMenu.setAnimation(showShareAniamtion());

					showShareAniamtion().start();
					mLLayoutShareMenu.setVisibility(View.VISIBLE);
				} else {

					// Saving stamps the user token, asks the engine for a screenshot, saves the
					// creation, and switches the top bar to its finished state. The wheel dialog
					// stays until dateInsertSuccess.
					me.setUser_token(UserInfoUtils.getsUserToken(mContext));
					ModelEnginActivity.isSaveCreation = true;
					CocosCourier.getInstance(mContext, null).screenShot(
							Common.getUUIDName() + ".png");
					AppDBOperate.DBCreationDump(me);

					mImageMenu.setImageResource(R.drawable.home);
					mImageNext.setImageResource(R.drawable.pic_share);
					mLayoutDetail.setVisibility(View.GONE);
					mListViewType.setVisibility(View.GONE);
					mListViewDetail.setVisibility(View.GONE);
					mTvComplete.setVisibility(View.VISIBLE);
					mTvDollTitle.setVisibility(View.GONE);
					mTvFaceTitle.setVisibility(View.GONE);
					if (mDoubleFlag) {
						mLayoutDetail.setVisibility(View.GONE);
						mListViewType.setVisibility(View.GONE);
						mLayoutCenterPannel.setVisibility(View.VISIBLE);
					}

					mLLayoutShareMenu.setAnimation(showShareAniamtion());
					showShareAniamtion().start();
					mLLayoutShareMenu.setVisibility(View.VISIBLE);

					Common.showWheelDialog(mContext);
				}

			}
		} else if (v == mImageMore) {
			// Position 1 (expression) has no more screen, so only the refresh flag is set for it.
			mNeed2Update = true;
			switch (mTypeCurrPostion) {
			case 0:
				ModLibraryAllModel.currentClassID = 2;
				Bundle bdl = new Bundle();
				bdl.putBoolean("editViewEnter", true);

				Common.JumpActivity(mContext, ModLibraryAllModel.class,
						bdl);
				break;
			
			case 2:
				Bundle bdl2 = new Bundle();
				bdl2.putInt("position", 0);
				Common.JumpActivity(mContext, SeletedShowType.class, bdl2);
				break;
			case 3:
				Bundle bdl3 = new Bundle();
				bdl3.putInt("position", 1);
				Common.JumpActivity(mContext, SeletedShowType.class, bdl3);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Back closes an open share menu first, and only leaves the screen when the menu is already
	 * hidden.
	 */
	@Override
	public void onBackPressed() {
		if (mLLayoutShareMenu.getVisibility() == View.VISIBLE) {
			mLLayoutShareMenu.setVisibility(View.GONE);
		} else {
			back2HomePage();
		}
	}

	@Override
	public void enterSingleMode(int position) {
	}

	@Override
	public void onTakePic() {
	}

	/**
	 * After a save (panels GONE) or when reopening an existing pair, the screen goes straight
	 * home. Otherwise a dialog confirms leaving, and confirming deletes the unsaved files.
	 */
	public void back2HomePage() {
		if ((View.GONE == mLayoutDetail.getVisibility())
				|| (mDoubleEditFlag == true)) {
			clearViewInfo();
			Common.JumpActivity(mContext, HomePageAct.class, false);
			return;
		}

		DialogUtil.showDefaultDialog(mContext, R.drawable.ico_tips_dialog,
				R.string.str_model_no_save_value, 0, R.string.str_goon_use_value,
				R.string.str_next_use_value, 0, null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.closeDefaultDialog();

						CocosCourier cc = CocosCourier.getInstance(mContext,null);

						DbTabCreation me = cc.getCurrentModel();
						// Head id "-1" goes home without deleting files. "-2" deletes the folder
						// holding its screenshot.
						if (me.getHeadID().equals("-1")) {// 模型库导入直接返回到主页
							Utils.LOGE(TAG, "你不用管我,自己该干啥干啥！！！");
							Common.JumpActivity(mContext, HomePageAct.class,
									false);
						} else if (me.getHeadID().equals("-2")) {
							FileSizeUtil.delFolder(FileSizeUtil
									.getFileUpDir(me.getScreen_shot_url()));
							Common.JumpActivity(mContext, HomePageAct.class,
									false);
						} else {// 删除未保存的模型文件后返回
							// For a user head, child is the folder of the head file and parent is
							// one level up. For example, ".../diy/abc/0/face.obj" gives child
							// ".../diy/abc/0" and parent ".../diy/abc". If the parent holds
							// exactly one entry, the whole parent is deleted; otherwise only the
							// child is.
							String headPathChild = FileSizeUtil
									.getFileUpDir(me.getHeadPath());
							String headPath = FileSizeUtil
									.getFileUpDir(headPathChild);

							int diyNum = FileSizeUtil.getAllFileName(headPath).length;
							if (diyNum > 0 && 1 >= diyNum) {
								Utils.LOGD(TAG, headPath);
								FileSizeUtil.delFolder(headPath);
							} else {
								Utils.LOGD(TAG, headPathChild);
								FileSizeUtil.delFolder(headPathChild);
							}
							Utils.LOGE(TAG, "homeClickEnter = "
									+ mContext.isnoCreatLibEditEnter());
							// Goes home for new heads, library-less entry or first entry.
							// Otherwise it returns to ModelEnginActivity with VIEW_ID 1002 and
							// SHOW_TYPE 1.
							if (ToolUtil.isEmpty(mCreationID)|| mContext.isnoCreatLibEditEnter()|| mContext.isFirstEnter()) {
								Common.JumpActivity(mContext,HomePageAct.class, false);
							} else {
								Intent i = new Intent(mContext,ModelEnginActivity.class);
								i.putExtra("VIEW_ID", 1002);
								i.putExtra("SHOW_TYPE", 1);
								mContext.startActivity(i);
							}
						}
						clearViewInfo();
					}
				}, null);
	}

	/**
	 * Resets the entry flags on the host activity and drops the creation id.
	 */
	public void clearViewInfo() {
		mCreationID = null;
		this.mContext.setnoCreatLibEditEnter(false);
		this.mContext.setFirstEnter(false);
	}

	@Override
	public void onExitWindows() {
	}

	/**
	 * Both 500 ms sets run together: the start set fades in while sliding from 100 px to the
	 * right, and the cancel set fades out while sliding 100 px away.
	 */
	private void setStartListviewAnimation() {

		set = new AnimationSet(false);
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		set.addAnimation(animation);
		animation = new TranslateAnimation(100, 0, 0, 0);
		animation.setDuration(500);
		set.addAnimation(animation);

	}

	private void setCancelListviewAnimation() {

		set = new AnimationSet(false);
		animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		set.addAnimation(animation);
		animation = new TranslateAnimation(0, 100, 0, 0);
		animation.setDuration(500);
		set.addAnimation(animation);

	}

	/**
	 * Scales only the height, from 0 to 1 in 200 ms, pivoting on the bottom edge so the menu grows
	 * upward.
	 */
	private ScaleAnimation showShareAniamtion() {

		ScaleAnimation showAnimation = new ScaleAnimation(1, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		showAnimation.setDuration(200);
		showAnimation.setRepeatCount(0);

		return showAnimation;
	}

	private ScaleAnimation dismissShareAnimation() {
		ScaleAnimation dismissShareAnimation = new ScaleAnimation(1, 1, 1, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		dismissShareAnimation.setDuration(200);
		dismissShareAnimation.setRepeatCount(0);

		return dismissShareAnimation;
	}

	/**
	 * Runs after each render. It re-enables the detail list and next button disabled by a pick and
	 * dismisses the wheel dialog.
	 */
	@Override
	public void onModelLoaded() {
		Utils.LOGE(TAG, "引擎已经加载成功了,您的小手可以继续狂点啦！！！");
		mListViewDetail.setEnabled(true);
		mImageNext.setClickable(true);
		Common.dismissWheelDialog();
	}

	@Override
	public void dateInsertSuccess() {
		Common.dismissWheelDialog();
	}

	/**
	 * A tap on the scene hides the share menu and toggles the side panels between VISIBLE and
	 * INVISIBLE. GONE, the saved state, is left alone.
	 */
	@Override
	public void onClicked() {
		if (mLLayoutShareMenu.getVisibility() == View.VISIBLE) {
			mLLayoutShareMenu.setAnimation(dismissShareAnimation());
			dismissShareAnimation().start();
			mLLayoutShareMenu.setVisibility(View.GONE);
		}

		if (mLayoutDetail.getVisibility() == View.VISIBLE) {
			closeLayoutDetail();
		} else {
			if (View.INVISIBLE == mLayoutDetail.getVisibility()) {
				openLayoutDetail();
			}
		}

		checkLayoutFaceColor();
	}

	/**
	 * Hides the RGB slider panel if it is open; the next button and scene taps call this.
	 */
	public void checkLayoutFaceColor() {
		if (mLLayoutFaceColor.getVisibility() == View.VISIBLE) {
			dismissShareAnimation();
			mLLayoutFaceColor.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses INVISIBLE on purpose, because other code reads GONE as the saved state. The more button
	 * is made unclickable while hidden.
	 */
	public void closeLayoutDetail() {
		mImageMore.setClickable(false);
		setCancelListviewAnimation();
		mListViewType.setAnimation(set);
		mLayoutDetail.setAnimation(set);
		mListViewType.setVisibility(View.INVISIBLE);
		mLayoutDetail.setVisibility(View.INVISIBLE);
		mLayoutCenterPannel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing in two-head mode, so those panels stay hidden. Otherwise it shows the center
	 * panel and slides both lists in.
	 */
	public void openLayoutDetail() {

		if (!mDoubleFlag) {
			mLayoutCenterPannel.setVisibility(View.VISIBLE);
			setStartListviewAnimation();
			mListViewType.setAnimation(set);
			mLayoutDetail.setAnimation(set);
			mListViewType.setVisibility(View.VISIBLE);
			mLayoutDetail.setVisibility(View.VISIBLE);

			mImageMore.setClickable(true);

		}

	}

}
