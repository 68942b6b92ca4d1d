/*
 * Sends one blocking cancel request for the stored order number and, unless the task was told to
 * exit meanwhile, turns the reply into exactly one handler message. run builds the parameters and
 * screens out a null reply. parserJson reads the numeric status, where 0 means cancelled. Failures
 * carry code 4100, except a reply whose status cannot be read as an int, which carries 36868.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to cancel one order and reports back to the handler: TASK_OK with code 4099 on
 * success, or TASK_FAILED on failure.
 */
public class CancelOrderTask extends Task
{
  /**
   * Sent as the order_id parameter in decimal text.
   */
  private int mBillNum;

  private Activity mAct;

  private TaskService.TaskHandler mHandler;

  private static final String TAG = "CancelOrderTask";

  public CancelOrderTask(Activity act, TaskService.TaskHandler hanlder, int orderId)
  {
    super(act, hanlder);
    this.mAct = act;
    this.mBillNum = orderId;
    this.mHandler = hanlder;
  }

  @Override
  public void run()
  {
    // The token is read from UserInfoUtils for this activity, and lang is the app-wide current
    // country setting.
    String[][] RequestParam = {
        {"order_id",mBillNum+""},
        {"token",UserInfoUtils.getsUserToken(mAct)},
        {"lang",CommonVariable.sCurrentCountry}};
    
    JSONObject jsonResult = Common.requestService(
        CommonVariable.AppServcice.cancelOrder,RequestParam);
    // If the task was asked to exit while the request ran, the reply is dropped and the handler
    // gets no message.
    if (!getExitStatus())
    {
      if (jsonResult == null)
      {
        Utils.LOGD(TAG, "获得的json为空");
        Utils.LOGD(TAG, "取消订单失败"); 
        
        // report cancel failure
        mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4100);
      } else
      {
        Utils.LOGD(TAG, jsonResult.toString());
        if ("error".equals(jsonResult))
        {
          Utils.LOGD(TAG, "获得到error,网络连接异常");
          Utils.LOGD(TAG, "取消订单失败");          
         mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4100);
        } else
        {
          parserJson(jsonResult);
        }
      }
    }
  }
  
  private void parserJson(JSONObject dataJson)
  {
    if (dataJson == null)
    {
      mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4100);
      return;
    }
    try
    {
      // getInt throws when status is missing or not numeric, so that case reaches the catch and
      // reports 36868 instead of 4100.
      int cancelResult = dataJson.getInt("status");
      Utils.LOGD(TAG, "orderId = " + cancelResult);
      if (0 == cancelResult)
      {
        // report cancel success
        mHandler.sendObjectMessage(Task.TASK_OK, null, 
            4099);
      }else{
        Utils.LOGD(TAG, "取消订单失败");          
       mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4100);
        
      }
    } catch (JSONException e)
    {
      e.printStackTrace();
      Utils.LOGD(TAG, "取消订单失败");          
      mHandler.sendObjectMessage(Task.TASK_FAILED, null, 36868);
    }

  }
}
