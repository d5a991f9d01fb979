/*
 * Billing stand-in for Alipay's SDK (no registry serves it). There is no Alipay here, so every payment answers
 * unpaid, in Alipay's result form, with status 6001 (the user left the payment). Only a test's own call to
 * answerPaidInTest can make it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paidInTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: make pay() answer paid (9000) or, with false, unpaid again. */
    public static void answerPaidInTest(boolean paid) {
        paidInTest = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidInTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
