// Stand-in for the Facebook SDK: base of shared content.
package com.facebook.share.model;

public abstract class ShareContent {
}
