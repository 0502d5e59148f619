/*
 * Builds a WeChat SDK webpage message and sends it through IWXAPI, and is meant to run off the UI
 * thread. run picks the title and scene from flag, downloads a fixed logo, scales it to a
 * thumbnail and packs it as JPEG bytes with bmpToByteArray. The request's transaction string is
 * the Gson JSON of a ShareBean built from flag, action and type. Any failure in these steps is
 * caught in run and printed, and then no request is sent.
 */
package com.pelnoro.common.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.pelnoro.common.bean.ShareBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享线程
 *
 */

public class WeixinShareRunnable implements Runnable {

    private final static int THUMB_SIZE = 150;
    private Context context;
    private String shareContent;
    private IWXAPI api;
    /**
     * Scene selector: 1 means timeline, any other value means chat session; WeixinShareDialog
     * passes 0 or 1.
     */
    private int flag = 0;
    private String action = "publish";
    private int type = 0;

    public WeixinShareRunnable(Context context, IWXAPI api, int frinds, String action, int type, String shareContent) {
        this.shareContent = shareContent;
        this.context = context;
        this.api = api;
        this.flag = frinds;
        this.action = action;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            String shareTitle;
            if (flag == 1) {//朋友圈
                shareTitle = "平台提供吊篮承租、出租、安装、拆卸、配件行情及供求信息";
            } else {
                shareTitle = "蓝桥维保";
            }
            // An empty shareContent falls back to the default description; a null one throws here
            // and ends in the catch with nothing sent.
            String shareDescribe = shareContent.isEmpty() ? "蓝桥维保,一个专注于吊篮服务的APP" : shareContent;
            String url = "http://www.app.example/website/app/index.php/index/h5.html";

            WXWebpageObject webpate = new WXWebpageObject();
            webpate.webpageUrl = url;
            WXMediaMessage shareMessage = new WXMediaMessage(webpate);
            shareMessage.title = shareTitle;
            shareMessage.description = shareDescribe;

            InputStream in = new URL("http://www.app.example/website/images/default/logos.jpg").openStream();
            Bitmap image;
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // Both sides are THUMB_SIZE, so a 600 by 300 logo becomes 150 by 150 and its aspect
            // ratio is not kept. A null result from decodeStream makes this call throw into the
            // catch.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);

            // The full-size image can be recycled at once when createScaledBitmap has produced
            // a separate bitmap.
            if (thumbBmp != image) {
                image.recycle();
            }

            // Passing true recycles thumbBmp once it is compressed, so thumbBmp must not be used
            // after this line.
            shareMessage.thumbData = bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Encodes flag, action and type as JSON in the transaction field, which travels with
            // the request to the SDK.
            req.transaction = new Gson().toJson(new ShareBean(flag,action,type));
            req.message = shareMessage;
            if (flag == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            api.sendReq(req);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality. The bytes are already in output before the
        // bitmap is recycled, so toByteArray is unaffected.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so this catch only covers the
            // exception that close declares.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
