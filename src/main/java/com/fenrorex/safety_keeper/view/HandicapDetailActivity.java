/*
 * Shows one accessibility move step: the HandicapFindDataVO in the "dataVo" extra supplies the
 * title, the start and line texts and an image URL, and the "dataDetail" list is drawn into a
 * container by StationUtils.showErrorList. The image is loaded with Glide behind a loading dialog
 * that is dismissed on success or failure. On failure an error text replaces the image. A video
 * button is shown when VideoLinkMap knows a URL for the image path. Touches on the image are
 * passed to ScaleImageView.handleTouch.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.base.BaseActivity;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.model.VideoLinkMap;
import app.transit.LoadingDialog;

import java.util.ArrayList;

import utils.CSLog;

//이동경로 상세 화면
public class HandicapDetailActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

    private final String tag23 = getClass().getSimpleName();

    private ScaleImageView subwayImageView;
    private Button linkButton;
    private TextView imageErrorText;
    private LinearLayout detailContainer;
    private LoadingDialog loadingDialog;

    public HandicapDetailActivity() {
        super(R.layout.activity_find_path_detail);
    }
    //화면 처리
    @Override
    public void initScreen(Bundle bundle) {
        // Any failure, such as a missing "dataVo" extra leaving routeVO null, is only logged, and
        // the screen stays as far as it was set up.
        try {
            Intent intent = getIntent(); //해당 액티비티가 호출되었을 때 전달받은 인텐트로 객체를 변환
            HandicapFindDataVO routeVO = (HandicapFindDataVO)intent.getParcelableExtra("dataVo"); //intent로 데이터 받아옴
            //이미지 경로
            String facilityType = routeVO.getFacilityType();
            String stationName = routeVO.getStationName();
            String lineName = routeVO.getLineName();
            String location = routeVO.getLocation(); //상세위치
            String addressName = routeVO.getAddress(); //역명
            ArrayList arrayList = intent.getParcelableArrayListExtra("dataDetail");

            // The address field holds the station name, so the title reads as that station's
            // movement-path information.
            super.setTitleText(addressName + " 이동경로 정보");

            //출발역명
            TextView startTextView = (TextView)findViewById(R.id.title_station_name_view);
            startTextView.setText(stationName);
            TextView stationTextView = (TextView)findViewById(R.id.line_number_view);
            stationTextView.setText(lineName);
            //에러이미지 사용불가 텍스트
            imageErrorText = (TextView)findViewById(R.id.image_error_text);
            //이미지 로딩 대기 표시
            loadingDialog = new LoadingDialog(this);
            loadingDialog.showProgress("불러오는 중...", true);

            detailContainer = (LinearLayout)findViewById(R.id.container_view);
            StationUtils.showErrorList(this, arrayList,detailContainer); //리스트 출력

            subwayImageView = (ScaleImageView)findViewById(R.id.station_floor_image_view);
            subwayImageView.setOnTouchListener(this);

            new StringBuilder().append("appCreate: ").append(facilityType);
            // asBitmap makes Glide deliver a Bitmap, which is why onResourceReady can cast the
            // resource.
            Glide
                    .with(this)
                    .asBitmap().load(facilityType)
                    .into(new SimpleTarget() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) { //실패 시
                            super.onLoadFailed(errorDrawable);
                            loadingDialog.dismiss();
                            subwayImageView.setVisibility(View.GONE);
                            imageErrorText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            this.showBitmap((Bitmap)resource, transition);
                        }

                        private void showBitmap(Bitmap bitmap, Transition transition) { //성공 시
                            loadingDialog.dismiss();
                            // Visibility is set in both callbacks so that exactly one of the image
                            // and the error text is visible.
                            subwayImageView.setVisibility(View.VISIBLE);
                            subwayImageView.setSubwayImage(bitmap);
                            imageErrorText.setVisibility(View.GONE);
                        }
                    });



            // The button's visibility changes only when a URL is found; otherwise it keeps its
            // layout default.
            linkButton = (Button)this.findViewById(R.id.link_video_button);
            linkButton.setOnClickListener(this);

            //비디오링크 표시
            VideoLinkMap videoLinkMap = new VideoLinkMap();
            if(videoLinkMap.findVideoUrl(facilityType) != null) {
                final String linkUrl = videoLinkMap.findVideoUrl(facilityType); //해당비디오 링크 조회
                linkButton.setVisibility(View.VISIBLE);
                // Replaces the activity-level listener set just above, so a tap opens linkUrl
                // through a view intent.
                linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CSLog.d(tag23, "linkUrl : : " + linkUrl);
                        startActivity(IntentFactory.getInstance().createViewIntent(linkUrl));
                    }
                });
            }

        } catch (Exception e) {
            CSLog.d(tag23, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.link_video_button:
                break;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.subwayImageView.handleTouch(event);
        // Returning true consumes the event, so the image view keeps receiving the rest of the
        // gesture for scaling and panning.
        return true;
    }






}
