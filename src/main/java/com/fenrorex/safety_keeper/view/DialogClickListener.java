/*
 * Handles the button result of the notice that TrainSearchCallback shows for a type "K" beacon.
 * Code 10001 opens another app, or its store page if that app cannot be launched, and code 20001
 * does nothing extra. Both codes then finish the activity held by the callback. Any other code
 * falls through the switch and leaves the activity open.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.transit.MessageDialog;

public class DialogClickListener implements MessageDialog.ResultListener {
    public final TrainSearchCallback outer;

    public DialogClickListener(TrainSearchCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(DialogInterface dialogInterface, int i, int i1, Object o) {
        // Only the code i picks the action; i1 and o are never read.
        switch (i) {
            case 10001:
                // 코레일 앱이 있으면 실행하고, 없으면 마켓으로 이동한다.
                if (ComplainReportActivity.getIntentFactory(outer.activity).hasLauncherPackage("com.korail.safetykeeper")
                        && outer.activity.getPackageManager().getLaunchIntentForPackage("com.korail.safetykeeper") != null) {
                    // 코레일 앱 실행
                    Context context = outer.activity;
                    // The launch intent is looked up a second time, but the condition above
                    // already confirmed it is non-null, so addFlags cannot meet null here.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.korail.safetykeeper");
                    // NEW_TASK starts the other app in its own task, apart from this activity's
                    // task, which finish() closes just after.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    outer.activity.startActivity(intent);
                } else {
                    // This fallback runs when the package is absent or has no launch intent, and
                    // it opens the package's store page through a market: URI.
                    String url = "market://details?id=" + "com.korail.safetykeeper";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    outer.activity.startActivity(intent);
                }
                // This runs after either branch, so the report screen closes whether the app or
                // the store page was opened.
                outer.activity.finish();
                break;
            case 20001:
                // 화면 종료
                outer.activity.finish();
                break;
        }
    }
}
