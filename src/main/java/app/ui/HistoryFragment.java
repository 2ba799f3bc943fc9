/*
 * Shows a capped history of beacon entries in a list view. onInit creates the backing list and
 * setupView binds the list view to a StationInfoAdapter. addItem then appends an entry and hands
 * the whole list to the adapter, so it relies on both having run first, as items and adapter stay
 * null until then.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

import app.adapter.StationInfoAdapter;
import app.base.BaseFragment;
import app.beacon2.HandicapBeacon;

public class HistoryFragment extends BaseFragment {

    private final String tag = getClass().getSimpleName();
    private ListView listView = null;
    private StationInfoAdapter adapter = null;
    private ArrayList items = null;


    public HistoryFragment() {
        super(R.layout.fragment_history);
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        items = new ArrayList<>();
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = view.findViewById(R.id.historyListView);
        adapter = new StationInfoAdapter(getContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }


    /**
     * 아이템 하나 추가 (20개 이상이면 목록을 비운 뒤 추가)
     */
    public void addItem(HandicapBeacon bestStation) {
        // At 20 entries the list is emptied, so the 21st add leaves one item.
        if(items.size() >= 20){
            items.clear();
        }
        items.add(bestStation);
        adapter.setItems(items);
    }
}
