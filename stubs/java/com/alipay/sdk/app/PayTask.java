// Stand-in for the Alipay SDK's PayTask (not served): billing is not rebuilt, so an order stays unpaid
// ("6001", cancelled) unless a test's own call to setPaid(true) makes it answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
