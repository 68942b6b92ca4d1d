// Stand-in for the Facebook SDK: an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
}
