/*
 * Handles the message from the call-confirm dialog built in ValidationResultTask. It always
 * finishes the report activity first. When the bundle's "isCall" value is "YES", it also starts
 * CallCenterActivity from that same activity reference.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.location2.IntentFactory;

public class FinishCallback implements Handler.Callback {

    public final ValidationResultTask outer;

    public FinishCallback(ValidationResultTask outer) {
        this.outer = outer;
    }

    @Override
    public boolean handleMessage(Message message) {
        // 메시지 수신
        // 선택항목 따라 처리한다.
        outer.outer.activity.finish();
        Bundle data = message.getData();
        String isCall = data.getString("isCall");
        // A missing key gives null and counts as "no call", as does any value other than "YES";
        // the message is consumed either way.
        if (isCall != null && isCall.equals("YES")) {
            Intent selectIntent = IntentFactory.getInstance().createIntent(
                    outer.outer.activity.getBaseContext(), CallCenterActivity.class);
            outer.outer.activity.startActivity(selectIntent);
        }
        return true;
    }
}
