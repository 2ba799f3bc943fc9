/*
 * Shows a list of SubwayStation objects, one row per station, with its display name, a button per
 * line code and a spoken description listing every line name. A row tap reports its position, read
 * back from the row's tag, to the ItemClickListener given at construction. setItems replaces the
 * list and refreshes the view.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.model.SubwayStation;

public class StationListAdapter2 extends BaseAdapter {
    private ArrayList items;
    Context context;
    ItemClickListener listener;
    private final String className = this.getClass().getSimpleName();

    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    public StationListAdapter2(Context context, ItemClickListener listener) {
        this.context = context;

        this.listener = listener;
        // 역정보 리스트
        items = new ArrayList();

        // 노선명 조회 헬퍼
        nameHelper = new SubwayDao(context);
    }

    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is simply the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Field initializers run before the constructor body, so this null is already in place when
     * the constructor assigns the SubwayDao that getView uses.
     */
    SubwayDao nameHelper = null;

    @Override
    public View getView(int position, View  convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; the position tag set on it is what
        // itemClickListener reads back.
        View view = inflater.inflate(R.layout.row_illust_text01_item, null);

        // 아이템 터치시 리스너에 위치 전달
        view.setOnClickListener(itemClickListener);
        view.setTag(position);

        // 역명 표출
        String station_name = ((SubwayStation)items.get(position)).getDisplayName();
        // 해당 역의 노선코드
        String[] codes = ((SubwayStation)items.get(position)).getCodes();
        // 지역코드
        String sq_code = ((SubwayStation)items.get(position)).getName();

        // The station's getName value is passed as the area argument to both getLineName and
        // addStationButtons. For example, codes {"1","2"} give two buttons and a description made
        // of the display name followed by both line names.
        TextView tvtitle = (TextView)view.findViewById(R.id.tv_item_title);
        tvtitle.setText(station_name);

        String station_names = "";

        // 노선명 가져오기
        for(int i=0; i < codes.length; i++) {
            String line_name = nameHelper.getLineName(codes[i], sq_code);
            station_names += line_name+" ";
        }
        tvtitle.setContentDescription(station_name+" "+station_names);

        // 노선이미지 코드 세팅
        LinearLayout ll_item_line_layout = view.findViewById(R.id.ll_item_line_layout);



        LineButtonFactory factory = new LineButtonFactory(context);
        factory.addStationButtons(ll_item_line_layout, codes, 0.8f, sq_code);

        return view;
    }

    // 역정보 리스트 클릭시 리스너에 위치 전달
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The listener is used without a null check, so one must be passed to the constructor
            // before any row is tapped.
            int i = (Integer)v.getTag();
            listener.onItemClick(i);
        }
    };
}
