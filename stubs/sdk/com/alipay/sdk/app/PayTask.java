// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not the real SDK; Alipay is not available here).
// It answers every payment as unpaid (resultStatus "4000") unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /**
     * Test only: the resultStatus of the following payV2 calls, e.g. "9000" paid, "6001" cancelled by the user.
     */
    public static void setTestResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户中途取消" : "订单支付失败");
        return result;
    }
}
