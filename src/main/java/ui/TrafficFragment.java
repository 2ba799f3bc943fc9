package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.location2.IntentFactory;
import app.transit.AppState;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.view.StationSearchActivity;

/**
 * Traffic panel of the main screen. The bus entry switches to bus mode and opens the station
 * search; MainActivity gets the chosen station back as result code 2 and opens its buses.
 */
public class TrafficFragment extends Fragment implements View.OnClickListener {

    public MainActivity activity;

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        Button busButton = new Button(getContext());
        busButton.setText("주변 버스 정보");
        busButton.setOnClickListener(this);
        layout.addView(busButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onClick(View view) {
        AppState.transportMode = MainActivity.MapMode.BUS;
        Intent intent = IntentFactory.getInstance().createIntent(activity, StationSearchActivity.class);
        activity.startActivityForResult(intent, 0);
    }
}
