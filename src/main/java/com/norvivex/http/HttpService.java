/*
 * Wraps a JSON request in an envelope that carries an encrypted SN and the input, sent either
 * plain or DES-encrypted under a per-call random key. The envelope is posted through a lazily
 * created HttpMan, and the reply is unpacked into output. Callers set url, sn, key, encrypted and
 * input and then call service, or pass the url and body together to Get. Afterwards, output holds
 * the full reply with its Output member decoded.
 */
package com.norvivex.http;

import com.lanlebex.dollprint.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HttpService is used to manage communication between this system and external system.
 * This system is client while external system is server.
 * 
 * 
 */
public class HttpService {
	private static final String TAG = "HttpService";
	private static HttpService instance;

	private int timeOutMs = 5 * 1000; // read timeout
	private String url; // target URL to transmit data
	private String sn; // identifier sent from client to represent who client is
	private String key; // an extra key used to further encrypt the random key
	private boolean encrypted = false; // whether make further encryption on
										// transmitted data or not
	private JSONObject input; // JSON data to be sent to server
	private JSONObject output; // JSON data received from server in response
	private HttpMan httpMan;

	public HttpService() {
	}

	/**
	 * Created on the first call and reused afterwards, though the public constructor still allows
	 * other instances.
	 */
	public static HttpService getInstance() {
		if (instance == null) {
			instance = new HttpService();
		}
		return instance;
	}

	public String getUrl() {
		if (url == null)
			url = "";
		return url;
	}

	public void setUrl(String strURL) {
		url = strURL;
	}

	public int getTimeOutMs() {
		return timeOutMs;
	}

	public void setTimeOutMs(int timeOut) {
		timeOutMs = timeOut;
	}

	public JSONObject getInput() {
		if (input == null)
			input = new JSONObject();
		return input;
	}

	public void setInput(JSONObject obj) {
		input = obj;
	}

	public JSONObject getOutput() {
		if (output == null)
			output = new JSONObject();
		return output;
	}

	public void setOutput(JSONObject obj) {
		output = obj;
	}

	public String getKey() {
		if (key == null)
			key = "";
		return key;
	}

	public void setKey(String strKey) {
		key = strKey;
	}

	public String getSn() {
		if (sn == null)
			sn = "";
		return sn;
	}

	public void setSn(String strSn) {
		sn = strSn;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encryption) {
		encrypted = encryption;
	}

	public void service() throws Exception {
		String postData = null;
		JSONObject json = null;
		String randomKey = "";
		DESEncoder de = new DESEncoder();
		if (input != null) {
			json = new JSONObject();
			// SN加密
			json.put("SN", de.encryptDES(getSn(), "CSSN"));
			// 是否需要进行输入信息加密
			if (isEncrypted() && !getKey().equals("")) {
				// 随机产生8位长度的字符串
				randomKey = EncoderPool.randomKey(8);
				// 输入信息加密
				json.put("Input", de.encryptDES(randomKey, getKey()) + ";"
						+ de.encryptDES(input.toString(), randomKey));
			} else {
				json.put("Input", input);
			}
			postData = json.toString();
		}

		// 日志记录
		Utils.LOGD(TAG, postData);

		String html = getHttpMan().post(url, postData);
		// 解析json数据
		try {
			json = new JSONObject(html);
		} catch (Exception e) {
			throw new Exception("Data corrupted.");
		}
		// 输入信息重置
		input = new JSONObject();
		// 判断输出信息是否包含错误信息
		if (json.has("Error")) {
			JSONArray jsonArray = json.optJSONArray("Error");
			if (jsonArray != null && jsonArray.length() > 0)
				throw new Exception(jsonArray.getString(0));
		}

		// 对输出信息是否加密
		if (isEncrypted() && !getKey().equals("")) {
			// 用8位进行解密
			output = new JSONObject(de.decryptDES(json.getString("Output"),
					randomKey));
		} else {
			output = json.getJSONObject("Output");
		}
		// 返回信息
		json.put("Output", output);
		// output becomes the whole reply, with any other top-level members kept and Output
		// replaced by the decoded object.
		output = json;
	}

	public JSONObject Get(String strUrl, JSONObject body) throws Exception {
		input = body;
		url = strUrl;
		service();
		return output;
	}

	public HttpMan getHttpMan() {
		if (httpMan == null) {
			// The timeout is captured when this HttpMan is first built, so a later setTimeOutMs
			// does not reach the existing instance.
			httpMan = new HttpMan("UTF-8", getTimeOutMs());
		}
		return httpMan;
	}

	public void setHttpMan(HttpMan httpMan) {
		this.httpMan = httpMan;
	}

	public static String getVersion() {
		return "0.9.0";
	}
}
