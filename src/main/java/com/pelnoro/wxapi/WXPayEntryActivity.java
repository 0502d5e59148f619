/*
 * Receives WeChat Pay results from the SDK. onCreate and onNewIntent hand the intent to the API
 * object, which calls back onResp. For a pay response, onResp logs and toasts a message chosen by
 * errCode, then opens BossPublishResultActivity with pay_type 1, order_id 0 and a success flag,
 * and finishes. For any other response type, the activity stays open.
 */
package com.pelnoro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelnoro.R;
import com.pelnoro.boss.activity.BossPublishResultActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
    private static final String TAG = "WXPayEntryActivity";
    private String APP_ID = "YOUR_WECHAT_APP_ID";//微信开放平台申请到的app_id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_pay_result);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return this callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp);
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            String result = "";
            // These are the SDK's raw codes: 0 is success, -1 is failure and -2 is user cancel.
            // Any other code gets the generic message.
            switch (resp.errCode) {
                case -1:
                    result = "微信支付失败";
                    break;
                case -2:
                    result = "微信支付已取消";
                    break;
                case 0:
                    result = "微信支付成功";
                    break;
                default:
                    result = "微信支付未知异常";
                    break;
            }
            Log.e(TAG, result);
            Toast.makeText(this,result,Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, BossPublishResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pay_type", 1);
            bundle.putInt("order_id", 0);
            // Only errCode 0 sets flag 1. A failure, a cancel or an unknown code sends flag 0, so
            // -2 gives flag 0.
            if (resp.errCode == 0){
                bundle.putInt("flag", 1);
            }else {
                bundle.putInt("flag", 0);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

}
