/*
 * Merges a freshly received list of notifications into the local FinalDb table and sends the
 * resulting list to the handler with code 74562. Incoming entries of type 1 or 2 are saved unless
 * the matching switch in SettingNoticeActivity turns that type off. When the table already has
 * rows, entries are matched by id: unknown ones are saved unchecked, and type 2 entries whose
 * change_time differs are updated. After that, every stored entry not of type 2 whose
 * notify_end_time has passed is deleted, and the in-memory list follows each change.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Environment;

import com.lanlebex.dollprint.activity.SettingNoticeActivity;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class CheckNotification extends Task{

	  private Context mAct;
	  private TaskService.TaskHandler mHandler;
	  private final String TAG = "CheckNotification";
	  /**
	   * The merge calls setChecked(false) on new entries in this list, so the caller's objects are
	   * changed.
	   */
	  private ArrayList<Tab_Notification> mNoticeData;
	  
	  public CheckNotification(Context act, TaskService.TaskHandler hanlder, ArrayList<Tab_Notification> data)
	  {
	    super(act, hanlder);
	    mAct = act;
	    mHandler = hanlder;
	    mNoticeData = data;
	  }
	  
	  @Override
	  public void run()
	  {
	    String sdStatus = Environment.getExternalStorageDirectory().getAbsolutePath();
	    if(sdStatus != null)
	    {
	      FinalDb db = Common.getFinalDb(mAct);
	      List<Tab_Notification> notification = db.findAll(Tab_Notification.class);
	      Utils.LOGD(TAG, "1.notification.size = " + notification.size());
	      if(null == notification || notification.size() <= 0)
	      {
	        Utils.LOGD(TAG, "之前没有这个数据库，创建并保存新的数据库");
	        for(Tab_Notification tab_Notification:mNoticeData)
	        {
	          Utils.LOGD(TAG, " >>>>"+tab_Notification.getId());
	          if(1 == tab_Notification.getType())
	          {
	            if(!SettingNoticeActivity.isCloseActivitymessage)
	            {
	              db.save(tab_Notification);
	            }
	          }else if(2 == tab_Notification.getType())
	          {
	            if(!SettingNoticeActivity.isCloseOrder_message)
	            {
	              db.save(tab_Notification);
	            }
	          }
	          
	        }
	        // On the first save the table is re-read. The handler gets only the entries actually
	        // saved, and types other than 1 or 2 are never stored.
	        mHandler.sendObjectMessage(Task.TASK_OK,db.findAll(Tab_Notification.class),74562);
	      }else{
	        
	      /********* 判断数据是否有新的保存 *******/  
	      for(int i = 0; i < mNoticeData.size(); i++)
	      {
	        // j outlives the loop. If it equals notification.size(), no stored entry has this id;
	        // otherwise it is the index of the match.
	        int j = 0;
	        for(j = 0; j < notification.size(); j++)
	        {
	          if(notification.get(j).getId() == mNoticeData.get(i).getId())
	          {
	            Utils.LOGD(TAG, "发现数据相同，跳出");
	            break;                
	          }
	        }
	        if(j == notification.size())
	        {
	            mNoticeData.get(i).setChecked(false);
	              Utils.LOGD(TAG, "保存新的数据");
	              if(1 == mNoticeData.get(i).getType())
	              {
	                if(!SettingNoticeActivity.isCloseActivitymessage)
	                {
	                  db.save(mNoticeData.get(i));
	                  notification.add(mNoticeData.get(i));
	                }
	              }else if(2 == mNoticeData.get(i).getType())
	              {
	                if(!SettingNoticeActivity.isCloseOrder_message)
	                {
	                  db.save(mNoticeData.get(i));
	                  notification.add(mNoticeData.get(i));
	                }
	              }
	              
	          
	        }else
	        {
	          if(mNoticeData.get(i).getType() == 2)
	          {
	            Utils.LOGD(TAG, "检查订单时间");
	            // change_time is compared as a number parsed from text, so "1500" and "01500"
	            // count as equal and cause no update.
	            long currentTime = Long.valueOf(notification.get(j).getChange_time());
	            long currentTime2 = Long.valueOf(mNoticeData.get(i).getChange_time());
	            if(currentTime != currentTime2)
	            {
	            Utils.LOGD(TAG, "保存改变的订单消息");
	                db.update(mNoticeData.get(i),"id="+mNoticeData.get(i).getId());
	              notification.set(j, mNoticeData.get(i));
	            }else{
	              Utils.LOGD(TAG, "没有新的订单消息数据");
	              Utils.LOGD(TAG, "2.1notification.size = " + notification.size());
	            }
	          }else{
	            Utils.LOGD(TAG, "没有新消息数据");
	            Utils.LOGD(TAG, "2.2notification.size = " + notification.size());
	          }
	          
	        }
	      }
	      
	      Utils.LOGD(TAG, "3.notification.size = " + notification.size());
	        
	      /*******   删除过时的通知    *******/  
	      int i = 0;
	      for(i = 0; i < notification.size(); i++ )
	      {
	          if(notification.get(i).getType() == 2)
	          {
	            continue;
	          }
	          long currentTime = new Date().getTime();
	          // An entry expires once the current time in milliseconds is strictly greater than
	          // its end time. For example, an end of 1000 is kept at time 1000 and deleted at
	          // 1001.
	          long dbTime = Long.valueOf(notification.get(i).getNotify_end_time());
	          if(currentTime > dbTime)
	          {
	            // The row is deleted by id and the list entry is removed by object, so both copies
	            // lose the same notification.
	            db.deleteByWhere(Tab_Notification.class, "id = "+notification.get(i).getId());
	            notification.remove(notification.get(i));
	            // the next entry has shifted into this index
	            i--;
	            Utils.LOGD(TAG, "删除已经过时的通知");
	          }
	        Utils.LOGD(TAG, "4.notification.size = " + notification.size());
	      }
	      Utils.LOGD(TAG, "5.notification.size = " + notification.size());
	        mHandler.sendObjectMessage(Task.TASK_OK,notification,74562);
	      }
	    }
	    
	  }

	}
