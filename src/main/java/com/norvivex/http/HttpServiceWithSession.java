/*
 * Performs the same SN-plus-input envelope exchange as HttpService, but writes the request itself
 * and reports replies through an Android Handler. post creates a fresh random key, encrypts and
 * sends the envelope, then treats every line of the reply as a separate JSON reply. Each line is
 * decoded with that key and sent to the handler as a TASK_OK message holding the JSON text. An
 * error in any reply line is thrown out of post and stops the remaining lines.
 */
package com.norvivex.http;

import android.os.Handler;
import android.os.Message;

import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceWithSession {

	private int timeOutMs = 5 * 1000; // read timeout
	private String url; // target URL to transmit data
	private String sn; // identifier sent from client to represent who client is
	private String key; // an extra key used to further encrypt the random key
	private boolean encrypted = false; // whether make further encryption on
	private String charset = null; // Charset: GB2312, US-ASCII, UTF-8 ...

	private JSONObject input; // JSON data to be sent to server
	private JSONObject output; // JSON data received from server in response
    /**
     * The field is static, so the handler from the most recently constructed instance is the one
     * every instance's service call uses.
     */
    private static Handler mH;
	public HttpServiceWithSession(Handler h) {
		mH=h;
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

	public Charset getCharset() {
		// A null name means GB2312. The Charset is looked up on each call, so setCharset takes
		// effect on the next request.
		return charset == null ? Charset.forName("gb2312") : Charset
				.forName(charset);
	}

	public void setCharset(String charset) {
		this.charset = charset;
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
		// The getters never return null, so an unset url reaches new URL as an empty string, which
		// it rejects, and an unset input is sent as an empty object.
		post(mH,getUrl(), getInput());
	}

	/**
	 * Returns the envelope JSON text, or null when inData is null or a JSONException occurs.
	 */
	private String encryptData(DESEncoder de, String randomKey, JSONObject inData){
		String postData = null;
		JSONObject json = null;
		if (inData != null) {
			try {
				json = new JSONObject();
				// SN加密
				json.put("SN", de.encryptDES(getSn(), "CSSN"));
				// 是否需要进行输入信息加密
				if (isEncrypted() && !getKey().equals("")) {
					// 输入信息加密
					json.put("Input", de.encryptDES(randomKey, getKey()) + ";"
							+ de.encryptDES(inData.toString(), randomKey));
				} else {
					json.put("Input", inData);
				}
				
				Utils.LOGD(">>>>>>>", json.toString());
				postData = json.toString();
			} catch (JSONException e) {
				Utils.LOGD(">>>>", "Exception:" + e.toString());
				e.printStackTrace();
			}
		}
		
		return postData;
	}
	
	/**
	 * Parses one reply line. Unparsable text becomes a "Data corrupted." exception, and the first
	 * Error entry, if any, becomes the exception message. With encryption on, Output must be a
	 * string decrypted with the request's random key; otherwise it must already be an object.
	 */
	private String decryptData(DESEncoder de, String randomKey, String html) throws Exception {
		JSONObject json = null;
		// 解析json数据
		try {
			json = new JSONObject(html);
		} catch (Exception e) {
			Utils.LOGD(">>>>", "Data corrupted.");
			throw new Exception("Data corrupted.");
		}

		// 判断输出信息是否包含错误信息
		if (json.has("Error")) {
			JSONArray jsonArray = json.optJSONArray("Error");
			if (jsonArray != null && jsonArray.length() > 0) {
				Utils.LOGD(">>>>", "Error");
				throw new Exception(jsonArray.getString(0));
			}
		}

		JSONObject output;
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
		
		Utils.LOGD(">>>>", json.toString());
		return json.toString();
	}
	
	public boolean post(final Handler handler, String urlName, JSONObject inData) throws Exception {
		
		DESEncoder de = new DESEncoder();
		// There is one random key per post call, shared by encryptData and every decryptData call
		// for this request's reply lines.
		String randomKey = EncoderPool.randomKey(8);
		
    	URL url = new URL(urlName);
    	URLConnection con = url.openConnection();
    	con.setReadTimeout(timeOutMs);
    	con.setDoInput(true);
    	con.setDoOutput(true);
    	con.setUseCaches(false);
    	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    	final OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(), getCharset());
    	final String result = encryptData(de, randomKey, inData);
    	
		Utils.LOGD(">>>>", "result:" + result);
		
    	// The body must be written and closed before getInputStream, because getInputStream sends
    	// the request.
    	out.write(result);
    	out.flush();
    	out.close();

    	String temp;
    	BufferedReader in = new BufferedReader(
    			new InputStreamReader(con.getInputStream(), getCharset()));
    	//意味着有数据过来
    	while ((temp = in.readLine()) != null) {
    		Utils.LOGD(">>>>>>", temp);
    		
    		// Each line is parsed on its own, so the server must send each reply as a single line.
    		Message msg = handler.obtainMessage();
    		msg.what = Task.TASK_OK;
	    	msg.obj = decryptData(de, randomKey, temp);
	    	// post blocks the calling thread for the whole exchange, and results reach the
	    	// handler's thread through its message queue.
	    	handler.sendMessage(msg);
    	}
    	
    	// Returns true whenever no exception occurred, even if the reply had no lines and no
    	// message was sent.
    	return true;
    }
	
	public static String getVersion() {
		return "0.9.0";
	}
}
