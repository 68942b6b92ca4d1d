// Stand-in for the Facebook SDK: HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the SDK also has POST and DELETE.
	 */
	GET
}
