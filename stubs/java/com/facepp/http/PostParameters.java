// Stand-in for the Face++ SDK's PostParameters: a multipart/form-data body (httpmime) with a
// random boundary and the picture as the "img" part.
package com.facepp.http;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

import java.nio.charset.Charset;
import java.util.UUID;

public class PostParameters {
	private final String boundary;
	private final MultipartEntity multiPart;

	public PostParameters() {
		boundary = "----FacePP" + UUID.randomUUID().toString().replace("-", "");
		multiPart = new MultipartEntity(HttpMultipartMode.STRICT, boundary, Charset.forName("UTF-8"));
	}

	public String boundaryString() {
		return boundary;
	}

	public MultipartEntity getMultiPart() {
		return multiPart;
	}

	public PostParameters setImg(byte[] img) {
		multiPart.addPart("img", new ByteArrayBody(img, "image"));
		return this;
	}
}
