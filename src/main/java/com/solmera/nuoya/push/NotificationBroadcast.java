/*
 * Receiver for intents that carry a serialized push message under MSG and an action code under
 * ACTION. If the message JSON fails to parse, the call ends with only a printed stack trace. A tap
 * reports the click and then opens WXPageActivity in a new task. A dismissal only reports the
 * dismissal, and any other action does nothing after parsing.
 */
package com.solmera.nuoya.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solmera.nuoya.llmw.WXPageActivity;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a push notification's tap (ACTION 10) and dismissal (ACTION 11) with the raw message under
 * "MSG"; a tap opens the page named by the message's "json" extra, else index.js.
 */
public class NotificationBroadcast extends BroadcastReceiver {
    public static final int ACTION_CLICK = 10;
    public static final int ACTION_DISMISS = 11;

    @Override
    public void onReceive(Context context, Intent intent) {
        UMessage msg;
        try {
            msg = new UMessage(new JSONObject(intent.getStringExtra("MSG")));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        int action = intent.getIntExtra("ACTION", -1);
        if (action == ACTION_CLICK) {
            UTrack.getInstance(context).trackMsgClick(msg);
            String url = "index.js";
            String json = msg.extra.get("json");
            if (json != null) {
                try {
                    // optString keeps index.js when the key is missing; for example,
                    // {"url":"a.js"} gives a.js, and an unparsable extra also leaves index.js.
                    url = new JSONObject(json).optString("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent open = new Intent(context, WXPageActivity.class);
            open.setData(Uri.parse(url));
            // A receiver's context is not an activity, and starting an activity from it without
            // this flag throws.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        } else if (action == ACTION_DISMISS) {
            UTrack.getInstance(context).trackMsgDismissed(msg);
        }
    }
}
