/*
 * Fetches the notification list from the server, turns each JSON entry into a Tab_Notification
 * and, for a logged-in user, passes the list to CheckNotification. run() runs ConnectServerTask on
 * the current thread with language and token, and its reply goes to mTaskHandler. A server failure
 * sends an empty failure to the caller. A parsing exception is only logged, and whatever list
 * exists at that point still goes forward.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Message;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.TaskService.TaskHandler;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class checkNoticeTask extends Task{
    private static final String TAG = "checkNoticeTask";
    /**
     * Used for ConnectServerTask, UserInfoUtils lookups and CheckNotification.
     */
    private Context context;
    /**
     * The caller's handler; it gets failures directly, and results through CheckNotification.
     */
    private TaskHandler mHandler;
    /**
     * Null until a reply reaches the list-creation step; rebuilt on each successful reply.
     */
    private ArrayList<Tab_Notification> mNoticeData;

    public checkNoticeTask(Context ctx, TaskHandler hanlder)
    {
        super(ctx,hanlder);
        mHandler = hanlder;
        context = ctx ;
    }

    /**
     * Parses the notification reply and hands the entities on.
     */
    TaskHandler mTaskHandler = new TaskHandler(){
        public void onTaskOk(Message msg)
        {
            try
            {
                JSONObject jsonObj = (JSONObject)msg.obj;
                JSONObject data = jsonObj.getJSONObject("Output");
                JSONArray Notifications = data.getJSONArray("Notifications");
                // Created before the loop, so an exception partway through leaves a partial list
                // that still reaches CheckNotification.
                mNoticeData = new ArrayList<Tab_Notification>();
                Utils.LOGD(TAG, "获得通知总数量" +  Notifications.length());
                for(int i = 0 ; i< Notifications.length(); i++)
                {
                    // A non-object entry throws ClassCastException, which the catch(Exception)
                    // below catches.
                    JSONObject NoticeObj = (JSONObject)Notifications.opt(i);
                    Tab_Notification mNoticeEntity = new Tab_Notification();

                    mNoticeEntity.setChecked(false);

                    mNoticeEntity.setType(Common.String2Int(NoticeObj.getString("NOTIFY_TYPE")));
                    // ID is read as a string only to test for emptiness, then read as an int.
                    if(!ToolUtil.isEmpty(NoticeObj.getString("ID")))
                    {
                        mNoticeEntity.setId(NoticeObj.getInt("ID"));
                        Utils.LOGD(TAG, "ID = " + NoticeObj.getInt("ID"));
                    }

                    mNoticeEntity.setNotify_title(NoticeObj.getString("NOTIFY_TITLE"));
                    mNoticeEntity.setNotify_desc(NoticeObj.getString("NOTIFY_DESC"));

                    long startTime ;
                    // The field is tested as a string but read as an object holding a long "time".
                    // The start time is stored formatted by DataUtils.getStringDateShort, while
                    // the end time is stored raw, so 12345 becomes "12345".
                    if(!ToolUtil.isEmpty(NoticeObj.getString("NOTIFY_START_TIME")))
                    {
                        JSONObject startjson = NoticeObj.getJSONObject("NOTIFY_START_TIME");
                        startTime = startjson.getLong("time");
                        Utils.LOGD(TAG, "startTime = " + startTime);
                        mNoticeEntity.setNotify_start_time(DataUtils.getStringDateShort(startTime + ""));
                    }
                    long endTime ;
                    if(!ToolUtil.isEmpty(NoticeObj.getString("NOTIFY_END_TIME")))
                    {
                        JSONObject endjson = NoticeObj.getJSONObject("NOTIFY_END_TIME");
                        endTime = endjson.getLong("time");
                        Utils.LOGD(TAG, "endTime = " + endTime);
                        mNoticeEntity.setNotify_end_time(endTime + "");
                    }

                    // Only this time key is optional (guarded by has()); the others throw if
                    // missing and abort the rest of the loop.
                    if(NoticeObj.has("STATUS_CHANGE_TIME")&&!ToolUtil.isEmpty(NoticeObj.getString("STATUS_CHANGE_TIME")))
                    {
                        JSONObject endjson = NoticeObj.getJSONObject("STATUS_CHANGE_TIME");
                        long changeTime = endjson.getLong("time");
                        Utils.LOGD(TAG, "changeTime = " + changeTime);
                        mNoticeEntity.setChange_time(changeTime + "");
                    }

                    // NOTIFY_TIME is required; it is formatted the same way as the start time.
                    JSONObject Timejson = NoticeObj.getJSONObject("NOTIFY_TIME");
                    long notifyTime = Timejson.getLong("time");

                    Utils.LOGD(TAG, "notifyTime = " + notifyTime);
                    mNoticeEntity.setNotify_time(DataUtils.getStringDateShort(notifyTime + ""));


                    // Every entry gets the same drawable, whatever its type.
                    mNoticeEntity.setTypePic(R.drawable.custom_dialog_bg);

                    String detailinfoStr =NoticeObj.getString("NOTIFY_DETAIL_INFO");
                    mNoticeEntity.setNoticeDetailInfo(detailinfoStr);

                    String action = NoticeObj.getString("ACTION");
                    mNoticeEntity.setAction(action);

                    if(action.startsWith("app://")&&"ModlibraryThemeDetail".equals(StringHelper.getSubString2(action, "/", "?"))&&!ToolUtil.isEmpty(NoticeObj.getString("modeltheme")))
                    {
                        JSONObject modelThemeObj = NoticeObj.getJSONObject("modeltheme");
                        mNoticeEntity.setNoti_theme_back(modelThemeObj.getString("themeBkg"));
                        mNoticeEntity.setNoti_theme_deco(modelThemeObj.getString("themeDesc"));
                        mNoticeEntity.setNoti_theme_name(modelThemeObj.getString("themeName"));

                    }

                    if(action.startsWith("app://"))
                    {
                        // ModModelDetail actions keep the modelRole string as it is.
                        if("ModModelDetail".equals(StringHelper.getSubString2(action, "/", "?")))
                        {
                            String modelRoleInfo = NoticeObj.getString("modelRole");
                            mNoticeEntity.setNoti_modelRoleInfo(modelRoleInfo);
                            Utils.LOGD(TAG, mNoticeEntity.getNoti_modelRoleInfo());
                        }
                    }
                    else if(action.startsWith("order://"))
                    {
                        mNoticeEntity.setId(Common.String2Int(StringHelper.getSubStringRight(action, "/", false)));
                        Utils.LOGE(TAG, "getId" + mNoticeEntity.getId());
                    }

                    Utils.LOGD(TAG, "通知类型是活动信息" + i + " type = " + NoticeObj.getString("NOTIFY_TYPE") + " title = " + NoticeObj.getString("NOTIFY_TITLE")
                            + " time = " + NoticeObj.getString("NOTIFY_START_TIME") + " desc = " + NoticeObj.getString("NOTIFY_DESC"));

                    mNoticeData.add(mNoticeEntity);

                }


            }
            catch(Exception e)
            {
                e.printStackTrace();

            }
            // Only for logged-in users; otherwise this path sends the caller no message at all.
            if (mNoticeData != null&&UserInfoUtils.isUserAlreadyLogin(context))
            {
                // 逐条判断tab_noticication里的数据
                Utils.LOGD(TAG, "开始检测通知的实时性");
                // The caller's handler is passed on, so CheckNotification reports straight to the
                // caller.
                TaskService.newTask(new CheckNotification(context, mHandler, mNoticeData));
            }

        }

        public void onTaskFailed(Message msg)
        {
            // The server's failure content is not passed on; the caller gets an empty failure.
            mHandler.sendEmptyFailedMessage();
        }

    };

    @Override
    public void run()
    {
        // run() is called directly, so the request blocks this task's thread instead of being
        // queued through TaskService.
        new ConnectServerTask(
                context,
                mTaskHandler,
                CommonVariable.AppServcice.listNotify,
                new String[][]
                        {
                                {"lang",  CommonVariable.sCurrentCountry},
                                {"token",UserInfoUtils.getsUserToken(context)}
                        }
        ).run();
    }

}
