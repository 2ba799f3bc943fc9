/*
 * Base class that screens extend, with one layout resource driving setup, title, analytics and
 * back handling. The constructor stores the layout. onCreate inflates it, hides buttons and styles
 * the status bar, then calls initScreen. onPostCreate sets the title and logs the screen. onResume
 * registers a receiver for system-dialog, Bluetooth and location-mode broadcasts, then checks
 * network and root status before loadData. onPause unregisters the receiver, onStop may stop the
 * beacon scan service, and onDestroy calls releaseResources.
 */
package app.base;

import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.RouteLabels;
import app.transit.MessageDialog;
import app.transit.WebLogger;
import app.helper.AppUtils;
import app.common.NetworkUtil;
import app.helper.RootDetector;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.service.BeaconScanService;

import app.listener.EventListener;
import app.listener.KeyEventListener;
import app.listener.RouteListener;

import utils.CSLog;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shown as long toasts by systemReceiver when Bluetooth or the location mode turns off.
     */
    public final String gpsOffMessage = "GPS가 꺼졌습니다. \n또타지하철 앱사용이 원할하지 못할 수 있습니다. \n 위치를 다시 활성화 시켜주시기 바랍니다.";
    public final String bluetoothOffMessage = "블루투스가 꺼졌습니다. \n또타지하철 앱 사용이 원할하지 못할 수 있습니다. \n 블루투스를 다시 활성화 시켜주시기 바랍니다.";
    public final String locatingMessage = "현재 위치를 찾는 중입니다.";
    /**
     * Uses the runtime class, so log lines carry the subclass name rather than BaseActivity.
     */
    public final String tag = BaseActivity.this.getClass().getSimpleName();
    /**
     * Set once by the constructor; onCreate, setTitle, onBackPressed and onResume all switch on it
     * to choose per-screen behaviour.
     */
    public int layoutRes;
    /**
     * Set through setRouteListener; receives 1 when the back button on the route result screen is
     * tapped.
     */
    public RouteListener routeListener;
    /**
     * Set through setEventListener; receives the broadcast action and the new Bluetooth state or
     * location mode.
     */
    public EventListener eventListener;
    /**
     * Time in milliseconds of the first back press on the main screens; 0 until the first press.
     */
    public long lastBackPressTime;
    /**
     * Set true when the system closes dialogs for the recent-apps reason, which makes onStop stop
     * the beacon scan service; onResume resets it on the connected, unrooted path.
     */
    public boolean scanEnabled;
    public boolean isActive;

    /**
     * Subclasses pass the layout to inflate; nothing is inflated until onCreate.
     */
    public BaseActivity(int layoutRes) {
        this.lastBackPressTime = 0L;
        this.scanEnabled = false;
        this.isActive = false;
        this.layoutRes = layoutRes;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before any findViewById, otherwise every lookup below returns null.
        this.setContentView(layoutRes);
        Button homeButton = (Button)findViewById(R.id.btnHome);
        // layouts without a home button
        switch(layoutRes){
            case R.layout.activity_find_route_result:
            case 2131558458:
            case R.layout.activity_intro_agree:
            case R.layout.activity_main:
            case R.layout.card_detail_info:
            case 2131558484:
            case R.layout.activity_my_loaction_braodcast:
            case R.layout.activity_noti_show_alram:
            case R.layout.activity_scaleimage:
            case R.layout.activity_subway_setting:
            case 2131558511:
            case 2131558514:
                // Guards layouts that have no btnHome view, since findViewById then returns null.
                if (homeButton != null) {
                    homeButton.setVisibility(View.GONE);
                }
                break;
        }
        Button buttonBack = (Button)findViewById(R.id.btnBack);
        // INVISIBLE rather than GONE keeps the back button's space, so the title does not shift on
        // the intro screen.
        if(layoutRes==R.layout.activity_intro_agree){
            buttonBack.setVisibility(View.INVISIBLE);
        }
        // The status bar is first made black; when a decor view exists, the block below turns it
        // white with the light-status-bar flag so the icons draw dark.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        View decorView = this.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setElevation(0);
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        }
        // Runs last, so subclasses see the inflated views and the final window styling.
        this.initScreen(bundle);
    }
    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Passes the layout id, not a string resource; the setTitle override below treats it as a
        // screen key.
        setTitle(layoutRes);
    }
    @Override
    public void setTitle(int resId) {
        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        Button buttonBack = (Button) findViewById(R.id.btnBack);
        // Maps each layout to a title text and an analytics action name. Some cases only log and
        // keep the layout's own title. An id matching no case changes nothing and sends nothing.
        switch (resId) {
            case R.layout.activity_find_route_result:
            case R.id.activity_move_subway_train_update_timer:
                titleView.setText("이동 경로 정보");
                titleView.setTextColor(Color.BLACK);
                buttonBack.setBackgroundResource(R.drawable.bg_black);
                // Back on the route result screen does not finish the activity. It only forwards 1
                // to routeListener, so with no listener the tap does nothing.
                buttonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    if(routeListener != null){
                        routeListener.onRouteEvent(1);
                    }

                    }
                });
                WebLogger.getInstance(this).sendAction("FindRouteResultActivity");
                break;
            case R.layout.activity_call_center:
                titleView.setText("콜센터");
                WebLogger.getInstance(this).sendAction("CallCenterActivity");
                break;
            case R.layout.activity_my_loaction_braodcast:
                titleView.setText("열차 탑승 중");
                WebLogger.getInstance(this).sendAction("MyLoactionBroadcastActivity");
                break;
            case R.layout.activity_easy_build_detial:
                titleView.setText("편의시설");
                WebLogger.getInstance(this).sendAction("EasyBuildDetailActivity");
                break;
            case R.layout.activity_scaleimage:
                WebLogger.getInstance(this).sendAction("ScaleImageActivity");
                break;
            case R.layout.activity_trouble_info:
                titleView.setText("승강기 점검 정비현황");
                WebLogger.getInstance(this).sendAction("SubwayTroubleInfoActivity");
                break;
            case R.layout.activity_main:
            case R.layout.card_detail_info:
                titleView.setText("역 상세정보");
                WebLogger.getInstance(this).sendAction("MainActivity");
                break;
            case 2131558513:
                titleView.setText("역 상세정보");
                WebLogger.getInstance(this).sendAction("TrainInfoAccessActivity");
                break;
            case R.layout.activity_bus_time:
                titleView.setText("주변버스");
                WebLogger.getInstance(this).sendAction("BusActivity");
                break;
            case R.layout.activity_trouble_info_handicap:
                titleView.setText("승강기 고장알림");
                WebLogger.getInstance(this).sendAction("SubwayTroubleInfoHandicapActivity");
                break;
            case R.layout.activity_pick_location_handicap:
                titleView.setText("경로검색");
                WebLogger.getInstance(this).sendAction("HandicapOnlyRouteActivity");
                break;
            case 2131558459:
                WebLogger.getInstance(this).sendAction("HandicapOnlyVoiceResultActivity");
                break;
            case R.layout.activity_handciap_only_voice:
                titleView.setText("음성검색");
                WebLogger.getInstance(this).sendAction("HandicapOnlyVoiceActivity");
                break;
            case R.layout.activity_intro_agree:
                titleView.setText("이용정보");
                WebLogger.getInstance(this).sendAction("IntroAgreeActivity");
                break;
            case R.layout.activity_lost:
                titleView.setText("유실물센터");
                WebLogger.getInstance(this).sendAction("LostActivity");
                break;
            case R.layout.activity_my_location:
                titleView.setText("내 위치");
                WebLogger.getInstance(this).sendAction("MyLoactionActivity");
                break;
            case R.layout.activity_my_complain:
                titleView.setText("내민원");
                WebLogger.getInstance(this).sendAction("MyComplainActivity");
                break;
            case R.layout.activity_favorite_list:
                titleView.setText("즐겨찾기");
                WebLogger.getInstance(this).sendAction("FavoriteListActivity");
                break;
            case R.layout.activity_noti_show_alram:
                titleView.setText("알람");
                WebLogger.getInstance(this).sendAction("NotiAlarmShowActivity");
                break;
            case R.layout.activity_subway_setting:
                titleView.setText("간편지연증명서");
                WebLogger.getInstance(this).sendAction("SubwaySettingActivity");
                break;
            case R.layout.activity_subway_time_tabledetail:
                WebLogger.getInstance(this).sendAction("SubwayTimeTableActivity");
                break;
            case R.layout.activity_subway_pod_spacing:
                WebLogger.getInstance(this).sendAction("SubwayPodSpacingActivity");
                break;
            case R.layout.activity_customwebview:
                titleView.setText("WEB");
                WebLogger.getInstance(this).sendAction("CustomWebView EVENT");
                break;
            case R.layout.activity_notice_jjangt:
                titleView.setText("공지사항");
                WebLogger.getInstance(this).sendAction("NoticeActivity");
                break;
            case R.layout.activity_wheelchair_customs_safe_mode:
                titleView.setText("휠체어 리프트 서비스");
                WebLogger.getInstance(this).sendAction("WheelChairServiceActivity");
                break;
        }
        // Logs whatever text the title holds after the switch, including text from the layout when
        // no case set it.
        if(titleView!=null) {
            CSLog.i("BaseActivity","VIEW TITLE -->"+ titleView.getText());
        }

    }
    /**
     * Called at the end of onCreate with the saved-state bundle, after the layout and window are
     * ready.
     */
    public abstract void initScreen(Bundle bundle);
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subclass cleanup runs after the framework's own teardown.
        this.releaseResources();
    }
    public abstract void releaseResources();
    /**
     * initScreen - onCreate
     * loadData - onResume
     * releaseResources- onDestroy
     */
    /**
     * System event receiver
     */
    public BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        // Dispatches on the action. Closing system dialogs only logs for the home key, but the
        // recent-apps reason sets scanEnabled. A Bluetooth change toasts when the state is off and
        // forwards every state. A location-mode change reads the secure setting, toasts when it is
        // off and forwards the mode.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if(reason != null) {
                    if (reason.equals("homekey")) {
                        CSLog.i(tag, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        scanEnabled = true;
                        CSLog.i(tag, ">>> Home Long Press Event");
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, so it never matches STATE_OFF
                // and only reaches the listener.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    showToast(bluetoothOffMessage);
                }
                if(eventListener != null) eventListener.onEvent(action, state);
            } else if (action.equals(LocationManager.MODE_CHANGED_ACTION)) {
                try {
                    int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                        showToast(gpsOffMessage);
                    }
                    if(eventListener != null) eventListener.onEvent(action, locationMode);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    public void onBackPressed() {
        // Double-press to exit on the main screens. A press more than 2000 ms after the last
        // recorded one stores the time and shows a hint; a press within the window finishes.
        // Example: a first press at 10,000 ms shows the hint, a press at 11,500 finishes, but one
        // at 12,500 starts over. The initial 0 makes the very first press always show the hint.
        if(layoutRes  == R.layout.activity_main
                || layoutRes == R.layout.card_detail_info
        ) { // first back
            if(System.currentTimeMillis() > lastBackPressTime + 2000){
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only when the first test failed, so this is always within the window.
            if(System.currentTimeMillis() <= lastBackPressTime + 2000){
                this.finish();
                return;
            }
        }else{
            if(layoutRes == R.layout.activity_trouble_info) {
                // Resets the shared transport mode before leaving, so whichever screen reads
                // AppState next sees subway mode.
                AppState.transportMode = MainActivity.MapMode.SUBWAY;
            }
            this.finish();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (systemReceiver != null) {
            // Pairs with the registration in onResume, so broadcasts are handled only while the
            // activity is in the foreground.
            this.unregisterReceiver(systemReceiver);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the flags overload is used, marking the receiver exported so system
            // broadcasts reach it.
            this.registerReceiver(systemReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(systemReceiver, intentFilter);
        }
        // A new dialog is built on every resume; both result listeners below close the screen when
        // the callback reports 100011.
        final MessageDialog messageDialog = new MessageDialog(BaseActivity.this);
        // A nonzero connection type is treated as connected.
        if (NetworkUtil.getConnectionType(this) != 0) {
            RootDetector rootDetector = new RootDetector();
            // On a rooted device loadData is never called, and the screen closes once the alert is
            // confirmed.
            if (rootDetector.isRooted()) {
                messageDialog.showAlert("알림", "루팅된 디바이스에선 사용할 수 없습니다.", 1);
                messageDialog.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int which, int button, Object obj) {
                        // close the screen once the alert is confirmed
                        if (which == 100011) {
                            messageDialog.dismiss();
                            finish();
                        }
                    }
                });
            } else {
                // Clears the recent-apps flag from any earlier pause before loading, so a later
                // onStop does not stop the scan service unless recent apps is opened again.
                scanEnabled = false;
                loadData();
            }
        } else {
            // screens that stay usable without a network connection
            switch(layoutRes) {
                case 2131558428:
                case R.layout.activity_favorite_list:
                case R.layout.activity_intro_agree:
                case 2131558470:
                case R.layout.activity_lost:
                case R.layout.activity_main:
                case R.layout.card_detail_info:
                case 2131558505:
                case R.layout.activity_subway_setting:
                case 2131558523:
                    // These screens stay open offline, but loadData is still not called for them.
                    break;
                default:
                    messageDialog.showAlert("알림", "인터넷 상태를 확인해 주세요.", 1);
                    messageDialog.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int which, int button, Object obj) {
                            if (which == 100011) {
                                messageDialog.dismiss();
                                finish();
                            }
                        }
                    });
                    break;
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (scanEnabled) {
            // Delegates the delayed stop to AppUtils with the application context, which outlives
            // this activity.
            new AppUtils(getApplicationContext()).stopServiceDelayed(
                    getApplicationContext(), BeaconScanService.class);
        }
    }
    /**
     * Called from onResume on every return to the foreground, but only when a network is
     * connected and the device is not rooted.
     */
    public abstract void loadData();
    /**
     * Uses the activity context and must be called on the UI thread; showToastOnUiThread below is
     * the variant for background threads.
     */
    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
    public void showToastOnUiThread(final String s) {
        // Posts to the UI thread and uses the application context, so callers on other threads are
        // fine; the toast is short rather than long.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void setRouteListener(RouteListener routeListener){
        this.routeListener = routeListener;
    }
    public void setEventListener(EventListener eventListener){
        this.eventListener = eventListener;
    }
    /**
     * With no station, the status bar and rsForm turn white. With a station and fallback code
     * "CA", the title and back button turn white on the line colour. Any other code gives black on
     * white. Nothing is changed when the decor view is null.
     */
    public void applySystemBarStyle(View rsForm, SubwayStation station){
        TextView titleView;
        Button backButton;
        View decorView = this.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setElevation(0);
            if(station == null){
                this.getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
                rsForm.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                titleView = (TextView) findViewById(R.id.txtTitle);
                backButton = (Button) findViewById(R.id.btnBack);
                if(RouteLabels.fallbackCode.equals("CA")){
                    titleView.setTextColor(Color.WHITE);
                    backButton.setBackgroundResource(R.drawable.bg_white);
                    // Picks the code at the station's current index, which must lie within
                    // getCodes(), and converts it to a colour for both the bar and rsForm.
                    String lineCode = station.getCodes()[station.getIndex()];
                    int color = station.parseLineColor(getBaseContext(),lineCode);
                    this.getWindow().setStatusBarColor(color);
                    rsForm.setBackgroundColor(color);
                }else{
                    titleView.setTextColor(Color.BLACK);
                    backButton.setBackgroundResource(R.drawable.bg_black);
                    this.getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
                    rsForm.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }
    /**
     * Same text and back-button colour choice as applySystemBarStyle, but the status bar and
     * rsForm are always white and no decor-view flags are set.
     */
    public void applyLocaleTheme(View rsForm){
       TextView titleView = (TextView) findViewById(R.id.txtTitle);
       Button backButton = (Button) findViewById(R.id.btnBack);
       if(RouteLabels.fallbackCode.equals("CA")){
           titleView.setTextColor(Color.WHITE);
           backButton.setBackgroundResource(R.drawable.bg_white);
       }else{
           titleView.setTextColor(Color.BLACK);
           backButton.setBackgroundResource(R.drawable.bg_black);
       }
       this.getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
       rsForm.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    public void setTitleText(String text){
        TextView titleView = (TextView)findViewById(R.id.txtTitle);
        // Overwrites any title set by setTitle during onPostCreate.
        titleView.setText(text);
    }
    public void onAppBackKey(View view){
        // Takes a View so it can serve as a click handler; it routes to onBackPressed, so the
        // double-press rule applies.
        this.onBackPressed();
    }
    public void onAppHomeKey(View view){
        // Reads the static listener shared by all fragments and sends it 999; with none registered
        // the home tap does nothing.
        KeyEventListener gmKeyEventListener = BaseFragment.keyListener;
        if(gmKeyEventListener!=null) {
            gmKeyEventListener.onEvent(999, null, null );
        }
    }
}
