/*
 * Receives WeChat's payment result and passes it to the live PayInfoActivity instance when the
 * stored pay-origin preference names that page, then closes. onCreate and onNewIntent both hand
 * the incoming intent to the WeChat API, which calls onResp with the result.
 */
package com.veltanix.zhxc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.zhxc.activity.PayInfoActivity;
import com.veltanix.zhxc.bean.ZHXCConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面，把结果交给发起支付的页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this activity is reused for a later payment.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The result is dropped unless the preference names PayInfoActivity and its mInstance is
        // non-null.
        if ("PayInfoActivity".equals(SPManager.getString(this, ZHXCConstants.SP_KEY_WECHAT_PAY_RROM, ""))
                && PayInfoActivity.mInstance != null) {
            PayInfoActivity.mInstance.payStatus(resp);
        }
        // Runs for every response, matched or not.
        finish();
    }
}
