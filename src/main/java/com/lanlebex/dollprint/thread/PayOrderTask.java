/*
 * Creates a payment deal for an existing order on the app server and hands it to the Alipay or
 * WeChat payment SDK, reporting each outcome through the TaskHandler. run() checks the payment
 * type, requests the deal and passes the JSON to parserJson(). parserJson() then either drives the
 * blocking Alipay pay call and confirms the order with the server, or builds a WeChat PayReq. The
 * WeChat branch of parserJson() depends on run() having created and registered msgApi first.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.android.msp.demo.PayResult;
import com.alipay.sdk.app.PayTask;
import com.lanlebex.dollprint.utils.AppKeyManager;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderTask extends Task {
	private static final String TAG = "PayOrderTask";
	private String mBillNum;
	private int mType;
	private Activity mAct;
	private TaskService.TaskHandler mHandler;
	/**
	 * mType is matched against these values in both run() and parserJson(); any other type matches
	 * neither switch, so jsonResult stays null and run() reports TASK_FAILED 36868.
	 */
	public static final int TYPE_WXPAY = 206181;
	public static final int TYPE_ALIPAY = 4660;
	private IWXAPI msgApi;


	public PayOrderTask(Activity act, TaskService.TaskHandler hanlder,int type,String billNum) {
		super(act, hanlder);
		mAct=act;
		mBillNum=billNum;
		mType=type;
		mHandler=hanlder;
	}

	@Override
	public void run() {
		JSONObject jsonResult = null;
		// Both deal types send the same five parameters; channel and device ids become strings by
		// concatenating with an empty string.
		String[][] RequestParam = new String[][] {
				new String[] { "lang", CommonVariable.sCurrentCountry },
				new String[] { "token", UserInfoUtils.getsUserToken(mAct) },
				new String[] { "channel_id", AppUtils.getChannelCode(mAct)+"" },
				new String[] { "dev_info_id", UserInfoUtils.getsReg_Dev_Id(mAct)+"" },
				new String[] { "order_id", mBillNum } };
		switch (mType) {
		case TYPE_ALIPAY:
			jsonResult=Common.requestService(
					CommonVariable.AppServcice.createAlipayDeal,
					RequestParam, true);
			break;
		case TYPE_WXPAY:
			// The WeChat client is checked before the server is contacted; if it is not installed
			// or its API is unsupported, the task sends TASK_FAILED 36869 and returns without
			// requesting a deal.
			msgApi = WXAPIFactory.createWXAPI(mAct, null);
			msgApi.registerApp(AppKeyManager.getWXAppID(mAct));
			if(msgApi.isWXAppInstalled()){
				if (msgApi.isWXAppSupportAPI()) {
					jsonResult=Common.requestService(
							CommonVariable.AppServcice.createWXPayDeal,
							RequestParam, true);
				}else
				{
					mHandler.sendObjectMessage(Task.TASK_FAILED, null,
							36869);
					return ;
				}
			}else{
				mHandler.sendObjectMessage(Task.TASK_FAILED, null,
						36869);
				return ;
			}
			break;
		}
		// Nothing is reported once the task is flagged to exit; otherwise a null response,
		// including one left by an unmatched type, gives TASK_FAILED 36868.
		if(!getExitStatus()){
			if (jsonResult == null) {
				Utils.LOGE(TAG, "获得的json为空");
				Utils.LOGE(TAG, "支付订单失败");
				mHandler.sendObjectMessage(Task.TASK_FAILED, null,
						36868);
			}else
			{
				parserJson(jsonResult);
			}
			
		}
	}
	
	

	private void parserJson(JSONObject dataJson){
		try {
			// status, Output and msg are all read before the status test, so a response lacking
			// any of them throws and ends in TASK_FAILED 36868 even when status is 0.
			int status = dataJson.getInt("status");
			JSONObject output=dataJson.getJSONObject("Output");
			String msg = dataJson.getString("msg");
			if (status == 0) {
				switch (mType) {
				case TYPE_ALIPAY:
					String arg = output.getString("alipayArgument");
					Utils.LOGE(TAG, arg);
					PayTask alipay = new PayTask(mAct);
					// PayTask.pay blocks until the Alipay flow finishes, so this method must run
					// off the main thread; the result string is then parsed by PayResult.
					String result = alipay.pay(arg, true);
					Utils.LOGD(TAG, "支付返回结果 = " + result);
					PayResult payResult = new PayResult(result);
					String resultInfo = payResult.getMemo();
					String resultStatus = payResult.getResultStatus();
					// Only result status "9000" leads to server confirmation through payOrder; any
					// other status sends CUSTOM carrying the SDK memo text.
					if (TextUtils.equals(resultStatus, "9000")) {
						String[][] RequestParam = new String[][] {
								new String[] { "lang", CommonVariable.sCurrentCountry },
								new String[] { "token", UserInfoUtils.getsUserToken(mAct) },
								new String[] { "order_id", mBillNum } };
						JSONObject jsonResult=Common.requestService(
								CommonVariable.AppServcice.payOrder, RequestParam,
								true);
						if (jsonResult == null) {
							Utils.LOGE(TAG, "获得的json为空");
							Utils.LOGE(TAG, "确认订单失败");
							mHandler.sendObjectMessage(Task.TASK_FAILED, null,
									36868);
						} else {
							try {
								int resultStatus1 = jsonResult.getInt("status");
								Utils.LOGD(TAG, "status = " + resultStatus1);
								// The order counts as confirmed only when the server status is 0,
								// which sends TASK_OK 36867; any other status or a JSON error
								// sends TASK_FAILED 36868.
								if (resultStatus1 == 0) {
									mHandler.sendObjectMessage(Task.TASK_OK, null,
											36867);
								} else {
									Utils.LOGE(TAG, "确认订单失败");
									mHandler.sendObjectMessage(Task.TASK_FAILED, null,
											36868);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.LOGE(TAG, "确认订单失败");
								mHandler.sendObjectMessage(Task.TASK_FAILED, null,
										36868);
							}
						}
					} else {
						mHandler.sendObjectMessage(Task.CUSTOM, resultInfo,
								36868);
					}
					break;
				case TYPE_WXPAY:
					// Every PayReq field comes from the server's Output object, and a missing key
					// throws into the outer catch. After sendReq this task sends no handler
					// message, so the WeChat payment result is not reported from here.
					PayReq req=new PayReq();
					String appId=output.getString("app_id");
					req.appId=appId;
					String partner_id=output.getString("partner_id");
					req.partnerId=partner_id;
					String prepay_id=output.getString("prepay_id");
					req.prepayId=prepay_id;
					String sign=output.getString("sign");
					req.sign=sign;
					String time_stamp=output.getString("time_stamp");
					req.timeStamp=time_stamp;
					String nonce_str=output.getString("nonce_str");
					req.nonceStr=nonce_str;
					String package_value=output.getString("package_value");
					req.packageValue=package_value;
					msgApi.sendReq(req);
					break;
				}
			
			} else {
				Utils.LOGE(TAG, "确认订单失败");
				mHandler.sendObjectMessage(Task.CUSTOM, msg,
						36868);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGE(TAG, "确认订单失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					36868);
		}
	}

	
}
