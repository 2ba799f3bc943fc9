/*
 * Lists saved alarm entries, each a LinkedHashMap read by key. Each row shows either a station or
 * a start-to-end route, with a background chosen by area and a push switch. Row clicks and long
 * clicks go back to the AlarmActionListener using the position stored in the row's tag. Toggling
 * the switch finds the station by name, sends the new push state through updatePush and writes it
 * to the local favorites store. When that request fails, updatePush turns the switch back off
 * while isRevertingPush is set, so the listener stores the change without sending a second
 * request.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.download.SubwayApi;
import app.favorites.FavoriteManager;
import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.helper.PrefUtils;
import app.helper.RouteUtils;
import app.helper.StationUtils;
import image.ImageLoader;
import app.model.SubwayStation;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class AlarmStationAdapter extends BaseAdapter {
    public final String   simpleName  = getClass().getSimpleName();
    public Context context;
    /**
     * Holds LinkedHashMap rows with the keys station_name, line_code (comma-separated codes),
     * area, start_station, end_station and is_push, all read as strings in getView.
     */
    public LinkedList items;
    public FavoriteManager alarmHelper;
    public SubwayDao lineNameHelper;
    // Click handler
    public AlarmActionListener listener;
    // Set while the switch is reset after a failed request, so no new request is sent.
    private boolean isRevertingPush = false;

    public interface AlarmActionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    public AlarmStationAdapter(Context context, AlarmActionListener listener) {
        this.context = context;
        this.listener = listener;
        alarmHelper = new FavoriteManager(context);
        lineNameHelper = new SubwayDao(context);
        items = new LinkedList();
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row position set in getView, so a row reports the index it was last
            // bound for.
            int nPosition = (Integer)view.getTag();
            listener.onItemClick(nPosition);
        }
    };

    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int nPosition = (Integer)view.getTag();
            listener.onItemLongClick(nPosition);
            // Returning true consumes the long press, so the normal click does not fire when the
            // finger lifts.
            return true;
        }
    };

    /**
     * The old list is cleared before the new one is stored, so passing the instance already held
     * leaves the adapter empty; a distinct list has to be given.
     */
    public void setItems(LinkedList items)  {
        if(this.items!=null){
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
     * Every row reports id 0; rows are told apart only by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        View v=  view;
        // A new row layout is inflated on every call and the passed view is not reused, so
        // listeners, tags and visibility are all set from scratch each time.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.list_alarm, null);
        v.setOnClickListener(itemClickListener);
        v.setTag(position);
        v.setOnLongClickListener(itemLongClickListener);
        LinkedHashMap item = (LinkedHashMap) items.get(position);
        // 해당 역에 속해있는 호선
        String stationName = (String) item.get("station_name");
        // A value like "1,2" gives two codes, and each one later gets a line button and a line
        // name.
        String lineCodeArr[] = ((String) item.get("line_code")).split(",");
        String area  = (String) item.get("area");
        String strtStation = (String) item.get("start_station");
        String endStation=(String) item.get("end_station");
        String isPush = (String) item.get("is_push");
        // 레이아웃 안에 들어갈 객체 정의
        ImageView backImg = (ImageView) v.findViewById(R.id.img_station);
        TextView stationNameView = (TextView) v.findViewById(R.id.txt_destination);
        TextView accessibleText = (TextView) v.findViewById(R.id.txt_destination2);
        accessibleText.setVisibility(View.GONE);
        Switch pushNotifyView = (Switch) v.findViewById(R.id.switch_push_station);
        pushNotifyView.setFocusable(false);
        // The switch starts hidden and appears only for subway routes in area CA that have at
        // least one line code accepted by RouteUtils.isRouteAvailable.
        pushNotifyView.setVisibility(View.GONE);
        pushNotifyView.setTag(position);
        pushNotifyView.setContentDescription(stationName + " " + "알림받기 선택");
        // The state is set before the change listener is attached, so restoring a saved "Y" sends
        // no request; is_push must be present, since equals is called on it.
        if(isPush.equals("Y")){
            pushNotifyView.setChecked(true);
        }else{
            pushNotifyView.setChecked(false);
        }

        pushNotifyView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Switch switchView = (Switch) compoundButton;
                int nPosition = (Integer) switchView.getTag();
                LinkedHashMap item = (LinkedHashMap) items.get(nPosition);
                String danciStationName = (String) item.get("station_name");
                // The station is looked up by name among the CA lines with 0 as the second
                // argument, and its code is taken from getPaddedCodes at the station's own index;
                // updatePush searches with this code using 2.
                SubwayStation stationData = StationUtils.findStation(StationUtils.getLinesForRegion("CA"),0, danciStationName);
                String stationCd = stationData.getPaddedCodes()[stationData.getIndex()];

                String repeatUYn = "N";
                if(switchView.isChecked()){
                    repeatUYn = "Y";
                }
                if(!isRevertingPush){
                    updatePush(stationCd, repeatUYn, switchView);
                }
                // The local favorite is written whether or not a request went out and before any
                // reply, so a failed request after turning the switch on first stores "Y" and
                // then, through the revert in onError, "N".
                alarmHelper.updateFavoriteStatus(stationData.getDisplayName(), "Y", repeatUYn, false, area);
            }
        });

        //선택한 역상세정보 배경이미지 설정
        if (RouteUtils.isSubwayRoute(strtStation, endStation)) {
            // Only area CA checks the line codes for the push switch; the other listed areas only
            // pick a background, and an unlisted area leaves the image unset.
            if (area.equals("CA")) {
                ImageLoader.with(backImg.getContext()).load(R.drawable.alarm_seoul_back_def).centerCrop().into(backImg);
                for(int i = 0; i < lineCodeArr.length ; i++) {
                    if(RouteUtils.isRouteAvailable(lineCodeArr[i])) {
                        pushNotifyView.setVisibility(View.VISIBLE);
                        accessibleText.setVisibility(View.VISIBLE);
                    }
                }
            } else if (area.equals("DJ")) {
                ImageLoader.with(backImg.getContext()).load(R.drawable.alarm_daejoen_back_def).centerCrop().into(backImg);
            } else if (area.equals("DG")) {
                ImageLoader.with(backImg.getContext()).load(R.drawable.alarm_taegu_back_def).centerCrop().into(backImg);
            } else if (area.equals("GJ")) {
                ImageLoader.with(backImg.getContext()).load(R.drawable.alarm_kwangju_back_def).centerCrop().into(backImg);
            } else if (area.equals("BS")) {
                ImageLoader.with(backImg.getContext()).load(R.drawable.alarm_about_back_def).centerCrop().into(backImg);
            }
            LinearLayout linearContainer = (LinearLayout) v.findViewById(R.id.linear_button_container);
            LineButtonFactory lineButtonFactory = new LineButtonFactory(context);
            lineButtonFactory.addStationButtons(linearContainer, lineCodeArr, 0.8f, area);

            stationNameView.setText(stationName);
            String linNmStr = "";
            // Each name is followed by a space, so codes "1,2" give "name1 name2 " as the spoken
            // line list after the station name.
            for(int i=0 ; i<lineCodeArr.length ; i++) {
                linNmStr = linNmStr + lineNameHelper.getLineName(lineCodeArr[i], area) + " ";
            }
            stationNameView.setContentDescription(stationName+" "+linNmStr);

        } else {
            //역상세정보 배경이미지 설정 (길찾기)
            ImageLoader.with(backImg.getContext()).load(R.drawable.alarm_taxi_back_def).centerCrop().into(backImg);
            // Rows that are not subway routes show the start and end stations joined by an arrow,
            // over the route background.
            stationNameView.setText(strtStation+" → "+endStation);
            stationNameView.setContentDescription("출발역"+strtStation+" , 도착역"+endStation+" 길찾기");
        }
        return v;
    }
    /**
     * Shows a progress dialog, sends the push setting for one station and reports the outcome in a
     * message dialog, dismissing the progress dialog in both callbacks. The switch passed in is
     * read on success for the wording and reset on failure.
     */
    public final void updatePush(String stationCd, final String repeatUYn, final Switch switchView) {
        // 로딩바 띄우기
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.showProgress("설정중...", false);
        final MessageDialog messageDia = new MessageDialog(context);

        String userPhone = PrefUtils.getString(context, "APP_ENV", "USER_PHONE_NUM");
        // The station is found again from its code, the reverse of the name lookup done in the
        // switch listener.
        SubwayStation stationData = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, stationCd);
        SubwayApi subwayApi = new SubwayApi();
        subwayApi.setListener(new SubwayApi.ResultListener() {

            @Override
            public void onSuccess(int what, int code, Object obj) {
                loadingDialog.dismiss();
                int msType = 0;
                String srtResult = "등록";
                // The wording follows the switch's state when the reply arrives, not the value
                // that was sent.
                if(!switchView.isChecked()){
                    srtResult = "해제";
                }
                String message = StationUtils.stripSeoulSuffix(stationData.getDisplayName())+"역 알림받기가 "+srtResult+"되었습니다.";
                messageDia.showAlert("알림", message, msType);

            }

            @Override
            public void onError(int what, String message) {
                // When the switch was on, this re-fires its change listener, which only updates the
                // local favorite to "N" and sends no request.
                isRevertingPush = true;
                // When the switch was already off, setChecked(false) changes nothing and the
                // listener does not run again.
                switchView.setChecked(false);
                isRevertingPush = false;
                loadingDialog.dismiss();
                int msType = 1;
                messageDia.showAlert("알림", message, msType);
            }
        });

        // Hashtable rejects null values, so a missing phone number or a null from the StationUtils
        // helpers throws here before the request is made.
        Hashtable params = new Hashtable();
        params.put("userPhone", userPhone);
        params.put("isPush",  StationUtils.joinRepeated(stationData,repeatUYn));
        params.put("stationCd",  StationUtils.joinStationNames(stationData));
        params.put("areaCd",  RouteLabels.fallbackCode);
        subwayApi.requestApi(0, 11030, params);
    }

}
