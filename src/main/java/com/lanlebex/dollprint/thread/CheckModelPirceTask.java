/*
 * Fetches the name, unit price and id of a list of models from the server and hands them to the
 * handler as a list of maps. run sends the language and the caller's model id list. It drops the
 * reply if the task was asked to exit, and otherwise passes the JSON to parserResult. Network or
 * parse trouble is reported as TASK_FAILED code 8201 with a fixed message. A non-zero status is
 * reported as code 8196 with the server's msg, and success as TASK_OK code 8200.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckModelPirceTask extends Task
{

  private final String TAG = "CheckModelPirceTask";

  /**
   * Passed through unchanged as mod_id_list, since the task neither splits nor checks it.
   */
  private String mModelIdList;

  private Context mContext;

  private TaskService.TaskHandler mHandler;

  public CheckModelPirceTask(Context ctx, TaskService.TaskHandler hanlder, String modelIdList)
  {
    super(ctx, hanlder);
    this.mContext = ctx;
    this.mHandler = hanlder;
    this.mModelIdList = modelIdList;
  }

  @Override
  public void run()
  {
    JSONObject resultJson = Common.requestService(
        CommonVariable.AppServcice.getModelListInfo, new String[][] {
            {"lang", CommonVariable.sCurrentCountry}, {"mod_id_list", mModelIdList }});
    if (!getExitStatus())
    {
      if (resultJson == null)
      {
        Utils.LOGD(TAG, "获得的json为空");
        // report network failure
        mHandler.sendObjectMessage(Task.TASK_FAILED,
            "网络连接异常", 8201);
      }else if ("error".equals(resultJson))
      {
        Utils.LOGE(TAG, "网络连接异常");
        mHandler.sendObjectMessage(Task.TASK_FAILED,
            "网络连接异常", 8201);
      }
      else
      {
        Utils.LOGE(TAG, "resultJson =" + resultJson);
        parserResult(resultJson);
     
      }
    }
    }
  
  private void parserResult(JSONObject dataJson)
  {
    JSONObject Output;
    try
    {
      // Output is read before status is checked. A failure reply with no Output object therefore
      // throws and is reported as code 8201, not as 8196 with the server's message.
      Output = dataJson.getJSONObject("Output");
      HashMap<String, Object> modelPrice = new HashMap<String, Object>();
      ArrayList<Map<String, Object>> modelArrayList = new ArrayList<Map<String, Object>>();
      if (0 == dataJson.getInt("status"))
      {
        // ----获取model信息
        JSONArray modelArray = Output.getJSONArray("ModelInfolist");
        for (int i = 0; i < modelArray.length(); i++)
        {
          JSONObject modelList = (JSONObject) modelArray.opt(i);
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("mod_name", modelList.getString("mod_name"));
          // Each field is stored as a string, so a JSON price of 12.5 becomes the text "12.5".
          map.put("mod_unit_price", modelList.getString("mod_unit_price"));
          map.put("id", modelList.getString("id"));
          Utils.LOGD(TAG, "mod_name" + map.get("mod_name") + "\nid = " + 
         map.get("id") + "\nunitPrice" +
              map.get("mod_unit_price") + "\n");
          modelArrayList.add(map);
        }
        // The list is sent even when it is empty, so an empty ModelInfolist still counts as
        // success.
        mHandler.sendObjectMessage(Task.TASK_OK, modelArrayList, 8200);
        
      }else{
        mHandler.sendObjectMessage(Task.TASK_FAILED, dataJson.getString("msg"),
            8196);
      }
      
      
    } catch (JSONException e)
    {
      // A parse failure is reported to the handler as a failure.
      e.printStackTrace();
      mHandler.sendObjectMessage(Task.TASK_FAILED,
          "网络连接异常", 8201);
    }

    
  }

}
