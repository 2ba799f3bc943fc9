/*
 * Keeps one station per home-screen widget in the "STATION_WIDGET" preferences, under keys made of
 * a name plus the widget id, such as "stationName12" and "lineIndex12" for widget 12. onUpdate and
 * the ACTION_SELECT_STATION branch of onReceive both end in updateWidget, which reads the stored
 * name and rebuilds that widget's view. onDeleted drops both keys of each removed widget. Other
 * broadcasts go to AppWidgetProvider, which passes them on to onUpdate and onDeleted.
 */
package widget;

import app.transit.AppState;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.fenrorex.safety_keeper.view.StationSearchActivity;

/**
 * Home-screen station widget. A tap opens StationSearchActivity as a widget search (the widget id as
 * the intent data); the station picked there comes back as ACTION_SELECT_STATION and is kept per
 * widget id.
 */
public class StationWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_SELECT_STATION = "com.fenrorex.safety_keeper.widget.ACTION_SELECT_STATION";
    public static final String prefName = "STATION_WIDGET";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SELECT_STATION.equals(intent.getAction())) {
            // Without the extra the id is -1, and the keys become "stationName-1" and
            // "lineIndex-1".
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            editor.putString("stationName" + appWidgetId, intent.getStringExtra("stationName"));
            // Stores 0 when the intent carries no lineIndex extra.
            editor.putInt("lineIndex" + appWidgetId, intent.getIntExtra("lineIndex", 0));
            editor.apply();
            updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            // Returns before super.onReceive, so this custom action never reaches the base class's
            // handling.
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("stationName" + appWidgetId);
            editor.remove("lineIndex" + appWidgetId);
        }
        // One apply for all ids, so the removals are committed together.
        editor.apply();
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Gives null until a station has been picked for this widget, and that selects the prompt
        // text below.
        String stationName = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString("stationName" + appWidgetId, null);

        // A platform list-row layout supplies the single text view text1 used for both the label
        // and the tap.
        RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
        views.setTextViewText(android.R.id.text1, stationName != null ? stationName : "역을 선택하세요");

        Intent intent = new Intent(context, StationSearchActivity.class);
        intent.putExtra(AppState.widgetTag, AppState.widgetTag);
        // Putting the id in the intent data makes each widget's intent distinct when intents are
        // matched, alongside the per-widget request code.
        intent.setData(Uri.parse(String.valueOf(appWidgetId)));
        // The widget id as request code keeps one PendingIntent per widget.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(android.R.id.text1, pendingIntent);

        // Replaces this widget's whole view with the one just built.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
