/*
 * Drives the doll-editing screen. A left category list and a right thumbnail list let the user
 * pick a body model, expression, hair, glasses, background scene or skin colour. Each pick is
 * written into the current DbTabCreation held by CocosNativeCourier and redrawn with showModel
 * once the engine has booted. The constructor fills parallel catalog lists from FinalDb and the SD
 * card and asks the server for expressions; onEnginBootSucess then builds the starting creation
 * from either a head ID or a saved creation ID. Async work reports back through TaskHandler
 * callbacks, and onModelLoaded re-enables input after each redraw.
 */
package com.lanlebex.dollprint.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.weldaria.cocos2dx.nativeclass.CocosNativeCourier;
import com.weldaria.cocos2dx.nativeclass.DbTabCreation;
import com.lanlebex.dollprint.activity.ModelEnginActivity.IModelView;
import com.lanlebex.dollprint.adapter.TypeDetailListAdapter;
import com.lanlebex.dollprint.adapter.TypeListAdapter;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.FaceChangeTask;
import com.lanlebex.dollprint.thread.FaceChangeTask.ExpressMorph;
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
import com.lanlebex.dollprint.utils.TaskService.TaskHandler;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IModelView so ModelEnginActivity can attach this view and forward engine events to
 * it: boot, model loaded, back press and taps.
 */
public class EditModelView implements OnClickListener, IModelView {
	private final String TAG = "EditModelView";
	private ModelEnginActivity mContext;
	private View mParentView;

	private RelativeLayout mRLMenu;
	private ImageView mImageMenu;
	private RelativeLayout mRLNext;
	private ImageView mImageNext;
	private ImageView mImageMore;
	/**
	 * Active top tab: 0 is the face tab (eye and skin rows), 1 is the doll tab (model, expression,
	 * hair, glasses). It starts at 1, so the doll tab is shown first.
	 */
	private int mIndex = 1;

	private ListView mListViewType;
	private TypeListAdapter mTypeAdapter;
	/**
	 * Row index of the left category list; the detail click listener branches on this. currentType
	 * holds a separate code (0 model, 1 hair, 2 glasses, 5 expression or face colour, 7 scene)
	 * that the refresh paths read.
	 */
	private int mTypeCurrPostion = 0;
	private ListView mListViewDetail;
	private LinearLayout mLayoutDetail;
	private TypeDetailListAdapter mTypeDetailAdapter;
	/**
	 * Scratch fields that setStartListviewAnimation and setCancelListviewAnimation rebuild before
	 * each open or close of the panels.
	 */
	Animation animation;
	AnimationSet set;

	private LinearLayout mLLayoutShareMenu;
	private LinearLayout mLLayoutFaceColor;

	private TextView mTvShare, mTvPrint, mTvSave;

	/**
	 * isHead decides whether modeInfo is a head ID for a new creation or the ID of a saved
	 * creation; the other ID is set to the empty string, and onEnginBootSucess tests that with
	 * ToolUtil.isEmpty to choose the load path.
	 */
	public EditModelView(ModelEnginActivity context, String modeInfo,
			boolean isHead) {
		Utils.LOGD(this.getClass(), "EditModelView()");
		mContext = context;
		if (isHead) {
			mCreationID = "";
			mHeadID = modeInfo;
		} else {
			mHeadID = "";
			mCreationID = modeInfo;
		}

		// The database must be assigned before the init and load calls below, because they all
		// query it.
		db = Common.getFinalDb(mContext);

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; attachContentView adds it to the host layout later.
		mParentView = li.inflate(R.layout.view_edit_model, null);
		initView(mParentView);

		// The local lists must be filled before initAdapter hands mListModelURL to the detail
		// adapter, and before boot, because loadDBDefaultData and loadCreationData index into
		// them.
		initLocalDeco();
		loadLocalRole();
		initLocalEnv();
		// 加载换表情的数据
		loadExpressionData();
		// Fills the colour thumbnails and faceChangeInfo together, so a detail position refers to
		// the same entry in both.
		initLocalFaceColor();

		initAdapter(mIndex);
	}

	/**
	 * Each list starts with a blank DbTabDeco that means "none" at index 0, so index i here
	 * matches index i in mListHairURL or mListGlassURL.
	 */
	private ArrayList<DbTabDeco> localHairList;
	private ArrayList<DbTabDeco> localGlassList;
	private FinalDb db;
	private List<DbTabModel> localRoleList;
	private ArrayList<DbTabModel> serverRoleList;

	/**
	 * Thumbnail paths shown by the detail adapter; each list runs parallel to the entity list of
	 * the same kind.
	 */
	private ArrayList<String> mListHairURL = new ArrayList<String>();
	private ArrayList<String> mListGlassURL = new ArrayList<String>();
	private ArrayList<String> mListModelURL = new ArrayList<String>();

	private ArrayList<String> mListExprelURL = new ArrayList<String>();
	/**
	 * Stays null until mHandlerExpre parses the server reply; code that reads it checks for null
	 * first.
	 */
	private ArrayList<ExpressMorph> mExpressionList;
	private ArrayList<String> mListEnvUrl = new ArrayList<String>();
	private ArrayList<String> mListFaceColorUrl = new ArrayList<String>();
	/**
	 * Guards every showModel and switchBg call; before boot, a pick only changes fields of the
	 * current creation.
	 */
	private boolean isEnginBooted = false;
	private String mCreationID;
	private String mHeadID;

	/**
	 * 上次选中了那些秘籍
	 */
	private int modelPos = 0;
	/**
	 * Last picked position in each category, restored as the highlighted item when the user
	 * switches back to that category.
	 */
	private int exprePos = 0;
	private int hairlPos = 0;
	private int glasseslPos = 0;
	private int envirPos = 0;
	private int faceColorPos = 0;

	/**
	 * True after the "more" button opens a catalog screen, so the host knows to call updateData on
	 * return.
	 */
	public boolean need2Update() {
		return mNeed2Update;
	}

	public boolean need2PopMaterialSelect() {
		return mNeed2PopMaterialSelect;
	}

	/**
	 * Runs only when MaterialSelectPopWindow.is_click_login_success is set. It clears that flag
	 * and mNeed2PopMaterialSelect before repeating the price request, so each login success
	 * triggers one request.
	 */
	public void popMaterialSelectWindows() {
		if (MaterialSelectPopWindow.is_click_login_success == true) {
			mNeed2PopMaterialSelect = false;
			MaterialSelectPopWindow.is_click_login_success = false;
			popMaterialSelect();
		}
	}

	/**
	 * Reloads from the database the catalog that currentType names and pushes the new thumbnails,
	 * then loadModlibSelect works out the highlights again. For codes 5 and 7 only that highlight
	 * pass runs.
	 */
	public void updateData() {
		mNeed2Update = false;
		// 刷新本地数据
		switch (currentType) {
		case 0: // 模型
			loadLocalRole();
			mTypeDetailAdapter.updateList(mListModelURL);
			break;

		case 1: // 头饰
			initLocalDeco();
			mTypeDetailAdapter.updateList(mListHairURL);
			break;

		case 2: // 眼镜
			initLocalDeco();
			mTypeDetailAdapter.updateList(mListGlassURL);
			break;
		default:
			break;
		}
		loadModlibSelect();
	}

	/**
	 * Doll-tab icons, in the same order as the titlesDoll built in initAdapter.
	 */
	private int[] iconDoll = new int[] { R.drawable.pic_model,
			R.drawable.pic_expression, R.drawable.pic_hair,R.drawable.pic_glasses };
	/**
	 * true:更新数据 false:不用更新数据
	 */
	private boolean mNeed2Update = false;
	/**
	 * Set when Print is tapped; the host reads it through need2PopMaterialSelect.
	 */
	private boolean mNeed2PopMaterialSelect = false;

	@Override
	public void attachContentView(ViewGroup mainLayout) {
		mainLayout.addView(mParentView);
	}

	@Override
	public void onEnginBootSucess() {
		// The wheel dialog shown here stays up until onModelLoaded or dateInsertSuccess dismisses
		// it.
		Utils.LOGD(TAG, "onEnginBootSucess");
		Common.showWheelDialog(mContext);
		CocosNativeCourier.getInstance(mContext, null).nativeChangeState(2);
		// Set before loading, so the showModel calls on the load paths below actually run.
		isEnginBooted = true;
		// 加载默认模型
		if (ToolUtil.isEmpty(mCreationID)) {
			loadDBDefaultData(mHeadID);
		} else {
			loadCreationData(mCreationID);
		}

	}

	private void initView(View v) {
		mRLMenu = (RelativeLayout) v.findViewById(R.id.rlayout_menu_id);
		mRLMenu.setOnClickListener(this);
		mRLNext = (RelativeLayout) v.findViewById(R.id.rlayout_next_id);
		mRLNext.setOnClickListener(this);

		mImageMenu = (ImageView) v.findViewById(R.id.iv_menu_id);
		mImageNext = (ImageView) v.findViewById(R.id.iv_next_id);
		mImageMore = (ImageView) v.findViewById(R.id.iv_more_id);
		mListViewType = (ListView) v.findViewById(R.id.listview_type_id);

		LayoutParams param = mListViewType.getLayoutParams();
		// The category list gets 12% of the screen width; on a 1080 px screen that is 0.12 × 1080
		// = 129.6, cast to 129 px.
		param.width = (int) (0.12 * Common.getScreenWidth(mContext));
		param.height = LayoutParams.MATCH_PARENT;
		mListViewType.setLayoutParams(param);
		mListViewType.setOnItemClickListener(mTypeListItemClickListener);

		mListViewDetail = (ListView) v.findViewById(R.id.listview_detail_id);
		mLayoutDetail = (LinearLayout) v
				.findViewById(R.id.llayout_listview_detail_id);
		// Picks are only possible after onModelLoaded enables this list; each model-changing pick
		// disables it again until the next load report.
		mListViewDetail.setOnItemClickListener(mDetailItemListener);

		mLLayoutShareMenu = (LinearLayout) v.findViewById(R.id.llayout_share_id);
		mLLayoutFaceColor = (LinearLayout) v.findViewById(R.id.llayout_face_color_id);
		
		mTvShare = (TextView) v.findViewById(R.id.tv_share_id);
		mTvPrint = (TextView) v.findViewById(R.id.tv_print_id);
		mTvSave = (TextView) v.findViewById(R.id.tv_save_id);

		// One listener serves the share buttons; taps on the share and face-colour containers
		// match none of its branches, so they do nothing there.
		mLLayoutShareMenu.setOnClickListener(shareClickListener);
		mLLayoutFaceColor.setOnClickListener(shareClickListener);
		mTvPrint.setOnClickListener(shareClickListener);
		mTvSave.setOnClickListener(shareClickListener);
		mTvShare.setOnClickListener(shareClickListener);

		mImageMenu.setOnClickListener(this);
		mImageMore.setOnClickListener(this);
		mImageNext.setOnClickListener(this);
		
		mListViewDetail.setEnabled(false);
		
		//默认编辑形象
		mTvFaceTitle = (TextView)v.findViewById(R.id.face_title_id);
		mTvDollTitle = (TextView)v.findViewById(R.id.doll_title_id);
		mTvComplete = (TextView)v.findViewById(R.id.success_title_id);
		
		mTvFaceTitle.setOnClickListener(tabClick);
		mTvDollTitle.setOnClickListener(tabClick);
		
		//SeekBar
		sb_red = (SeekBar)v.findViewById(R.id.sb_red);
		sb_green = (SeekBar) v.findViewById(R.id.sb_green);
		sb_blue = (SeekBar) v.findViewById(R.id.sb_blue);
        sb_red.setOnSeekBarChangeListener(seekBarChange);
        sb_green.setOnSeekBarChangeListener(seekBarChange);
        sb_blue.setOnSeekBarChangeListener(seekBarChange);
	}

	/**
	 * 请求价格后弹出材质选择
	 */
	public void popMaterialSelect() {
		// 请求材质和价格
		Common.showWheelDialog(mContext);
		// getModelPrice returns its result directly, so it runs off the UI thread. The material
		// screen opens only when a non-empty height/price string comes back; that string is stored
		// on the current creation first. The wheel dialog is dismissed in both cases.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CocosNativeCourier cc = CocosNativeCourier.getInstance(
						mContext, null);
				String model_height_price = ServerInterfaceDateUtils
						.getModelPrice(mContext, cc.getCurrentModle()
								.getBody_model_id());
				if (!ToolUtil.isEmpty(model_height_price)) {
					// HeightAndPrice
					cc.getCurrentModle().setModel_HeiAndPri(
							model_height_price);
					Common.JumpActivity(mContext,
							MaterialSelectPopWindow.class, false);// 跳转到材质选择界面
				}
				Common.dismissWheelDialog();
			}
		}).start();
	}

	private String[] titlesDoll;
	private TextView mTvDollTitle,mTvFaceTitle,mTvComplete;

	/**
	 * Face-tab rows: eye colour and skin colour, so this tab has only rows 0 and 1.
	 */
	String[] titlesFace = { "美瞳", "肤色" };
	int [] iconFace = { R.drawable.pic_eye,
			R.drawable.pic_face };

	/**
	 * The argument is ignored; mIndex decides the tab. Both adapters are created anew, so earlier
	 * highlight state in them is lost.
	 */
	private void initAdapter(int type) {
		titlesDoll = new String[] {
				Common.getString(mContext, R.string.str_Character_value),
				Common.getString(mContext, R.string.str_expression_value),
				Common.getString(mContext, R.string.str_hairstyle_value),
				Common.getString(mContext, R.string.str_glasses_value)};

		mTypeAdapter = new TypeListAdapter(mContext);
		mListViewType.setAdapter(mTypeAdapter);

		mTypeDetailAdapter = new TypeDetailListAdapter(mContext);
		mListViewDetail.setAdapter(mTypeDetailAdapter);

		// 根据data切换listview的子列表
		updateAdapterDate(mIndex);
	}
	
	/**
	 * Switches the tab's title colours and the "next" icon, and loads its category rows. Both tabs
	 * load mListModelURL into the detail list and reset to row 0 with currentType 0, so right
	 * after a tab switch the detail list shows models.
	 */
	public void updateAdapterDate(int type){
		switch (type) {
		case 0:
			//面补
			mTvFaceTitle.setTextColor(mContext.getResources().getColor(R.color.redBtn));
			mTvDollTitle.setTextColor(mContext.getResources().getColor(R.color.grayBtn));
			mImageNext.setImageResource(R.drawable.continues);
			mTypeAdapter.updateList(iconFace, titlesFace);
			mTypeDetailAdapter.updateList(mListModelURL);
			break;
		case 1:
			//形象
			mTvFaceTitle.setTextColor(mContext.getResources().getColor(R.color.grayBtn));
			mTvDollTitle.setTextColor(mContext.getResources().getColor(R.color.redBtn));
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
	 * First pass: for each category, a non-zero CommonVariable.USER_CUSTOM_TYPE_*_SERVER_ID that
	 * matches a local entry is applied through AndyloadData, which shows a choice made in the
	 * library screen. Second pass: positions are recomputed from the IDs the current creation now
	 * holds. Then the highlight is set and the selection is cleared, so it is applied only once.
	 */
	public void loadModlibSelect() {
		int i = 0;
		// These loops do not break, so if several entries share an ID, the last match wins.
		for (i = 0; i < localRoleList.size(); i++) {
			if (CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID != 0
					&& CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID == localRoleList
							.get(i).getModel_server_id()) {
				modelPos = i;
				AndyloadData(modelPos, 0);
			}
		}
		for (i = 0; i < localHairList.size(); i++) {
			if (CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID != 0
					&& CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID == localHairList
							.get(i).getDeco_server_id()) {
				hairlPos = i;
				AndyloadData(hairlPos, 1);
			}
		}
		for (i = 0; i < localGlassList.size(); i++) {
			if (CommonVariable.USER_CUSTOM_TYPE_GLASSES_SERVER_ID != 0
					&& CommonVariable.USER_CUSTOM_TYPE_GLASSES_SERVER_ID == localGlassList
							.get(i).getDeco_server_id()) {
				glasseslPos = i;
				AndyloadData(glasseslPos, 2);
			}
		}

		// 编辑进入的选择模型
		CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
		DbTabCreation creation = cc.getCurrentModle();
		// Example: if the creation's hair_model_id is "12" and localHairList.get(3) has
		// deco_server_id 12, hairlPos becomes 3.
		for (i = 0; i < localRoleList.size(); i++) {
			if (Common.String2Int(creation.getBody_model_id()) == localRoleList
					.get(i).getModel_server_id()) {
				modelPos = i;
			}
		}
		for (i = 0; i < localHairList.size(); i++) {
			if (Common.String2Int(creation.getHair_model_id()) == localHairList
					.get(i).getDeco_server_id()) {
				hairlPos = i;
			}
		}
		for (i = 0; i < localGlassList.size(); i++) {
			if (Common.String2Int(creation.getGlass_model_id()) == localGlassList
					.get(i).getDeco_server_id()) {
				glasseslPos = i;
			}
		}

		// Only the model, hair and glasses codes restore a highlight; for codes 5 and 7 the
		// adapter keeps what it had.
		switch (currentType) {
		case 0: // 模型
			mTypeDetailAdapter.setSelectedPos(modelPos);
			break;
		case 1: // 头发
			mTypeDetailAdapter.setSelectedPos(hairlPos);
			break;
		case 2: // 眼镜
			mTypeDetailAdapter.setSelectedPos(glasseslPos);
			break;
		default:
			break;
		}
		// Clears the selection the library screen left in CommonVariable, so a later call does not
		// reapply it.
		Common.clearUserSelectModel();
	}
	
	
	// /////////////////////////////////////////////////////////////////
	// -----------------------业务数据处理-------------------------------
	// /////////////////////////////////////////////////////////////////

	public void loadDBDefaultData(String headID) {
		// 加载这个头部数据
		CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
		// Builds a new creation around a fresh head. Body, hair, glasses, rotation, height, price
		// and normal-map paths come from the DbTabModel whose model_server_id equals
		// Sdcard3DprintUtil.getStandModelServerID(); the head and screenshot paths are built from
		// headID. With no matching row, only the head-related fields are set.
		DbTabCreation me = new DbTabCreation();
		// The ID is quoted into the where-clause text.
		List<DbTabModel> dbModel = db.findAllByWhere(DbTabModel.class,
				"model_server_id=\""
						+ Sdcard3DprintUtil.getStandModelServerID() + "\"");
		if (dbModel != null) {
			if (dbModel.size() > 0) {
				int i = 0;
				// These loops stop at the first match, unlike those in loadModlibSelect.
				for (i = 0; i < localRoleList.size(); i++) {
					if (dbModel.get(0).getModel_server_id() == localRoleList
							.get(i).getModel_server_id()) {
						modelPos = i;
						mTypeDetailAdapter.setSelectedPos(modelPos);
						break;
					}
				}
				for (i = 0; i < localHairList.size(); i++) {
					if (dbModel.get(0).getHair_server_id() == localHairList
							.get(i).getDeco_server_id()) {
						hairlPos = i;
						break;
					}
				}
				for (i = 0; i < localGlassList.size(); i++) {
					if (dbModel.get(0).getGlasses_server_id() == localGlassList
							.get(i).getDeco_server_id()) {
						glasseslPos = i;
						break;
					}
				}

				me.setBody_model_id(dbModel.get(0).getModel_server_id() + "");
				me.setHair_model_id(dbModel.get(0).getHair_server_id() + "");
				me.setGlass_model_id(dbModel.get(0).getGlasses_server_id() + "");

				// A glasses path is set only when the glasses ID is not "0" (the value
				// AndyloadData writes for "none") and the model row has a glasses file URL.
				if (me.getGlass_model_id() == null
						|| "0".equals(me.getGlass_model_id())
						|| ToolUtil.isEmpty(dbModel.get(0).getGlass_sdcard_url())) {
				} else {
					me.setGlassPath(FileSizeUtil.getFileNameEnd(dbModel.get(0)
							.getGlass_sdcard_url(), ".c3b"));
				}

				me.setRotateX(dbModel.get(0).getModel_X());
				me.setRotateY(dbModel.get(0).getModel_Y());
				me.setRotateZ(dbModel.get(0).getModel_Z());
				me.setCreationType(CommonVariable.sBodyType);
				me.setHeight(dbModel.get(0).getModCocosHeight());
				Utils.LOGE(TAG, "Height ================"
						+ dbModel.get(0).getModCocosHeight());
				me.setModleBgPic(Sdcard3DprintUtil.SDcardDiyBgPic(dbModel
						.get(0).getModel_server_id()));
				me.setMtlHairNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(dbModel.get(0)
								.getHair_sdcard_url()));
				me.setMtlGlassNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(dbModel.get(0)
								.getGlass_sdcard_url()));
				me.setMtlBodyNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(dbModel.get(0)
								.getBody_sdcard_url()));
				me.setModel_HeiAndPri(dbModel.get(0).getModel_HeiAndPri());
				Utils.LOGE(TAG, "unitPrice" + me.getModel_HeiAndPri());
				Utils.LOGD(TAG, "X" + dbModel.get(0).getModel_X() + "Y"
						+ dbModel.get(0).getModel_Y() + "Z"
						+ dbModel.get(0).getModel_Z());
				me.setCreationName(dbModel.get(0).getModel_name());
			}
		}

		me.setHeadID(headID);
		// The head mesh is read from <diy dir><headID>/0/face.obj; the screenshot and thumbnail go
		// into the same /0/ folder.
		me.setHeadPath(Sdcard3DprintUtil.SDcardDiyDir() + headID + "/0/face.obj");
		// set head model URL
		me.setHead_model_url(CreateHeadView.sHeadUrl);
		// The head URL is taken once and cleared, so a later creation cannot pick it up.
		CreateHeadView.sHeadUrl = null;
		me.setBodyPath(Sdcard3DprintUtil.SDcardStandardDir(me
				.getBody_model_id()));
		me.setHairPath(Sdcard3DprintUtil.SDcardModelHairDir(me
				.getHair_model_id()));
		me.setScreen_shot_url(Sdcard3DprintUtil.SDcardDiyDir() + "/" + headID
				+ "/0/screenshot.jpg");
		me.setScreen_thumb_nails_url(Sdcard3DprintUtil.SDcardDiyDir() + "/"
				+ headID + "/0/view.png");

		me.setMtlTag(47873);
		if (isEnginBooted) {
			// A false return means the engine did not display the model, and the user gets a
			// toast.
			if (!cc.showModel(me, 60943)) {
				ToastUtil
						.showToast(mContext,
								"So sorry，模型文件损坏，无法看到美丽的自己哦！");
			}
		}

		// The creation is saved whether or not it was displayed.
		AppDBOperate.DBCreationDump(me);
		
		Common.clearUserSelectModel();

	}

	/**
	 * 加载model的数据
	 */
	public void loadCreationData(String creationID) {

		// Reopens a saved creation by ID. It restores the highlight positions, repoints head and
		// screenshot paths to an editing location, saves the record and shows it.
		CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
		List<DbTabCreation> dbCreation = db.findAllByWhere(
				DbTabCreation.class, "id=\"" + creationID + "\"");
		// Skipped entirely unless the row exists and all three lists have entries. The hair and
		// glass lists always hold their "none" item, so in practice this depends on the creation
		// row and localRoleList.
		if (dbCreation != null && dbCreation.size() > 0 && localRoleList != null && localRoleList.size() > 0 && localHairList != null
				&& localHairList.size() > 0 && localGlassList != null && localGlassList.size() > 0) {
			DbTabCreation c = dbCreation.get(0);
			int i = 0;
			for (i = 0; i < localRoleList.size(); i++) {
				if (Common.String2Int(c.getBody_model_id()) == localRoleList.get(i).getModel_server_id()) {
					modelPos = i;
					mTypeDetailAdapter.setSelectedPos(modelPos);
					break;
				}
			}
			for (i = 0; i < localHairList.size(); i++) {
				if (Common.String2Int(c.getHair_model_id()) == localHairList.get(i).getDeco_server_id()) {
					hairlPos = i;
					break;
				}
			}
			for (i = 0; i < localGlassList.size(); i++) {
				if (Common.String2Int(c.getGlass_model_id()) == localGlassList.get(i).getDeco_server_id()) {
					glasseslPos = i;
					break;
				}
			}
			// Expressions may not have arrived yet; mHandlerExpre repeats this search when they
			// do.
			if (mExpressionList != null && mExpressionList.size() > 0) {
				for (i = 0; i < mExpressionList.size(); i++) {
					if (Common.String2Int(c.getExpre_model_id()) == mExpressionList.get(i).getExpre_id()) {
						exprePos = i;
						break;
					}
				}
			}
			// Saved once as loaded, and again below after the head ID and paths are rewritten.
			AppDBOperate.DBCreationDump(c);
			
			// if creation head id is -1,it is standard model creation, so
			// direct to set it to -2;
			if(c.getHeadID().equals("-1")){
				c.setHeadID("-2");
			}
			
			if ("-2".equals(c.getHeadID()) || "-1".equals(c.getHeadID())) {
				// 如果是标准模型，就创建一个新的目录并设置缩略图的路径
				String standUUName = Common.getUUIDName();
				FileSizeUtil.isFolderExists(Sdcard3DprintUtil.SDcardDiyDir()
						+ c.getHeadID() + File.separator + standUUName);
				c.setScreen_thumb_nails_url(Sdcard3DprintUtil.SDcardDiyDir()
						+ c.getHeadID() + File.separator + standUUName + File.separator
						+ "view.png");
				c.setScreen_shot_url(Sdcard3DprintUtil.SDcardDiyDir()
						+ c.getHeadID() + File.separator + standUUName + File.separator
						+ "screenshot.jpg");
			} else {
				// Keeps the directory part of the head path with its trailing separator; for
				// example, ".../123/0/face.obj" becomes ".../123/0/".
				String headPath = c.getHeadPath().substring(
						0,
						c.getHeadPath().lastIndexOf(
								File.separator))
						+ File.separator;

				String rolePathObj = FileSizeUtil.getFileNameEnd(headPath,
						".obj");
				String rolePathMtl = FileSizeUtil.getFileNameEnd(headPath,
						".mtl");

				// Only when both an .obj and an .mtl file are found there is the head path moved
				// to the .obj in the folder returned by getNewCopyCreationPath.
				if (!ToolUtil.isEmpty(rolePathObj)
						&& !ToolUtil.isEmpty(rolePathMtl)) {
					c.setHeadPath(FileSizeUtil
							.getFileNameEnd(Sdcard3DprintUtil
									.getNewCopyCreationPath(c.getHeadID(),
											headPath), ".obj"));
				}
				// Screenshot and thumbnail paths are placed beside the head file's folder, and
				// anything already at those paths is removed with delFolder.
				c.setScreen_thumb_nails_url(FileSizeUtil.getFileUpDir(c
						.getHeadPath())
						+ File.separator + "view.png");
				c.setScreen_shot_url(FileSizeUtil.getFileUpDir(c.getHeadPath())
						+ File.separator + "screenshot.jpg");
				FileSizeUtil.delFolder(c.getScreen_shot_url());
				FileSizeUtil.delFolder(c.getScreen_thumb_nails_url());
			}
			// The reopened copy starts as not favourited.
			c.setFavor(false);
			AppDBOperate.DBCreationDump(c);
			if (isEnginBooted) {
				if (!cc.showModel(c, 60943)) {
					ToastUtil
							.showToast(mContext,
									"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}
			
		}

	}

	// 加载表情
	private TaskHandler mFaceMorphHandler = new TaskHandler() {
		// On success the morph is applied through AndyloadData type 5, using the exprePos that
		// doFaceMorph stored. The detail list is re-enabled later by onModelLoaded; on failure no
		// load follows, so the list is re-enabled here.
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

	// 变换表情
	private void doFaceMorph(int position) {
		// Does nothing for an out-of-range position or an entry missing any morph array; for
		// example, a tap before the expressions arrive (list still null). This return comes before
		// the dialog is shown.
		if (mExpressionList == null
				|| mExpressionList.size() <= 0
				|| position >= mExpressionList.size()
				|| mExpressionList.get(position).types == null
				|| mExpressionList.get(position).indexs == null
				|| mExpressionList.get(position).ranges == null) {
			return;
		}
		Common.showWheelDialog(mContext);
		// Stored before the async morph so the success callback knows which expression to apply.
		exprePos = position;
		mTypeDetailAdapter.setSelectedPos(exprePos);
		mListViewDetail.setEnabled(false);
		CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
		DbTabCreation me = cc.getCurrentModle();

		if (me == null) {
			ToastUtil.showToast(mContext, "表情变换失败！");
			return;
		}

		// The morph thread gets the head's folder (getFileUpDir of the head path) plus the type,
		// index and range arrays of this expression. A false return means the thread did not
		// start, so the dialog is closed here.
		String headPath = FileSizeUtil.getFileUpDir(me.getHeadPath());

		if (!FaceChangeTask
				.startMorphThread(
						mFaceMorphHandler,
						headPath,
						mExpressionList.get(position).types,
						mExpressionList.get(position).indexs,
						mExpressionList.get(position).ranges)) {
			ToastUtil.showToast(mContext, "表情变换失败！");
			Common.dismissWheelDialog();
		}
	}

	/**
	 * Applies a pick to the current creation and redraws it. type 0 is body model, 1 hair, 2
	 * glasses, 5 expression, 7 background scene. position indexes the matching list; the hair,
	 * glasses and scene lists have "none" at 0. Every case reads cc.getCurrentModle(), so a
	 * creation must already be loaded.
	 */
	public void AndyloadData(int position, int type) {

		CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
		DbTabCreation me = cc.getCurrentModle();
		switch (type) {
		case 0:
			// A body model brings its own rotation, name, paired hair (path and ID), height/price,
			// background picture and body and hair normal-map paths.
			me.setRotateX(localRoleList.get(position).getModel_X());
			me.setRotateY(localRoleList.get(position).getModel_Y());
			me.setRotateZ(localRoleList.get(position).getModel_Z());
			Utils.LOGD(TAG, localRoleList.get(position).getBody_sdcard_url());
			me.setCreationName(localRoleList.get(position).getModel_name());
			me.setBodyPath(Sdcard3DprintUtil
					.SDcardStandOrDownObj(localRoleList.get(position)
							.getBody_sdcard_url()));
			me.setHairPath(Sdcard3DprintUtil
					.SDcardStandOrDownObj(localRoleList.get(position)
							.getHair_sdcard_url()));
			me.setBody_model_id(localRoleList.get(position).getModel_server_id()
					+ "");
		
			me.setHair_model_id(localRoleList.get(position).getHair_server_id()
					+ "");
			me.setModel_HeiAndPri(localRoleList.get(position)
					.getModel_HeiAndPri());
			me.setModleBgPic(Sdcard3DprintUtil.SDcardDiyBgPic(localRoleList
					.get(position).getModel_server_id()));
			me.setHeight(localRoleList.get(position).getModCocosHeight());
			Utils.LOGE(TAG, "Height ================"
					+ localRoleList.get(position).getModCocosHeight());
			me.setMtlHairNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(localRoleList.get(position)
							.getHair_sdcard_url()));
			me.setMtlBodyNomalPath(Sdcard3DprintUtil
					.SDcard_nice_normalPic(localRoleList.get(position)
							.getBody_sdcard_url()));
			
			Utils.LOGE(TAG, "头发法线切图" + me.getMtlHairNomalPath()
					+ "\n身体法线切图" + me.getMtlBodyNomalPath() + "\n眼镜法线切图"
					+ me.getMtlGlassNomalPath());
			Utils.LOGD(TAG, "身体路径" + me.getBodyPath() + "\n头部路径"
					+ me.getHairPath());
			if (isEnginBooted) {
				if (!cc.showModel(me, 60943)) {
					ToastUtil.showToast(mContext,
							"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}
			break;

		case 1:
			// Hair "none" clears only the path; hair_model_id keeps its previous value.
			if (position == 0) {
				me.setHairPath("");
			} else {

				me.setHair_model_id(localHairList.get(position).getDeco_server_id()
						+ "");
				me.setHairPath(Sdcard3DprintUtil
						.SDcardStandOrDownObj(localHairList.get(position)
								.getDeco_sdcard_url()));
				me.setMtlHairNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(localHairList.get(position)
								.getDeco_sdcard_url()));
			}
			if (isEnginBooted) {
				if (!cc.showModel(me, 60943)) {
					ToastUtil.showToast(mContext,
							"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}
			break;

		case 2:
			// Glasses "none" clears the path and sets the ID to "0", which loadDBDefaultData
			// treats as no glasses.
			if (position == 0) {
				me.setGlassPath("");
				me.setGlass_model_id("0");
			} else {
				me.setGlass_model_id(localGlassList.get(position)
						.getDeco_server_id()
						+ "");
				me.setGlassPath(Sdcard3DprintUtil
						.SDcardStandOrDownObj(localGlassList.get(position)
								.getDeco_sdcard_url()));
				me.setMtlGlassNomalPath(Sdcard3DprintUtil
						.SDcard_nice_normalPic(localGlassList.get(position)
								.getDeco_sdcard_url()));
			}
			if (isEnginBooted) {
				if (!cc.showModel(me, 60943)) {
					ToastUtil.showToast(mContext,
							"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}
			break;

		case 5:
			// The expression's ID and its raw exprParam string are stored on the creation
			// alongside the morph already written by the morph task.
			me.setExpre_model_id(mExpressionList.get(position).getExpre_id()
					+ "");
			me.setModel_morph_info(mExpressionList.get(position).getExpre_info());
			
			Utils.LOGD(TAG, "# 更换表情" + me.getHeadPath());
			if (isEnginBooted) {
				if (!cc.showModel(me, 60943)) {
					ToastUtil.showToast(mContext,
							"So sorry，模型文件损坏，无法看到美丽的自己哦！");
				}
			}
			break;

		case 7:

			// The scene path is read for the log before the boot check. Index 0 sends an empty
			// path to switchBg for "no scene".
			Utils.LOGE(TAG, "# 环境切换：" + mListEnvUrl.get(position));
			if (isEnginBooted) {
				if (position == 0) {
					cc.switchBg("");
				} else {
					cc.switchBg(mListEnvUrl.get(position));
				}
			}
			break;
		}

	}

	/**
	 * Asks only while no list exists; once mHandlerExpre has assigned mExpressionList, later calls
	 * send nothing. The request carries lang set to CommonVariable.sCurrentCountry.
	 */
	private void loadExpressionData() {
		if (mExpressionList == null) {
			TaskService.newTask(new ConnectServerTask(mContext, mHandlerExpre,
					CommonVariable.AppServcice.listExpression,
					new String[][] { { "lang", CommonVariable.sCurrentCountry } }));
		}
	}

	/**
	 * 从本地获取模型数据
	 */
	private void loadLocalRole() {
		// All DbTabModel rows, with no "none" entry, so model index 0 is a real model. Thumbnail i
		// is built from row i's body file URL.
		localRoleList = db.findAll(DbTabModel.class);
		Utils.LOGD(TAG, "本地的模型数量：" + localRoleList.size());
		mListModelURL.clear();
		for (int i = 0; i < localRoleList.size(); i++) {
			String imageUrl = Sdcard3DprintUtil.SDcardStandardPic(
					localRoleList.get(i).getBody_sdcard_url(), 0);
			mListModelURL.add(imageUrl);
			Utils.LOGD(TAG, imageUrl);
		}
	}

	/**
	 * 从本地获取饰品（头发、眼镜）数据，每个列表首项为“无”
	 */
	private void initLocalDeco() {
		// Splits all decorations by deco_type: 1 goes to hair, 2 to glasses, any other type is
		// dropped. Example: types [1, 2, 1, 3] give hair [none, d0, d2] and glasses [none, d1].
		List<DbTabDeco> localDecoAllList = db.findAll(DbTabDeco.class);
		Utils.LOGD(TAG, "本地装饰数量：" + localDecoAllList.size());

		// Both lists are replaced by new objects on every call, so stored positions must be worked
		// out again against them (updateData does this).
		localHairList = new ArrayList<DbTabDeco>();
		localGlassList = new ArrayList<DbTabDeco>();
		mListHairURL.clear();
		mListGlassURL.clear();

		localHairList.clear();
		localGlassList.clear();

		localHairList.add(new DbTabDeco());
		localGlassList.add(new DbTabDeco());
		// Index 0 of each thumbnail list is bkg_none.png from the standard folder, matching the
		// blank DbTabDeco.
		mListHairURL.add(Sdcard3DprintUtil.getStandardPath() + File.separator
				+ "bkg_none.png");
		mListGlassURL.add(Sdcard3DprintUtil.getStandardPath() + File.separator
				+ "bkg_none.png");
		for (int i = 0; i < localDecoAllList.size(); i++) {
			switch (localDecoAllList.get(i).getDeco_type()) {
			case 1:
				localHairList.add(localDecoAllList.get(i));
				String imageUrl = Sdcard3DprintUtil.SDcardStandardPic(
						localDecoAllList.get(i).getDeco_sdcard_url(), 1);
				mListHairURL.add(imageUrl);
				Utils.LOGD(TAG, imageUrl);

				break;
			case 2:
				localGlassList.add(localDecoAllList.get(i));
				String imageUrl1 = Sdcard3DprintUtil.SDcardStandardPic(
						localDecoAllList.get(i).getDeco_sdcard_url(), 2);
				mListGlassURL.add(imageUrl1);
				Utils.LOGD(TAG, imageUrl1);

				break;
			default:

				break;
			}
		}
		Utils.LOGE(TAG, "localHairList" + localHairList.size() + "\nlocalGlassList"
				+ localGlassList.size());
	}

	public void initLocalEnv() {
		mListEnvUrl.clear();
		// Scene list: index 0 is the "none" thumbnail, followed by the files under SDcardSenceDir
		// when ParamEffectiveUtil.isArrayStr accepts the array. AndyloadData case 7 passes these
		// same paths to switchBg.
		String[] sencePath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil
				.SDcardSenceDir());
		mListEnvUrl.add(Sdcard3DprintUtil.getStandardPath() + File.separator
				+ "bkg_none.png");
		if (ParamEffectiveUtil.isArrayStr(sencePath)) {
			for (int i = 0; i < sencePath.length; i++) {
				mListEnvUrl.add(sencePath[i]);
			}
		}
	}

	/**
	 * get the face color image
	 */
	public void initLocalFaceColor() {
		// Positions 0 and 1 both get "none" thumbnails, then come the files in <app
		// home>/faceColor/. faceChangeInfo holds six fixed arrays (indices 0–5), with face_Yellow
		// at 0 and 1, so a tap on position 2 uses face_Green and position 5 uses face_Gray. A tap
		// on row 0 opens the RGB panel instead.
		mListFaceColorUrl.clear();
		faceChangeInfo = new ArrayList<float[]>();
		String[] faceColorPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getAppHomePath() + File.separator
				+ "faceColor" + File.separator);
		mListFaceColorUrl.add(Sdcard3DprintUtil.getStandardPath() + File.separator
				+ "bkg_none.png");
		mListFaceColorUrl.add(Sdcard3DprintUtil.getStandardPath() + File.separator
				+ "bkg_none.png");
		if (ParamEffectiveUtil.isArrayStr(faceColorPath)) {
			for (int i = 0; i < faceColorPath.length; i++) {
				mListFaceColorUrl.add(faceColorPath[i]);
			}
		}
		
		faceChangeInfo.add(FaceColorUtils.face_Yellow);
		faceChangeInfo.add(FaceColorUtils.face_Yellow);
		faceChangeInfo.add(FaceColorUtils.face_Green);
		faceChangeInfo.add(FaceColorUtils.face_Old_Green);
		faceChangeInfo.add(FaceColorUtils.face_Red);
		faceChangeInfo.add(FaceColorUtils.face_Gray);
	}
	
	@Override
	public void onClick(View v) {
		// The back arrow and its container both lead to the discard check in back2HomePage.
		if (v == mImageMenu || v == mRLMenu) {
			back2HomePage();
		} else if (v == mImageNext || v == mRLNext) {
			// Any "next" tap first hides the RGB panel.
			checkLayoutFaceColor();
			// On the face tab, "next" just moves to the doll tab and reopens the panels if they
			// were hidden.
			if (mIndex == 0) {
				mIndex = 1; // 切换到默认的
				initAdapter(1);

				if (View.INVISIBLE == mLayoutDetail.getVisibility()) {
					openLayoutDetail();
				}

			} else {
				// GONE means editing already finished, so "next" only shows the share menu again.
				if (View.GONE == mLayoutDetail.getVisibility()) {
					mLLayoutShareMenu.setAnimation(showShareAniamtion());
					showShareAniamtion().start();
					mLLayoutShareMenu.setVisibility(View.VISIBLE);
				} else {

					CocosNativeCourier cc = CocosNativeCourier.getInstance(
							mContext, null);
					DbTabCreation me = cc.getCurrentModle();

					// Finishing: stamps the user token, marks the save, asks the engine for a
					// screenshot named <uuid>.png and saves the creation. The UI then switches to
					// the finished layout with the panels GONE, and the wheel stays until
					// dateInsertSuccess dismisses it.
					String userToken = UserInfoUtils.getsUserToken(mContext);
					me.setUser_token(userToken);
					ModelEnginActivity.isSaveCreation = true;
					CocosNativeCourier.getInstance(mContext, null)
							.nativeScreenShot(Common.getUUIDName() + ".png");
					AppDBOperate.DBCreationDump(me);

					mLLayoutShareMenu.setAnimation(showShareAniamtion());
					showShareAniamtion().start();
					mLLayoutShareMenu.setVisibility(View.VISIBLE);
					mImageMenu.setImageResource(R.drawable.home);

					mImageNext.setImageResource(R.drawable.pic_share);
					mLayoutDetail.setVisibility(View.GONE);
					mListViewType.setVisibility(View.GONE);
					mListViewDetail.setVisibility(View.GONE);
					mTvComplete.setVisibility(View.VISIBLE);
					mTvDollTitle.setVisibility(View.GONE);
					mTvFaceTitle.setVisibility(View.GONE);
						
					Common.showWheelDialog(mContext);
				}
			}
		} else if (v == mImageMore) {
			// Opening a catalog sets the refresh flag so updateData runs on return. Row 0 opens
			// the model library (class 2, editViewEnter true); rows 2 and 3 open SeletedShowType
			// at position 0 or 1; row 1 does nothing here.
			mNeed2Update = true;
			switch (mTypeCurrPostion) {
			case 0:
				// 这里跳转去了最初的模型库界面
				ModLibraryAllModel.currentClassID = 2; // 更改数据
				Bundle bdl = new Bundle();
				bdl.putBoolean("editViewEnter", true);
				Common.JumpActivity(mContext, ModLibraryAllModel.class, bdl);
				break;

			case 2:
				bdl = new Bundle();
				bdl.putInt("position", 0);
				Common.JumpActivity(mContext, SeletedShowType.class, bdl);
				break;

			case 3:
				bdl = new Bundle();
				bdl.putInt("position", 1);
				Common.JumpActivity(mContext, SeletedShowType.class, bdl);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the share menu; after that back behaves like the home
		// button.
		if (mLLayoutShareMenu.getVisibility() == View.VISIBLE) {
			mLLayoutShareMenu.setVisibility(View.GONE);
		} else {
			back2HomePage();
		}
	}

	/**
	 * While the panels are not GONE (editing not finished), a discard dialog is shown. Its confirm
	 * button cleans up by head ID: "-1" deletes nothing, "-2" deletes the screenshot folder, any
	 * other head deletes its edit folder. It then returns home, or back to ModelEnginActivity when
	 * a saved creation is being edited. After finishing, it goes straight home.
	 */
	public void back2HomePage() {
		// 这里提示是不是要保存
		if (View.GONE != mLayoutDetail.getVisibility()) {
			DialogUtil.showDefaultDialog(mContext, R.drawable.ico_tips_dialog,
					R.string.str_model_no_save_value, 0,
					R.string.str_goon_use_value,
					R.string.str_next_use_value, 0, null,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.closeDefaultDialog();
							/**
							 * 加载默认的界面 或者跳转到以前的创建界面
							 * 
							 */
							CocosNativeCourier cc = CocosNativeCourier
									.getInstance(mContext, null);
							DbTabCreation me = cc.getCurrentModle();
							if (me.getHeadID().equals("-1")) {
								Utils.LOGE(TAG, "你不用管我,自己该干啥干啥！！！");
								Common.JumpActivity(mContext,
										HomePageAct.class, false);
							} else {
								if (me.getHeadID().equals("-2")) {
									FileSizeUtil.delFolder(FileSizeUtil
											.getFileUpDir(me
													.getScreen_shot_url()));
									Common.JumpActivity(mContext,
											HomePageAct.class, false);
								} else {
									// headPath is getFileUpDir of the head file, and headPath_fir
									// is getFileUpDir of that.
									String headPath = FileSizeUtil
											.getFileUpDir(me.getHeadPath());
									String headPath_fir = FileSizeUtil
											.getFileUpDir(headPath);
									int diyNum = FileSizeUtil
											.getAllFileName(headPath_fir).length;
									// This holds only when diyNum is exactly 1. If the outer
									// folder holds just this one entry, the whole outer folder
									// goes; otherwise only this head's folder is removed.
									if (diyNum > 0 && 1 >= diyNum) {
										Utils.LOGD(TAG, headPath_fir);
										FileSizeUtil.delFolder(headPath_fir);
									} else {
										Utils.LOGD(TAG, headPath);
										FileSizeUtil.delFolder(headPath);
									}
									Utils.LOGE(TAG, "homeClickEnter = " + mContext.isnoCreatLibEditEnter());
									// Goes back to the engine screen (VIEW_ID 1002, SHOW_TYPE 1)
									// only for a saved creation that was neither entered from the
									// library edit path nor opened on first entry.
									if (!ToolUtil.isEmpty(mCreationID) && !mContext.isnoCreatLibEditEnter() && !mContext.isFirstEnter()) {
										Intent i = new Intent(mContext,
												ModelEnginActivity.class);
										i.putExtra("VIEW_ID", 1002);
										i.putExtra("SHOW_TYPE", 1);
										mContext.startActivity(i);
									} else {
										Common.JumpActivity(mContext,
												HomePageAct.class, false);
									}
								}
							}
							clearViewInfo();
						}
					}, null);
		} else {
			clearViewInfo();
			Common.JumpActivity(mContext, HomePageAct.class, false);
		}

	}
	
	/**
	 * Drops the creation ID and resets the host's entry flags, so a later exit does not treat the
	 * screen as reopening that creation.
	 */
	public void clearViewInfo() {
		mCreationID = null;
		mContext.setnoCreatLibEditEnter(false);
		mContext.setFirstEnter(false);
	}

	@Override
	public void enterSingleMode(int position) {

	}

	@Override
	public void onTakePic() {
	}

	private OnItemClickListener mTypeListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 shows the models and restores the model highlight; the "more" button stays
			// visible so the library can be opened.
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
				// Row 1 needs a network connection and a personal head. Standard models ("-1" or
				// "-2") get a tip instead, because the expression and colour changes work on the
				// head's own files.
				if (NetUtils.isConnected(mContext)) {
					UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_edit_expression");
					// 更换表情
					CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
					DbTabCreation me = cc.getCurrentModle();
					if (me.getHeadID().equals("-2") || me.getHeadID().equals("-1")) {
						ToastUtil.showToast(mContext, R.string.str_stand_change_face_tip_value, 800);
					} else {
						// On the face tab row 1 lists skin colours; on the doll tab it lists
						// expressions, asking the server again if none have arrived. Both set
						// currentType 5, so updateData only redoes the highlights. Each branch
						// calls updateData itself before returning early.
						switch (mIndex) {
						case 0:
							mTypeCurrPostion = position;
							mTypeAdapter.setSelectedPos(position);
							currentType = 5;
							mTypeDetailAdapter.setSelectedPos(faceColorPos);
							mImageMore.setVisibility(View.GONE);
							mTypeDetailAdapter.updateList(mListFaceColorUrl);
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
					ToastUtil.showToast(mContext, R.string.str_network_error_value);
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
			// For rows 0, 2 and 3 this reloads that catalog from the database and redoes the
			// highlights.
			updateData();
		}
	};

	private OnItemClickListener mDetailItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dispatch uses the category row, not currentType. Model, hair and glasses picks
			// disable the list and show the wheel until onModelLoaded; a scene pick switches at
			// once and leaves the list enabled.
			mTypeDetailAdapter.setSelectedPos(position);
			switch (mTypeCurrPostion) {
			case 0:
				modelPos = position;
				mTypeDetailAdapter.setSelectedPos(modelPos);
				AndyloadData(position, 0);
				// 对应产生的头发
				int i = 0;
				// The model's paired hair is applied by AndyloadData case 0, so the hair highlight
				// moves to the matching entry; with no match it keeps its old value.
				for (i = 0; i < localHairList.size(); i++) {
					if (localHairList.get(i).getDeco_server_id() == localRoleList
							.get(modelPos).getHair_server_id()) {
						hairlPos = i;
					}
				}
				mListViewDetail.setEnabled(false);
				Common.showWheelDialog(mContext);
				break;
			case 1:
				switch (mIndex) {
				case 0:
					// Face-colour position 0 hides the panels and opens the RGB panel; other
					// positions apply the preset at the same index in faceChangeInfo.
					if (position == 0){
						closeLayoutDetail();
						showShareAniamtion();
						mLLayoutFaceColor.setVisibility(View.VISIBLE);
					}
					else
						doFaceColorMorph(position, faceChangeInfo.get(position));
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
	 * Called after the creation record is inserted; closes the wheel shown when editing finished.
	 */
	@Override
	public void dateInsertSuccess() {
		Common.dismissWheelDialog();
	}

	/**
	 * Colour arrays indexed like mListFaceColorUrl; filled by initLocalFaceColor.
	 */
	ArrayList<float[]> faceChangeInfo;

	/**
	 * Parses Output.Expression. Each item gives a thumbnail (exprUrl), an id and exprParam, a JSON
	 * array string of {type, index, range}, which is split into three parallel arrays. Example:
	 * [{"type":1,"index":4,"range":0.5}] gives types {1}, indexs {4}, ranges {0.5f}. A
	 * JSONException in one item skips the rest of that item and moves on.
	 */
	private TaskHandler mHandlerExpre = new TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				JSONObject jsonOutput = jsonObject.getJSONObject("Output");
				JSONArray jsonArray = jsonOutput.getJSONArray("Expression");
				mListExprelURL.clear();
				mExpressionList = new ArrayList<ExpressMorph>();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject2 = jsonArray
								.getJSONObject(i);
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
							expre_range[j] = (float) jObj
									.getDouble("range");
						}
						mListExprelURL.add(imageUrl);
						Utils.LOGD(TAG, imageUrl);
						mExpressionList.add(new ExpressMorph(expre_type,
								expre_index, expre_range, jsonObject2
										.getInt("id"), param));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// mCreationID is empty rather than null on the head path, so this runs for both; it
			// restores exprePos from the saved creation's expression ID.
			if (mCreationID != null) {
				List<DbTabCreation> dbCreation = db.findAllByWhere(
						DbTabCreation.class, "id=" + "\"" + mCreationID
								+ "\"");
				if (dbCreation != null && dbCreation.size() > 0) {
					DbTabCreation c = dbCreation.get(0);
					if (mExpressionList != null
							&& mExpressionList.size() > 0) {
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
			// The detail list is replaced only while the expression category is showing.
			if (currentType == 5)
				mTypeDetailAdapter.updateList(mListExprelURL);
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(mContext, msg.obj.toString());
		}
	};

	private int currentType;

	/**
	 * Given to the decoration download screen; on success it reloads the hair or glasses catalog
	 * if that category is the one showing.
	 */
	public TaskHandler getDecoDownHandler() {
		return mDecoDownHandler;
	}

	/**
	 * 饰品下载页面的回调返回
	 */
	private TaskHandler mDecoDownHandler = new TaskHandler() {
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
	 * 列表淡入并从右侧移入的动画
	 */
	private void setStartListviewAnimation() {
		// 500 ms fade-in combined with a 100 px slide in from the right.
		set = new AnimationSet(false);
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(100.0f, 0.0f, 0.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
	}

	/**
	 * 列表淡出并向右侧移出的动画
	 */
	private void setCancelListviewAnimation() {
		// 500 ms fade-out combined with a 100 px slide out to the right.
		set = new AnimationSet(false);
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
	}

	private SeekBar sb_red,sb_green,sb_blue;

	/**
	 * Scales height from 0 to 1 over 200 ms, with the pivot at the parent's bottom, so the menu
	 * grows upward.
	 */
	private ScaleAnimation showShareAniamtion() {
		// 缩放动画
		ScaleAnimation showAnimation = new ScaleAnimation(1, 1, 0, 1,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		showAnimation.setDuration(200);
		showAnimation.setRepeatCount(0);
		return showAnimation;
	}

	private ScaleAnimation dismissShareAnimation() {
		// 缩放动画
		ScaleAnimation dismissShareAnimation = new ScaleAnimation(1, 1, 1, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		dismissShareAnimation.setDuration(200);
		dismissShareAnimation.setRepeatCount(0);
		return dismissShareAnimation;
	}

	private OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Share clears the save flag and opens ModelEnginActivity with VIEW_ID 1006 for the
			// most recent creation (index 0 of getRecentUse with count 1).
			if (v == mTvShare) {
				// 分享
				ModelEnginActivity.isSaveCreation = false;
				mLLayoutShareMenu.setVisibility(View.GONE);

				DbTabCreation me = AndroidCocosConnectUtil.getRecentUse(
						mContext, 1).get(0);
				Bundle bdl = new Bundle();
				bdl.putInt("VIEW_ID", 1006);
				bdl.putString("CREATION_ID", me.getId() + "");
				Common.JumpActivity(mContext, ModelEnginActivity.class, bdl);

			} else if (v == mTvPrint) {
				UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_3d_print");
				// 打印
				mLLayoutShareMenu.setVisibility(View.GONE);
				// The flag lets popMaterialSelectWindows repeat the price request after a login.
				mNeed2PopMaterialSelect = true;
				popMaterialSelect();
			} else if (v == mTvSave) {
					mLLayoutShareMenu.setVisibility(View.GONE);
					UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "click_save_photo");
					CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext,null);
					// Copies the current creation's screenshot file into the device photo folder.
					Sdcard3DprintUtil.SDcard_Save_2_DCIM(mContext, cc.getCurrentModle().getScreen_shot_url());
					ToastUtil.showToast(mContext,R.string.str_save_2_photo_success_value);
			}
		}
	};

	@Override
	public void onClicked() {
		// A tap forwarded by the host hides the share menu and the RGB panel, and toggles the
		// panels between VISIBLE and INVISIBLE. GONE panels (editing finished) stay as they are.
		if (mLLayoutShareMenu.getVisibility() == View.VISIBLE) {
			mLLayoutShareMenu.setAnimation(dismissShareAnimation());
			dismissShareAnimation().start();
			mLLayoutShareMenu.setVisibility(View.GONE);
		}
		if (mLayoutDetail.getVisibility() == View.VISIBLE) {
			closeLayoutDetail();
		} else if (View.INVISIBLE == mLayoutDetail.getVisibility()) {
			openLayoutDetail();
		}
		checkLayoutFaceColor();
	}
	
	public void checkLayoutFaceColor() {
		if (mLLayoutFaceColor.getVisibility() == View.VISIBLE) {
			dismissShareAnimation();
			mLLayoutFaceColor.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so other code can tell "hidden for now" from "editing
	 * finished". The "more" button is unclickable while hidden.
	 */
	public void closeLayoutDetail() {
		mImageMore.setClickable(false);
		setCancelListviewAnimation();
		mListViewType.setAnimation(set);
		mLayoutDetail.setAnimation(set);
		mListViewType.setVisibility(View.INVISIBLE);
		mLayoutDetail.setVisibility(View.INVISIBLE);
	}

	/**
	 * The counterpart of closeLayoutDetail: it shows the panels again and makes "more" clickable.
	 */
	public void openLayoutDetail() {
		setStartListviewAnimation();
		mListViewType.setAnimation(set);
		mLayoutDetail.setAnimation(set);
		mListViewType.setVisibility(View.VISIBLE);
		mLayoutDetail.setVisibility(View.VISIBLE);
		mImageMore.setClickable(true);
	}

	/**
	 * The output is always the sFace1 texture in the head's folder. The input is the sFaceOriginal
	 * file when it exists, so each colour change starts from that file rather than from the last
	 * result. The faceChangeInfo parameter hides the field of the same name.
	 */
	private void doFaceColorMorph(int position, float[] faceChangeInfo){
		Common.showWheelDialog(mContext);
		faceColorPos = position;
		mTypeDetailAdapter.setSelectedPos(faceColorPos);
		mListViewDetail.setEnabled(false);
			CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
			String s;
			DbTabCreation me = cc.getCurrentModle();
			String ss = FileSizeUtil.getFileUpDir(me.getHeadPath())+File.separator+Sdcard3DprintUtil.sFace1;
			// Swaps the sFace1 name in the built path for sFaceOriginal; String.replace changes
			// every occurrence in the path.
			s = ss.replace(Sdcard3DprintUtil.sFace1, Sdcard3DprintUtil.sFaceOriginal);
			String bitmappath = FileSizeUtil.getFileUpDir(me.getHeadPath())+File.separator+Sdcard3DprintUtil.sFace1;
			String headpath = FileSizeUtil.getFileUpDir(me.getHeadPath())+File.separator+Sdcard3DprintUtil.sFace1;
			if (FileSizeUtil.isFileExist(s)){
				bitmappath = s;
			}
			
			// A false return means the colour thread did not start, so the dialog is closed here.
			if (!FaceColorUtils.startfaceColorMorphThread(mContext, faceChange, bitmappath,headpath,faceChangeInfo)) {
					ToastUtil.showToast(mContext,"肤色变换失败！");
					Common.dismissWheelDialog();
			}

	}
	/**
	 * On success the model is redrawn to show the recoloured texture, and onModelLoaded later
	 * re-enables the list. On failure no redraw follows, so the list is re-enabled here.
	 */
	TaskService.TaskHandler faceChange = new TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			ToastUtil.showToast(mContext,"肤色变化成功");
			CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext,null);
			DbTabCreation me = cc.getCurrentModle();
			cc.showModel(me, 60943);
			Common.dismissWheelDialog();
		}

		@Override
		public void onTaskFailed(Message msg) {
			ToastUtil.showToast(mContext,"肤色变化失败");
			Common.dismissWheelDialog();
			mListViewDetail.setEnabled(true);
		}

	};	
	//tab 监听
	private OnClickListener tabClick = new OnClickListener() {
		// Switching tab resets to the first category (updateAdapterDate) and reopens the panels if
		// a tap had hidden them.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.face_title_id:
				//切换到更新list脸布菜单
				mIndex = 0;
				updateAdapterDate(0);
				break;
				
			case R.id.doll_title_id:
				//切换到更新list形象菜单
				mIndex = 1;
				updateAdapterDate(1);
				break;

			default:
				break;
			}
			
			if (View.INVISIBLE == mLayoutDetail.getVisibility()) {
				openLayoutDetail();
			}
		}
	};
	
	private OnSeekBarChangeListener seekBarChange = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Each channel scale is progress / 128; for example, progress 64 gives 0.5 and 128
			// gives 1.0.
			float r = sb_red.getProgress() / 128.0f, g = sb_green.getProgress() / 128.0f, b = sb_blue
					.getProgress() / 128.0f;
			Toast.makeText(mContext, "R：G：B=" + r + "：" + g + "：" + b, Toast.LENGTH_LONG).show();
			// Twenty values laid out as a 4×5 colour matrix: r, g, b and 1 on the diagonal, all
			// offsets zero. Position 0 is passed, so faceColorPos becomes 0.
			float []src =new float[] { r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, 1, 0};
			doFaceColorMorph(0, src);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	@Override
	public void onExitWindows() {
		
	}

	/**
	 * The engine's load report. Re-enables the detail list and the "next" button and closes the
	 * wheel; this ends every wait started by a model-changing pick.
	 */
	@Override
	public void onModelLoaded() {
		
		Utils.LOGE(TAG, "引擎已经加载成功了,您的小手可以继续狂点啦！！！");
		mListViewDetail.setEnabled(true);
		mImageNext.setClickable(true);
		Common.dismissWheelDialog();
	}
}
