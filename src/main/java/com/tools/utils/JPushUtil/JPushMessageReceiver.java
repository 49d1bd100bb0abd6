package com.tools.utils.JPushUtil;

import android.content.Context;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import com.tools.utils.JPushLog;

/**
 * Receives JPush SDK callbacks, most of which are only logged. Tag and alias operation results go
 * to the JPushSetUtil singleton, which matches them to its pending requests by sequence. The base
 * class then handles them as well.
 */
public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        JPushLog.e("[JPushMessageReceiver] onNotifyMessageArrived: " + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        JPushLog.e("[JPushMessageReceiver] onNotifyMessageDismiss: " + notificationMessage);
    }

    /**
     * Only logged; nothing here stores the value.
     */
    @Override
    public void onRegister(Context context, String s) {
        JPushLog.e("[JPushMessageReceiver] onRegister: " + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        JPushLog.e("[JPushMessageReceiver] onConnected: " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        JPushLog.e("[JPushMessageReceiver] onCommandResult: " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // getInstance returns null until JPushSetUtil.Init has run, so Init must come before any
        // tag or alias callback.
        JPushSetUtil.getInstance().onTagOperatorResult(jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushSetUtil.getInstance().onAliasOperatorResult(jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
