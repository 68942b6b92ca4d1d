/*
 * Lists posters from the server in a grid and a swipeable detail gallery, downloads a chosen
 * poster and opens a downloaded one in ModelEnginActivity. The server reply fills the shared list
 * of maps, and the grid adapter, the detail adapter and the click handlers all index that list by
 * position. A download goes through FinalHttp, then a Task unzips the archive, reads
 * posterInfo.json into a DbTabPoster row in FinalDb and fetches any missing fonts. Progress,
 * completion and failure come back through mHandler as messages keyed by msg.arg1, and mHandler
 * updates the list entry and the controls. onDestroy stops the HTTP handlers and cancels the tasks
 * recorded in the two lists.
 */
package com.lanlebex.dollprint.activity;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.PosterDetailAdapter;
import com.lanlebex.dollprint.adapter.PosterGridAdapter;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.ZipUtil;
import com.lanlebex.dollprint.view.ProgressButton;
import com.lanlebex.dollprint.view.UGallery;
import com.quaranor.db.entity.DbTabPoster;
import com.selvedex.douou.activity.ModelEnginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPosterAct extends BaseActivity {
  
  /**
   * Message codes read from msg.arg1 in mHandler.onTaskObject. DOWNLOADING, DOWNLOADED and
   * NO_DOWNLOAD are also stored as the "download_status" value of a list entry, so each of these
   * constants serves both as a message code and as a state.
   */
  public static final int UPDATE_PROGRESS = 17;
  public static final int DOWNLOAD_NOTICE = 34;
  public static final int DOWNLOADING = 35;
  public static final int DOWNLOADED = 36;
  public static final int NO_DOWNLOAD = 37;
  public static final int RESET_DOWNLOAD = 38;
  
    private PosterGridAdapter mGridAdapter;
  private PosterDetailAdapter mDetailAdapter;
  private ImageView mIvBack;
  private TextView mTvTitle;
  private TextView mTvDownloadState;
  private GridView mDowloadList;
  private RelativeLayout mRlDetail;
  private ImageView mIvLeft;
  private ImageView mIvRight;
  private UGallery mIvDetailShow;
  private ProgressButton mBtnProgress;
  private FinalDb mFdb;
  
  /**
   * 该标记表示当前处于详情页
   */
  private boolean mIsDetail;
  
  /**
   * 从上一页传递过来的posterTypeID值
   */
  private String mPoster = "";
  /**
   * 从上一页传递过来的number值
   */
  private String mNumber = "";
  
  /**
   * One map per poster, with the keys pic_url, download_url, fonts, posterId, download_status and
   * progress. The index of a map is its position in both the grid and the gallery. paserJson only
   * appends to this list, and the handler callbacks change entries in place.
   */
  private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
  /**
   * Unzip and save tasks started from download callbacks, kept so that onDestroy can cancel them.
   */
  private ArrayList<Task> mDealPosterTaskList = new ArrayList<Task>();
  /**
   * FinalHttp download handles, kept so that onDestroy can stop downloads that are still running.
   */
  private ArrayList<HttpHandler<File>> mDownloadHandlerList = new ArrayList<HttpHandler<File>>();
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_download);
    
    initView();
        initListener();
        
        // mFdb must be set before the server replies, because paserJson calls checkDownloadedByid,
        // which queries it.
        mFdb = Common.getFinalDb(this);
        // With no extras no request is sent, so the list and both adapters stay empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bdl = getIntent().getExtras();
            mPoster = bdl.getString("poster_type");
            mNumber = bdl.getString("number");
            // The wheel dialog is dismissed in onTaskOk after the list is parsed, or in
            // onTaskFailed.
            Common.showWheelDialog(DownloadPosterAct.this);
            TaskService.newTask(new ConnectServerTask(DownloadPosterAct.this,
                    mHandler, CommonVariable.AppServcice.listPoster,
                    new String[][] {
                            {"lang", CommonVariable.sCurrentCountry },
                            {"poster_type", mPoster }, {"number", mNumber },
                    {"status", CommonVariable.sPosterStatus }}));
        }
    }
    
  /**
   * 初始化所有组件
   */
  private void initView() {
    // All sizes are fractions of the screen size. For example, a 1080 px wide screen gives a left
    // margin of (int)(1080*0.048)=51 and a grid spacing of (int)(1080*0.0277)=29.
    int heightScreen = Common.getScreenHeight(this);
    int widthScreen = Common.getScreenWidth(this);
    
    mTvTitle = (TextView) findViewById(R.id.tv_title_id);
        mIvBack = (ImageView) findViewById(R.id.iv_back_id);
    
    mDowloadList = (GridView) findViewById(R.id.list_download);
    RelativeLayout.LayoutParams rlDownListParams = (RelativeLayout.LayoutParams) mDowloadList
        .getLayoutParams();
    rlDownListParams.leftMargin = (int) (widthScreen * 0.048);
    rlDownListParams.topMargin = (int) (heightScreen * 0.03);
    mDowloadList.setLayoutParams(rlDownListParams);
    mDowloadList
        .setHorizontalSpacing((int) (widthScreen * 0.0277));
    mDowloadList.setVerticalSpacing((int) (widthScreen * 0.0277));
    // The grid item width is 20.5% of the screen width, which is 221 px on a 1080 px screen.
    // mHandler is also passed to the adapter.
    mGridAdapter = new PosterGridAdapter(this,
        (int) (widthScreen * 0.205), 0.664f, mHandler);
    mDowloadList.setAdapter(mGridAdapter);
    
    mRlDetail = (RelativeLayout) findViewById(R.id.rl_download_detail);
    mIvLeft = (ImageView) findViewById(R.id.iv_left);
    RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mIvLeft
        .getLayoutParams();
    // Both arrow buttons are squares with a side of 13.3% of the screen width, for example 143 px
    // on a 1080 px screen.
    leftParams.width = (int) (widthScreen * 0.133);
    leftParams.height = (int) (widthScreen * 0.133);
    mIvLeft.setLayoutParams(leftParams);
    mIvRight = (ImageView) findViewById(R.id.iv_right);
    RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mIvRight
        .getLayoutParams();
    rightParams.width = (int) (widthScreen * 0.133);
    rightParams.height = (int) (widthScreen * 0.133);
    mIvRight.setLayoutParams(rightParams);
    
    mIvDetailShow = (UGallery) findViewById(R.id.show_pic);
    RelativeLayout.LayoutParams galeryParams = (RelativeLayout.LayoutParams) mIvDetailShow
        .getLayoutParams();
    galeryParams.topMargin = (int) (heightScreen * 0.052);
    galeryParams.width = (int) (widthScreen * 0.733);
    galeryParams.height = (int) (heightScreen * 0.62);
    mIvDetailShow.setLayoutParams(galeryParams);
    mIvDetailShow.setChangePointHandler(mHandler);
    
    // The detail adapter and the grid adapter get the same list in paserJson, so a grid position
    // can be used directly as a gallery position.
    mDetailAdapter = new PosterDetailAdapter(this);
    mIvDetailShow.setAdapter(mDetailAdapter);
    
    mTvDownloadState = (TextView) findViewById(R.id.tv_download_status);
    mBtnProgress = (ProgressButton) findViewById(R.id.btn_download);
    RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) mBtnProgress
        .getLayoutParams();
    btnParams.height = (int) (heightScreen * 0.075);
    mBtnProgress.setLayoutParams(btnParams);
    
    // The button only draws a filled background, and setProgress with a value from 0 to 100 sets
    // how full it is. 100 marks a poster that is downloaded and ready to use.
    mBtnProgress.onlyDoBg();
    mBtnProgress.setType(0);
    mBtnProgress.setNeedOutRect(false);
    mBtnProgress.setSecondColor(getResources().getColor(
        R.color.color_control_bar_bkg_value));
    mBtnProgress.setBkgColor(getResources().getColor(
        R.color.redOrange));
    mBtnProgress.setProgress(0);
  }
  
  /**
   * 该方法为进入详情方法
   * 
   * @param position
   *          要打开进入详情页的传来的position
   */
  private void intoDetail(int position) {
    // Setting mIsDetail makes back() close the detail layer instead of finishing. It also makes
    // RESET_DOWNLOAD refresh the detail controls instead of the grid.
    mIsDetail = true;
    // Changing the selection fires onItemSelected, which sets the title, the arrows and the button
    // state for this poster.
    mIvDetailShow.setSelection(position);
    mRlDetail.setVisibility(View.VISIBLE);
  }
  
    private void initListener() {
    mIvBack.setOnClickListener(mListener);
    mBtnProgress.setOnClickListener(mListener);
    mTvDownloadState.setOnClickListener(mListener);
    mIvLeft.setOnClickListener(mListener);
    mIvRight.setOnClickListener(mListener);
    mDowloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // The grid position is passed straight to the gallery, which works only because both
        // adapters show the same list in the same order.
        intoDetail(position);
      }
    });
    
    mIvDetailShow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
          int position, long id) {
        // The button state comes from the database and the files on disk, not from the list's
        // download_status. A poster still downloading therefore shows the download label here. The
        // check can also delete a stale database row.
        if (checkDownloadedByid((String) list.get(position).get(
            "posterId"))) {
          mBtnProgress.setProgress(100);
          mTvDownloadState.setText("使用");
          mTvDownloadState.setCompoundDrawables(null, null, null, null);
        } else {
          mBtnProgress.setProgress(0);
          mTvDownloadState.setText("下载");
          Drawable downIcon = getResources().getDrawable(
              R.drawable.icon_little_download);
          downIcon.setBounds(0, 0, downIcon.getMinimumWidth(),
              downIcon.getMinimumHeight());
          mTvDownloadState
              .setCompoundDrawables(downIcon, null, null, null);
        }
        // The left arrow is hidden on the first item and the right arrow on the last, so a single
        // poster hides both.
        if (position == 0) {
          mIvLeft.setVisibility(View.GONE);
        } else {
          mIvLeft.setVisibility(View.VISIBLE);
        }
        if (position == list.size() - 1) {
          mIvRight.setVisibility(View.GONE);
        } else {
          mIvRight.setVisibility(View.VISIBLE);
        }
        // The title shows a 1-based counter. Position 2 of 5 posters gives "3/5".
        mTvTitle.setText((position + 1) + "/" + list.size());
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }
    
    TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
        @Override
        public void onTaskObject(Message msg) {
      switch (msg.arg1) {
      // msg.obj is the Integer index of the poster in list.
      case DOWNLOAD_NOTICE:
        // 开始下载的通知handler
        int selectindex = (Integer) msg.obj;
        downloadPoster(DownloadPosterAct.this, selectindex, list,
            mHandler);
        break;
      case UPDATE_PROGRESS:
        // 进度更新handler
        Bundle bdl = (Bundle) msg.obj;
        
        int progress = bdl.getInt("progress");
        // Progress is held at 95 so the bar never looks finished while the archive is still being
        // unzipped and saved. For example, an onLoading value of 100 shows 95, and only DOWNLOADED
        // sets the bar to 100.
        if (progress > 95) {
          progress = 95;
        }
        int selectPosition = bdl.getInt("selectPosition");
        mBtnProgress.setProgress(progress);
        mTvDownloadState.setText("下载中");
        mTvDownloadState
            .setCompoundDrawables(null, null, null, null);
        list.get(selectPosition)
            .put("download_status", DOWNLOADING);
        list.get(selectPosition).put("progress", progress);
        mGridAdapter.updateList(list);
        break;
      case DOWNLOADED:
        // 下载完成handler
        selectindex = (Integer) msg.obj;
        // Marking the entry DOWNLOADED makes the next tap on the button call useCurruntPoster
        // instead of starting a download.
        list.get(selectindex).put("download_status", DOWNLOADED);
        list.get(selectindex).put("progress", 100);
        mTvDownloadState.setText("使用");
        mBtnProgress.setProgress(100);
        mTvDownloadState
            .setCompoundDrawables(null, null, null, null);
        mGridAdapter.updateList(list);
        break;
      case RESET_DOWNLOAD:
        // 下载错误handler，重置状态
        selectindex = (Integer) msg.obj;
        // Setting the entry back to NO_DOWNLOAD with progress 0 lets a later tap start the
        // download again.
        list.get(selectindex).put("download_status", NO_DOWNLOAD);
        list.get(selectindex).put("progress", 0);
        // In detail mode only the detail button and label are reset. The grid adapter is refreshed
        // only when the grid is showing.
        if (mIsDetail) {
          mBtnProgress.setProgress(0);
          mTvDownloadState.setText("下载");
          Drawable downIcon = getResources()
              .getDrawable(R.drawable.icon_little_download);
          downIcon.setBounds(0, 0, downIcon.getMinimumWidth(),
              downIcon.getMinimumHeight());
          mTvDownloadState.setCompoundDrawables(downIcon, null,
              null, null);
        } else {
          mGridAdapter.updateList(list);
        }
        break;
      default:
        break;
      }
    }

    @Override
        public void onTaskOk(Message msg) {
            switch (msg.arg1) {
            // 海报列表请求成功
            case 10006:
                // The parsed reply is handled before the wheel dialog is dismissed.
                JSONObject jObj = (JSONObject) msg.obj;
                paserJson(jObj);
                Common.dismissWheelDialog();
                break;
            default:
                break;
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            // The error text is shown for 2000 ms only when the message carries one, but the
            // dialog is always dismissed.
            if (msg.obj != null) {
                ToastUtil.showToast(
                  DownloadPosterAct.this,
                        msg.obj.toString(), 2000);
            }
            Common.dismissWheelDialog();
        }
    };
    
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_back_id:
        back();
                break;
            case R.id.btn_download:
      case R.id.tv_download_status:
        // The gallery's selected position is the index into list. An entry that is DOWNLOADING
        // matches neither branch, so tapping during a download does not start a second one.
        int selectPosition = mIvDetailShow.getSelectedItemPosition();
        
        if (DOWNLOADED == (Integer) list.get(selectPosition).get(
            "download_status")) {
          useCurruntPoster(selectPosition);
        } else if (NO_DOWNLOAD == (Integer) list.get(
            selectPosition).get("download_status")) {
          downloadPoster(DownloadPosterAct.this, selectPosition,
              list, mHandler);
        }
        break;
      case R.id.iv_left:
        // The arrows send a D-pad key to the gallery, which moves it by one item and fires
        // onItemSelected.
        mIvDetailShow.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        break;
      case R.id.iv_right:
        mIvDetailShow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        break;
            default:
                break;
            }
        }
    };
    
  /**
   * 该方法为解析服务器返回的json，并用adapter更新界面
   */
    private void paserJson(JSONObject jObj) {
        try {
            // Expects Output.poster_list to be an array of objects with id, posterImgUrl,
            // posterUrl and fontList. fontList is stored as its raw string and is parsed only
            // after download, by paserFontJson.
            JSONObject jOutput = jObj.getJSONObject("Output");
            JSONArray jArray = jOutput.getJSONArray("poster_list");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jdata = (JSONObject) jArray.opt(i);
                String posterId = jdata.getString("id");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pic_url", jdata.getString("posterImgUrl"));
                map.put("download_url", jdata.getString("posterUrl"));
                map.put("fonts", jdata.getString("fontList"));
                map.put("posterId", posterId);
                // The initial state of each poster depends on whether it already exists in the
                // database and on disk.
                if (checkDownloadedByid(posterId)) {
                    map.put("download_status", DOWNLOADED);
        } else {
          map.put("download_status", NO_DOWNLOAD);
        }
        map.put("progress", 0);
                // Entries are appended and never replaced, so a second reply would add the posters
                // again.
                list.add(map);
            }
      // A missing key throws JSONException partway through the loop. The maps added before it stay
      // in list, but these two updateList calls are skipped.
      mDetailAdapter.updateList(list);
      mGridAdapter.updateList(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
  
  /**
   * 该方法为当前这条海报是否已经下载完毕
   * 
   * @param posterId
   *          当前这条海报的id，服务器上给定的
   * @return true，表示已经下载；false，表示没有下载
   */
    private boolean checkDownloadedByid(String posterId) {
        boolean isDOwnload = false;
    // The poster id is escaped with sqlEscapeString before it goes into the where clause, so an id
    // of 12 gives posterDetailID='12'.
    List<DbTabPoster> posterList = mFdb.findAllByWhere(DbTabPoster.class,
        "posterDetailID=" + DatabaseUtils.sqlEscapeString(posterId));
    if (posterList != null && posterList.size() > 0) {
      // A poster counts as downloaded only when a database row exists and both the big image file
      // and the thumbnail file are present.
      if (FileSizeUtil.isFileExist(Sdcard3DprintUtil
                .getPosterBigPath(posterId))
                && FileSizeUtil.isFileExist(Sdcard3DprintUtil
                        .getPosterThmbPath(posterId))) {
            isDOwnload = true;
        } else {
                // 如果在数据库中有记录，但是文件不存在，这说明数据出错需要删除该条记录
        mFdb.deleteByWhere(DbTabPoster.class, "posterDetailID="
            + DatabaseUtils.sqlEscapeString(posterId));
            }
        } else {
      Utils.LOGE(TAG, "checkDownloadedByid >>>>>> posterList == null");
        }
    return isDOwnload;
    }
    
  /**
   * 该方法为底部的使用按钮，点击添加当前的海报
   * 
   * @param selectPosition
   *          当前选择的海报在list中的位置
   */
    private void useCurruntPoster(int selectPosition) {
        Bundle bdl = new Bundle();
        bdl.putInt("VIEW_ID", 1006);
    // poster_id is the server id, which downloadPoster also saved as posterDetailID in the
    // DbTabPoster row.
    bdl.putString("poster_id", (String) list.get(selectPosition).get(
        "posterId"));
    Common.JumpActivity(DownloadPosterAct.this, ModelEnginActivity.class,
                bdl, true);
    }
  
  /**
   * 该方法为返回上一步
   */
  private void back() {
    // Back works on two levels: it first closes the detail layer, and only when the grid is
    // showing does it finish the activity.
    if (mIsDetail) {
      mRlDetail.setVisibility(View.GONE);
      // The title goes back to fixed text instead of the "n/total" counter shown in detail mode.
      mTvTitle.setText("更多素材");
      mIsDetail = false;
    } else {
      finish();
    }
  }
  
    /**
     * 监听返回键用于返回上一步
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
      back();
            // The BACK key is consumed here and super is not called, so the activity finishes only
            // through back().
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    // Bitmaps are released, running downloads stopped and pending tasks cancelled before
    // super.onDestroy.
    mGridAdapter.recycleBitmap();
    mDetailAdapter.recycleBitmap();
    for (int i = 0; i < mDownloadHandlerList.size(); i++) {
      mDownloadHandlerList.get(i).stop();
        }
    for (int i = 0; i < mDealPosterTaskList.size(); i++) {
            TaskService.cancelTask(mDealPosterTaskList.get(i));
        }
        super.onDestroy();
    }
    
    /**
     * 下载海报方法
     * 
     * @param cxt
     * @param selectPosition
     *          当前要下载的海报在传进来的list中的位置
     * @param list
     *          该海报被集合在哪个集合中
     * @param handler
     *          主线程handler
     */
    public void downloadPoster(final Context cxt, final int selectPosition,
            List<Map<String, Object>> list, final TaskService.TaskHandler handler) {
    // Gets its own FinalDb from cxt for the work done in the success Task.
    final FinalDb fDb = Common.getFinalDb(cxt);
    final String posterURl = (String) list.get(selectPosition).get(
            "download_url");
    final String posterID = (String) list.get(selectPosition).get("posterId");
    final String parentPath = Sdcard3DprintUtil
        .getPosterParentPath(posterID);
    final String fontsInfo = (String) list.get(selectPosition).get("fonts");
    // 该判断如果目录不存在就拿去新建，如果存在直接跳过了
    FileSizeUtil.isFolderExists(parentPath);
    // The target path is the poster folder plus the last part of the URL after "/", as
    // StringHelper.getSubStringRight extracts it.
    final String targetURL = parentPath
        + StringHelper.getSubStringRight(posterURl, "/", true);
    FinalHttp fh = new FinalHttp();
    // The third argument, false, turns off resuming in FinalHttp, so each download starts from the
    // beginning of the file.
    HttpHandler<File> downloadHandler = fh.download(posterURl, targetURL,
        false, new AjaxCallBack<File>() {
          
          @Override
          public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // On failure the whole poster folder is deleted, partial files included, and the entry
            // is reset through RESET_DOWNLOAD.
            FileSizeUtil.delAllFile(parentPath);
            handler.sendObjectMessage(selectPosition, RESET_DOWNLOAD);
          }
          
          @Override
          public void onLoading(long count, long current) {
            // The percentage is computed in long before the cast, so large files do not overflow
            // int. For example, 512000 of 2048000 bytes gives 25.
            int progress = (int) (current * 100 / count);
            Bundle bdl = new Bundle();
            bdl.putInt("selectPosition", selectPosition);
            bdl.putInt("progress", progress);
            handler.sendObjectMessage(bdl, UPDATE_PROGRESS);
          }
          
          @Override
          public void onSuccess(final File t) {
                // Unzipping, parsing, saving and font fetching run inside a Task given to
                // TaskService. The Task is recorded so that onDestroy can cancel it.
                Task downloadPosterTask = new Task(cxt) {

                    @Override
                    public void run() {
                Utils.LOGD(cxt.getClass(),
                                        "# downloaded file path = "
                    + t.getAbsolutePath());
                // The archive is found by its ".zip" ending inside the poster folder, not through
                // the file t. It is then extracted into that same folder and deleted.
                String zipFile = FileSizeUtil.getFileNameEnd(parentPath,
                        ".zip");
                Utils.LOGD(cxt.getClass(), "#has zip file poster."
                                        + zipFile);
                ZipUtil.upZipFile(zipFile, parentPath);
                FileSizeUtil.delFolder(zipFile);
                DbTabPoster posterEntity = paserPosterJson(parentPath,
                                        posterID);
                // A null entity means posterInfo.json was missing or invalid, and the entry is
                // reset through RESET_DOWNLOAD.
                if (null == posterEntity) {
                    Utils.LOGD(cxt.getClass(), "#posterEntity == null");
                    handler.sendObjectMessage(selectPosition, RESET_DOWNLOAD);
                } else {
                  List<DbTabPoster> posterList = fDb.findAllByWhere(
                          DbTabPoster.class, "posterDetailID="
                    + DatabaseUtils.sqlEscapeString(posterEntity.getPosterDetailID()));
                  // Updating an existing row, or saving a new one, keeps one row per
                  // posterDetailID.
                  if (posterList != null && posterList.size() > 0) {
                    fDb.update(posterEntity);
                  } else {
                    fDb.save(posterEntity);
                  }
                  // A fontList that does not parse gives an empty list, so no fonts are fetched.
                  ArrayList<Map<String, Object>> fontInfoList = paserFontJson(fontsInfo);
                  File[] fontFiles = FileUtil.listFilePath(Sdcard3DprintUtil
                    .getFontsPath());
                  boolean isDown = false;
                  ArrayList<Map<String, Object>> fontsDownloadList = new ArrayList<Map<String, Object>>();
                  for (int i = 0; i < fontInfoList.size(); i++) {
                    Map<String, Object> dataMap = fontInfoList.get(i);
                    String fontName = (String) dataMap.get("font_name");
                    // A font counts as present when the part of a file name before "." (as
                    // StringHelper.getSubStringLeft returns it) equals the font name. If j reaches
                    // fontFiles.length, no file matched.
                    int j = 0;
                    for (; j < fontFiles.length; j++) {
                      if (StringHelper.getSubStringLeft(
                          fontFiles[j].getName(), ".", false)
                          .equals(fontName)) {
                        Utils.LOGD(DownloadPosterAct.this.TAG, "这个字体\""
                              + fontName + "\",本地已经存在了");
                        break;
                      }
                    }
                    if (j == fontFiles.length) {
                      Utils.LOGD(DownloadPosterAct.this.TAG, "这个字体\""
                            + fontName + "\",本地不存在，需要下载");
                      fontsDownloadList.add(dataMap);
                      isDown = true;
                    }
                  }
                  // downloadFonts runs to completion inside this Task before DOWNLOADED is sent.
                  // DOWNLOADED is sent in both branches, even when a font download failed.
                  if (isDown) {
                    downloadFonts(fontsDownloadList);
                    handler.sendObjectMessage(selectPosition,
                                                        DOWNLOADED);
                  } else {
                    // 将成功下载的消息发回到主线程
                    handler.sendObjectMessage(selectPosition,
                                                        DOWNLOADED);
                  }
                }
                    }

                };
                TaskService.newTask(downloadPosterTask);
                mDealPosterTaskList.add(downloadPosterTask);
          }
        });
    mDownloadHandlerList.add(downloadHandler);
    }
  
    private void downloadFonts(ArrayList<Map<String, Object>> fontsDownloadList) {
    // A null or empty list only logs a message and returns.
    if (fontsDownloadList == null || fontsDownloadList.size() <= 0) {
    Utils.LOGD(TAG, "字体下载集合有误！");
      return;
    }
    for (int i = 0; i < fontsDownloadList.size(); i++) {
      String fontName = (String) fontsDownloadList.get(i).get(
          "font_name");
      String fontDownload = (String) fontsDownloadList.get(i).get(
          "font_download");
      // Each font is written under a ".tmp" name and renamed to its final path only after the
      // whole stream is copied.
      String savaPath = Sdcard3DprintUtil
          .getFontsPathByFileName(fontName) + ".tmp";
      try {
        URL surl = new URL(fontDownload);
        Utils.LOGD(TAG, "url openConnection");
        HttpURLConnection connection = (HttpURLConnection) surl
            .openConnection();
        // The connect and read timeouts come from Common, so a stalled server makes getInputStream
        // or read throw an IOException.
        connection.setConnectTimeout(Common.SOCK_CONN_TIMEOUT);
        connection.setReadTimeout(Common.SOCK_READ_TIMEOUT);
        Utils.LOGD(TAG, "openConnection getInputStream");
        InputStream istream = connection.getInputStream();
        File dir = new File(Sdcard3DprintUtil.getFontsPath());
        // The fonts folder is created before the output stream is opened, because FileOutputStream
        // needs the parent folder to exist.
        if (!dir.exists()) {
          dir.mkdirs();
          Utils.LOGD(TAG, "创建了新目录："
              + Sdcard3DprintUtil.getFontsPath());
        }
        OutputStream output = new FileOutputStream(savaPath);
        byte buffer[] = new byte[4 * 1024];
        int readLen = 0;
        Utils.LOGD(TAG, "read while");
        while ((readLen = istream.read(buffer)) != -1) {
          output.write(buffer, 0, readLen);
        }
        output.flush();
        output.close();
        istream.close();
        FileUtil.renameFile(savaPath, Sdcard3DprintUtil
            .getFontsPathByFileName(fontName));
      } catch (IOException e) {
        e.printStackTrace();
        // On an IOException the partial ".tmp" file is deleted and the method returns, so the
        // fonts after it in the list are not fetched.
        FileSizeUtil.deleteFile(savaPath);
        return;
      }
    }
    }
    
    /**
     * Parses the fontList string as an array of objects with fontName and fontDownload. Any JSON
     * error clears the result, so an invalid fontList never gives a partial list.
     */
    private ArrayList<Map<String, Object>> paserFontJson(String result) {
    ArrayList<Map<String, Object>> fontNameList = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jonArray = new JSONArray(result);
            for (int i = 0; i < jonArray.length(); i++) {
                JSONObject fontInfo = (JSONObject) jonArray.opt(i);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("font_name", fontInfo.getString("fontName"));
        dataMap.put("font_download", fontInfo.getString("fontDownload"));
        fontNameList.add(dataMap);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      fontNameList.clear();
        }
    return fontNameList;
    }
    
  private DbTabPoster paserPosterJson(String parentPath, String posterID) {
    // The unzipped content must contain posterInfo.json at the top of the poster folder.
    String configJsonFile = parentPath + "/posterInfo.json";
    String resultInfo = getJsonFromFile(configJsonFile);
        DbTabPoster posterEntity = null;
    if (null == resultInfo) {
      Utils.LOGD("paserPosterJson", "下载的文件中没有配置文件");
    } else {
      posterEntity = new DbTabPoster();
            try {
                JSONObject jObj = new JSONObject(resultInfo);
                posterEntity.setHaveText(jObj.getInt("haveText"));
                posterEntity.setTextInfo(jObj.getString("textInfo"));
                posterEntity.setModelInfo(jObj.getString("modelInfo"));
                posterEntity.setPosterAmountID(jObj
                        .getString("posterAmountID"));
                // The type id is taken from mPoster, the poster_type this screen was opened with.
                posterEntity.setPosterTypeID(mPoster);
                posterEntity.setPosterDetailID(posterID);
                // The image paths come from the same Sdcard3DprintUtil methods that
                // checkDownloadedByid uses, so a saved row and its file check point to the same
                // files.
                posterEntity.setPosterImgPath(Sdcard3DprintUtil
                        .getPosterBigPath("" + posterEntity.getPosterDetailID()));
                posterEntity
                        .setPosterImgThmbPath(Sdcard3DprintUtil
                                .getPosterThmbPath(""
                                        + posterEntity
                                                .getPosterDetailID()));
                posterEntity.setPosterImgParenttPath(Sdcard3DprintUtil
                        .getPosterParentPath(""
                                + posterEntity.getPosterDetailID()));
                Utils.LOGD(
                        "paserPosterJson",
                        "haveText = "
                                + posterEntity.getHaveText()
                                + "\ntextInfo = "
                                + posterEntity.getTextInfo()
                                + "\nmodelInfo = "
                                + posterEntity.getModelInfo()
                                + "\nposterAmountID = "
                                + posterEntity.getPosterAmountID()
                                + "\nposterDetailID = "
                                + posterEntity.getPosterDetailID()
                                + "\nPosterImgPath = "
                                + posterEntity.getPosterImgPath()
                                + "\nPosterImgThmbPath = "
                                + posterEntity.getPosterImgThmbPath()
                                + "\nPosterImgParenttPath = "
                                + posterEntity
                                        .getPosterImgParenttPath()
                                + "\nposterTypeID = "
                                + posterEntity.getPosterTypeID());
            } catch (JSONException e) {
                e.printStackTrace();
        // A missing or mistyped key discards the partly filled entity, which makes the caller send
        // RESET_DOWNLOAD.
        posterEntity = null;
            }
        }
    return posterEntity;
    }
    
  /**
   * Reads the file line by line and joins the lines without newlines. It returns null when the
   * file cannot be opened or read. An empty file returns "", which then fails JSON parsing in
   * paserPosterJson.
   */
  private String getJsonFromFile(String configJsonFile) {
        String resultInfo = null;
        try {
      resultInfo = "";
      InputStreamReader inputReader = new InputStreamReader(
                new FileInputStream(configJsonFile));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
      while ((line = bufReader.readLine()) != null) {
        resultInfo += line;
      }
      Utils.LOGD("getJsonFromFile", resultInfo);
        } catch (Exception e) {
            e.printStackTrace();
            resultInfo = null;
        }
    return resultInfo;
    }
}
