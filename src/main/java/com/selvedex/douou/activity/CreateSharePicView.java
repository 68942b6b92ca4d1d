/*
 * Builds the poster-sharing screen that is shown over a 3D model view: a framed editable poster
 * area, a horizontal list of posters for the selected type, and a row of type tabs built from
 * server or cached JSON. The constructor inflates the layout, wires the views, and starts two
 * background tasks: a font-directory scan and the poster-type request. Both report back through
 * the handler mH, which builds the tabs, selects the first poster and enables text editing once
 * fonts are ready. Choosing a poster sets its background, text boxes and model poses on the shared
 * view and engine object. A screenshot composes a background image with the poster layer into a
 * JPEG that is handed to the share screen, and onExitWindows undoes the engine settings and frees
 * the bitmaps made here.
 */
package com.selvedex.douou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.DownloadPosterAct;
import com.lanlebex.dollprint.activity.ShareActivity;
import com.lanlebex.dollprint.adapter.FontAdapter;
import com.lanlebex.dollprint.adapter.PosterAdapter;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.FormatView;
import com.lanlebex.dollprint.view.HorizontalListView;
import com.quaranor.db.entity.DbTabPoster;
import com.quaranor.db.entity.FontInfoEntity;
import com.quaranor.db.entity.FormatTextInfo;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;
import com.selvedex.nativeclass.ModelPoseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the model engine's view callbacks; ModelEnginActivity drives it through
 * attachContentView, onEnginBootSucess, onModelLoaded, onClicked, onBackPressed and onExitWindows.
 */
public class CreateSharePicView implements ModelEnginActivity.IModelView {
    private String TAG = "CreateSharePicView";

    private Context mContext;
    /**
     * Typeface shown when the text dialog opened; restored if the dialog is dismissed and replaced
     * when the text is saved.
     */
    private Typeface mTmpTypeface;
    /**
     * Text shown when the text dialog opened; it pairs with mTmpTypeface for restoring on dismiss
     * or saving on confirm.
     */
    private String mTmpString;
    /**
     * Message codes compared against msg.arg1 in mH.onTaskObject; only CALL_SOFT_KEYBORD and
     * GET_BGPIC_PATH are static, so code holding just the class can use them.
     */
    public static final int CALL_SOFT_KEYBORD = 20;
    public final int SEND_CHANGE_TEXT_MSG = 18;
    public final static int GET_BGPIC_PATH = 17;
    public final int FONT_PREPARE = 19;
    public final int SEND_CHANGE_FONT_MSG = 21;
    public final int POSTER_LOADED = 22;
    private ImageView mIvback;
    private ImageView mIvScreenSot;
    /** 用于切换小海报中的海报列表显示隐藏 */
    private ImageView mIvSwitchPosters;
    /**
     * Poster applied most recently; selectPoster compares it by reference, so only the very same
     * list instance counts as a repeat tap.
     */
    private DbTabPoster mLastSelectedPoster;
    /** 底部的横向海报列表,每个竖条代表一个海报 */
    private HorizontalListView mListPosters;
    /** 海报列表中的适配器 */
    private PosterAdapter mPosterAdapter;
    private LinearLayout mLinDownload;
    /**
     * Tab views built by parserTabJson, one per poster type, each tagged with its type id; null
     * until tab JSON has been parsed, which callers check.
     */
    private TextView[] mBottomTab;
    /**
     * Type id of the tab on show, as a string; null until the tab JSON arrives or a tab is tapped.
     */
    private String posterType;
    /**
     * Passed as "number" to the download screen; nothing here changes it from 1.
     */
    private int modelNumber = 1;
    private DbTabCreation mCreation;
    /**
     * Detail id of the poster last picked; "-1" means nothing is selected and is also what the
     * adapter is given to clear its highlight.
     */
    private String selectdPosterId = "-1";
    /**
     * Index of the highlighted tab; -1 matches no tab, so setSelectTabByType then paints every tab
     * white.
     */
    private int selectTabPosition = -1;
    /**
     * Type of the tab where the last poster was picked; it starts null because posterType is still
     * null when this initializer runs.
     */
    private String selectedTab = posterType;
    private List<DbTabPoster> posterInfoList = new ArrayList<DbTabPoster>();
    private FinalDb mFb;
    private String mCreationID;
    private int mBackViewId;

    /**
     * Set true only when dealFontTask posts FONT_PREPARE; while false, requests to open the text
     * dialog are ignored.
     */
    private boolean isPrepare = false;
    /** 模型是否加载完成 */
    private boolean isLoaded = false;
    private ArrayList<FontInfoEntity> mFontInfoList = new ArrayList<FontInfoEntity>();

    /**
     * Maximum number of characters in the text dialog; showFontDialog replaces the default 15 with
     * the chosen text box's textMaxNum.
     */
    private int limitLength = 15;
    private Dialog mDialog;
    private RelativeLayout mRlList;
    private EditText mEditBox;
    private FontAdapter mFontAdapter;
    private TextView wordLimit;
    AnimationSet set;// 存记录动画
    private RelativeLayout mRlListAndMore;

    /**
     * Background image scaled to the poster area's size; kept so onExitWindows can recycle it.
     */
    private Bitmap temp;
    private View mRlLayout;
    /**
     * Background with a transparent hole where the poster sits; it backs mRlLayout and is recycled
     * in onExitWindows.
     */
    private Bitmap finalBg;

    Animation animation;// 存单个动画
    private int screenHeight;
    private LinearLayout mLinBottomTab;
    private View mBottomShadow;
    private ConnectServerTask getPosterTypeTask;
    private int screenWidth;
    private FormatView linText;
    ArrayList<FormatTextInfo> infoList;
    private CocosCourier cc;
    /**
     * Shared click handler for the top bar, the download tile and the text dialog's controls;
     * dispatch is by view id.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        // type remembers the dialog's input mode across clicks and dialog openings: INPUT means
        // the keyboard is up, FONT means the font list is shown.
        final int INPUT = 0x22;
        final int FONT = 0x33;
        int type = INPUT;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_screenshot:
                    ModelEnginActivity.isSaveCreation = false;// 开启截屏，所以置为false
                    // Screenshot file name is a fresh UUID plus ".jpg", so repeated shots don't
                    // collide.
                    cc.screenShot(Common.getUUIDName() + ".jpg");
                    // The wheel dialog is dismissed by doScreenShot, and only once the composed
                    // image has been saved.
                    Common.showWheelDialog(mContext);
                    break;
                case R.id.iv_switcher:
                    onClicked();
                    break;
                case R.id.lin_download:
                    // Both values are sent as strings; a null posterType becomes the text "null".
                    Bundle bdl = new Bundle();
                    bdl.putString("poster_type", ""
                            + posterType);
                    bdl.putString("number", ""
                            + modelNumber);
                    Common.JumpActivity(mContext, DownloadPosterAct.class, bdl);
                    break;

                case R.id.iv_back_id:
                    onBackPressed();
                    break;

                case R.id.ed_edit_word:
                    mRlList.setVisibility(View.GONE);
                    break;
                case R.id.iv_input_font:
                    // Each click swaps the keyboard and the font list, then flips type so the next
                    // click does the reverse.
                    switch (type) {
                        case INPUT:
                            KeyBoardUtils.closeKeybord(mEditBox, mContext);
                            // The list is shown 50 ms after closing the keyboard so the two don't
                            // share the screen while the keyboard is animating away.
                            mRlList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRlList.setVisibility(View.VISIBLE);
                                }
                            }, 50);
                            type = FONT;
                            break;
                        case FONT:
                            mRlList.setVisibility(View.GONE);
                            KeyBoardUtils.openKeybord(mEditBox, mContext);
                            type = INPUT;
                            break;
                    }
                    break;
                case R.id.iv_restore_word:
                    // Saving makes the edited text and typeface the new restore point, then
                    // applies them to the poster layer before closing.
                    KeyBoardUtils.closeKeybord(mEditBox, mContext);
                    mTmpString = mEditBox.getText().toString();
                    mTmpTypeface = mEditBox.getTypeface();
                    linText.setText(mTmpString);
                    linText.setTextTypeface(mTmpTypeface);
                    mRlList.setVisibility(View.GONE);
                    mDialog.cancel();
                    break;
                // Touching outside undoes live edits: the watcher and font list have already
                // pushed changes to linText, so the values saved when the dialog opened are put
                // back.
                case R.id.view_touch_dismiss:
                    KeyBoardUtils.closeKeybord(mEditBox, mContext);
                    linText.setText(mTmpString);
                    linText.setTextTypeface(mTmpTypeface);
                    mRlList.setVisibility(View.GONE);
                    mDialog.cancel();
                    break;
            }
        }
    };
    private View mParentView;

    /**
     * Watches the dialog's edit box; each change updates the counter and is forwarded to linText
     * through mH as SEND_CHANGE_TEXT_MSG.
     */
    TextWatcher mWatcar = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editWord = s.toString();
            setLimitText(wordLimit, limitLength, editWord.length());
            // Sent through the handler, so the poster text is updated in onTaskObject rather than
            // in the watcher itself.
            mH.sendObjectMessage(Task.CUSTOM, editWord,
                    SEND_CHANGE_TEXT_MSG);
        }
    };

    /**
     * creationID picks the model to show, and backViewID is handed back to ModelEnginActivity by
     * onBackPressed.
     */
    public CreateSharePicView(Context ctx, String creationID, int backViewID) {
        mBackViewId = backViewID;
        mCreationID = creationID;
        mContext = ctx;
        mParentView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.create_share_pic_view, null);
        mFb = Common.getFinalDb(mContext);

        // These three engine settings are reversed in onExitWindows with the opposite values, so
        // the two lists must be kept in step.
        cc = CocosCourier.getInstance(mContext, null);
        cc.switchRotateState(false);
        cc.operateDepOfForce(false);
        cc.accessShareLogic(true);
        // onCreate must run after mFb is set, because the tab and poster lookups it starts query
        // that database.
        onCreate(mParentView);
        // 第一次进来时，弹出指导图
        if (!Common.getSPBoolean(ctx,
                "isGuidPosterShare")) {
            // The hand guide is shown once: the flag written below keeps it from showing again on
            // later visits.
            final AlertDialog tipDialog = new AlertDialog.Builder(mContext)
                    .create();
            tipDialog.show();// 必须在setContentView之前执行
            ImageView posterGuid = new ImageView(ctx);
            // Height is fixed at 70% of the screen and the width follows the image's aspect ratio
            // through setAdjustViewBounds.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (Common.getScreenHeight(ctx) * 0.7));
            posterGuid.setLayoutParams(params);
            posterGuid.setAdjustViewBounds(true);
            posterGuid.setImageResource(R.drawable.bg_hand_guide);
            posterGuid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tipDialog.cancel();
                }
            });
            tipDialog.setContentView(posterGuid);
            // The flag is written as soon as the guide is shown, not when it is closed.
            Common.setSPBoolean(mContext,
                    "isGuidPosterShare", true);
        }
    }

    public View getParentView() {
        return mParentView;
    }

    /**
     * Adds the inflated root to the engine's layout; the view already exists from the constructor.
     */
    @Override
    public void attachContentView(ViewGroup mainLayout) {
        mainLayout.addView(mParentView);
    }

    /**
     * Starts the font scan and the poster-type request; both reply through mH, the request with
     * arg1 10006 on success or 0 on failure.
     */
    protected void onCreate(View parentView) {
        initView(parentView);
        Listener();
        TaskService.newTask(dealFontTask);
        // The request is filtered by the current country and poster status values.
        getPosterTypeTask = new ConnectServerTask(
                mContext,
                mH,
                CommonVariable.AppServcice.listPosterType,
                new String[][] {
                        { "lang", CommonVariable.sCurrentCountry },
                        { "status", CommonVariable.sPosterStatus } });
        TaskService.newTask(getPosterTypeTask);
    }

    /**
     * Re-highlights the current tab and reloads its posters from the database, since no list is
     * passed.
     */
    public void updateCurruntType() {
        setSelectTabByType(posterType, selectTabPosition, null);
    }

    /**
     * Opens the tab and poster with the given detail id, or does nothing if the id, poster or tab
     * can't be found.
     */
    public void showPosterById(String posterId) {
        // Fonts are rescanned on each call, so the text dialog stays disabled until the new scan
        // posts FONT_PREPARE.
        TaskService.newTask(dealFontTask);
        if (posterId == null)
            return;
        // Exactly one matching row is required; none or duplicates end the call.
        List<DbTabPoster> posterById = mFb.findAllByWhere(DbTabPoster.class,
                "posterDetailID=\"" + posterId + "\"");
        if (posterById == null || posterById.size() != 1)
            return;
        String posterTypeID = posterById.get(0).getPosterTypeID();

        Utils.LOGD(TAG, "\u5f00\u59cb\u83b7\u53d6\u6570\u636e\u5e93\u4e2d\u6d77\u62a5\u7684\u6570\u636e");
        // Uses the same query and "id desc" order as setSelectTabByType, so the index found below
        // points at the same poster in the adapter.
        posterInfoList = mFb.findAllByWhere(DbTabPoster.class,
                "posterTypeID=\"" + posterTypeID + "\"", "id desc");
        Utils.LOGD(TAG, "\u6d77\u62a5\u6570\u636e\u5e93\u67e5\u8be2\u7ed3\u675f");

        int position = -1;
        // Linear search for the poster's index; for example, the third-newest poster of its type
        // gives position 2.
        for (int i = 0; i < posterInfoList.size(); i++) {
            if (posterId.equals(posterInfoList.get(i).getPosterDetailID())) {
                position = i;
                break;
            }
        }
        if (-1 == position) {
            Utils.LOGD(TAG, "\u6ca1\u6709\u67e5\u5230\u5bf9\u5e94posterId\u7684\u6570\u636e");
            return;
        }
        // Tabs exist only after parserTabJson ran, so a call before the tab JSON arrives does
        // nothing.
        if (null == mBottomTab)
            return;
        for (int i = 0; i < mBottomTab.length; i++) {
            // Tab tags are the type ids as strings, set in parserTabJson.
            if (mBottomTab[i].getTag().equals(posterTypeID)) {
                posterType = posterTypeID;
                setSelectTabByType(posterType, i, posterInfoList);
                selectPoster(position);
                break;
            }
        }
    }

    /**
     * Hooks mListener to the top-bar views and the download tile, and poster-list taps to
     * selectPoster.
     */
    private void Listener() {
        // 正上方的逻辑图片
        mIvScreenSot.setOnClickListener(mListener);
        mIvSwitchPosters.setOnClickListener(mListener);
        mLinDownload.setOnClickListener(mListener);
        mIvback.setOnClickListener(mListener);
        // Recording the tab here lets setSelectTabByType keep this poster highlighted when the
        // user returns to this tab.
        mListPosters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                selectedTab = posterType;
                selectPoster(position);
            }
        });
    }

    /**
     * Sizes views from screen fractions so the poster area, list and bars scale with the device.
     */
    private void initView(View parentView) {
        screenHeight = Common.getScreenHeight(mContext);
        screenWidth = Common.getScreenWidth(mContext);

        // For a 1080x1920 screen: bgHeight = 1338, bgWith = 888 (ratio 0.664), and bgLeftMargin
        // below = (1080 - 888) / 2 = 96.
        final int bgHeight = (int) (screenHeight * 0.697);
        final int bgWith = (int) (bgHeight * 0.664);

        // 底层居中
        final int bgLeftMargin = (Common.getScreenWidth(mContext) - bgWith) / 2;

        // 固定背景布局高度
        RelativeLayout modelShareTop = (RelativeLayout) parentView
                .findViewById(R.id.modelShareTop);

        // The top bar is 137 units scaled by the height ratio; topHeight below repeats that
        // scaling so the margins use the same pixel value.
        Common.setViewLayouParams(mContext, modelShareTop, Common.MATCH_PARENT, 137,
                Common.BY_HEIGHT);
        int topHeight = (int) (Common.getParamRatio(mContext, Common.BY_HEIGHT) * 137);
        // The poster area sits topHeight below the bar's bottom plus the side margin, so the gap
        // above matches the gap at the sides.
        final int bgTopMargin = bgLeftMargin + topHeight;

        // 最顶层可操作部分的 布局
        linText = (FormatView) parentView.findViewById(R.id.lin_text);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linText
                .getLayoutParams();
        params.height = bgHeight;
        params.width = bgWith;

        RelativeLayout.LayoutParams params1;
        params.leftMargin = bgLeftMargin;
        params.topMargin = bgTopMargin;
        linText.setLayoutParams(params);
        linText.setHandler(mH);
        // Drawing cache stays on so doScreenShot can read the poster layer as a bitmap.
        linText.setDrawingCacheEnabled(true);

        mRlListAndMore = (RelativeLayout) parentView
                .findViewById(R.id.rl_list_more);
        mIvScreenSot = (ImageView) parentView.findViewById(R.id.iv_screenshot);
        mIvSwitchPosters = (ImageView) parentView
                .findViewById(R.id.iv_switcher);

        // 海报列表部分
        mListPosters = (HorizontalListView) parentView
                .findViewById(R.id.posters_list);
        // Poster list is 15.2% of screen height; on a 1920 px screen that is 291 px.
        int listHeight = (int) (screenHeight * 0.152);
        params1 = (RelativeLayout.LayoutParams) mListPosters.getLayoutParams();
        params1.height = listHeight;
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mListPosters.setLayoutParams(params1);

        // Items use the same 0.664 width-to-height ratio as the poster area, so thumbnails match
        // its shape.
        mPosterAdapter = new PosterAdapter(mContext, listHeight, 0.664f);
        mListPosters.setAdapter(mPosterAdapter);

        // 横屏海报最后一个下载ICON按钮
        mLinDownload = (LinearLayout) parentView.findViewById(R.id.lin_download);

        params1 = (RelativeLayout.LayoutParams) mLinDownload.getLayoutParams();
        params1.height = listHeight;
        params1.leftMargin = 3;
        // Download tile is the width of one thumbnail: 291 * 0.664 = 193 px in the 1920 px
        // example.
        params1.width = (int) (listHeight * 0.664f);
        mLinDownload.setLayoutParams(params1);
        // With listHeight 291: bottomMargin = 46, icon width = 80 and height = (int)(80.898 + 46)
        // = 126, with the 46 px taken up as bottom padding.
        int bottomMargin = (int) (listHeight * 0.16);
        ImageView ivDownload = (ImageView) parentView
                .findViewById(R.id.iv_download);
        ViewGroup.LayoutParams viewParams = ivDownload.getLayoutParams();
        viewParams.width = (int) (listHeight * 0.278);
        viewParams.height = (int) ((listHeight * 0.278) + bottomMargin);
        ivDownload.setLayoutParams(viewParams);
        ivDownload.setPadding(0, 0, 0, bottomMargin);

        TextView tvDownload = (TextView) parentView
                .findViewById(R.id.tv_download);
        ivDownload.getLayoutParams();
        // Label size is 11.2% of the list height in pixels, converted to dip because setTextSize
        // takes sp-based units.
        tvDownload.setTextSize(Utils.px2dip(mContext, listHeight * 0.112f));

        LinearLayout bottomLayout = (LinearLayout) parentView
                .findViewById(R.id.lin_bottom);

        params1 = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Bottom bar is 7.5% of screen height, 144 px on a 1920 px screen.
        params1.height = (int) (screenHeight * 0.075);
        bottomLayout.setLayoutParams(params1);

        mRlLayout = parentView.findViewById(R.id.bg_pic_view);
        // Background height is what is left between the top bar and the bottom bar: 1920 - 144 -
        // topHeight in the example.
        int requestHeight = (int) (screenHeight - (screenHeight * 0.075) - topHeight);
        // Both hole offsets are bgLeftMargin because the bitmap's coordinates are those of the
        // background view, not the screen.
        doHollowBg(screenWidth, requestHeight, bgWith, bgHeight, bgLeftMargin,
                bgLeftMargin);
        mBottomShadow = parentView.findViewById(R.id.bottom_shadow);
        viewParams = mBottomShadow.getLayoutParams();
        viewParams.height = (int) (screenHeight * 0.0052);
        mBottomShadow.setLayoutParams(viewParams);

        mLinBottomTab = (LinearLayout) parentView
                .findViewById(R.id.lin_bottom_tab);
        mIvback = (ImageView) parentView.findViewById(R.id.iv_back_id);
    }

    /**
     * Scales share_bg_pic to requestWidth x requestHeight, then cuts a transparent with x height
     * hole at (left, top) and sets the result as mRlLayout's background.
     */
    private void doHollowBg(int requestWidth, int requestHeight, int with,
            int height, int left, int top) {
        // bmp用来制作底层
        Bitmap bmp = Utils
                .safeCreateBitmap(mContext, R.drawable.share_bg_pic);
        Utils.LOGD(TAG,
                "bmp.getWidth() = " + bmp.getWidth() + " bmp.getHeight() = "
                        + bmp.getHeight());

        Matrix m = new Matrix();
        m.reset();
        // Separate x and y factors stretch the image to fill the area exactly; its aspect ratio is
        // not kept.
        m.setScale(requestWidth * 1f / bmp.getWidth(), requestHeight * 1f
                / bmp.getHeight());
        temp = Utils.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                m, false);

        // The source is freed only when scaling produced a new bitmap, since the two may be the
        // same object.
        if (temp != bmp) {
            Utils.recyleBitmap(bmp);
        }

        Utils.LOGD(TAG, "requestWidth = " + requestWidth + " requestHeight = "
                + requestHeight);
        // ARGB_8888 gives the bitmap an alpha channel, so the hole can be truly transparent.
        finalBg = Utils.createBitmap(requestWidth, requestHeight,
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(finalBg);
        Paint paint = new Paint();
        // Fully transparent paint: with SRC_OUT the result is the source alpha times (1 -
        // destination alpha), so the rectangle ends up alpha 0 and the hole is punched.
        paint.setColor(0x00FFFFFF);
        paint.setAntiAlias(true);

        // 给设置的矩形，给定四个坐标,起点(left,top),宽,高(right,bottom)
        Rect src = new Rect(left, top, left + with, top + height);
        Utils.LOGD(TAG, "src.left = " + src.left + " src.right = " + src.right
                + " src.top = " + src.top + " src.bottom = " + src.bottom);
        mCanvas.drawBitmap(temp, 0, 0, null);
        Utils.LOGD(TAG,
                "temp.getWidth() = " + temp.getWidth() + " temp.getHeight() = "
                        + temp.getHeight());
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mCanvas.drawRect(src, paint);

        Drawable bgDrawable = new BitmapDrawable(finalBg);
        // The hole lets views under mRlLayout show through in the poster area.
        mRlLayout.setBackgroundDrawable(bgDrawable);
    }

    /**
     * Applies the poster at position in posterInfoList: background, text boxes and model poses;
     * tapping the poster already applied only shows the edit handles.
     */
    private void selectPoster(int position) {
        if (posterInfoList == null) {
            Utils.LOGE(TAG, "\u5f53\u524d\u7684list\u6ca1\u6709\u6570\u636e");
            return;
        }
        // Out-of-range positions, including 0 on an empty list, are only logged.
        if (position >= 0 && position < posterInfoList.size()) {
            DbTabPoster selectedPoster = posterInfoList.get(position);
            if (selectedPoster != null) {
                selectdPosterId = selectedPoster.getPosterDetailID();
                mPosterAdapter.selectItem(selectdPosterId);
                // Reference comparison: a poster re-read from the database is a new object and is
                // applied again.
                if (mLastSelectedPoster != null
                        && mLastSelectedPoster == selectedPoster) {
                    // 点击了同一个海报 ，不进行替换操作，只是使edit的四个点显示出来
                    linText.editableTextNotices();
                } else {
                    linText.setBgPic(selectedPoster.getPosterImgPath());
                    // Text boxes are added only when haveText is 1; otherwise the text from the
                    // previous poster is not rebuilt here.
                    if (selectedPoster.getHaveText() == 1) {
                        String jsonStr = selectedPoster.getTextInfo();
                        Utils.LOGD(TAG, "tvInfo str = " + jsonStr);
                        infoList = paserTextInfoJson(jsonStr);

                        if (infoList != null) {
                            linText.addTextViews(infoList, linText.getHeight(),
                                    linText.getWidth());
                        }
                    }

                    String jsonStr = selectedPoster.getModelInfo();
                    Utils.LOGD(TAG, "modelInfo str = " + jsonStr);
                    // A null list means the JSON could not be parsed, and then no pose is sent.
                    final ArrayList<ModelPoseInfo> modelLoactionInfo = paserModelInfoJson(jsonStr);
                    if (modelLoactionInfo != null) {
                        if (Utils.DEBUG) {
                            for (int i = 0; i < modelLoactionInfo.size(); i++) {
                                Utils.LOGD(TAG, "pivotX = "
                                                + modelLoactionInfo.get(i)
                                                        .getPivotX()
                                                + "\npivotY = "
                                                + modelLoactionInfo.get(i)
                                                        .getPivotY()
                                                + "\nrotation = "
                                                + modelLoactionInfo.get(i)
                                                        .getRotationAngle()
                                                + "\nscalRatio = "
                                                + modelLoactionInfo.get(i)
                                                        .getScaleRatio());
                            }
                        }
                        // Before onModelLoaded the pose is retried once after 50 ms; there is no
                        // further retry if the model is still loading then.
                        if (isLoaded) {
                            cc.operatePoseInfo(modelLoactionInfo);
                        }
                        else {
                            mH.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    cc.operatePoseInfo(modelLoactionInfo);

                                }
                            }, 50);
                        }
                    }
                    // Recorded only after a full apply, so a repeat tap on this poster takes the
                    // cheap path above.
                    mLastSelectedPoster = selectedPoster;
                }
            }
        }
        else {
            Utils.LOGE(TAG, "position\u6570\u636e\u6709\u8bef");
        }
    }

    /** 解析模型旋转角度信息 */
    private ArrayList<ModelPoseInfo> paserModelInfoJson(String modelInfo) {
        // Expects a JSON array of objects with modelPivotX, modelPivotY, rotationAngle and
        // scaleRatio; an empty array gives an empty list.
        ArrayList<ModelPoseInfo> infoList = new ArrayList<ModelPoseInfo>();

        try {
            JSONArray joArray = new JSONArray(modelInfo);
            for (int i = 0; i < joArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) joArray.opt(i);
                ModelPoseInfo info = new ModelPoseInfo();
                info.setPivotX((float) jsonObj.getDouble("modelPivotX"));
                info.setPivotY((float) jsonObj.getDouble("modelPivotY"));
                info.setRotationAngle((float) jsonObj.getDouble("rotationAngle"));
                info.setScaleRatio((float) jsonObj.getDouble("scaleRatio"));
                infoList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed element or missing key discards the whole list, so callers see null
            // rather than a partial result.
            infoList = null;
        }
        return infoList;
    }

    /**
     * Parses text-box JSON into FormatTextInfo items with the same all-or-nothing rule: any
     * JSONException returns null.
     */
    private ArrayList<FormatTextInfo> paserTextInfoJson(String textInfo) {
        ArrayList<FormatTextInfo> infoList = new ArrayList<FormatTextInfo>();

        try {
            JSONArray joArray = new JSONArray(textInfo);
            for (int i = 0; i < joArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) joArray.opt(i);
                FormatTextInfo info = new FormatTextInfo();
                info.setPivotX((float) jsonObj.getDouble("textPivotX"));
                info.setPivotY((float) jsonObj.getDouble("textPivotY"));
                info.setTvHeight((float) jsonObj.getDouble("textHeight"));
                info.setTvWidth((float) jsonObj.getDouble("textWidth"));
                info.setTextString(jsonObj.getString("textString"));
                info.setTextSize((float) jsonObj.getDouble("textSize"));
                info.setFontName(jsonObj.getString("fontName"));
                info.setTextColor(jsonObj.getString("textColor"));
                info.setTvGravity(jsonObj.getInt("textGravity"));
                info.setTextLineSpacing((float) jsonObj
                        .getDouble("textLineSpacing"));
                // Read as a double and truncated, so 15.0 and 15.9 both give 15.
                info.setTextMaxNum((int) jsonObj.getDouble("textMaxNum"));
                infoList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            infoList = null;
        }
        return infoList;
    }

    /**
     * Exposes mH so callers can post messages such as GET_BGPIC_PATH to this view.
     */
    public TaskService.TaskHandler getHandler() {
        return mH;
    }

    /**
     * Slides the list up from one own-height below to its place in 200 ms; the set field is
     * rebuilt on each call.
     */
    private void setStartListviewAnimation() {
        set = new AnimationSet(false);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,// 起始的Y方向位置
                Animation.RELATIVE_TO_SELF, 0// 结束的Y方向位置
                );
        animation.setDuration(200);// 动画时间
        set.addAnimation(animation);
    }

    /**
     * Slides the list down by its own height in 200 ms.
     */
    private void setCancelListviewAnimation() {
        set = new AnimationSet(false);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);// 动画时间
        set.addAnimation(animation);
    }

    /**
     * Hides the list with the slide-down; INVISIBLE, not GONE, so onClicked and setSelectTabByType
     * can detect the closed state and reopen it.
     */
    private void closeLayoutDetail() {
        setCancelListviewAnimation();
        mRlListAndMore.setAnimation(set);
        mRlListAndMore.setVisibility(View.INVISIBLE);
        mBottomShadow.setVisibility(View.VISIBLE);
        mIvSwitchPosters.setImageResource(R.drawable.icon_up);
    }

    /**
     * Shows the list and hides the bottom shadow, which is visible only while the list is closed.
     */
    private void openLayoutDetail() {
        setStartListviewAnimation();
        mRlListAndMore.setAnimation(set);
        mRlListAndMore.setVisibility(View.VISIBLE);
        mBottomShadow.setVisibility(View.INVISIBLE);
        mIvSwitchPosters.setImageResource(R.drawable.icon_down);
    }

    /**
     * Highlights tab position, fills the poster list from tabList or, when it is null or empty,
     * from the database by type, and opens the list if it is closed.
     */
    private void setSelectTabByType(String type, int position,
            List<DbTabPoster> tabList) {
        Utils.LOGD(TAG, "posterType = " + type);
        Utils.LOGD(TAG, "position = " + position);
        Resources res = mContext.getResources();

        // Stored even when tabs don't exist yet, so updateCurruntType can repaint the same tab
        // later.
        selectTabPosition = position;
        if (null != mBottomTab) {
            for (int i = 0; i < mBottomTab.length; i++) {
                if (position == i) {
                    mBottomTab[i].setTextColor(res.getColor(R.color.redOrange));
                }
                else {
                    mBottomTab[i].setTextColor(res.getColor(R.color.white));
                }
            }
        }
        // An empty list passed in is treated like null and replaced by a fresh query.
        if (null != tabList && tabList.size() > 0) {
            Utils.LOGD(TAG, "\u5c06\u6307\u5b9a\u7684\u6d77\u62a5\u96c6\u5408\u586b\u5165\u96c6\u5408\u4e2d");
            posterInfoList = tabList;
        }
        else {
            Utils.LOGD(TAG, "\u5f00\u59cb\u83b7\u53d6\u6570\u636e\u5e93\u4e2d\u6d77\u62a5\u7684\u6570\u636e");
            // Newest first by id, the order showPosterById relies on.
            posterInfoList = mFb.findAllByWhere(DbTabPoster.class,
                    "posterTypeID=\"" + type + "\"", "id desc");
            Utils.LOGD(TAG, "\u6d77\u62a5\u6570\u636e\u5e93\u67e5\u8be2\u7ed3\u675f");
        }

        Utils.LOGD(TAG, "selectedTab = " + selectedTab + "\nposterType = "
                + posterType + "\nselectdPosterId = " + selectdPosterId);
        // 已经记录好了切换Tab之前的选中状态，现在Tab又改变，所以设置当前的选中的状态
        if (selectedTab != null && posterType != null) {
            // Restores the highlight only on the tab where a poster was picked; on other tabs "-1"
            // clears it.
            if (selectedTab.equals(posterType)) {
                mPosterAdapter.selectItem(selectdPosterId);
            }
            else {
                mPosterAdapter.selectItem("-1");
            }
        }

        // Adapter gets the new list after the selection id, so it is drawn with the right
        // highlight.
        mPosterAdapter.updateData(posterInfoList);

        // Only INVISIBLE reopens; a list in any other state is left alone.
        if (View.INVISIBLE == mRlListAndMore.getVisibility()) {
            // 判断是否关闭状态，如果是关闭状态将其打开
            openLayoutDetail();
        }
    }

    /**
     * Shows the counter as current/limit, for example "3/15".
     */
    private void setLimitText(TextView tv, int limitLength, int curruntLen) {
        tv.setText(curruntLen + "/" + limitLength);
    }

    /**
     * Opens the text dialog for one text box, loads its text, and applies its character limit,
     * typeface and color to the edit box.
     */
    private void showFontDialog(String str, FormatTextInfo info) {
        limitLength = info.getTextMaxNum();
        // The dialog is built once and reused; its views and listeners stay bound to this
        // instance.
        if (mDialog == null) {
            initDialog(mContext, str, limitLength, mH);
        }

        // The font list is hidden on each opening, so the dialog always starts in keyboard mode.
        if (!mDialog.isShowing()) {
            mRlList.setVisibility(View.GONE);
            mDialog.show();
        }
        // Snapshot taken before the edit box is filled, so a dismiss restores what the poster
        // showed beforehand.
        mTmpString = str;
        mTmpTypeface = linText.getTextTypeface();

        KeyBoardUtils.openKeybord(mEditBox, mContext);
        // The filter is set before setText, so the preset text is held to the limit too.
        mEditBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                limitLength) });
        mEditBox.setText(mTmpString);
        // Texts longer than 10 characters use size 12 so more fit in the box; shorter ones use 14.
        if (mTmpString.length() > 10) {
            mEditBox.setTextSize(12);
        }
        else {
            mEditBox.setTextSize(14);
        }
        // Places the cursor after the last character.
        mEditBox.setSelection(mEditBox.getText().toString().length());
        mEditBox.setTypeface(linText.getTextTypeface());
        // An unparseable color string throws IllegalArgumentException from Color.parseColor.
        mEditBox.setTextColor(Color.parseColor(info.getTextColor()));
    }

    /**
     * Builds the full-screen text dialog: edit box, counter, font list, and the font switch, save
     * and dismiss controls, all tied to mListener and the handler.
     */
    private void initDialog(Context ctx, String editWord, int limitLength,
            final TaskService.TaskHandler handler) {
        mDialog = new Dialog(ctx, R.style.Theme_dialog_fullscreen);
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_font);

        Window win = mDialog.getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Removing the decor padding lets the dialog content reach the window edges.
        win.getDecorView().setPadding(0, 0, 0, 0);

        mRlList = (RelativeLayout) mDialog.findViewById(R.id.rl_list);
        ViewGroup.LayoutParams params = mRlList.getLayoutParams();
        params.height = (int) (screenHeight * 0.233);
        mRlList.setLayoutParams(params);

        wordLimit = (TextView) mDialog.findViewById(R.id.tv_word_limit);
        params = wordLimit.getLayoutParams();
        params.width = (int) (screenWidth * 0.12);
        wordLimit.setLayoutParams(params);

        mEditBox = (EditText) mDialog.findViewById(R.id.ed_edit_word);

        params = mEditBox.getLayoutParams();
        params.width = (int) (screenWidth * 0.585);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mEditBox.setLayoutParams(params);

        // The counter starts from the first text; later counts come from mWatcar.
        setLimitText(wordLimit, limitLength, editWord.length());
        mEditBox.setOnClickListener(mListener);
        mEditBox.addTextChangedListener(mWatcar);

        ListView list = (ListView) mDialog.findViewById(R.id.font_list);
        mFontAdapter = new FontAdapter(mContext, mFontInfoList);
        list.setAdapter(mFontAdapter);

        // Picking a font loads it from the fonts directory, applies it to the edit box and
        // forwards it to linText through the handler.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String typePath = Sdcard3DprintUtil.getFontsPathByFileName(mFontInfoList.get(
                        position).getFontName());
                Typeface type = Typeface.createFromFile(typePath);
                mEditBox.setTypeface(type);
                handler.sendObjectMessage(Task.CUSTOM,
                        type, SEND_CHANGE_FONT_MSG);
            }
        });

        ImageView fontSwitch = (ImageView) mDialog
                .findViewById(R.id.iv_input_font);
        params = fontSwitch.getLayoutParams();
        params.height = (int) (screenHeight * 0.046);
        fontSwitch.setLayoutParams(params);
        fontSwitch.setOnClickListener(mListener);

        ImageView wordSave = (ImageView) mDialog
                .findViewById(R.id.iv_restore_word);
        params = wordSave.getLayoutParams();
        params.height = (int) (screenHeight * 0.046);
        wordSave.setLayoutParams(params);
        wordSave.setOnClickListener(mListener);

        View touchDismiss = mDialog.findViewById(R.id.view_touch_dismiss);
        touchDismiss.setOnClickListener(mListener);
    }

    /**
     * Receives task results: tab JSON on success or failure, and custom messages whose arg1
     * selects the action.
     */
    private TaskService.TaskHandler mH = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            switch (msg.arg1) {
                // Only arg1 10006 is handled; other success codes are ignored.
                case 10006:
                    Utils.LOGD(TAG, "\u83b7\u53d6tab\u6570\u636e\u6210\u529f");
                    JSONObject dataJson = (JSONObject) msg.obj;
                    // The raw tab JSON is cached so a later failed request can still build tabs.
                    Common.setSPString(mContext, "PosterTypeList",
                            dataJson.toString());
                    Utils.LOGD(TAG, "tab\u7684json\u6570\u636e=" + dataJson.toString());
                    parserTabJson(dataJson);
                    break;
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            switch (msg.arg1) {
                // On a failed request with arg1 0, tabs are rebuilt from the cached JSON when one
                // exists; a bad cache is only logged.
                case 0:
                    Utils.LOGE(TAG, msg.obj.toString());
                    try {
                        String posterTypeList = Common.getSPString(mContext,
                                "PosterTypeList");
                        if (posterTypeList != null) {
                            JSONObject dataJson = new JSONObject(
                                    Common.getSPString(mContext,
                                            "PosterTypeList"));
                            parserTabJson(dataJson);
                        } 
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } 
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskObject(Message msg) {
            switch (msg.arg1) {
                // Builds the share image from the background file path carried in msg.obj.
                case GET_BGPIC_PATH:
                    String bgPath = (String) msg.obj;
                    doScreenShot(bgPath);
                    break;
                case SEND_CHANGE_TEXT_MSG:
                    linText.setText((String) msg.obj);
                    break;
                // Fonts are ready: enables the text dialog and refreshes the font list if the
                // dialog was already built.
                case FONT_PREPARE:
                    Utils.LOGD(TAG, "\u5b57\u4f53\u51c6\u5907\u7ed3\u675f");
                    isPrepare = true;
                    if (mFontAdapter != null) {
                        mFontAdapter.updateData(mFontInfoList);
                    }
                    break;
                // msg.obj is a map with keys TvString and TvInfo naming the text box to edit.
                case CALL_SOFT_KEYBORD:
                    if (isPrepare) {
                        Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
                        String textStr = (String) dataMap.get("TvString");
                        FormatTextInfo info = (FormatTextInfo) dataMap
                                .get("TvInfo");
                        // 输入的文本框
                        showFontDialog(textStr, info);
                    }
                    else {
                        Utils.LOGE(TAG, "\u5b57\u4f53\u8fd8\u6ca1\u6709\u51c6\u5907\u597d");
                    }
                    break;
                // Applies a font chosen in the dialog's list to the poster text.
                case SEND_CHANGE_FONT_MSG:
                    Typeface type = (Typeface) msg.obj;
                    linText.setTextTypeface(type);
                    break;
            }
        }
    };

    /**
     * Expects {"Output": {"poster_type_list": [{"id", "typeName"}, ...]}}; builds one tab per
     * element, then selects the first tab and its first poster.
     */
    private void parserTabJson(JSONObject jsonObj) {
        try {
            JSONArray dataArray = jsonObj.getJSONObject(
                    "Output").getJSONArray(
                    "poster_type_list");
            // Array size equals the number of types; a JSON error partway leaves later entries
            // unset.
            mBottomTab = new TextView[dataArray.length()];
            // One params object is shared by all tabs; weight 1 gives each tab an equal share of
            // the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            for (int i = 0; i < mBottomTab.length; i++) {
                JSONObject singleObj = (JSONObject) dataArray.opt(i);
                final int tabType = singleObj.getInt("id");
                final int position = i;
                mBottomTab[i] = new TextView(mContext);
                mBottomTab[i].setLayoutParams(params);
                // The id is stored as a string tag so showPosterById can match it against
                // posterTypeID.
                mBottomTab[i].setTag("" + tabType);
                mBottomTab[i].setGravity(Gravity.CENTER);
                mBottomTab[i].setText(singleObj.getString("typeName"));
                // A tab tap changes posterType but not selectedTab, so the poster highlight stays
                // tied to where it was picked.
                mBottomTab[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        posterType = "" + tabType;
                        setSelectTabByType(posterType, position, null);
                    }
                });
                mLinBottomTab.addView(mBottomTab[i]);
            }
            // 当一次请求成功取到数据时，开始请求海报数据
            JSONObject singleObj = (JSONObject) dataArray.opt(0);
            // An empty type list leaves everything unselected.
            if (singleObj != null) {
                posterType = singleObj.getString("id");
                selectedTab = posterType;
                setSelectTabByType(posterType, 0, null);
                // 显示海报上去
                selectPoster(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share image: crops the background to the poster area, draws the poster layer over
     * it, saves a JPEG and opens the share screen.
     */
    private void doScreenShot(String bgPath) {
        // Dropping the cache first makes getDrawingCache render the poster layer as it is now.
        linText.destroyDrawingCache();
        linText.setDrawingCacheEnabled(true);
        Bitmap coverBitmap = linText.getDrawingCache();
        if (coverBitmap == null) {
            Utils.LOGD(TAG, "bitmap == null");
            return;
        }
        // Background is decoded for screen size and then stretched below so its pixels match
        // screen coordinates.
        Bitmap bmp = Utils.safeCreateBitmap(mContext, bgPath, screenWidth,
                screenHeight);

        if (bmp == null) {
            Utils.LOGD(TAG, "\u6700\u5e95\u5c42\u7684bgBitmap == null");
            return;
        }

        Matrix m = new Matrix();
        m.reset();
        m.setScale(screenWidth * 1f / bmp.getWidth(), screenHeight * 1f
                / bmp.getHeight());
        Bitmap bgBitmap = Utils.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), m, false);
        if (bgBitmap != bmp) {
            Utils.recyleBitmap(bmp);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linText
                .getLayoutParams();
        // Negative margins are clamped to 0 so the crop starts inside the image.
        int left = params.leftMargin <= 0 ? 0 : params.leftMargin;
        int top = params.topMargin <= 0 ? 0 : params.topMargin;
        // Right and bottom are clamped to the image size; for example left 96 and cover width 888
        // on a 1080 px image gives right 984.
        int right = (coverBitmap.getWidth() + left) >= bgBitmap.getWidth() ? bgBitmap
                .getWidth() : coverBitmap.getWidth() + left;
        int bottom = (coverBitmap.getHeight() + top) >= bgBitmap.getHeight() ? bgBitmap
                .getHeight() : coverBitmap.getHeight() + top;

        Utils.LOGD(TAG, "left = " + left + " top = " + top);
        // A null crop shows a toast and leaves the wheel dialog up.
        Bitmap temp = Utils.cropSreenshot(bgBitmap, new Rect(left, top, right,
                bottom));
        if (temp == null) {
            ToastUtil.showToast(mContext, "\u622a\u53d6\u5206\u4eab\u6240\u9700\u56fe\u5931\u8d25\uff01");
            return;
        }
        Bitmap canvasBmp = Utils.createBitmap(temp.getWidth(),
                temp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBmp);
        canvas.drawBitmap(temp, 0, 0, null);
        // Layer order matters: the background crop first, then the poster layer on top.
        canvas.drawBitmap(coverBitmap, 0, 0, null);
        String root = ImageHelper.getDirectory();
        Utils.LOGD(TAG, "root = " + root);
        // A fixed file name, deleted first, so each shot replaces the last one.
        String jpgPath = root + "testScreenShot.jpg";
        new File(jpgPath).delete();
        // Quality 100 for the JPEG; on success a copy goes to the DCIM folder and the path is
        // passed to ShareActivity.
        if (Utils.saveBitmap(canvasBmp, jpgPath, 100)) {
            Sdcard3DprintUtil.SDcard_Save_2_DCIM(mContext, jpgPath);
            Bundle bdl = new Bundle();
            bdl.putString("screenPath", jpgPath);
            bdl.putBoolean("dismissAnition", true);
            bdl.putInt("type", 34);
            Common.JumpActivity(mContext, ShareActivity.class, bdl);
            Common.dismissWheelDialog();
        }
        else {
            Utils.LOGD(TAG, "\u4fdd\u5b58\u56fe\u50cf\u5931\u8d25");
        }

        // All four bitmaps are recycled whether or not the save worked.
        Utils.recyleBitmap(coverBitmap);
        Utils.recyleBitmap(bgBitmap);
        Utils.recyleBitmap(temp);
        Utils.recyleBitmap(canvasBmp);
    }

    /**
     * Scans the fonts directory off the main thread, keeps files with the TTF suffix that load as
     * typefaces, deletes the rest, then posts FONT_PREPARE.
     */
    private Task dealFontTask = new Task(mContext, null) {
        @Override
        public void run() {
            Utils.LOGD(TAG, "\u5f00\u59cb\u5bf9\u5b57\u4f53\u6587\u4ef6\u8fdb\u884c\u5904\u7406");
            // Reset first so the text dialog stays closed while the list is being rebuilt.
            isPrepare = false;
            try {
                File[] fontList = FileUtil.listFilePath(Sdcard3DprintUtil.getFontsPath());
                // The list is cleared and refilled in place, so a FontAdapter built on it keeps
                // the same object.
                mFontInfoList.clear();

                for (int i = 0; i < fontList.length; i++) {
                    // A file is kept only if both checks pass; a non-font file or a font that
                    // fails to load is deleted.
                    if (fontList[i].getName().endsWith(Sdcard3DprintUtil.sTTF)
                            && checkFontVailed(fontList[i].getAbsolutePath())) {
                        String fontName = StringHelper.getSubStringLeft(
                                fontList[i].getName(), ".", false);
                        FontInfoEntity fontInfo = new FontInfoEntity();
                        fontInfo.setFontName(fontName);
                        mFontInfoList.add(fontInfo);
                    }
                    else {
                        // 发现文件不是字体文件或者字体生成失败，就把该文件删除
                        FileSizeUtil.deleteFile(fontList[i]);
                    }
                }
                // Sent only when the scan finishes; if it throws, isPrepare stays false and the
                // text dialog can't be opened.
                mH.sendObjectMessage(Task.CUSTOM, null,
                        FONT_PREPARE);
            } catch (Exception e) {
                Utils.LOGE(TAG, "\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25");
                e.printStackTrace();
            }
        }

        /** 验证字体是否有效 */
        private boolean checkFontVailed(String typePath) {
            // Returns true only when Typeface.createFromFile returns a typeface without throwing.
            boolean result = false;
            try {
                Typeface type = Typeface.createFromFile(typePath);
                if (type != null)
                    result = true;
                else
                    Utils.LOGE(TAG, "\u751f\u6210\u5b57\u4f53\u5bf9\u8c61\u4e3a\u7a7a");
            } catch (Exception e) {
                Utils.LOGE(TAG, "\u751f\u6210\u5b57\u4f53\u5bf9\u8c61\u5931\u8d25");
            }
            return result;
        };
    };

    /**
     * Shows the wheel dialog while the creation loads; onModelLoaded dismisses it.
     */
    @Override
    public void onEnginBootSucess() {
        Utils.LOGD(TAG, "onEnginBootSucess");
        Common.showWheelDialog(mContext);
        mCreation = AppDBOperate.getDBCreation(mContext, mCreationID);
        if (mCreation == null) {
            ToastUtil.showToast(mContext, "\u54ce\u54df\uff0c\u6211\u7684\u6570\u636e\u51fa\u9519\u4e86\uff0c\u770b\u4e0d\u5230\u81ea\u5df1\u4e86\uff01");
        }
        else {
            // Loading is started only for a creation found in the database.
            cc.showModle(mCreation, null);
        }
    }

    @Override
    public void enterSingleMode(int postion) {
    }

    @Override
    public void onTakePic() {
    }

    /**
     * Marks the model ready so selectPoster sends poses straight away instead of after its 50 ms
     * delay.
     */
    @Override
    public void onModelLoaded() {
        Common.dismissWheelDialog();
        isLoaded = true;
    }

    /**
     * Toggles the poster list; a GONE list is left as it is.
     */
    @Override
    public void onClicked() {
        if (mRlListAndMore.getVisibility() == View.VISIBLE) {
            // 切换成关闭状态
            closeLayoutDetail();
        }
        else if (View.INVISIBLE == mRlListAndMore.getVisibility()) {
            openLayoutDetail();
        }

    }

    /**
     * Returns to ModelEnginActivity with the view id and creation id this view was built with.
     */
    @Override
    public void onBackPressed() {
        Bundle bdl = new Bundle();
        bdl.putInt("VIEW_ID", mBackViewId);
        bdl.putString("CREATION_ID", mCreationID);
        Common.JumpActivity(mContext, ModelEnginActivity.class, bdl);
    }

    @Override
    public void dateInsertSuccess() {
        Common.dismissWheelDialog();
    }

    /**
     * Reverses the three engine settings from the constructor, frees the two background bitmaps
     * and cancels both background tasks.
     */
    @Override
    public void onExitWindows() {
        cc.switchRotateState(true);
        cc.operateDepOfForce(true);
        cc.accessShareLogic(false);
        Utils.recyleBitmap(temp);
        Utils.recyleBitmap(finalBg);
        Utils.LOGD(TAG, "\u56de\u6536\u4e86bitmap");
        TaskService.cancelTask(dealFontTask);
        TaskService.cancelTask(getPosterTypeTask);
    }
}
