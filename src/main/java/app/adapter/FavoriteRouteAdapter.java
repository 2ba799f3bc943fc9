/*
 * Renders the saved favorites list, where each item is a LinkedHashMap of String fields describing
 * either one subway station or a start-to-end route, and wires the controls in each row. A row tap
 * reports its position to the FavoriteListener, and the trash icon hands the row's map to
 * onFavoriteRemove. The heart icon gets a FavoriteToggleListener holding a snapshot of that row's
 * values. The adapter owns one MessageDialog and one FavoriteManager shared by every row, and the
 * toggle, dialog and save-handler classes reach them through the static getters.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import app.favorites.FavoriteManager;
import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.helper.RouteUtils;
import image.ImageLoader;
import app.transit.MessageDialog;

/**
 *
 * 즐겨찾기 리스트 출력
 *
 *
 */
public class FavoriteRouteAdapter extends BaseAdapter {
    FavoriteListener listener;
    private LinkedList items;
    Context context;
    private final String className = this.getClass().getSimpleName();

    MessageDialog dialogHelper = null;
    FavoriteManager favoriteStore = null;

    // 노선명 조회
    SubwayDao nameHelper = null;

    public interface FavoriteListener {
        public void onFavoriteRemove(LinkedHashMap item);
        public void onFavoriteAdd(String title,String startStation,String endStation,String area);
        public void onItemClick2(int position);
    }

    public FavoriteRouteAdapter(Context context, FavoriteListener listener) {
        this.context = context;
        dialogHelper = new MessageDialog(context);
        favoriteStore = new FavoriteManager(context);
        // 노선명 조회 헬퍼 초기화
        nameHelper = new SubwayDao(context);
        this.items = new LinkedList();
        this.listener = listener;
    }

    /**
     * Static accessors used by FavoriteToggleListener, FavoriteDialogListener and
     * FavoriteSaveHandler; each returns the instance created in the constructor, so all rows share
     * the same dialog, store and listener.
     */
    public static MessageDialog getDialogHelper(FavoriteRouteAdapter adapter) {
        return adapter.dialogHelper;
    }

    public static FavoriteManager getFavoriteStore(FavoriteRouteAdapter adapter) {
        return adapter.favoriteStore;
    }

    public static FavoriteListener getListener(FavoriteRouteAdapter adapter) {
        return adapter.listener;
    }

    /**
     * The current list is cleared before the new one is stored. The argument must therefore be a
     * different object, and a caller still holding the old list will find it emptied.
     */
    public void setItems(LinkedList items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every item reports id 0; rows are told apart by the position tag set in getView instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    // 즐겨찾기 리스트에 표출되는 아이템 정의
    @Override
    public View getView(int position, View  convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so the listeners and
        // tags below are always set on a fresh view.
        View view = inflater.inflate(R.layout.row_favorite_item, null);


        // 즐겨찾기 아이템 터치시 리스너에 위치 전달
        view.setOnClickListener(this.itemClickListener);
        view.setTag(position);

        // Every field read below must be present in the map as a String; a missing key fails on
        // toString, and a non-numeric idx fails in parseInt.
        LinkedHashMap map = (LinkedHashMap)items.get(position);

        int idx = Integer.parseInt((String)map.get("idx"));// 즐겨찾기 키
        String station_name = ((String)map.get("station_name")).toString(); // 즐겨찾기 역명(~~~역)
        String line_code = ((String)map.get("line_code")).toString(); // 즐겨찾기 노선코드(1호선,신분당 등등)
        // Codes are comma-separated, so for example "1,2" gives {"1","2"}: one line button and one
        // spoken line name each.
        String[] line_code_arr = line_code.split(",");
        String area = ((String)map.get("area")).toString();  // 지역정보
        String start_station = ((String)map.get("start_station")).toString(); // 경로 출발역(경로 즐겨찾기시 출발역)
        String end_station = ((String)map.get("end_station")).toString(); // 경로 도착역(경로 즐겨찾기시 도착역)
        String favorite_yn = ((String)map.get("favorite_yn")).toString(); // 즐겨찾기 여부

        ImageView iv = (ImageView)view.findViewById(R.id.iv_item_icon);
        TextView tvtitle = (TextView)view.findViewById(R.id.tv_item_title);
        if (RouteUtils.isSubwayRoute(start_station, end_station)) {
            // 즐겨찾기한 역의 지역코드에 따라 즐겨찾기 아이템의 구분자 이미지 표시
            if("CA".equals(area)) {
                // An area outside these five codes leaves the icon with no image loaded.
                ImageLoader.with(iv.getContext()).load(R.drawable.sub_37).centerCrop().into(iv);

            } else if("DJ".equals(area)) {
                ImageLoader.with(iv.getContext()).load(R.drawable.sb_23).centerCrop().into(iv);
            } else if("DG".equals(area)) {
                ImageLoader.with(iv.getContext()).load(R.drawable.sb_17).centerCrop().into(iv);
            } else if("GJ".equals(area)) {
                ImageLoader.with(iv.getContext()).load(R.drawable.sb_43).centerCrop().into(iv);
            } else if("BS".equals(area)) {
                ImageLoader.with(iv.getContext()).load(R.drawable.sb_34).centerCrop().into(iv);
            }

            LinearLayout ll_item_line_layout = view.findViewById(R.id.ll_item_line_layout);

            // A failure while building the line buttons is only printed, so the title, icons and
            // listeners are still set up for the row.
            try {
                LineButtonFactory factory = new LineButtonFactory(context);
                factory.addStationButtons(ll_item_line_layout, line_code_arr, 0.8f, area);
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvtitle.setText(station_name);
            String station_names = "";
            // 선택노선
            for(int i=0; i < line_code_arr.length; i++) {
                String line_name = nameHelper.getLineName(line_code_arr[i], area);
                station_names += line_name+" ";
            }
            // For two codes the description reads the station name followed by both line names,
            // each followed by a space.
            tvtitle.setContentDescription(station_name+" "+station_names);

        } else {
            // Route rows get one fixed icon and show the pair as start → end.
            ImageLoader.with(iv.getContext()).load(R.drawable.sb_14).centerCrop().into(iv);
            tvtitle.setText(start_station + " → " +end_station);
            tvtitle.setContentDescription("출발역"+start_station+" , 도착역"+end_station+" 길찾기");
        }

        // 즐겨찾기 아이템 우측에 즐겨찾기 등록/취소 표시
        iv = (ImageView)view.findViewById(R.id.iv_onoff);
        if("Y".equals(favorite_yn))
        {
            ImageLoader.with(iv.getContext()).load(R.drawable.icon_heart_select).centerCrop().into(iv);
            iv.setContentDescription("즐겨찾기 제거");
        }
        else{
            ImageLoader.with(iv.getContext()).load(R.drawable.icon_heart_unselect).centerCrop().into(iv);
            iv.setContentDescription("즐겨찾기 추가");
        }


        iv.setFocusable(false);
        // The toggle listener captures this row's values as rendered, so a click acts on what the
        // row showed, even if the list changes afterwards.
        iv.setOnClickListener(new FavoriteToggleListener(this, start_station, end_station, favorite_yn, station_name, line_code_arr, area));

        // 터치시 해당 즐겨찾기 삭제 요청
        ImageView close = (ImageView)view.findViewById(R.id.iv_trash);
        close.setFocusable(false);
        // The row map travels as the trash icon's tag and is handed back unchanged to
        // onFavoriteRemove.
        close.setTag(map);
        close.setOnClickListener(removeListener);

        return view;
    }

    // 즐겨찾기 삭제
    private View.OnClickListener removeListener = new View.OnClickListener() {
        public void onClick(View v) {
            LinkedHashMap rowItem = (LinkedHashMap)v.getTag();
            listener.onFavoriteRemove(rowItem);
        }
    };

    // 터치시 리스너에 위치 전달
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Row taps are ignored when no listener was given; the position comes from the tag set
            // in getView.
            if (listener != null) {
                int i = (Integer)v.getTag();
                listener.onItemClick2(i);
            }
        }
    };

}
