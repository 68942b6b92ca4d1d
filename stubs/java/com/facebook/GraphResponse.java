// Stand-in for the Facebook SDK: the answer of a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject mJson;

	GraphResponse(JSONObject json) {
		mJson = json;
	}

	public JSONObject getJSONObject() {
		return mJson;
	}
}
