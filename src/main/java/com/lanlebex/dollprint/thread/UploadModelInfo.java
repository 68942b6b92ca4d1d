/*
 * Uploads a saved model's description as a multipart/form-data POST and turns the server reply
 * into a new DbTabCreation. The flow runs from run() to getRequestResult(), which writes each
 * field through write2Output, appends the screenshot_url part and the closing boundary, then reads
 * the reply. parserJson() comes next. Each ending sets the exit status and posts one message. That
 * message is either TASK_OK with UPLOAD_MODEL_SUCCESS and the new entity, or TASK_FAILED with
 * UPLOAD_MODEL_FAILED.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadModelInfo extends Task {

	private final String TAG = "UploadModelInfo"; 

	/**
	 * Message codes posted to the handler for this task's two outcomes.
	 */
	public static final int UPLOAD_MODEL_SUCCESS = 0x1001;
	public static final int UPLOAD_MODEL_FAILED = 0x1002;
	private String mZipFilePath;
	private Activity mAct;
	private DbTabCreation mModelEntity;
	private TaskService.TaskHandler mHandler;
	/**
	 * Sent unchanged as the last form field, screenshot_url.
	 */
	private String mQiniuScreenshotUrl;
	/**
	 * 保存已上传的模型的数据,构造方法
	 * @param act
	 * @param hanlder
	 * @param modelEntity 模型数据保存的Entity
	 * @param qiniu_screenshot_url 七牛的截图网址
	 */
	public UploadModelInfo(Activity act, TaskService.TaskHandler hanlder, DbTabCreation modelEntity,String qiniu_screenshot_url) {
		// Registers under Task.UploadModelInfoTASK so this upload can be identified as its own
		// task type.
		super(act, hanlder, Task.UploadModelInfoTASK);
		this.mHandler = hanlder;
		this.mAct = act;
		this.mModelEntity = modelEntity;
		this.mQiniuScreenshotUrl = qiniu_screenshot_url;
	}

	@Override
	public void run() {
		if (getExitStatus()) {
			return;
		}
		String requestResult = getRequestResult();
		// Checked again after the blocking network call, because cancellation can happen while the
		// upload is in progress.
		if (getExitStatus()) {
			Utils.LOGD(TAG,"## 用户手动关闭请求，忽略返回值。");
			return;
		}else{
			// getRequestResult returns null when any IOException occurs, covering both connecting
			// and reading.
			if (requestResult == null) {
				/**
				 * 返回的数据为空，发送上传失败的消息
				 */
				Utils.LOGE(TAG, "返回的 requestResult 为空");
				setExitStatus();
				mHandler.sendObjectMessage(Task.TASK_FAILED,
						null, UPLOAD_MODEL_FAILED);
				return;
			}
			Utils.LOGD(TAG, "requestResult = " + requestResult);
			/**
			 * 服务器有返回数据，则对返回的数据进行解析
			 */
			parserJson(requestResult);
		}
	}

	private void parserJson(String requestResult) {
		// The entity passed in is discarded first, so after any failure it stays null. After
		// success it holds only the fields taken from the reply.
		mModelEntity = null;
		try {
			JSONObject dataJson = new JSONObject(requestResult);
			int result = dataJson.getInt("status");
			Utils.LOGD(TAG, "result = " + result);
			if (result != 0) {
				Utils.LOGE(TAG, "上传模型到服务器失败result = " + result
						+ "\n error msg:" + dataJson.getString("msg"));
				setExitStatus();
				mHandler.sendObjectMessage(Task.TASK_FAILED,
						dataJson.getString("msg"),
						UPLOAD_MODEL_FAILED);
				return;
			}
			/**
			 * 服务器直接返回上传后创建的 creation_id
			 */
			mModelEntity = new DbTabCreation();
			// The same creation_id is stored twice: as the numeric local id and as the server id
			// text.
			mModelEntity.setId(dataJson.getInt("creation_id"));
			mModelEntity.setService_creation_id(dataJson.getString("creation_id"));
			// The returned url_pic is used as both the screen thumbnail and the network thumbnail
			// address.
			mModelEntity.setScreen_thumb_nails_url(""+ dataJson.getString("url_pic"));
			mModelEntity.setNet_thumb_nails_url(""+ dataJson.getString("url_pic"));
			mHandler.sendObjectMessage(Task.TASK_OK,mModelEntity, UPLOAD_MODEL_SUCCESS);
			setExitStatus();
		} catch (JSONException e) {
			Utils.LOGE(TAG, "解析返回的数据出错");
			setExitStatus();
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					UPLOAD_MODEL_FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务器请求结果
	 */
	private String getRequestResult() {
		String result = null;
		// Every part starts with "--" plus this string, and the body ends with "--" plus this
		// string plus "--". The value must match the one in the Content-Type header.
		String BOUNDARY = "---------7d4a6d158c9"; 
		String urlStr = CommonVariable.AppServcice.uploadModel;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set here; no read timeout is set.
			conn.setConnectTimeout(Common.SOCK_CONN_TIMEOUT);
			conn.setDoOutput(true); // 使用 URL 连接进行输出
			conn.setDoInput(true); // 使用 URL 连接进行输入
			conn.setUseCaches(false); // 忽略缓存
			conn.setRequestMethod("POST"); // 设置URL请求方法
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ BOUNDARY);
			// Getting the output stream opens the request, so all headers must be set before this
			// line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			write2Output(dos, "token", UserInfoUtils.getsUserToken(mAct),BOUNDARY);
			write2Output(dos, "creation_name", mModelEntity.getCreationName(),BOUNDARY);
			write2Output(dos, "lang", CommonVariable.sCurrentCountry,BOUNDARY);
			write2Output(dos, "dev_info_id", UserInfoUtils.getsReg_Dev_Id(mAct),BOUNDARY);
			write2Output(dos, "creation_id",mModelEntity.getService_creation_id(), BOUNDARY);
			write2Output(dos, "create_head_id",	mModelEntity.getHeadID(), BOUNDARY);

			// another_head_id is sent only when it is non-null and not empty; every other field is
			// always written.
			if (mModelEntity.getAnotherHeadId() != null && !(mModelEntity.getAnotherHeadId().equals(""))) {
				write2Output(dos, "another_head_id",
						mModelEntity.getAnotherHeadId(), BOUNDARY);
			}

			// Concatenating with an empty string turns each value into text; a null reference
			// would be sent as the four letters null.
			write2Output(dos, "body_model_id", "" + mModelEntity.getBody_model_id(),BOUNDARY);
			write2Output(dos, "hair_model_id", "" + mModelEntity.getHair_model_id(),BOUNDARY);
			write2Output(dos, "glass_model_id","" + mModelEntity.getGlass_model_id(),BOUNDARY);
			write2Output(dos, "eye_texture_id","" + mModelEntity.getEye_texture_id(),BOUNDARY);
			write2Output(dos, "scence_id","" + mModelEntity.getScence_model_id(),BOUNDARY);
			write2Output(dos, "head_model_url","" + mModelEntity.getHead_model_url(),BOUNDARY);
			write2Output(dos, "morph_info","" + mModelEntity.getModel_morph_info(),BOUNDARY);
			write2Output(dos, "expression_id","" + mModelEntity.getExpre_model_id(),BOUNDARY);
			logEntityDate();		
			// The screenshot part is built like write2Output's parts but without the trailing
			// CRLF, which the next line adds before the closing boundary.
			StringBuffer sb = new StringBuffer();
			sb.append("--"+ BOUNDARY + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"" + "screenshot_url" + "\"" + "\r\n\r\n");
			sb.append(mQiniuScreenshotUrl);
			dos.write(sb.toString().getBytes("UTF-8"));
			dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			// Closing the stream completes the request body before the reply is read.
			dos.close();

			StringBuffer strBuf = new StringBuffer();
			BufferedReader buff = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), Charset.forName("UTF-8")));
			String temp = null;
			// Each reply line is appended with a newline, so a one-line JSON reply ends with an
			// extra '\n'.
			while ((temp = buff.readLine()) != null) {
				strBuf.append(temp);
				strBuf.append('\n');
			}
			result = strBuf.toString();
		} catch (IOException e) {
			e.printStackTrace();
			Utils.LOGE(TAG, "访问网络出错");
		}
		return result;
	}

	/**
	 * Writes one form part. With name "lang" and value "en", the bytes are --BOUNDARY CRLF, then
	 * Content-Disposition: form-data; name="lang", then CRLF CRLF, then en and a final CRLF. Text
	 * is encoded as UTF-8, so non-ASCII values such as the creation name reach the server in
	 * UTF-8.
	 */
	private void write2Output(DataOutputStream dos, String param_name,
			String value, String BOUNDARY) throws UnsupportedEncodingException, IOException {
		String sb = "--"+ BOUNDARY + "\r\n";
		sb += "Content-Disposition: form-data; name=\"" + param_name + "\"" + "\r\n";
		sb += "\r\n";
		sb += value;
		sb += "\r\n";
		dos.write(sb.getBytes("UTF-8"));
	}
	
	/**
	 * 记录所有上传的数据
	 */
	public void logEntityDate() {
		Utils.LOGD(TAG, "CommonVariable.sUserToken:" + (UserInfoUtils.getsUserToken(mAct) == null ? "null" : "***"));
		Utils.LOGD(TAG, "mModelEntity.getCreationName():" + mModelEntity.getCreationName());
		Utils.LOGD(TAG, "CommonVariable.sReg_Dev_Id:" + UserInfoUtils.getsReg_Dev_Id(mAct));
		Utils.LOGD(TAG, "mModelEntity.getService_creation_id():" + mModelEntity.getService_creation_id());
		Utils.LOGD(TAG, "mModelEntity.getHead_model_id():" + mModelEntity.getHeadID());
		Utils.LOGD(TAG, "mModelEntity.getHair_model_id():" + mModelEntity.getHair_model_id());
		Utils.LOGD(TAG, "mModelEntity.getBody_model_id():" + mModelEntity.getBody_model_id());
		Utils.LOGD(TAG, "mModelEntity.getGlass_model_id():" + mModelEntity.getGlass_model_id());
		Utils.LOGD(TAG, "mModelEntity.getEye_texture_id():" + mModelEntity.getEye_texture_id());
		Utils.LOGD(TAG, "mModelEntity.getHead_model_url():" + mModelEntity.getHead_model_url());
		Utils.LOGD(TAG, "mModelEntity.getScence_model_id():" + mModelEntity.getScence_model_id());
		Utils.LOGD(TAG, "mModelEntity.getModel_morph_info():" + mModelEntity.getModel_morph_info());
	}
}
