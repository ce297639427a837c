/*
 * Receives push-library broadcasts and drops every action except a received custom message. For
 * that message it logs it and re-sends its message, extras and title as an in-app broadcast, using
 * MainActivity's action name and extra keys.
 */
package com.fentalio.hybrid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fentalio.hybrid.activity.MainActivity;
import com.fentalio.utils.LocalBroadcastManager;
import com.fentalio.utils.LogUtil;

/**
 * 推送自定义消息接收，转发给 MainActivity
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns here without logging.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        LogUtil.d("PushMessageReceiver", "custom message: " + intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        msgIntent.putExtra(MainActivity.KEY_TITLE, intent.getStringExtra(JPushInterface.EXTRA_TITLE));
        // Goes through the local broadcast wrapper, so the intent is delivered only to receivers
        // inside this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
    }
}
