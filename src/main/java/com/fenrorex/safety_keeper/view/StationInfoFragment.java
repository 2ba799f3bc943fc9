/*
 * Shows one of several station screens in a single layout by toggling its info, progress, list,
 * empty, error and search sections, with viewState recording which show method ran last.
 * showPicker opens a station picker dialog beside a map fragment; showStation, showStationTitle
 * and showMessage display text and read it aloud through the speech helper; showMap configures a
 * realtime train fragment and adds a train view fragment. The show methods depend on the helper
 * from onInit and on the views, picker dialog and realtime fragment from setupView.
 * releaseResources stops speech and removes whichever child fragments exist.
 */
package com.fenrorex.safety_keeper.view;

import app.dialog.StationPickerDialog;

import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.helper.VoiceHelper;
import app.model.SubwayStation;
import app.transit.RouteLabels;
import app.base.BaseFragment;
import app.ui.RealtimeTrainFragment;
import app.ui.TrainInfoFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;

import java.util.ArrayList;

import utils.CSLog;

/**
 * 공통 정보 프래그먼트
 */
public class StationInfoFragment extends BaseFragment {
    // 멤버 변수
    public final String logTag = getClass().getSimpleName();
    /**
     * Stays -1 until a show method runs; showPicker sets 4, showStation and showMessage set 0,
     * showStationTitle sets 2 and showMap sets 1.
     */
    public int viewState = -1;
    public ArrayList itemList;
    public SubwayStation station;
    public RelativeLayout infoLayout, searchLayout;
    public LinearLayout progressLayout, listLayout, emptyLayout, errorLayout;
    public FrameLayout mapContainer, searchContainer, infoContainer;

    public VoiceHelper searchHelper;
    /**
     * Created once in setupView and reused by every showMap call, which changes its settings
     * before updating its schedule.
     */
    public RealtimeTrainFragment infoFragment;
    public TrainInfoFragment mapFragment;
    /**
     * Set only by showPicker, and only when the picker dialog is not already added;
     * releaseResources removes it if it was ever set.
     */
    public StationMapFragment searchFragment;
    public StationPickerDialog pickerDialog;

    // 지하철역 표시 화면 UI
    public TextView headerView, nameView;
    public Button exitButton, transferButton, pickButton;

    // 역 사진 레이아웃 UI
    public RelativeLayout titleLayout, detailLayout, mapLayout;
    public LinearLayout photoContainer;
    public ImageView photoView, iconView;
    public TextView titleView2;

    // 정의 : 역 선택 리스너
    public interface StationSelectListener {
        void onStationSelected(SubwayStation station);
    }

    // 선언 : 역 선택 리스너
    public StationSelectListener listener;

    public StationInfoFragment() {
        super(R.layout.content_subway_info);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // 객체 초기화
        searchHelper = new VoiceHelper(getContext());
        itemList = new ArrayList();
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 뷰 연결
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        // The info section starts hidden; only showStation and showMap make it visible.
        infoLayout.setVisibility(View.GONE);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        titleView2 = (TextView) view.findViewById(R.id.title);
        photoContainer = (LinearLayout) view.findViewById(R.id.photo_container);
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        headerView = (TextView) view.findViewById(R.id.header);
        detailLayout = (RelativeLayout) view.findViewById(R.id.detail_layout);
        pickButton = (Button) view.findViewById(R.id.pick_source);

        photoView = (ImageView) view.findViewById(R.id.photo2);
        iconView = (ImageView) view.findViewById(R.id.icon2);

        transferButton = (Button) view.findViewById(R.id.button4);
        nameView = (TextView) view.findViewById(R.id.station_name2);
        exitButton = (Button) view.findViewById(R.id.button2);
        listLayout = (LinearLayout) view.findViewById(R.id.list_layout);

        infoContainer = (FrameLayout) view.findViewById(R.id.info_container);
        mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        mapLayout = (RelativeLayout) view.findViewById(R.id.map_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        searchContainer = (FrameLayout) view.findViewById(R.id.container1);

        // 객체 초기화
        pickerDialog = new StationPickerDialog();

        // 객체 생성 및 추가
        infoFragment = new RealtimeTrainFragment();
        // The realtime fragment goes into infoContainer through the activity's fragment manager
        // and onto the back stack; commitAllowingStateLoss lets this run even after state was
        // saved, at the cost of the change possibly being lost if the activity is restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(infoContainer.getId(), infoFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void releaseResources() {
        // Each field is checked for null because speech and the child fragments are created at
        // different times, so any of them may be absent when this runs.
        if (searchHelper != null) {
            searchHelper.shutdownTts();
        }

        if (searchFragment != null) {
            replaceFragment(searchFragment);
        }

        if (infoFragment != null) {
            replaceFragment(infoFragment);
        }

        if (mapFragment != null) {
            replaceFragment(mapFragment);
        }
    }

    @Override
    public void initWithContext(Context context) {

    }

    /**
     * 프래그먼트 정리
     */
    private void replaceFragment(Fragment fragment) {
        // Uses the activity's fragment manager, the same one that added these fragments; the
        // fragment is only removed and nothing takes its place.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 역 선택 화면 표시
     *
     * @param listener
     */
    public void showPicker(final StationSelectListener listener) {
        // 리스너 대입
        viewState = 4;
        this.listener = listener;

        // 뷰 전환
        searchLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // 항목 지우기
        itemList.clear();

        // 지하철 플래그먼트 추가
        if (pickerDialog.isAdded()) {
            pickerDialog.refresh();
        } else {
            try {
                searchFragment = new StationMapFragment();
                searchFragment.setMode(1);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(searchContainer.getId(), searchFragment);
                // Plain commit throws IllegalStateException once the activity state is saved; any
                // exception in this block is caught below, which skips showing the dialog and
                // wiring the button.
                transaction.commit();

                // 선택 리스너 대입
                pickerDialog.setSelectListener(listener);

                // 다이얼로그 표시
                pickerDialog.show(getFragmentManager(), pickerDialog.getTag());

                // 이벤트 대입
                pickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 선택 리스너 대입
                        pickerDialog.setSelectListener(listener);

                        // 다이얼로그 표시
                        pickerDialog.show(getFragmentManager(), pickerDialog.getTag());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 지하철역 정보 표시
     *
     * @param station
     */
    public void showStation(SubwayStation station, String header) {
        // Closes the picker if it is on screen before the station view is shown.
        if (pickerDialog.isAdded()) {
            pickerDialog.dismiss();
        }

        // 뷰 전환
        viewState = 0;
        this.station = station;

        // 뷰 전환 및 정보 표시
        bindStation();
        emptyLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);

        // 항목 지우기
        itemList.clear();

        // 헤더 대입
        headerView.setText(header);
        // The header is spoken as soon as it is set, and tapping detailLayout below repeats the
        // same text.
        searchHelper.speak(headerView.getText().toString());

        // 다시 읽어주기
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHelper.speak(headerView.getText().toString());
            }
        });
    }

    /**
     * 메시지 표시
     *
     * @param message
     */
    public void showMessage(String message) {
        // 헤더 대입
        headerView.setText(message);

        // 뷰 전환 및 정보 표시
        viewState = 0;
        // Unlike showStation, the info and detail sections stay hidden here, so emptyLayout is the
        // only one of these sections left visible.
        emptyLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);

        // 음성 안내
        searchHelper.speak(message);
    }

    /**
     * 역 데이터를 바인딩함
     */
    public final void bindStation() {
        // With no station, only an error is logged and the previous texts stay on screen.
        if (station != null) {
            nameView.setText(station.getDisplayName());
            nameView.setSelected(true);

            // getIndex picks the entry used in each per-line array, e.g. index 1 takes codes[1],
            // prevStations[1] and nextStations[1].
            String stationCode = station.getCodes()[station.getIndex()];
            LineButtonFactory buttonFactory = new LineButtonFactory(getContext());
            buttonFactory.colorLineIcons(photoView, iconView, stationCode, station.getName());

            // Without previous-station data the exit button shows "-".
            if (station.getPrevStations() != null) {
                String stationName = station.getPrevStations()[station.getIndex()].getDisplayName();
                exitButton.setText(stationName);
                exitButton.setSelected(true);

                SubwayStation tempStation = station.getPrevStations()[station.getIndex()];
                // When the previous station has alternate codes, its prevStations array is rebuilt
                // by looking up each alternate code, and its index moves to the slot in its own
                // codes that equals this station's code; if no code matches, its index is left
                // unchanged.
                if (tempStation.getAlternateCodes() != null) {
                    SubwayStation[] tempArray = new SubwayStation[tempStation.getAlternateCodes().length];

                    for (int index = 0; index < tempStation.getAlternateCodes().length; index++) {
                        tempArray[index] = new SubwayStation();
                        tempArray[index] = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode),
                                1, tempStation.getAlternateCodes()[index]);
                    }

                    tempStation.setPrevStations(tempArray);

                    for (int index = 0; index < tempStation.getCodes().length; index++) {
                        if (tempStation.getCodes()[index].equals(stationCode)) {
                            tempStation.setIndex(index);
                            break;
                        }
                    }
                }
            } else {
                exitButton.setText("-");
            }

            // The next station uses the same index as above; a null array shows "-" on the
            // transfer button.
            if (station.getNextStations() != null) {
                String stationName = station.getNextStations()[station.getIndex()].getDisplayName();
                transferButton.setText(stationName);
                transferButton.setSelected(true);
            } else {
                transferButton.setText("-");
            }
        } else {
            CSLog.e(logTag, "[역정보 없음]");
        }
    }

    /**
     * 역 제목 표시
     *
     * @param station
     */
    public void showStationTitle(SubwayStation station) {
        // 뷰 전환 및 정보 표시
        viewState = 2;
        this.station = station;

        if (pickerDialog.isAdded()) {
            pickerDialog.dismiss();
        }

        infoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);

        // 헤더 대입
        titleView2.setText(station.getDisplayName());

        // 항목 지우기
        itemList.clear();

        // new Handler() binds to the calling thread's looper, so the line buttons are added on
        // that thread 100 ms later while the progress section is showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 색상 처리된 아이콘 추가
                LineButtonFactory buttonFactory = new LineButtonFactory(getContext());
                // Reads the station field when it runs, not the argument, so another call within
                // the 100 ms decides which codes are drawn.
                buttonFactory.addStationButtons(photoContainer, StationInfoFragment.this.station.getCodes(), 1f, "CA");

            }
        }, 100);

        // 음성 안내
        searchHelper.speak(titleView2.getText().toString());

        // 다시 읽어주기
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHelper.speak(titleView2.getText().toString());
            }
        });
    }

    /**
     * 실시간 정보 및 열차 이동을 시각화함
     *
     * @param station
     * @param trainInfo
     */
    public void showMap(SubwayStation station, MetroDatabaseVO trainInfo) {
        // 뷰 전환 및 정보 표시
        viewState = 1;
        this.station = station;

        if (pickerDialog.isAdded()) {
            pickerDialog.dismiss();
        }

        infoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);

        // 열차 이동 표시 설정
        infoFragment.setAutoRefresh(false);
        infoFragment.setShowMessage(false);
        infoFragment.setRegionLocked(true);
        infoFragment.updateSchedule(station);

        // 역 정보 표시
        bindStation();

        // 열차 이동 뷰 추가
        mapFragment = new TrainInfoFragment();
        mapFragment.setTrainInfo(trainInfo);
        mapFragment.setCarNumberMode(false);
        getActivity().getSupportFragmentManager().beginTransaction().replace(mapContainer.getId(), mapFragment)
                .addToBackStack(null).commitAllowingStateLoss();

        // 열차 정보 안내
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mapFragment at tap time, so the announcement comes from the most recent
                // train view.
                mapFragment.announceTrain();
            }
        });
    }
}
