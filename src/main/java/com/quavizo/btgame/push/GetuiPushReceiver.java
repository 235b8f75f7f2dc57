/*
 * Receives push broadcasts keyed by an int action in the intent extras. Action 10001 logs a
 * pass-through message's ids and payload, and 10002 saves the client id into the
 * BTGame_GeneralSettings store. A static helper turns a JSON object into an unread MessageBean,
 * and a private method posts such a bean as a notification that opens MainActivity. Notification
 * ids come from one static counter shared by all instances.
 */
package com.quavizo.btgame.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.quavizo.btgame.R;
import com.quavizo.btgame.db.MessageBean;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.common.SettingsStore;

import org.json.JSONObject;

/**
 * 个推推送消息接收器 广播接收者
 */

public class GetuiPushReceiver extends BroadcastReceiver{

    private static int notificationId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        //透传消息
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 when the key is absent, which falls to the default branch and
        // does nothing.
        int action = bundle.getInt("action"); //透传消息类型
        switch (action) {
            case 10001:     //透传消息
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                AppLogger.log("透传消息taskid：" + taskid);// 消息的taskId
                AppLogger.log("透传消息messageid：" + messageid);// 消息的messageId
                byte[] payload = bundle.getByteArray("payload");//透传内容
                if (payload != null) {
                    // Decodes the bytes with the platform default charset; the text is only
                    // logged, never parsed or stored.
                    String data = new String(payload);
                    AppLogger.log("透传消息payload：" + "data=" + data);
                }
                break;
            case 10002:
                //获取ClientID(CID)
                String cid = bundle.getString("clientid");
                AppLogger.log("cid:" + cid);
                // Each 10002 broadcast overwrites the stored client_id, so the most recent id is
                // the one kept.
                new SettingsStore(context, "BTGame_GeneralSettings").putString("client_id", cid);
                break;

            default:
                break;
        }
    }

    /**
     * A null argument returns an empty bean with no setter called, not even setRead. Otherwise
     * missing keys take org.json's opt defaults (an empty string or 0) instead of throwing, and
     * read is set to 0.
     */
    public static MessageBean parseMessage(JSONObject data1) {
        MessageBean bean = new MessageBean();
        if (data1 != null) {
            String mid = data1.optString("mid");
            String gameid = data1.optString("gameid");
            String newsid = data1.optString("newsid");
            long add_time = data1.optLong("add_time");
            String msg = data1.optString("msg");
            String title = data1.optString("title");
            int page_type = data1.optInt("page_type");


            bean.setMid(mid);
            bean.setGameid(gameid);
            bean.setNewsid(newsid);
            bean.setAdd_time(add_time);
            bean.setMsg(msg);
            bean.setTitle(title);
            bean.setPage_type(page_type);
            bean.setRead(0);
        }
        return bean;
    }

    private void showNotification(Context context, MessageBean bean) {
        if (bean != null) {
            Intent i = new Intent();//创建Intent对象
            i.setClassName("com.quavizo.btgame", "com.quavizo.btgame.MainActivity");
            i.putExtra("page_type", bean.getPage_type());

            //创建一个Notification
            PendingIntent pi = PendingIntent.getActivity(context, 100, i, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Title and message are parsed as HTML, so tags in them are rendered rather than
            // shown. The vibrate pattern waits 0 ms, vibrates 300, pauses 200 and vibrates 500.
            Notification notification = builder.setContentTitle(Html.fromHtml(bean.getTitle())).setContentText(Html.fromHtml(bean.getMsg()))
                    .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setVibrate(new long[]{0, 300, 200, 500}).setContentIntent(pi).setAutoCancel(true).build();
            manager.notify(notificationId, notification);
            // Incrementing after notify gives each notification its own id, so later ones do not
            // replace earlier ones. The static counter starts again at 1 when the process
            // restarts.
            notificationId++;
        }
    }
}
