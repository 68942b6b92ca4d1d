// Stand-in for the Umeng feedback SDK: the conversation is kept on the device (in
// SharedPreferences); sync marks the user's replies as sent, and no developer replies come.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String PREFS = "umeng_fb_standin";
	private static final String KEY = "default_conversation";

	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	private Conversation(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Reply r = new Reply();
				r.content = o.optString("content");
				r.type = o.optString("type");
				r.status = o.optString("status");
				r.created_at = o.optLong("created_at");
				mReplies.add(r);
			}
		} catch (JSONException e) {
			mReplies.clear();
		}
	}

	/** Loads the conversation stored on the device. */
	public static Conversation getDefault(Context context) {
		return new Conversation(context);
	}

	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		Reply r = new Reply();
		r.content = content;
		r.type = Reply.TYPE_USER_REPLY;
		r.status = Reply.STATUS_SENDING;
		r.created_at = System.currentTimeMillis();
		mReplies.add(r);
		save();
	}

	public void sync(final SyncListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Reply> sent = new ArrayList<Reply>();
				for (Reply r : mReplies) {
					if (Reply.TYPE_USER_REPLY.equals(r.type) && !Reply.STATUS_SENT.equals(r.status)) {
						r.status = Reply.STATUS_SENT;
						sent.add(r);
					}
				}
				save();
				if (listener != null) {
					listener.onSendUserReply(sent);
					listener.onReceiveDevReply(new ArrayList<Reply>());
				}
			}
		});
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply r : mReplies) {
				JSONObject o = new JSONObject();
				o.put("content", r.content);
				o.put("type", r.type);
				o.put("status", r.status);
				o.put("created_at", r.created_at);
				array.put(o);
			}
		} catch (JSONException e) {
			return;
		}
		mPrefs.edit().putString(KEY, array.toString()).apply();
	}
}
