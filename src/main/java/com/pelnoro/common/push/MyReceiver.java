/*
 * Handles JPush broadcasts. Each intent may first clear its notification while ChatActivity is
 * alive, restarts the push service if it is not running and logs its extras, then branches on the
 * action. A custom message carries a JSON extra whose integer type picks a sound, posts a chat
 * refresh, opens a dialog or stores a value for later, or sets the launcher badge. A tapped
 * notification uses the same type field to open one matching screen with a state or index extra.
 * The remaining actions are only logged, and any Exception inside onReceive is caught and logged.
 */
package com.pelnoro.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

import com.pelnoro.MainApp;
import com.pelnoro.R;
import com.pelnoro.boss.activity.BossOrderActivity;
import com.pelnoro.common.activity.DialogActivity;
import com.pelnoro.common.activity.MessageDialogActivity;
import com.pelnoro.common.activity.MessageRecordActivity;
import com.pelnoro.common.activity.PublishListActivity;
import com.pelnoro.common.bean.ChatEventBean;
import com.pelnoro.common.util.BadgeUtils;
import com.pelnoro.common.util.ServiceAliveUtil;
import com.pelnoro.common.util.Voice_Utils;
import com.pelnoro.home.activity.NewHomeActivity;
import com.pelnoro.worker.activity.NewWorkerHomeActivity;
import com.pelnoro.worker.activity.WorkerInfoActivity;
import com.pelnoro.worker.activity.WorkerOrderActivity;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器，处理极光推送的广播
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    MediaPlayer mMediaPlayer;
    /**
     * This is a sound table indexed from zero. A message type t from 1 to 19 plays music[t - 1],
     * so type 1 plays order_got and type 19 plays authentication_error. Types 21, 22 and 23 use
     * indices 19, 20 and 21, so the order of the entries must match the type numbers.
     */
    private int music[] = new int[]{R.raw.order_got, R.raw.order_cancel, R.raw.order_can_not_repair,
            R.raw.order_add_money, R.raw.order_add_money_success, R.raw.order_add_money_refuse, R.raw.order_time_out,
            R.raw.order_boss_add_money, R.raw.order_new, R.raw.order_to_you, R.raw.order_start, R.raw.order_finish_submit
            , R.raw.order_finish, R.raw.order_not_finish, R.raw.order_can_not_repair_agree, R.raw.order_can_not_repair_refuse
            , R.raw.order_start_time_out, R.raw.authentication_success, R.raw.authentication_error, R.raw.order_need_pay,
            R.raw.order_pay_finish,R.raw.tenant_publish_message};

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // While ChatActivity is alive, the notification tied to this broadcast is removed at
            // once; a missing id reads as 0.
            if (MainApp.activityIsLife("common.activity.ChatActivity")) {
                int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                JPushInterface.clearNotificationById(context,id);
            }


            // This runs for every broadcast before the action is checked, so any action, including
            // an unhandled one, can restart the push service.
            if (!ServiceAliveUtil.isPushServiceRunning(context)) {
                Intent mIntent = new Intent(context, PushService.class);
                context.startService(mIntent);
            }
            // A null extras bundle makes printBundle throw here, so such an intent gets no further
            // than this line and ends in the outer catch.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                try {
                    // EXTRA_EXTRA is parsed here and parsed again for each field read below. A
                    // missing extra or a missing or non-integer "type" throws into the inner
                    // catch, and the rest of this branch is skipped.
                    int type = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).getInt("type");
                    if (type != -1) {
                        // A type of -1 is ignored. Types 1 to 19 play a sound, for example type 9
                        // plays music[8], order_new. Type 0 or any other negative type indexes
                        // outside the table and ends in the inner catch.
                        if (type < 20) {
                            Voice_Utils.getInstance().getMediaPlayer(context, music[type - 1]).start();
                        }
                        // Type 20 plays no sound. Types 24 and 25 both post ChatEventBean, and
                        // type 24 also reaches the badge check further down.
                        switch (type) {
                            case 21:
                                Voice_Utils.getInstance().getMediaPlayer(context, music[19]).start();
                                break;
                            case 22:
                                Voice_Utils.getInstance().getMediaPlayer(context, music[20]).start();
                                break;
                            case 23:
                                Voice_Utils.getInstance().getMediaPlayer(context, music[21]).start();
                                break;
                            case 24:
                            case 25:
                                //刷新聊天列表
                                EventBus.getDefault().post(new ChatEventBean());
                                break;

                        }
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                        // Activity. When getAppCount() is not positive, the content is saved under
                        // "notice" instead of being shown.
                        if(type==20){
                            String content=new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).getString("content");
                            if(MainApp.getAppCount()>0){
                                context.startActivity(new Intent(context, MessageDialogActivity.class).putExtra("content",content).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }else {
                                MainApp.getPreferencesUtil().put("notice",content);
                            }
                        }

                        // Type 9 has already played music[8] above. Here it either opens
                        // DialogActivity for the order or saves the id under "new_order" when
                        // getAppCount() is not positive.
                        if (type == 9) {
                            String orderId = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).getString("order_id");
                            if (MainApp.getAppCount() > 0) {
                                context.startActivity(new Intent(context, DialogActivity.class)
                                        .putExtra("order_id", orderId)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {//存起来
                                MainApp.getPreferencesUtil().put("new_order", orderId);
                            }
                        }

                        //设置应用角标
                        if (type == 24) {
                            // The badge is set only when getAppCount() is exactly 0.
                            int msgCount = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).getInt("count");
                            if (MainApp.getAppCount() == 0) {
                                BadgeUtils.setCount(msgCount, context);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                int type;
                // Any parse failure, including a missing extra, leaves type at -1. That value
                // matches no branch below, so the tap opens nothing.
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    type = json.getInt("type");
                } catch (Exception e) {
                    type = -1;
                    e.printStackTrace();
                }
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知" + type);

                // Built for every tap, but only the cases below start it, each with its own state
                // extra; type 23 opens PublishListActivity instead.
                Intent mIntent = new Intent(context, BossOrderActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                switch (type) {
                    case 2:
                    case 7:
                        mIntent.putExtra("state", 1);
                        context.startActivity(mIntent);
                        break;
                    case 1:
                    case 21:
                        mIntent.putExtra("state", 2);
                        context.startActivity(mIntent);
                        break;
                    case 3:
                    case 4:
                        mIntent.putExtra("state", 3);
                        context.startActivity(mIntent);
                        break;
                    case 11:
                        mIntent.putExtra("state", 4);
                        context.startActivity(mIntent);
                        break;
                    case 12:
                        mIntent.putExtra("state", 5);
                        context.startActivity(mIntent);
                        break;
                    case 23:
                        context.startActivity(new Intent(context, PublishListActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        break;


                }
                // This switch, the one above and the if-checks after it share no type value, so
                // each tap starts at most one screen.
                Intent mWorkerIntent = new Intent(context, WorkerOrderActivity.class);
                mWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                switch (type) {
                    case 6:
                    case 10:
                    case 17:
                    case 16:
                    case 22:
                        mWorkerIntent.putExtra("state", 0);
                        context.startActivity(mWorkerIntent);
                        break;
                    case 13:
                    case 15:
                        mWorkerIntent.putExtra("state", 4);
                        context.startActivity(mWorkerIntent);
                        break;
                    case 5:
                        // This read is outside the inner try. A status of 2 gives state 0 and 4
                        // gives state 2, any other status starts the screen with no state extra,
                        // and a missing status throws into the outer catch.
                        int status = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).getInt("status");
                        switch (status) {
                            case 2:
                                mWorkerIntent.putExtra("state", 0);
                                break;
                            case 4:
                                mWorkerIntent.putExtra("state", 2);
                                break;
                        }
                        context.startActivity(mWorkerIntent);
                        break;
                    case 8:
                    case 9:
                        // Types 8 and 9 replace the intent, so WorkerOrderActivity and any state
                        // extra are not used for them.
                        mWorkerIntent = new Intent(context, NewWorkerHomeActivity.class);
                        mWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(mWorkerIntent);
                        break;
                    case 14:
                        mWorkerIntent.putExtra("state", 2);
                        context.startActivity(mWorkerIntent);
                        break;

                }
                if(type==19){
                    mWorkerIntent=new Intent(context,WorkerInfoActivity.class);
                    mWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mWorkerIntent);
                }
                if(type==20){
                    mWorkerIntent=new Intent(context,NewHomeActivity.class);
                    mWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mWorkerIntent);
                }
                // Type 24 opens the message record screen at index 0 and type 25 at index 1; as
                // received messages, both of these types refresh chat.
                if (type == 24) {
                    mWorkerIntent = new Intent(context, MessageRecordActivity.class);
                    mWorkerIntent.putExtra("index", 0);
                    mWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mWorkerIntent);
                }

                if (type == 25) {//通知
                    mWorkerIntent = new Intent(context, MessageRecordActivity.class);
                    mWorkerIntent.putExtra("index", 1);
                    mWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mWorkerIntent);
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The value defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Catches whatever escapes above, such as null extras or JSON errors outside the inner
            // try blocks, and only logs it.
            Log.d(TAG, "[MyReceiver]onReceive123: " + e);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Writes one "key:..., value:..." line per extra. The notification id and the connection
        // flag are read with their typed getters, and the JSON extra is expanded into one line per
        // inner key.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or missing JSON extra adds no line, only a log entry.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                // A parse error is thrown by the constructor before anything is appended, so none
                // of this extra's lines are written and the other keys are unaffected.
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

}
