/*
 * Shows a template library screen with a looping focus gallery, its dot indicators and eight fixed
 * theme image slots, all filled from one activity list. onCreate builds the slot views, sets up
 * FinalBitmap and then queues a listAllActivities request through TaskService. The reply reaches
 * mTaskHandler, which parses it into mActivityList, fills the theme slots with setThemePic, then
 * the gallery with setFocus, and queues BSCacheTask with the list. If the request fails, the
 * handler falls back to Tab_Activity rows stored in the FinalDb. mTaskHandler is also handed to
 * the gallery, and CHANGEPOINT messages carrying a position move the highlighted dot.
 */
package com.lanlebex.dollprint.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModFocusAdapter;
import com.lanlebex.dollprint.thread.BSCacheTask;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.utils.ActionOperaUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.UGallery;
import com.quaranor.db.entity.Tab_Activity;
import com.quaranor.pullrefresh.PullToRefreshBase;
import com.quaranor.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModLibrary extends BaseActivity {

    @ViewInject(id = R.id.gallery)
    UGallery gallery;
    /**
     * Adapter over focusActList, rebuilt by each setFocus call that finds focus entries.
     */
    private ModFocusAdapter adapter;
    /**
     * Container for the dot indicators that addPointView rebuilds.
     */
    private LinearLayout mFocusLayout;
    @ViewInject(id = R.id.mBtn_back, click = "onClick")
    private ImageView mBtn_back;
    @ViewInject(click = "onClick", id = R.id.mDisplayAll)
    TextView mDisplayAll;

    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Local store that onTaskFailed reads when the server request fails.
     */
    private FinalDb db;
    FinalBitmap finalBitmap;
    /**
     * Placeholder decoded once in onCreate and passed to every FinalBitmap display call as the
     * failure image. It is recycled in onDestroy.
     */
    private Bitmap bitmapFail;
    /**
     * Sized by addPointView to the focus count, which is at most 5. setShowPicPoint never reads
     * past its length.
     */
    private ImageView[] focus;// 底部焦点ImageView数组
    /**
     * Focus entries placed by act_number, so index i is the i-th gallery page and its dot.
     */
    private Tab_Activity[] focusActList;
    /**
     * Eight slots that match mImageTheme index for index. A null slot means no entry came for that
     * position, and a click on it does nothing.
     */
    private Tab_Activity[] themeActList;
    /**
     * Theme views in slot order: 0 is the wide hot banner, 1 and 2 are the paired hot images, 3 is
     * the week strip, and 4 to 7 are the four-across row.
     */
    ImageView mImageTheme[];
    /**
     * Value in msg.arg1 that marks a dot-position message. msg.obj then holds the Integer
     * position.
     */
    public static final int CHANGEPOINT = 0x1001;

    /**
     * act_type values that send an entry to the theme slots (THEME) or to the focus gallery
     * (FOCUS). Entries of other types stay in the list but are not shown here.
     */
    public final int THEME = 1;
    public final int FOCUS = 3;
    /**
     * Scratch holder, reassigned for each parsed entry.
     */
    Tab_Activity mTab_Activity = null;
    /**
     * Latest entries from the server or the database, replaced as a whole on each load.
     */
    ArrayList<Tab_Activity> mActivityList = new ArrayList<Tab_Activity>();

    private TaskService.TaskHandler mTaskHandler = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            super.onTaskOk(msg);
            // With arg1 10006, msg.obj is read as a JSONObject holding Output.Activities, and the
            // whole list is rebuilt from it.
            if (msg.arg1 == 10006) {
                // Cleared first so that entries from an earlier load or a pull-down refresh do not
                // pile up.
                mActivityList.clear();
                try {
                    JSONArray jsonArray = ((JSONObject) msg.obj)
                            .getJSONObject("Output")
                            .getJSONArray("Activities");
                    Utils.LOGE(TAG, "jsonArray.length() = " + jsonArray.length());
                    // 根据请求回来数据存到Tab_Activity中
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed in its own try. An entry with a missing or mistyped
                        // field is dropped by the catch, and the rest still load.
                        try {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                            // A new object for each entry, since every one of them is kept in
                            // mActivityList.
                            mTab_Activity = new Tab_Activity();
                            mTab_Activity.setTab_id(jsonObject2.getInt("id"));
                            mTab_Activity.setImage_url(jsonObject2.getString("imageUrl"));
                            String action = jsonObject2.getString("action");
                            mTab_Activity.setAction(action);
                            mTab_Activity.setAct_des(jsonObject2.getString("actDes"));
                            mTab_Activity.setAct_number(jsonObject2.getInt("actNumber"));
                            mTab_Activity.setAct_type(jsonObject2.getInt("actType"));

                            Utils.LOGE(TAG, "actType" + mTab_Activity.getAct_type());

                            if (action.startsWith("app://")) {
                                String activityName = StringHelper.getSubString2(action, "/", "?");

                                // 模板主题详情Activity的预览图片信息 ModlibraryThemeDetail?theme_id=1
                                if ("ModlibraryThemeDetail".equals(activityName) && !ToolUtil.isEmpty(jsonObject2.getString("modeltheme"))) {
                                    // Read only when modeltheme is a non-empty string. A missing
                                    // key makes the getString above throw, and the whole entry is
                                    // dropped.
                                    JSONObject themeJson = jsonObject2.getJSONObject("modeltheme");
                                    mTab_Activity.setAct_theme_back(themeJson.getString("themeBkg"));
                                    mTab_Activity.setAct_theme_deco(themeJson.getString("themeDesc"));
                                    mTab_Activity.setAct_theme_name(themeJson.getString("themeName"));
                                    Utils.LOGD(TAG, mTab_Activity.getAct_theme_back());
                                    Utils.LOGD(TAG, mTab_Activity.getAct_theme_deco());
                                    Utils.LOGD(TAG, mTab_Activity.getAct_theme_name());
                                }
                                // 模特详情Activity 预览图片信息
                                if ("ModModelDetail".equals(activityName)) {
                                    // modelRole is stored as its raw string and is not parsed
                                    // here.
                                    String themeJson = jsonObject2.getString("modelRole");
                                    mTab_Activity.setModelRoleInfo(themeJson);
                                    Utils.LOGD(TAG, mTab_Activity.getModelRoleInfo());
                                }
                                // 奖励详情 ShowBonus
                                if ("ShowBonus".equals(activityName)) {
                                    JSONObject bonusJson = jsonObject2.getJSONObject("bonus");
                                    // Bonus data reuses the theme decoration and background
                                    // fields, so readers of Tab_Activity find it there.
                                    mTab_Activity.setAct_theme_deco(bonusJson.getString("bonus_des"));
                                    mTab_Activity.setAct_theme_back(bonusJson.getString("bonus_image_url"));
                                    Utils.LOGD(TAG, mTab_Activity.getAct_theme_deco());
                                    Utils.LOGD(TAG, mTab_Activity.getAct_theme_back());
                                }
                            }

                            // Reached only when every read above succeeded.
                            mActivityList.add(mTab_Activity);

                        } catch (Exception e) {
                            continue;
                        }
                    }

                    // 图片显示有顺序之分，设置主题图片
                    setThemePic(mActivityList);
                    // 设置焦点图片
                    setFocus();

                    // 后台缓存活动信息
                    TaskService.newTask(new BSCacheTask(ModLibrary.this, mTaskHandler, mActivityList));

                } catch (JSONException e) {
                    // A missing Output or Activities key leaves mActivityList empty and the screen
                    // as it was.
                    e.printStackTrace();
                }

            } else if (msg.arg1 == CHANGEPOINT) {
                // Position for the dot indicator. changeBottomPoint wraps it by the focus count.
                int position = (Integer) msg.obj;
                changeBottomPoint(position);
            }

        }

        // Cached rows are shown in place of server data when they exist.
        @Override
        public void onTaskFailed(Message msg) {
            /**
             * 如果请求失败的话，先去数据库看有没有内容，如果有就显示，如果没有就显示 没有网络
             */
            ArrayList<Tab_Activity> mDbActivityList = (ArrayList<Tab_Activity>) db.findAll(Tab_Activity.class);
            // A null result is logged as 0 and is not dereferenced.
            Utils.LOGD(TAG, "mDbActivityList" + (mDbActivityList == null ? 0 : mDbActivityList.size()));
            if (mDbActivityList != null && mDbActivityList.size() > 0) {
                // The list reference is swapped for the database list, so later focus and theme
                // reads use the cached data.
                mActivityList = mDbActivityList;
                // 没有网络时，主题也从数据库中拿出来
                setThemePic(mActivityList);
                // 设置焦点图片
                setFocus();
                Common.isNetworkConnected(ModLibrary.this);
            } else {
                // With no cached rows, the text of msg.obj is shown as a toast.
                ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modlibrary);

        // The database must be ready before any reply arrives, because onTaskFailed reads it.
        db = Common.getFinalDb(this);
        // 加载不出来时显示的图片
        bitmapFail = Common.convertResource2Bitmap(ModLibrary.this, R.drawable.default_256_256);
        mFocusLayout = (LinearLayout) findViewById(R.id.focus_layout);

        // Builds mImageTheme now. setThemePic indexes it when the reply arrives, so this call must
        // come before the request below.
        initImageView();

        // Image loader used by setThemePic. It is created before the request is queued so a reply
        // never finds it null.
        finalBitmap = FinalBitmap.create(ModLibrary.this);
        finalBitmap.configMemoryCachePercent(0.8f); // 内存缓存为80%
        finalBitmap.configDiskCacheSize(1024 * 1024 * 8); // 磁盘缓存为8M
        finalBitmap.configBitmapLoadThreadSize(6); // 同时加载6个图片

        initPullRefresh();

        // 从服务器中请求数据
        initThemeAndActDate();

    }

    /**
     * Rebuilds the dot row for length focus pages. Each dot and each gap is a 6 dp square with
     * weight 1, so 3 pages give 5 children (dot, gap, dot, gap, dot) spread evenly across
     * mFocusLayout.
     */
    private void addPointView(int length) {
        mFocusLayout.removeAllViews();

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                Utils.dip2px(ModLibrary.this, 6), Utils.dip2px(
                ModLibrary.this, 6), 1f);
        // The array is replaced here, so setShowPicPoint clamps against the new length.
        focus = new ImageView[length];
        // 设置底部焦点切换点动态图
        for (int i = 0; i < length; i++) {
            focus[i] = new ImageView(ModLibrary.this);
            focus[i].setLayoutParams(param);
            mFocusLayout.addView(focus[i]);
            // 焦点之间加入间隔
            if (i != length - 1) {
                // A spacer goes only between dots, never after the last one.
                View v = new View(this);
                v.setLayoutParams(param);
                mFocusLayout.addView(v);
            }
        }// 遍历结束
    }

    /**
     * 下载主题数据和活动数据
     */
    private void initThemeAndActDate() {
        //向服务器请求主题数据
        if (Utils.OP_DEBUG) {
            //　测试版本
            TaskService.newTask(new ConnectServerTask(this,
                    mTaskHandler, CommonVariable.AppServcice.listAllActivities,
                    new String[][]{{"lang", CommonVariable.sCurrentCountry},
                            {"act_status", "0"},
                            {"act_type", "1"},
                            {"prod_id", CommonVariable.sCurrentVersion}}));
        } else {
            //　发布版本
            TaskService.newTask(new ConnectServerTask(this,
                    mTaskHandler, CommonVariable.AppServcice.listAllActivities,
                    new String[][]{{"lang", CommonVariable.sCurrentCountry},
                            {"act_status", "1"},
                            {"act_type", "1"},
                            {"prod_id", CommonVariable.sCurrentVersion}}));
        }

    }

    /**
     * Pulling down reloads the list. Pulling up opens the full model list and ends the pull at
     * once.
     */
    private void initPullRefresh() {
        // PullToRefreshScrollView
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // The reload runs through GetDataTask, whose completion ends the refresh
                        // animation.
                        new GetDataTask().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        Common.JumpActivity(ModLibrary.this, ModLibraryAllModel.class);
                        // Ends the pull-up gesture right after starting the next screen, since
                        // nothing loads here.
                        mPullRefreshScrollView.onRefreshComplete();
                    }
                });
    }

    /**
     * doInBackground only queues the request and returns null. onPostExecute then ends the refresh
     * indicator once that call returns, while the reply itself still arrives later through
     * mTaskHandler.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            initThemeAndActDate();
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Gives img a fixed pixel size and turns adjustViewBounds on, so the view's bounds follow the
     * image's aspect ratio.
     */
    private void addImageView(ImageView img, int width, int height) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                width, height);
        img.setLayoutParams(lp);
        img.setAdjustViewBounds(true);
    }

    /**
     * Builds the eight theme views, sized from the screen width and the side margin. Each view
     * gets an id equal to its mImageTheme index so that the shared click listener can find its
     * slot.
     */
    private void initImageView() {
        LinearLayout.LayoutParams param;
        LinearLayout layout = null;

        int screenWidth;
        int marginLeftRight;
        int imageWidth;
        int imageHeight;
        int padding;

        layout = (LinearLayout) findViewById(R.id.layout4image);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.weight = 1.0f;

        screenWidth = Common.getScreenWidth(this);
        Common.getScreenHeight(this);
        marginLeftRight = this.getResources().getDimensionPixelSize(
                R.dimen.dim_marginleft_right_value);
        // Four images across with five margins. For screenWidth 1080 and margin 30, (1080 - 150) /
        // 4.0 = 232.5, which the cast makes 232.
        imageWidth = (int) ((screenWidth - marginLeftRight * 5) / 4.0f);
        padding = marginLeftRight;

        // Each row view is one margin wider than its image and takes that margin as right padding,
        // which leaves the gap between images.
        ImageView themeImage4 = new ImageView(this);
        addImageView(themeImage4, imageWidth + marginLeftRight, imageWidth);
        themeImage4.setPadding(0, 0, padding, 0);
        layout.addView(themeImage4, 0, param);

        ImageView themeImage5 = new ImageView(this);
        addImageView(themeImage5, imageWidth + marginLeftRight, imageWidth);
        themeImage5.setPadding(0, 0, padding, 0);
        layout.addView(themeImage5, 1, param);

        ImageView themeImage6 = new ImageView(this);
        addImageView(themeImage6, imageWidth + marginLeftRight, imageWidth);
        themeImage6.setPadding(0, 0, padding, 0);
        layout.addView(themeImage6, 2, param);

        ImageView themeImage7 = new ImageView(this);
        addImageView(themeImage7, imageWidth + marginLeftRight, imageWidth);
        // Last in the row, so it gets no right padding.
        layout.addView(themeImage7, 3, param);

        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // layoutHot1Image
        layout = (LinearLayout) findViewById(R.id.layoutHot1Image);

        // Full-width banner. With the numbers above it is 1080 - 60 = 1020 wide and (int)(1020 *
        // 0.37) = 377 high.
        imageWidth = screenWidth - marginLeftRight * 2;
        imageHeight = (int) ((imageWidth) * 0.37);
        ImageView themeImage0 = new ImageView(this);
        ViewGroup.LayoutParams layoutParam = layout.getLayoutParams();
        // The container height is fixed to the image height because its child uses MATCH_PARENT.
        layoutParam.height = imageHeight;
        layout.setLayoutParams(layoutParam);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        addImageView(themeImage0, imageWidth, imageHeight);
        layout.addView(themeImage0, 0, param1);
        Utils.LOGD(TAG, "imageWidth = " + imageWidth);
        Utils.LOGD(TAG, "imageHeight = " + imageHeight);
        Utils.LOGD(TAG, "screenWidth = " + screenWidth);
        Utils.LOGD(TAG, "leftRightMargin = " + marginLeftRight);

        layout = (LinearLayout) findViewById(R.id.layoutHot2Image);

        // 获取图片之间的间隔
        padding = this.getResources().getDimensionPixelSize(
                R.dimen.dim_homepage_maginbottom_values);
        // Two images share the width minus both margins and one gap. With a gap of 20, each is
        // (1080 - 60 - 20) / 2 = 500 wide and (int)(500 * 0.47) = 235 high.
        imageWidth = (screenWidth - marginLeftRight * 2 - padding) / 2;
        imageHeight = (int) ((imageWidth) * 0.47);
        ImageView themeImage1 = new ImageView(this);
        addImageView(themeImage1, imageWidth, imageHeight);
        // Only the left image takes the gap as right padding.
        themeImage1.setPadding(0, 0, padding, 0);
        layout.addView(themeImage1, param1);

        ImageView themeImage2 = new ImageView(this);
        addImageView(themeImage2, imageWidth, imageHeight);
        layout.addView(themeImage2, param1);

        layout = (LinearLayout) findViewById(R.id.layoutWeekImage);

        // Week strip, full width again. Its height is (int)(1020 * 0.23) = 234 with the same
        // numbers.
        imageWidth = screenWidth - marginLeftRight * 2;
        imageHeight = (int) ((imageWidth) * 0.23);
        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        ImageView themeImage3 = new ImageView(this);
        layoutParam = layout.getLayoutParams();
        layoutParam.height = imageHeight;
        layout.setLayoutParams(layoutParam);
        addImageView(themeImage3, imageWidth, imageHeight);
        layout.addView(themeImage3, 0, param);

        // This order defines the slot numbers: a THEME entry with act_number n is drawn into
        // mImageTheme[n].
        mImageTheme = new ImageView[]{themeImage0,
                themeImage1, themeImage2,
                themeImage3, themeImage4,
                themeImage5, themeImage6,
                themeImage7,};

        // 添加主题点击事件
        for (int i = 0; i < mImageTheme.length; i++) {
            // The id equals the slot index and is read back as position in onClick below.
            mImageTheme[i].setId(i);
            mImageTheme[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断有没有数据
                    int position = v.getId();

                    // A slot is acted on only when the list exists and holds an entry there.
                    // Before any data arrives, taps do nothing.
                    if (themeActList != null
                            && position <= themeActList.length
                            && themeActList[position] != null) {
                        // 统计点击了哪个主题
                        if (3 == position) {
                            UmengStatisticsDateUtils.sendUmengClickEvent(ModLibrary.this,
                                    "click_douou_use_raiders");
                        }
                        ActionOperaUtils.actionOpera(ModLibrary.this,
                                themeActList[position]);

                        Utils.LOGD(TAG, "0" + themeActList[position].getAction());

                    }
                }
            });
        }
    }

    /**
     * Shared click target for the back button and the show-all text. Other ids fall through.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtn_back:
                finish();
                break;
            case R.id.mDisplayAll:
                // 查看更多
                CommonUtils.JumpActivity(ModLibrary.this,
                        ModLibraryAllModel.class);
                break;

            default:
                break;
        }
    }

    /**
     * Collects the FOCUS entries from mActivityList and caps them at 5. It places them into
     * focusActList by act_number and rebuilds the dots with the first one highlighted. When there
     * are none, focusActList is left unchanged.
     */
    public void getFocusData() {
        int size = 0;
        ArrayList<Tab_Activity> focusList = new ArrayList<Tab_Activity>();
        for (int i = 0; i < mActivityList.size(); i++) {
            if (FOCUS == mActivityList.get(i).getAct_type()) {
                focusList.add(mActivityList.get(i));
                size++;
            }
        }
        // Recomputed from the list, which gives the same value as the counter kept in the loop.
        size = focusList.size();
        Utils.LOGE(TAG, "1、size = " + size);
        // The gallery shows at most five pages.
        if (size > 5) {
            size = 5;
        }
        if (size <= 0) {
            Utils.LOGE(TAG, "获取焦点图信息失败");
        } else {
            focusActList = new Tab_Activity[size];
            for (int i = 0; i < size; i++) {
                // act_number picks the slot here, so focus entries must be numbered 0..size-1. A
                // duplicate number overwrites an earlier entry and leaves another slot null. A
                // number of 5 or more throws, and entries after the fifth are not read.
                focusActList[focusList.get(i).getAct_number()] = focusList
                        .get(i);
                Utils.LOGE(TAG, "focusList"
                        + focusActList[focusList.get(i).getAct_number()]
                        .getImage_url());
            }
            Utils.LOGE(TAG, "2、size = " + size);
            // 设置底部焦点切换点动态图
            addPointView(size);
            // Highlights dot 0 right after the rebuild.
            changeBottomPoint(0);
        }
    }

    /**
     * Runs after setThemePic on each load. It rebuilds focusActList, then attaches a new adapter
     * and listeners only when there is at least one focus entry.
     */
    private void setFocus() {

        getFocusData();
        if (focusActList != null && focusActList.length > 0) {
            adapter = new ModFocusAdapter(ModLibrary.this, focusActList);
            gallery.setAdapter(adapter);
            gallery.setChangePointHandler(mTaskHandler);
            // Starts at a multiple of the page count near the middle of the adapter, so the user
            // can scroll both ways and the first page is shown. For a count of 1000 and 3 pages,
            // 1000 / 3 / 2 * 3 = 498, and 498 % 3 = 0.
            gallery.setSelection((adapter.getCount() / focusActList.length / 2)
                    * focusActList.length);

            // No.0调用
            mTaskHandler.sendObjectMessage(
                    Task.TASK_OK, 0,
                    CHANGEPOINT);

            // Gallery positions run past the page count, so each click is mapped back to an entry:
            // position 7 with 3 pages is entry 1.
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 焦点图采用了无限循环模式，取余得到实际位置
                    int currentPosi = position % focusActList.length;

                    ActionOperaUtils.actionOpera(ModLibrary.this,
                            focusActList[currentPosi]);
                    UmengStatisticsDateUtils.sendUmengClickEvent(ModLibrary.this,
                            "click_modlibrary_focus");
                }
            });
            // The gallery serves as its own selection listener.
            gallery.setOnItemSelectedListener(gallery);

        }

    }

    /**
     * Rebuilds the eight theme slots from the given list and starts loading each THEME entry's
     * image into the view with the same index, with bitmapFail as the failure image. act_number
     * must be 0 to 7, since it indexes both arrays. Slots with no entry keep whatever image they
     * already show.
     */
    private void setThemePic(ArrayList<Tab_Activity> mActivityList) {
        // A fresh array on each call, so clicks never reach entries from an earlier load.
        themeActList = new Tab_Activity[8];

        for (int j = 0; j < mActivityList.size(); j++) {
            Utils.LOGD(TAG, "" + mActivityList.get(j).getAct_type());
            if (THEME == mActivityList.get(j).getAct_type()) {
                themeActList[mActivityList.get(j).getAct_number()] = mActivityList
                        .get(j);
                ImageView image = mImageTheme[mActivityList.get(j)
                        .getAct_number()];
                String imageUrl = mActivityList.get(j).getImage_url();
                Utils.LOGD(TAG, (mActivityList.get(j).getAct_type() == 1) + "");
                Utils.LOGD(TAG, "第" + mActivityList.get(j).getAct_number() + "项");
                // Loads asynchronously. The view fills in when FinalBitmap finishes, with at most
                // six loads at once under the settings made in onCreate.
                finalBitmap.display(image, imageUrl, null, bitmapFail);

            }

        }

    }

    /**
     * Wraps a raw gallery position to a page index: position 500 with 3 pages highlights dot 2.
     */
    private void changeBottomPoint(int position) {
        setShowPicPoint(position % focusActList.length);
    }

    /**
     * 设置底部滚动点
     */
    private void setShowPicPoint(int position) {
        // 获取焦点图的个数
        int size = focusActList.length;

        // Both lengths come from the same size in getFocusData, and this clamp keeps the loop
        // inside focus.
        if (size > focus.length) {
            size = focus.length;
        }
        for (int i = 0; i < size; i++) {
            // Exactly one dot is selected when position is below size.
            if (i == position) {
                focus[i].setImageResource(R.drawable.pic_point_select);
            } else {
                focus[i].setImageResource(R.drawable.pic_point_noselect);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Automatic sliding runs only while the screen is visible and stops in onStop.
        gallery.startSlide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gallery.stopSlide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the placeholder decoded in onCreate.
        Utils.recyleBitmap(bitmapFail);
    }
}
