// Stand-in for the WeChat open SDK: a shared picture file.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public void setImagePath(String path) {
	}
}
