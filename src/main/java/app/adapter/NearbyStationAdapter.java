/*
 * Lists nearby subway stations from three parallel lists, holding stations, line labels and
 * distances, which setData stores and getView reads at the same position. Each row shows the
 * station name, its distance in metres and one line button. A tap forwards the station and its
 * position to the StationClickListener set with setListener.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.model.SubwayStation;

public class NearbyStationAdapter extends BaseAdapter {
    private String prefix = "";
    private Context context;
    private StationClickListener listener;
    private final String className = this.getClass().getSimpleName();

    /**
     * The three lists must have the same length, since getCount counts only stations while getView
     * and getLabel index the other two by the same position.
     */
    private ArrayList stations;
    private ArrayList labels;
    private ArrayList distances;

    private SubwayDao nameHelper;

    public NearbyStationAdapter(Context context) {
        this.context = context;
        nameHelper = new SubwayDao(context);
    }

    public String getLabel(int position){
        return (String)labels.get(position);
    }

    public interface StationClickListener{
        public void onStationClick(SubwayStation station, int position);
    }

    public void setListener(StationClickListener listener){
        this.listener = listener;
    }

    public StationClickListener getListener(){
        return listener;
    }

    public void setData(ArrayList stations, ArrayList labels, ArrayList distances){
        this.stations = stations;
        this.labels = labels;
        this.distances = distances;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Before setData has run, the list shows no rows.
        if(stations == null){
            return 0;
        } else {
            return stations.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 검색결과 아이템 루트 정의
    @Override
    public View getView(int position, View  convertView, ViewGroup parent) {
        // Station, label and distance for this row come from the same index. The distance must be
        // stored as an Integer, since it is unboxed to int and shown as, for example, "350m".
        SubwayStation station = (SubwayStation)stations.get(position);
        // 역명
        String station_name = station.getDisplayName();
        // 노선코드
        String sq_code = (String) labels.get(position);
        // 거리
        int distance = (int)distances.get(position);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_nearby_station_list_item, null);
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener is fetched when the click happens, so one set after the row was
                // drawn still receives the tap; with none set, the tap is ignored.
                if(getListener() != null){
                    getListener().onStationClick(station, position);
                }
            }
        });
        // The spoken description always looks up the line name with area "CA", whatever the
        // station.
        view.setContentDescription(station_name+" "+distance+"m "+nameHelper.getLineName(sq_code, "CA"));
        TextView tvStation = (TextView)view.findViewById(R.id.tv_item_station_name);
        TextView tvDistance = (TextView)view.findViewById(R.id.tv_item_distance);
        tvStation.setText(station_name);
        tvDistance.setText(distance+"m");

        // 노선버튼 리니얼레이아웃
        LinearLayout ll_item_line_layout = view.findViewById(R.id.ll_item_line_buttons);
        Button button = new Button(context);

        LineButtonFactory factory = new LineButtonFactory(context);
        // Each row gets exactly one button, built from the station's name and its label at 0.8
        // scale.
        ll_item_line_layout.addView(factory.bindStationButton(station.getName(), button, sq_code, 0.8f ,true, true));


        return view;
    }


}
