/*
 * Home-screen widget whose tap opens LaunchScreenActivity carrying AppState.complainWidgetTag as
 * both extra key and value. Enabling the first widget instance also registers with a server
 * through WebLogger.
 */
package com.fenrorex.safety_keeper.widjet;

import app.transit.WebLogger;
import app.transit.AppState;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenrorex.safety_keeper.LaunchScreenActivity;
import com.fenrorex.safety_keeper.R;

public class FastComplainWidjet extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_fast_complain);

            Intent intent = new Intent(context, LaunchScreenActivity.class);
            intent.putExtra(AppState.complainWidgetTag, AppState.complainWidgetTag);

            // Every widget id gets the same immutable PendingIntent with request code 5.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.layout_complain, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onEnabled(Context context) {
        WebLogger.getInstance(context).registerWithServer();

    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the broadcast to onUpdate, onEnabled and onDisabled.
        super.onReceive(context, intent);
        intent.getAction();

    }
}
