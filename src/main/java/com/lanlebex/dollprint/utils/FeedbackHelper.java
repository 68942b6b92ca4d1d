/*
 * Checks the Umeng feedback conversation for developer replies and turns them into a system
 * notification that opens the feedback screen. The constructor creates the agent, turns audio
 * feedback off and push on, and keeps the default conversation. checkDevReply syncs that
 * conversation with this object as listener, so onReceiveDevReply receives the replies and passes
 * a title and summary to showDevReplyNotification.
 */
package com.lanlebex.dollprint.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lanlebex.dollprint.activity.SettingUserAdviceFeedbackActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackHelper implements SyncListener
{
	private String TAG = "FeedbackHelper";
	private Context context;
	private FeedbackAgent agent;
	private Conversation conversation;
	
	public FeedbackHelper(Context context)
	{
		this.context = context;
		agent = new FeedbackAgent(context);
		
		agent.closeAudioFeedback();
		agent.openFeedbackPush();
		
		conversation = agent.getDefaultConversation();
	}
	
	@Override
	public void onReceiveDevReply(List<Reply> replies)
	{
		StringBuffer content = new StringBuffer();
		// One reply shows its text directly; three replies show only the count, "有 3 条…"; an empty
		// list posts nothing.
		if(replies.size() == 1)
		{
			content.append("逗偶管家：" + replies.get(0).content);
		}
		else if(replies.size() > 1)
		{
			content.append("有 " + replies.size() + " 条来自逗偶管家的回复");
		}
		else 
			return;
		
		Utils.LOGD("onReceiveDevReply", "接收到了逗偶管家的新回复");
		showDevReplyNotification("接收到逗偶管家的回复", content.toString());
	}
	
	@Override
	public void onSendUserReply(List<Reply> replies)
	{
		
	}
	
	public void checkDevReply()
	{
		// Results come back through this object's SyncListener callbacks, not as a return value.
		conversation.sync(this);
	}
	
	private void showDevReplyNotification(String title, String content)
	{
		
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent i = new Intent(context, SettingUserAdviceFeedbackActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		// Uptime millis varies the request code between calls.
		int requestCode = (int) SystemClock.uptimeMillis();
		PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		int icon = 0;
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo ai = pm.getPackageInfo(context.getPackageName(), 0);
			// The app's own icon is used as the small icon; if the package lookup throws, no
			// notification is posted.
			icon = ai.applicationInfo.icon;
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context).setSmallIcon(icon).setContentTitle(title)
					.setTicker(title).setContentText(content)
					.setAutoCancel(true).setContentIntent((pendingLaunchIntent));
			
			// With the fixed id 0, each new notification replaces the previous one instead of
			// stacking.
			notifyMgr.notify(0, builder.build());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}

}
