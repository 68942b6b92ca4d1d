// Stand-in for the Facebook SDK: the answer of a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final GraphRequest mRequest;
	private final JSONObject mJson;

	GraphResponse(GraphRequest request, JSONObject json) {
		mRequest = request;
		mJson = json;
	}

	public GraphRequest getRequest() {
		return mRequest;
	}

	public JSONObject getJSONObject() {
		return mJson;
	}

	public String getRawResponse() {
		return mJson == null ? null : mJson.toString();
	}
}
