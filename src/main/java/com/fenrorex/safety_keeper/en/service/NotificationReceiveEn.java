/*
 * Stops the alarm service through AlarmServiceManager when ACTION_ALARM_END arrives. Null intents
 * are ignored, and ACTION_ARRIVE_REROUTE and ACTION_ARRIVE_ALARM_OFF_ROUTE are matched but change
 * nothing.
 */
package com.fenrorex.safety_keeper.en.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.AlarmServiceManager;

public class NotificationReceiveEn extends BroadcastReceiver {
    public final String tag = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String actionType = intent.getAction();
        // equals is called on the constant, so a null action is handled without an exception.
        if ("ACTION_ALARM_END".equals(actionType)) {
            AlarmServiceManager.stopAlarmService(context);

        } else if ("ACTION_ARRIVE_REROUTE".equals(actionType)) {
            // nothing to do for this action

        } else if ("ACTION_ARRIVE_ALARM_OFF_ROUTE".equals(actionType)) {
            // nothing to do for this action
        }
    }
}
