/*
 * Lists favourite entries from FavoriteManager.getYesFavorites and shows a placeholder message
 * when there are none. Entries are LinkedHashMaps keyed "station_name", "area", "start_station"
 * and "end_station"; an empty station name marks a start/end route entry. A tap hands the entry's
 * fields back to the caller and finishes. A long press asks for confirmation, then deletes by
 * station and area or by start and end, and reloads the list. The `deleting` flag blocks taps
 * while a confirmation is pending.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.AlarmStationAdapter;
import app.base.BaseActivity;
import app.favorites.FavoriteManager;
import app.transit.MessageDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class FavoriteListActivity extends BaseActivity implements AlarmStationAdapter.AlarmActionListener {
    public final String className = this.getClass().getSimpleName();

    public FavoriteManager favoriteDb;
    public ListView listView;
    public AlarmStationAdapter adapter;
    /**
     * Set on long press and cleared when the dialog reports any result.
     */
    public Boolean deleting = false;
    public TextView emptyView;

    public MessageDialog dialogHelper;

    public FavoriteListActivity(){
        super(R.layout.activity_favorite_list);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        favoriteDb = new FavoriteManager(this);
        dialogHelper = new MessageDialog(this);

        // Loaded once here; the list is reloaded only after a deletion.
        LinkedList favList = favoriteDb.getYesFavorites();
        adapter = new AlarmStationAdapter(this, this);
        adapter.setItems(favList);

        listView = (ListView) findViewById(R.id.lv_favorites);
        listView.setAdapter(adapter);

        updateEmptyView(favList);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void releaseResources() {

    }

    /**
     * A null or empty list hides the ListView and shows the placeholder; any entries reverse that.
     */
    public final void updateEmptyView(LinkedList list) {
        emptyView = (TextView) findViewById(R.id.tv_no_list_message);
        if (list != null && list.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Ignores taps while a delete confirmation is open, so the activity does not finish
        // underneath the dialog.
        if(deleting){
            return;
        }

        LinkedHashMap map = (LinkedHashMap) adapter.getItem(position);

        // The intent has no target; it only carries the entry's fields back to the caller through
        // setResult.
        Intent intent = new Intent();
        intent.putExtra("stationName", (String)map.get("station_name"));
        intent.putExtra("areaCd", (String)map.get("area"));
        intent.putExtra("startName", (String)map.get("start_station"));
        intent.putExtra("endName", (String)map.get("end_station"));
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onItemLongClick(final int position) {
        deleting = true;
        LinkedHashMap map = (LinkedHashMap) adapter.getItem(position);
        final String stationName = (String)map.get("station_name");
        final String startName = (String)map.get("start_station");
        final String endName = (String)map.get("end_station");

        final String area = (String)map.get("area");
        // Station entries are deleted by name and area; entries with an empty name are treated as
        // routes and deleted by their start and end names.
        if(!stationName.equals("")){
            dialogHelper.showActionDialog("\uc54c\ub9bc", stationName + "\uc5ed\uc744 \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "");
            dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int which, int type, Object result) {
                    deleting = false;

                    // Only the dialog result 10001 deletes; any other result just clears the flag.
                    // The outcome arrives via StatusListener: success reloads the list, failure
                    // shows an alert.
                    if (which == 10001) {
                        //delete
                        favoriteDb.removeFavorite(stationName, area);
                        favoriteDb.setListener(new FavoriteManager.StatusListener() {
                            @Override
                            public void onResult(boolean status, String msg) {
                                if (status) {
                                    LinkedList favList = favoriteDb.getYesFavorites();
                                    adapter.setItems(favList);
                                    updateEmptyView(favList);
                                } else {
                                    dialogHelper.showAlert("\uc54c\ub9bc", "\uc11c\ubc84\uc640\uc758 \ud1b5\uc2e0\uc774 \uc88b\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4\n \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694..,",
                                            1);
                                }
                            }
                        });
                    }
                }
            });
        } else{
            dialogHelper.showActionDialog("\uc54c\ub9bc", startName + " -> " + endName + " \n\uacbd\ub85c\uc815\ubcf4\ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "");
            dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int which, int type, Object result) {
                    deleting = false;
                    if (which == 10001) {
                        //delete
                        favoriteDb.deleteFavoriteByStartEnd(startName, endName);
                        // Route deletion reloads the list right away, with no status callback, so
                        // the list shows whatever the manager returns after the call.
                        LinkedList favList = favoriteDb.getYesFavorites();
                        adapter.setItems(favList);
                        updateEmptyView(favList);
                    }
                }
            });
        }
    }
}
