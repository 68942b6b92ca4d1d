// Stand-in for the Alipay SDK: billing. pay() answers unpaid (resultStatus 6001, cancelled by
// the user) unless a test sets the result status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String sResultStatus = "6001";
	private static volatile String sMemo = "用户取消";
	private static volatile String sLastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** For tests only: the status (and memo) the next payments answer with ("9000" = paid). */
	public static void setResultForTest(String resultStatus, String memo) {
		sResultStatus = resultStatus;
		sMemo = memo;
	}

	/** For tests only: the order string of the last payment asked for (what it charges). */
	public static String lastOrderInfoForTest() {
		return sLastOrderInfo;
	}

	/**
	 * showLoading and the activity go unused and no payment UI opens, unlike the SDK's blocking
	 * pay.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		sLastOrderInfo = orderInfo;
		String result = "9000".equals(sResultStatus) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + sResultStatus + "};memo={" + sMemo + "};result={" + result + "}";
	}
}
