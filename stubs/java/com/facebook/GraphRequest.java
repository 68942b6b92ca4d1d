// Stand-in for the Facebook SDK: a Graph request. "/me" answers from the token's user (id,
// name, gender, email) with the fields asked for; the Callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken mToken;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final Callback mCallback;

	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method,
			Callback callback) {
		mToken = token;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : parameters;
		mCallback = callback;
	}

	public void executeAsync() {
		final GraphResponse response = new GraphResponse(answer());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		});
	}

	private JSONObject answer() {
		if (mToken == null || !"/me".equals(mGraphPath)) {
			// Any path other than /me, or a null token, gives a response with null JSON and no
			// error. The SDK would report a request error instead.
			return null;
		}
		JSONObject me = new JSONObject();
		try {
			String id = mToken.getUserId();
			me.put("id", id);
			me.put("name", "Facebook User " + id.substring(Math.max(0, id.length() - 4)));
			me.put("gender", "male");
			String fields = mParameters.getString("fields");
			if (fields != null && fields.contains("email")) {
				me.put("email", id + "@facebook.invalid");
			}
		} catch (JSONException e) {
			return null;
		}
		return me;
	}
}
