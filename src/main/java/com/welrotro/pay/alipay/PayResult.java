/*
 * Pulls resultStatus out of a raw payment result string and skips the other fields. resultStatus
 * stays null when the input is empty or the field is absent or malformed.
 */
package com.welrotro.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				// Example: "resultStatus={9000}" gives start 14 and end 18, so "9000". An item
				// without "={" gives start 1 and is skipped.
				int start = item.indexOf("={") + 2;
				int end = item.lastIndexOf("}");
				if (start >= 2 && end >= start) {
					resultStatus = item.substring(start, end);
				}
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
