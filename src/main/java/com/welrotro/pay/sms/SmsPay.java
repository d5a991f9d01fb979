/*
 * Sends a payment text message whose number and body come from PayCode for an amount and order. A
 * pending broadcast is attached that carries the order details back to the app once sending
 * finishes. One lazily created instance serves every caller.
 */
package com.welrotro.pay.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.welrotro.cartoon.util.SoftApplication;

/**
 * 短信支付：按PayCode的计费代码发送短信，发送结果以SENT_SMS_ACTION广播返回
 */
public class SmsPay {
	private static SmsPay instance;

	public static synchronized SmsPay getInstance() {
		if (instance == null) {
			instance = new SmsPay();
		}
		return instance;
	}

	public boolean pay(double money, String serial_id, String orderId) {
		String number = PayCode.getSmsSendNumber(money);
		String message = PayCode.getSmsMessage(money, serial_id, orderId);
		// Without a number and a message from PayCode nothing is sent, and false is returned.
		if (number == null || message == null) {
			return false;
		}
		Context context = SoftApplication.getContext();
		Intent sent = new Intent("SENT_SMS_ACTION");
		// Limits the sent broadcast to receivers in this app.
		sent.setPackage(context.getPackageName());
		sent.putExtra("phoneNumber", number);
		sent.putExtra("serial_id", serial_id);
		sent.putExtra("money", money);
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		try {
			SmsManager.getDefault().sendTextMessage(number, null, message, sentPI, null);
		} catch (Exception e) {
			return false;
		}
		// true means only that the message was handed to SmsManager; the outcome arrives with the
		// broadcast.
		return true;
	}
}
