// Stand-in for the Facebook SDK: base of shared media.
package com.facebook.share.model;

public abstract class ShareMedia {
}
