package app.schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONObject;

import java.util.Hashtable;

import app.download.SubwayApi;
import app.transit.AppState;

/**
 * Route search (14200) at a chosen departure time, for the previous/next train buttons of the
 * route panel. The answer arrives in getGuideResultData().
 */
public class TimetableViewModel extends ViewModel {

    public MutableLiveData<JSONObject> guideResultData = new MutableLiveData<>();

    public LiveData<JSONObject> getGuideResultData() {
        return guideResultData;
    }

    /**
     * time "HHmmss", week the day code of ScheduleManager. The chosen time becomes the shared
     * schedule text.
     */
    public void searchPath(String startId, String endId, String time, String week) {
        ScheduleManager.getInstance().saveSchedule(week, time);

        Hashtable params = new Hashtable();
        params.put("startStationCd", startId);
        params.put("endStationCd", endId);
        params.put("sTime", time);
        params.put("weekTag", week);

        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int status, int requestCode, Object jsonObj) {
                guideResultData.postValue((JSONObject) jsonObj);
            }

            @Override
            public void onError(int requestCode, String errmsg) {
                if (AppState.loadingDialog != null) {
                    AppState.loadingDialog.dismiss();
                }
            }
        });
        api.requestApi(0, 14200, params);
    }
}
