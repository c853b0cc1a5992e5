/*
 * Turns WeChat Pay results from the WeChat SDK into an in-app broadcast, then closes. Both the
 * starting intent and any later one are passed to the SDK, which calls back onResp; pay responses
 * are mapped to "ok", "cancel" or "failed" in the "type" extra.
 */
package com.telvara.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    /**
     * Receivers must register for this exact action string to get the result.
     */
    public static final String PAY_RESULT_ACTION = "android.intent.action.WXPayAction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent dispatches to this activity's onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseRequest) {

    }

    @Override
    public void onResp(BaseResp baseResponse) {
        if (baseResponse.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = baseResponse.errCode;
            Intent resultIntent = new Intent(PAY_RESULT_ACTION);
            // setPackage limits delivery to receivers inside this app.
            resultIntent.setPackage(getPackageName());
            // Only success and cancel are told apart; every other error code reports "failed".
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    resultIntent.putExtra("type", "ok");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultIntent.putExtra("type", "cancel");
                    break;
                default:
                    resultIntent.putExtra("type", "failed");
                    break;
            }

            sendBroadcast(resultIntent);
        }
        // Runs for every response, including non-pay types, so the activity never stays open.
        finish();

    }
}
