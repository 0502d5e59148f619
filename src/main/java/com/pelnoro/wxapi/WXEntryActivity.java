/*
 * Receives WeChat SDK callbacks for login and share requests. onCreate and onNewIntent pass the
 * launching intent to the API object, which calls back onResp. A successful login posts a
 * WeChatLoginEvent with the auth code and state on the default EventBus, and a failed login shows
 * a toast. A share result is read from the JSON in the response's transaction field, then logged
 * and toasted. A successful "publish" share is reposted as a ShareBean on the EventBus. The
 * activity finishes after every response.
 */
package com.pelnoro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelnoro.R;
import com.pelnoro.common.bean.ShareBean;
import com.pelnoro.common.bean.WeChatLoginEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

	private IWXAPI api;
    private static final String TAG = "WXEntryActivity";
    private String  APP_ID = "YOUR_WECHAT_APP_ID";
    private  String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_entry);
        // The API object must exist before handleIntent runs, and onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return this callback rather than the
        // original launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    	if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			String result = "";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// This cast relies on the COMMAND_SENDAUTH check above.
				SendAuth.Resp resp1 = (SendAuth.Resp) resp;
				EventBus.getDefault().post(new WeChatLoginEvent(true,resp1.code,resp1.state));
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "授权失败";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "用户已取消";
				break;
			default:
				result = "未知异常：" + resp.errCode + "，" + resp.errStr;
				break;
			}
			// A successful login shows no toast
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this,result,Toast.LENGTH_LONG).show();
			}
		}
    	if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
    		Gson gson = new Gson();
    		// The transaction string is parsed as JSON into a ShareBean. flag 1 picks the second
    		// label, and any other value keeps the first.
    		ShareBean shareBean = gson.fromJson(resp.transaction, ShareBean.class);

    		String result = "";
    		String tag = "好友";
			if(shareBean.flag == 1){
				tag = "朋友圈";
			}
    		String action = shareBean.action;
			int type = shareBean.type;
    		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "微信分享" + tag + "成功";
                if(action.equals("publish")){
                    // Only a successful share whose action is exactly "publish" is rebroadcast, as
                    // a new ShareBean carrying errCode 0, the action and the type.
                    EventBus.getDefault().post(new ShareBean(resp.errCode, action,type));
                }
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "微信分享" + tag + "拒绝";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "微信分享" + tag + "取消";
				break;
			default:
				result = "微信分享" + tag + "未知异常";
				break;
			}
			Log.e(TAG, result);
			Toast.makeText(this,result,Toast.LENGTH_LONG).show();
		}
    	// This runs for every response type, including those neither branch handles.
    	finish();
    }


}
