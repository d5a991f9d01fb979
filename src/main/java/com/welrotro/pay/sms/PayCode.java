/*
 * Maps a payment amount to the values needed for SMS billing. getSmsSendNumber picks the number to
 * send to, and getSmsMessage builds the message text from the channel code, the amount's fee code,
 * a serial ID and an order ID. Only the ten amounts 2, 3, 4, 5, 8, 10, 12, 15, 18 and 20 are
 * supported. Any other amount makes every lookup return null, so callers must check for null
 * before sending.
 */
package com.welrotro.pay.sms;

import android.text.TextUtils;

import com.welrotro.cartoon.util.Common;

public class PayCode {

	private static final String CHANNEL_CODE = "131000Rp000001";// 渠道代码

	private static final String FEE_CODE_2 = "B002XK";// 2
	private static final String FEE_CODE_3 = "B002XL";// 3
	private static final String FEE_CODE_4 = "B002XM";// 4
	private static final String FEE_CODE_5 = "B002XN";// 5
	private static final String FEE_CODE_8 = "B002XO";// 8
	private static final String FEE_CODE_10 = "B002XP";// 10
	private static final String FEE_CODE_12 = "B002XQ";// 12
	private static final String FEE_CODE_15 = "B002XR";// 15
	private static final String FEE_CODE_18 = "B002XS";// 18
	private static final String FEE_CODE_20 = "B002XT";// 20

	private static final String FEE_SEND_2 = "11802115020";// 2元短信
	private static final String FEE_SEND_3 = "11802115030";// 3元短信
	private static final String FEE_SEND_4 = "11802115040";// 4元短信
	private static final String FEE_SEND_5 = "11802115050";// 5元短信
	private static final String FEE_SEND_8 = "11802115080";// 8元短信
	private static final String FEE_SEND_10 = "11802115100";// 10元短信
	private static final String FEE_SEND_12 = "11802115120";// 12元短信
	private static final String FEE_SEND_15 = "11802115150";// 15元短信
	private static final String FEE_SEND_18 = "11802115180";// 18元短信
	private static final String FEE_SEND_20 = "11802115200";// 20元短信

	public static String getSmsSendNumber(double money) {
		// Exact double comparison: 2.0 matches, but 2.5 or 1.9999 falls through to null.
		if (money == 2) {
			return FEE_SEND_2;
		} else if (money == 3) {
			return FEE_SEND_3;
		} else if (money == 4) {
			return FEE_SEND_4;
		} else if (money == 5) {
			return FEE_SEND_5;
		} else if (money == 8) {
			return FEE_SEND_8;
		} else if (money == 10) {
			return FEE_SEND_10;
		} else if (money == 12) {
			return FEE_SEND_12;
		} else if (money == 15) {
			return FEE_SEND_15;
		} else if (money == 18) {
			return FEE_SEND_18;
		} else if (money == 20) {
			return FEE_SEND_20;
		} else {
			return null;
		}
	}

	public static String getFeecode(double money) {
		if (money == 2) {
			return FEE_CODE_2;
		} else if (money == 3) {
			return FEE_CODE_3;
		} else if (money == 4) {
			return FEE_CODE_4;
		} else if (money == 5) {
			return FEE_CODE_5;
		} else if (money == 8) {
			return FEE_CODE_8;
		} else if (money == 10) {
			return FEE_CODE_10;
		} else if (money == 12) {
			return FEE_CODE_12;
		} else if (money == 15) {
			return FEE_CODE_15;
		} else if (money == 18) {
			return FEE_CODE_18;
		} else if (money == 20) {
			return FEE_CODE_20;
		} else {
			return null;
		}
	}

	public static String getSmsMessage(double money, String serial_id, String orderId) {
		String feecode = getFeecode(money);
		// An unsupported amount yields a null message rather than one missing its fee code.
		if (TextUtils.isEmpty(feecode)) {
			return null;
		}
		// For money 5, serial_id "S1" and orderId "O9" this gives CHANNEL_CODE followed by
		// "B002XN|S1|O9"; the channel and fee codes are joined with no separator, and a null
		// serial_id becomes the text "null".
		return CHANNEL_CODE + feecode + "|" + serial_id + "|" + Common.doNullStr(orderId);
	}

}
