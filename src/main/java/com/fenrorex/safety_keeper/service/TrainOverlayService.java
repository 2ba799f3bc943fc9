/*
 * Keeps a draggable floating window over other apps that shows a tracked train's station, status
 * and destination, tinted by its line, and refreshes it every ten seconds. onStartCommand reads a
 * MetroDatabaseVO from the start intent, tears down any earlier overlay, receiver and timer, then
 * adds the overlay, starts the timer and goes foreground. Each timer tick sends a fresh SubwayApi
 * request whose success callback finds the entry with the matching trainP, copies it into the
 * shared metroData and redraws. Matching start and end station codes make the service show a toast
 * and stop itself. A double tap opens a location screen, and a drag's end position is saved for
 * the next overlay.
 */
package com.fenrorex.safety_keeper.service;

import app.download.SubwayApi;

import app.model.TrainInfo;

import android.app.IntentService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;
import com.fenrorex.safety_keeper.view.MyLoactionBroadcastActivity;

import app.favorites.SubwayDao;

import app.helper.DataUtil;
import app.helper.PrefUtils;
import app.helper.StationUtils;

import app.location2.NotificationHelper;

import app.transit.RouteLabels;
import app.transit.WebLogger;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import utils.CSLog;

public class TrainOverlayService extends IntentService {
    private final String TAG = this.getClass().getSimpleName();


    private WindowManager windowManager;
    private View overlayView;
    private TrainOverlayReceiver trainReceiver = new TrainOverlayReceiver();
    private SubwayApi requestClient = null;

    private MetroDatabaseVO metroData;

    /**
     * Current window offset of the overlay, seeded from the saved position and accumulated during
     * drags.
     */
    private int INITIAL_X = 0; //초기 X 좌표
    private int INITIAL_Y = 0; //초기 Y 좌표
    private int TOUCH_X = 0; //터치하는 시점의 X 좌표
    private int TOUCH_Y = 0; //터치하는 시점의 Y 좌표

    /**
     * Time of the last tap-down that started a new tap, used to spot a second tap-down within 500
     * ms.
     */
    private long lastTapTime = 0;

    private Timer t = null; //자동 갱신 타이머
    private SubwayDao repository = new SubwayDao(this);

    /**
     * requestClient is also replaced by a new instance on every refresh tick.
     */
    public TrainOverlayService() {
        super("notificationIntentService");
        requestClient = new SubwayApi();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be driven through startService and
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        CSLog.e(TAG, "서비스 종료");
        // Timer and receiver are stopped first; the attached check matters because removeView
        // throws for a view not attached to the window manager.
        cancelRefreshTimer();
        t = null;
        unregisterLocalReceiver();
        if(windowManager != null && overlayView != null) {
            if (overlayView.isAttachedToWindow())
                windowManager.removeView(overlayView);
        }
        super.onDestroy();
    }

    /**
     * onStartCommand is overridden without calling super, so intents are never queued to this
     * worker method.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // metroData is replaced on every start and then shared by the timer, the touch handler
            // and the redraw code.
            metroData = intent.getParcelableExtra("metroDatabaseVo");
            if (metroData != null) {
                // On a last run the overlay is never built and the service stops straight away.
                if(metroData.getStartStnCd().equals(metroData.getEndStnCd())) { //마지막 운행인 경우
                    finishWithMessage();
                } else {
                    WebLogger.getInstance(this).sendAction("TrainOverlayService");
                    // Clears the previous receiver, timer and view so a repeated start does not
                    // leave two overlays or two timers running.
                    unregisterLocalReceiver();
                    cancelRefreshTimer();
                    if (windowManager != null && overlayView != null && overlayView.isAttachedToWindow())
                        windowManager.removeView(overlayView);
                    registerLocalReceiver();
                    addOverlayView();
                    startRefreshTimer();
                    Notification builder = NotificationHelper.createNotificationBuilder(this, NotificationHelper.trainOverlayChannelId, "열차알람", "실시간 열차 정보 안내중", null).build();
                    // Foreground notification id 10 is posted only after the overlay and timer are
                    // set up.
                    startForeground(10, builder);
                }
            } else {
                showToast("열차알림을 시작할 수 없습니다. code : NOT DATA");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("열차알림을 시작할 수 없습니다. code : EXC");
        }
        // If the process is killed, the system restarts the service with the last intent,
        // rebuilding the overlay from the same data.
        return START_REDELIVER_INTENT;
    }

    private void addOverlayView() {
        try {
            WindowManager.LayoutParams params;
            // FLAG_NOT_FOCUSABLE leaves input focus with the app underneath, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay pass through to it.
            params = new WindowManager.LayoutParams(  // 레이아웃 설정
                    WindowManager.LayoutParams.WRAP_CONTENT,  // 레이아웃 가로길이 설정
                    WindowManager.LayoutParams.WRAP_CONTENT,  // 레이아웃 높이 설정
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, // 항상 최 상위에 있게.
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT  // 투명
            );

            int X_POS = PrefUtils.getInt(getApplicationContext(), "APP_ENV", "OVERLAY_X");
            if (X_POS == -1) { // 저장된 위치가 없으면 가운데 배치
                params.gravity = Gravity.CENTER;
            } else{
                int Y_POS = PrefUtils.getInt(getApplicationContext(), "APP_ENV", "OVERLAY_Y");
                // Seeding INITIAL_X/Y lets the first drag continue from the restored position
                // instead of from zero.
                INITIAL_X = X_POS;
                INITIAL_Y = Y_POS;
                params.x = X_POS;
                params.y = Y_POS;
            }

            overlayView = LayoutInflater.from(this).inflate(R.layout.service_train_overlay, null);

            // 오버레이 터치 이벤트
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Down position is the reference point for the move deltas below.
                            TOUCH_X = (int) event.getRawX();
                            TOUCH_Y = (int) event.getRawY();
                            // Two tap-downs within 500 ms count as a double tap: a down at 1000 ms
                            // stores 1000, a down at 1400 ms is within 1500 and opens the location
                            // screen, while a down at 1600 ms would start a new tap instead.
                            if(System.currentTimeMillis() > lastTapTime + 500) {
                                lastTapTime = System.currentTimeMillis();
                                return true;
                            } else if(System.currentTimeMillis() <= lastTapTime + 500) {
                                Intent intent = createLocationIntent();
                                if (intent != null)
                                    startActivity(intent);
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Delta from the previous event, e.g. raw X 300 to 320 gives X = 20,
                            // moving INITIAL_X from 100 to 120; TOUCH_X is then reset to 320 so
                            // the next delta starts there.
                            int X = (int) event.getRawX() - TOUCH_X; // X 좌표 이동 값
                            int Y = (int) event.getRawY() - TOUCH_Y; // Y 좌표 이동 값
                            INITIAL_X += X;
                            INITIAL_Y += Y;
                            params.x = INITIAL_X;
                            params.y = INITIAL_Y;
                            windowManager.updateViewLayout(overlayView, params);
                            TOUCH_X = (int) event.getRawX();
                            TOUCH_Y = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // The release position is saved so addOverlayView restores it on the
                            // next start.
                            PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "OVERLAY_X", INITIAL_X);
                            PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "OVERLAY_Y", INITIAL_Y);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // updateOverlayUi fills the view before it is attached; windowManager is assigned only
            // here, so it stays null until an overlay has been added.
            updateOverlayUi();
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE); // WindowManager 설정
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the intent without a location row when the lookup gives null, and null on any
     * exception, such as get(0) on an empty list; the touch handler skips a null intent.
     */
    private Intent createLocationIntent()  {
        Intent intent = null;
        try {
            intent = new Intent(getApplicationContext(), MyLoactionBroadcastActivity.class);
            // NEW_TASK is required when starting an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            LinkedList<LinkedHashMap> resultList = repository.findMetroBeaconsByTrain(metroData.getTrainC());
            if(resultList != null) {
                LinkedHashMap<String, Object> row = resultList.get(0);
                row.put("battery", String.valueOf(metroData.getBattery()));
                intent.putExtra("locationRow", row);
            }
            return intent;
        } catch (Exception e) {
            return null;
        }
    }
    /*******************************************************************
     * 자동갱신 타이머
     ******************************************************************/
    private void startRefreshTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                requestTrainInfo();
            }
        };
        t = new Timer();
        // Runs the first request immediately and then every 10 000 ms on the Timer's own thread.
        t.schedule(task, new Date(), 1000 * 10);
    }

    private void updateOverlayUi() {
        // Background colour is the line detail's code, or black when the lookup throws
        // NoSuchElementException.
        int colorByLine = 0;
        try {
            colorByLine = repository.getLineDetail(RouteLabels.fallbackCode, metroData.getLine()).code;
        } catch (NoSuchElementException e) {
            colorByLine = Color.parseColor("#000000");
        }
        LinearLayout overlayLayout = overlayView.findViewById(R.id.overlay_layout);
        // Resetting the background on each redraw before tinting keeps the shape drawable; the
        // cast requires style_bg_6 to resolve to a GradientDrawable.
        overlayLayout.setBackgroundResource(R.drawable.style_bg_6);
        GradientDrawable drawable = (GradientDrawable) overlayLayout.getBackground().getCurrent();
        drawable.setColor(colorByLine);

        TextView title = overlayView.findViewById(R.id.title);
        TextView stationName = overlayView.findViewById(R.id.station_name);

        // Checked again on each redraw because refreshed data can reach the terminal station.
        if(metroData.getStartStnCd().equals(metroData.getEndStnCd())) {
            //직전역 == 종착역 (마지막열차)
            finishWithMessage();
        } else {
            title.setText(metroData.getDisplayStation() + " " + metroData.getStatusLabel());
            stationName.setVisibility(View.VISIBLE);
            stationName.setText(metroData.getEndStnNm());
        }

        Button btn = overlayView.findViewById(R.id.btn_stop);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDestroy cancels the timer as well, so the order of these two calls does not
                // matter.
                stopSelfService();
                cancelRefreshTimer();
            }
        });
    }

    private void finishWithMessage() {
        showToast("운행종료");
        stopSelf();
    }

    private void showToast(String message) {
        // Posted to the main looper because callers include the timer thread and API callbacks,
        // and a Toast needs a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logError(message);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*******************************************************************
     * 열차 정보 API 호출
     ******************************************************************/
    private void requestTrainInfo() {
        // A new client and listener are created per tick, replacing the previous one.
        requestClient = new SubwayApi();
        requestClient.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int type, int data, Object object) {
                try {
                    JSONObject resultObj = (JSONObject) object;
                    if (!resultObj.isNull("ttcVOList")) {
                        JSONArray positionVOList = resultObj.getJSONArray("ttcVOList");
                        for (int i = 0; i < positionVOList.length(); i++) {
                            JSONObject positionVO = (JSONObject) positionVOList.get(i);
                            TrainInfo trainInfo = new TrainInfo();
                            // Only the entry whose trainP equals the stored trainP formatted with
                            // the pattern "0000" is applied; the loop stops at the first match.
                            if(positionVO.getString("trainP").equals(StationUtils.formatNumber("0000", metroData.getTrainP()))) {
                                metroData.setLine(positionVO.getString("line"));
                                metroData.setTrainY(positionVO.getString("trainY"));
                                metroData.setTrainP(positionVO.getString("trainP"));
                                // A non-numeric field throws and is caught below, after the fields
                                // before it have already been written to metroData.
                                metroData.setFrontGbn(Integer.parseInt(positionVO.getString("frontGbn")));
                                metroData.setStartStnCd(positionVO.getString("startStnCd"));
                                metroData.setStartStnNm(positionVO.getString("startStnNm"));
                                metroData.setEndStnCd(positionVO.getString("endStnCd"));
                                metroData.setEndStnNm(positionVO.getString("endStnNm"));
                                metroData.setStatus(Integer.parseInt(positionVO.getString("sts")));
                                metroData.setDirection(Integer.parseInt(positionVO.getString("dir")));
                                metroData.setConfusion(positionVO.isNull("confusion") ? null : positionVO.getString("confusion"));
                                metroData.setConfusions(!positionVO.isNull("confusions") ? positionVO.getJSONArray("confusions") : null);
                                updateOverlayUi();
                                break;
                            }
                        }
                    } else {
                        String invalidMsg = (String) resultObj.get("invalidMsg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type, String data) {
                // API errors reach the user only as a toast; the overlay keeps its last data.
                showToast(data);
            }
        });

        Hashtable<String, String> param = new Hashtable<>();
        param.put("trainC", metroData.getTrainC());
        // The default value is overwritten when metroData holds a battery other than null, "-1" or
        // "null".
        param.put("battery", "77");
        if(metroData.getBattery() != null && !metroData.getBattery().equals("-1") && !metroData.getBattery().equals("null")) {
            param.put("battery", metroData.getBattery());
        }

        // The first argument is 1 or 0 depending on DataUtil.isMidRangeCode for the train's line;
        // the code 11100 and parameters are the same either way.
        if(DataUtil.isMidRangeCode(metroData.getLine()))
            requestClient.requestApi(1, 11100, param);
        else
            requestClient.requestApi(0, 11100, param);
    }

    private void cancelRefreshTimer() {
        // t is null until the first start, so this is a no-op before any timer exists.
        if (t != null)
            t.cancel();
    }

    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TRAIN_OVERLAY");
        LocalBroadcastManager.getInstance(this).registerReceiver(trainReceiver, intentFilter);
    }

    private void unregisterLocalReceiver() {
        try {
            // Called before every registration, including the first; any exception is only
            // printed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(trainReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts with ACTION_TRAIN_OVERLAY are received but trigger no action.
     */
    private class TrainOverlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private void stopSelfService() {
        stopSelf();
    }

    private void logError(String msg) {
        CSLog.e(TAG, msg);
    }

}
