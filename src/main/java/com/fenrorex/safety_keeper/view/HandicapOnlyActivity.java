/*
 * Runs the accessibility-mode main screen. It turns beacon scan broadcasts into the current
 * station or train position, and shows that position in a StationInfoFragment. initScreen builds
 * the views and fragments, and loadData checks Bluetooth, location permission and location
 * providers before it starts BeaconScanService and registers ScanReceiver. ScanReceiver collects
 * beacons into scanResults and ranks them by RSSI. The strongest beacon either announces an
 * in-station message or looks up its train through SubwayDao and SubwayApi. When a lookup fails, a
 * one-minute timer offers a station picker. currentStation, trainInfo, nearbyStations and
 * retryCount are shared by the receiver, the picker listener and onActivityResult.
 */
package com.fenrorex.safety_keeper.view;

import app.base.BaseActivity;
import app.beacon2.BleScanner;
import app.beacon2.HandicapBeacon;
import app.dialog.ChoiceDialog;
import app.dialog.VideoDialog;
import app.download.SubwayApi;
import app.listener.EventListener;
import app.favorites.SubwayDao;
import app.helper.AppUtils;
import app.helper.DataUtil;
import app.helper.PrefUtils;
import app.helper.StationUtils;
import app.helper.VoiceHelper;
import app.location2.IntentFactory;
import app.location2.NotificationHelper;
import app.location2.PermissionRequester;
import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import app.ui.HistoryFragment;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.ActivityCompat;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;
import com.fenrorex.safety_keeper.service.BeaconScanService;
import com.fenrorex.safety_keeper.service.YapScanReceiver;
import com.fennovik.lib.YapScanner;
import com.fennovik.lib.YapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import utils.CSLog;

/**
 * Main screen of the accessibility (handicap) mode: shows the station map and reacts to beacon scan results.
 */
public class HandicapOnlyActivity extends BaseActivity implements View.OnClickListener{


  /**
   * Tag for every CSLog call here, taken from the runtime class's simple name.
   */
  public final String logTag = getClass().getSimpleName();
  /**
   * Created once with the activity, so each unregister call removes the same instance that
   * registerScanReceiver added.
   */
  public ScanReceiver scanReceiver = new ScanReceiver();

  /**
   * Dismissed in both SubwayApi callbacks of the train-beacon lookup.
   */
  public MessageDialog dialogHelper;
  public LoadingDialog loadingDialog;

  /**
   * Maps a train beacon's major/minor pair to its train row in findMetroBeacon.
   */
  public SubwayDao routeRepository;
  /**
   * Starts and stops BeaconScanService and supplies the Android id used as the YAP user id; it
   * must exist before initYapScanner runs.
   */
  public AppUtils serviceHelper;

  /**
   * Opens this activity again; attached to every location notification posted here.
   */
  public PendingIntent notifyIntent;
  /**
   * Created in initYapScanner, started 500 ms after registration and stopped whenever the receiver
   * is unregistered.
   */
  public YapScanner yapScanner;


  /**
   * Both flags start true and are updated by stateListener; loadData runs its permission and
   * provider checks only while both are true.
   */
  public boolean bluetoothOn = true;
  public boolean gpsOn = true;
  /**
   * Matched in onActivityResult to read the speech recognizer's result list.
   */
  public final int voiceRequestCode = 100;
  /**
   * Time in ms of the last back press that showed the exit toast; 0 means the first press always
   * shows the toast.
   */
  public long lastBackPressTime = 0;

  /**
   * detailButton is enabled once a station is known; routeButton is hidden while
   * AppState.alertInfo is set.
   */
  public Button  routeButton,detailButton;
  /**
   * Unchecking it leaves accessibility mode and finishes this activity.
   */
  public Switch handicapModeSwitch;
  /**
   * Passed to BaseActivity, which reports Bluetooth and location mode changes through it.
   */
  public EventListener stateListener;

  // "arriving soon" message
  public RelativeLayout arrivalLayout;
  /**
   * Text of the arrival message, filled by showArrivalMessage.
   */
  public TextView messageText;

  /**
   * Null until a beacon, a train lookup, the picker or a request-200 result sets it; passed to
   * openStationBuildInfo.
   */
  public SubwayStation currentStation = null;
  /**
   * Display name of the station last chosen by a beacon or the picker.
   */
  public String stationName ;
  // last announced in-station beacon message
  public ArrayList nearbyStations;
  /**
   * Last train info shown; a new lookup refreshes the screen only when its start station name or
   * status differs from this.
   */
  public MetroDatabaseVO trainInfo;

  /**
   * Main view that receives every status message, station and train map.
   */
  public StationInfoFragment mapFragment=null;
  /**
   * Scan log list; added and fed only while AppState.scanning is true.
   */
  public HistoryFragment infoFragment = null;
  /**
   * Container for mapFragment.
   */
  public FrameLayout mainFrame = null;
  /**
   * Container for the scan log, visible only in scanning mode.
   */
  public FrameLayout subFrame = null;

  /**
   * Normal button area, shown when not in scanning mode.
   */
  public LinearLayout normalLayout ;

  /**
   * Count of failed lookups since the last reset; the retry timer is scheduled only when it goes
   * from 0 to 1.
   */
  public int retryCount = 0;
  /**
   * One-shot timer for the station picker; cancelled by stopRetryTimer.
   */
  public Timer timer;
  /**
   * Beacons gathered between in-station broadcasts: train beacons pile up here until the next
   * "local.scan.action", which ranks them all and then empties the list.
   */
  public ArrayList scanResults ;
  /**
   * Holds at most one URL, the last video shown, so the same video is not replayed on consecutive
   * beacons.
   */
  public ArrayList videoUrls;

  /**
   * Passes the layout to BaseActivity, which inflates it before initScreen runs.
   */
  public HandicapOnlyActivity() {
    super(R.layout.activity_main_handicap);
  }

  /**
   * Builds helpers, lists, the notification intent and the YAP scanner before wiring the views,
   * because the receiver and listeners registered later use all of them.
   */
  @Override
  public void initScreen(Bundle savedInstanceState) {
    if(!AppState.enabled){
      SubwayApi subwayApi = new SubwayApi();
      subwayApi.setListener(new SubwayApi.ResultListener() {
        @Override
        public void onSuccess(int requestCode, int loop, Object object) {}
        @Override
        public void onError(int loop, String errorMessage) {
          showToastOnUiThread("\uc5f4\ucc28\uc815\ubcf4 \uac31\uc2e0 \uc5d0\ub7ec \ubc1c\uc0dd");
        }});
    }
    // Keeps the display on while this screen is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    dialogHelper = new MessageDialog(this);
    loadingDialog = new LoadingDialog(this);
    routeRepository = new SubwayDao(this);
    serviceHelper = new AppUtils(HandicapOnlyActivity.this);

    // The lists must exist before any broadcast reaches ScanReceiver, or its add and contains
    // calls would fail.
    nearbyStations = new ArrayList();
    videoUrls = new ArrayList();

    scanResults = new ArrayList();

    // intent opened from the location notifications
    Intent notifyIntent = IntentFactory.getInstance().createIntent(getApplicationContext(), HandicapOnlyActivity.class);
    // Request code 0 with FLAG_IMMUTABLE; newer Android versions require a PendingIntent to state
    // its mutability.
    this.notifyIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
    initYapScanner();

    Button voiceBtn =  findViewById(R.id.btn_2);
    voiceBtn.setOnClickListener(this);
    detailButton = findViewById(R.id.btn_22);
    detailButton.setOnClickListener(this);

    // Each of these ids is dispatched by the switch in onClick.
    findViewById(R.id.btn_56).setOnClickListener(this);
    findViewById(R.id.btn_55).setOnClickListener(this);
    findViewById(R.id.btn_31).setOnClickListener(this);
    findViewById(R.id.btn_32).setOnClickListener(this);
    findViewById(R.id.btn_4).setOnClickListener(this);
    findViewById(R.id.btn_67).setOnClickListener(this);

    arrivalLayout  = findViewById(R.id.arriveLayout);

    messageText = findViewById(R.id.msg);
    // Selecting the view lets a marquee ellipsize, if the layout sets one, scroll the text.
    messageText.setSelected(true);
    routeButton = findViewById(R.id.btn_33);
    routeButton.setOnClickListener(this);

    handicapModeSwitch = findViewById(R.id.toggleSwitch);
    // The content description is set once from the initial checked state; the listener below does
    // not change it.
    if (handicapModeSwitch.isChecked()) {
       handicapModeSwitch.setContentDescription("\uad50\ud1b5\uc57d\uc790 \ubaa8\ub4dc\ub97c \uc911\uc9c0\ud569\ub2c8\ub2e4.");
    } else {
      handicapModeSwitch.setContentDescription("\uad50\ud1b5\uc57d\uc790 \ubaa8\ub4dc\ub97c \uc0ac\uc6a9\ud569\ub2c8\ub2e4.");
    }

    handicapModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only unchecking is handled. It saves "N" so the mode stays off and returns result 1000
        // to the caller.
        if(!isChecked){
          // switching off leaves the accessibility mode
          if(mapFragment!=null) removeFragment(mapFragment);
          PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE", "N");
          setResult(1000);
          finish();
        }
      }
    });
    mainFrame = findViewById(R.id.frame_main);
    mapFragment = new StationInfoFragment();
    // addFragment replaces the frame's content and adds a back-stack entry.
    addFragment(mainFrame, mapFragment);


    normalLayout = findViewById(R.id.normal);

    // beacon scan log view
    subFrame = findViewById(R.id.power);
    infoFragment = new HistoryFragment();
    // Scanning mode shows the scan log in place of the normal buttons.
    if(AppState.scanning) {
      normalLayout.setVisibility(View.GONE);
      subFrame.setVisibility(View.VISIBLE);
      addFragment(subFrame, infoFragment);
    }else{
      normalLayout.setVisibility(View.VISIBLE);
      subFrame.setVisibility(View.GONE);
    }

    Button settingButton = findViewById(R.id.btn_setting);
    settingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent mainSettingsIntent = IntentFactory.getInstance().createIntent(getApplicationContext(), MainSettingsActivity2.class);
        // Request code 300 comes back to onActivityResult, which finishes this screen if the mode
        // preference turned off.
        startActivityForResult(mainSettingsIntent, 300);
      }
    });

    // Bluetooth states other than ON and OFF, such as the turning states, are ignored. A location
    // mode of 0 counts as off and any other value as on.
    stateListener = new EventListener() {
      @Override
      public void onEvent(String action, int state) {
        if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
          if(state== BluetoothAdapter.STATE_OFF) {
            showBluetoothStatus(false);
          }else if(state== BluetoothAdapter.STATE_ON){
            showBluetoothStatus(true);
          }
        }else if(action.equals(LocationManager.MODE_CHANGED_ACTION)){
          if(state== 0){
            showGpsStatus(false);
          }else {
            showGpsStatus(true);
          }
        }
      }
    };
    super.setEventListener(stateListener);
  }

  /**
   * Bluetooth off takes priority. With Bluetooth on and GPS off, the GPS message is shown; with
   * both on, the "searching" message is shown. Clearing nearbyStations lets the next in-station
   * message be announced even if it repeats the last one.
   */
  public final void showBluetoothStatus(boolean activate) {
    bluetoothOn = activate;
    if(!activate){
      mapFragment.showMessage("\ube14\ub8e8\ud22c\uc2a4\uac00 \uaebc\uc84c\uc2b5\ub2c8\ub2e4. \n\ub610\ud0c0\uc9c0\ud558\ucca0 \uc571 \uc0ac\uc6a9\uc774 \uc6d0\ud560\ud558\uc9c0 \ubabb\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \n \ube14\ub8e8\ud22c\uc2a4\ub97c \ub2e4\uc2dc \ud65c\uc131\ud654 \uc2dc\ucf1c\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
    }else if(activate&&!gpsOn){
      mapFragment.showMessage("GPS\uac00 \uaebc\uc84c\uc2b5\ub2c8\ub2e4. \n\ub610\ud0c0\uc9c0\ud558\ucca0 \uc571\uc0ac\uc6a9\uc774 \uc6d0\ud560\ud558\uc9c0 \ubabb\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \n \uc704\uce58\ub97c \ub2e4\uc2dc \ud65c\uc131\ud654 \uc2dc\ucf1c\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
    }else{
      mapFragment.showMessage("\ud604\uc7ac \uc704\uce58\ub97c \ucc3e\ub294 \uc911\uc785\ub2c8\ub2e4.");
    }
    nearbyStations.clear();
  }

  /**
   * Mirror of showBluetoothStatus with GPS first: GPS off shows its message before any Bluetooth
   * message, and the announced-message memory is cleared the same way.
   */
  public final void showGpsStatus(boolean activate) {
    gpsOn = activate;
    System.out.println("GPS===================" + bluetoothOn +" , "+gpsOn);
    if(!activate) {
      mapFragment.showMessage("GPS\uac00 \uaebc\uc84c\uc2b5\ub2c8\ub2e4. \n\ub610\ud0c0\uc9c0\ud558\ucca0 \uc571\uc0ac\uc6a9\uc774 \uc6d0\ud560\ud558\uc9c0 \ubabb\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \n \uc704\uce58\ub97c \ub2e4\uc2dc \ud65c\uc131\ud654 \uc2dc\ucf1c\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
    }else if(activate&&!bluetoothOn){
      mapFragment.showMessage("\ube14\ub8e8\ud22c\uc2a4\uac00 \uaebc\uc84c\uc2b5\ub2c8\ub2e4. \n\ub610\ud0c0\uc9c0\ud558\ucca0 \uc571 \uc0ac\uc6a9\uc774 \uc6d0\ud560\ud558\uc9c0 \ubabb\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \n \ube14\ub8e8\ud22c\uc2a4\ub97c \ub2e4\uc2dc \ud65c\uc131\ud654 \uc2dc\ucf1c\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
    }else{
      mapFragment.showMessage("\ud604\uc7ac \uc704\uce58\ub97c \ucc3e\ub294 \uc911\uc785\ub2c8\ub2e4.");
    }
    nearbyStations.clear();
  }

  @Override
  public void releaseResources() {
    unregisterScanReceiver();
    stopBeaconService();
    nearbyStations.clear();
    nearbyStations = null;
    if(mapFragment!=null) {
      removeFragment(mapFragment);
    }
  }

  @Override
  public void loadData() {
    CSLog.d(logTag, "===" + gpsOn + " , " + bluetoothOn);
    if(bluetoothOn && gpsOn) {
      // The pending URL itself is what is displayed as the arrival text.
      showArrivalMessage(AppState.pendingUrl);
      BleScanner bleScanner = new BleScanner();
      if (!bleScanner.isBluetoothEnabled()){
        Intent bluetoothIntent = IntentFactory.getInstance().createBluetoothEnableIntent();
        // Request 1111 is not awaited; the method keeps going to the permission check.
        startActivityForResult(bluetoothIntent, 1111);
      }
      String[] requiredPermissions = PermissionRequester.getPermissions();
      if (!PermissionRequester.hasPermissions(this, requiredPermissions)) {
        // Request code 0; this call returns without starting the service or receiver.
        ActivityCompat.requestPermissions(this, requiredPermissions, 0);
        return;
      } else {
        LocationManager mLlocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGps= mLlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean mode= mLlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        CSLog.d(logTag, "isGps :: "+isGps+" , mode :: "+mode);
        // Either provider being enabled is enough to go on.
        if(!isGps && !mode) {
          // Unchecking fires the switch listener, which saves mode "N", sets result 1000 and
          // finishes the activity.
          handicapModeSwitch.setChecked(false);
          MessageDialog dialogHelper1 = new MessageDialog(HandicapOnlyActivity.this);
          dialogHelper1.showActionDialog("\uc54c\ub9bc","\ud574\ub2f9 \uae30\ub2a5\uc744 \uc0ac\uc6a9\ud558\uc2dc\ub824\uba74, \uc704\uce58(GPS)\ub97c '\uc0ac\uc6a9'\uc73c\ub85c \uc124\uc815\ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.","gps_setting");
          dialogHelper1.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, int status, Object data) {
              // Only a which value of 100001 opens the system location settings.
              if (which == 100001) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
              }
            }
          });
          return;
        }
      }
    }
    // Reached when either flag is off or all checks pass. The service starts only if it is not
    // already running, and the receiver is re-registered.
    startBeaconService();
    registerScanReceiver();

  }

  /**
   * Removes the local receiver and stops the YAP scanner; any exception is logged so a call before
   * registration does no harm.
   */
  private void unregisterScanReceiver() {
    try {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
      stopYapScanner();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    CSLog.i(logTag, "\uad50\ud1b5\uc57d\uc790 \uba54\uc778 result : "+requestCode + " , "+resultCode);

    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == voiceRequestCode){
      if (resultCode == RESULT_OK && null != data) {
        ArrayList result = null;
        try {
          result = data.getStringArrayListExtra(    RecognizerIntent.EXTRA_RESULTS);
          // Takes the first recognizer candidate and cleans it with VoiceHelper before passing it
          // on as the start station.
          String stationName = VoiceHelper.cleanVoiceResult(result.get(0).toString());
          CSLog.i(logTag, "\uc74c\uc131\uc778\uc2dd result :: "+stationName);
          Intent voiceRouteIntent = new Intent(this, HandicapOnlyVoiceResultActivity.class);
          voiceRouteIntent.putExtra("stationName", stationName);
          voiceRouteIntent.putExtra("gubun", "start");
          startActivity(voiceRouteIntent);
        } catch (Exception e) {
          // A null or empty result list lands here and shows the raw list in the toast.
          showToastOnUiThread("\uc74c\uc131\uc778\uc2dd \uc5d0\ub7ec2 : " + result);
        }
      }
    }else if(requestCode ==200 ){
      // Result 1000 carries the chosen station name and line code; result 2000 closes this screen.
      if(resultCode == 1000){
        if(data!=null) {
          stationName = data.getStringExtra("stationName");
          String lineCd = data.getStringExtra("lineCd");

          detailButton.setEnabled(true);

          // Looks the station up by name in the fallback region with mode 0, then points its index
          // at the chosen line's code; for example, codes [X, Y] with lineCd Y give index 1.
          currentStation = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 0, stationName);
          currentStation.setIndex(currentStation.indexOfCode(lineCd));

          // Adjacent stations are linked into AppState.nearbyStations before the title is shown.
          StationUtils.linkAdjacentStations(AppState.nearbyStations, currentStation);
          detailButton.setEnabled(true);
          mapFragment.showStationTitle(currentStation);
        }
      }else if(resultCode == 2000){
        finish();
      }
    }else if(requestCode == 300) {
      // settings switched back to the normal mode: leave the accessibility mode
      String mode = PrefUtils.getString(HandicapOnlyActivity.this, "APP_ENV", "IS_HANDICAP_MODE");
      // A missing preference counts as "N".
      if(mode==null || mode.equals("N")){
        finish();
      }
    }
  }


  @Override
  public void onPause() {
    super.onPause();
    // Cancelling here stops the picker from appearing while the screen is paused and resets
    // retryCount.
    stopRetryTimer();
  }

  @Override
  public void onBackPressed() {
    // a second press within two seconds exits
    if (System.currentTimeMillis() > lastBackPressTime + 2000) {
      lastBackPressTime = System.currentTimeMillis();
      Toast.makeText(getApplicationContext(),"'\ub4a4\ub85c'\ubc84\ud2bc\uc744 \ud55c\ubc88 \ub354 \ub204\ub974\uc2dc\uba74 \uc885\ub8cc\ub429\ub2c8\ub2e4.",Toast.LENGTH_SHORT).show();
      return;
    }
    // Always true when reached, since the first branch returns.
    if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
      exitApp();
    }
  }

  @Override
  public void onClick(View view) {
    Intent intent = null;
    switch (view.getId()) {
      case R.id.btn_2:
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.setListener(new ChoiceDialog.ChoiceListener() {
          @Override
          public void onChoice(int option) {
            // Option 0 asks for RECORD_AUDIO with request code 1 if needed, otherwise opens the
            // voice route screen at once.
            if(option == 0){
              int permissionCheck = ContextCompat.checkSelfPermission(HandicapOnlyActivity.this.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
              if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] permission = { "android.permission.RECORD_AUDIO" };
                ActivityCompat.requestPermissions(HandicapOnlyActivity.this, permission, 1);
              }else{
                openVoiceRoute();
              }
            }else if(option == 1){
              Intent routeIntent = new Intent(HandicapOnlyActivity.this, HandicapOnlyRouteActivity.class);
              routeIntent.putExtra("type", "keyboard");
              startActivity(routeIntent);
            }
          }
        });
        dialog.show(getSupportFragmentManager(), dialog.getTag());

        break;
      case R.id.btn_31:
        // The same list screen is opened with state "6", "7" or "9", depending on the button.
        intent = IntentFactory.getInstance().createIntent(this, WheelChargeListActivity.class);
        intent.putExtra("state","6");
        startActivity(intent);
        break;
      case R.id.btn_32:
        intent = IntentFactory.getInstance().createIntent(this, WheelChargeListActivity.class);
        intent.putExtra("state","7");
        startActivity(intent);

        break;
      case R.id.btn_4:
        intent = IntentFactory.getInstance().createIntent(this, WheelChairServiceActivity.class);
        startActivity(intent);
        break;
      case R.id.btn_55:
        intent = IntentFactory.getInstance().createIntent(this, SubwayTroubleInfoHandicapActivity.class);
        startActivity(intent);
        break;
      case R.id.btn_56:
        intent = IntentFactory.getInstance().createIntent(this, WheelChargeListActivity.class);
        intent.putExtra("state","9");
        startActivity(intent);
        break;
      case R.id.btn_22:
        openStationBuildInfo(currentStation);
        break;
      case R.id.btn_33:
        intent = IntentFactory.getInstance().createIntent(this, HandicapOnlyRouteActivity.class);
        intent.putExtra("type", "route");
        startActivity(intent);
        break;
      case R.id.btn_67:
        // Returns result 4000, unlike exitApp, which returns 1000.
        finishWithSuccess();
        break;
    }
  }

  /**
   * Stops the beacon scan service and the retry timer.
   */
  public final void stopBeaconService() {
    // Also cancels the retry timer so the picker cannot appear after scanning ends.
    serviceHelper.stopServiceDelayed(this.getApplicationContext() ,BeaconScanService.class);
    stopRetryTimer();
  }

  /**
   * Handles three local actions: in-station beacon results, train beacon results and arrival
   * alarms. Any exception is logged so one bad broadcast does not break the receiver.
   */
  public class ScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) return;
      try {
        if (intent.getAction().equals("local.scan.action")) {
          // Missing values default to 0 for major and minor and -200 for RSSI, so a beacon without
          // RSSI sorts last.
          int major = intent.getIntExtra("yap.lib.scan.MAJOR", 0);
          int minor = intent.getIntExtra("yap.lib.scan.MINOR", 0);
          int rssi = intent.getIntExtra("yap.lib.scan.RSSI", -200);
          String tts = intent.getStringExtra("yap.lib.scan.TTS");
          String url = intent.getStringExtra("yap.lib.scan.URL");
          String stationCode = intent.getStringExtra("yap.lib.scan.STATION_CODE");

          HandicapBeacon tempItem = null;

          // empty mac marks an in-station beacon from the YAP scanner
          String mac = "";
          // The empty mac is what the check below uses to choose the in-station path.
          tempItem = new HandicapBeacon(mac, major, minor, rssi);
          tempItem.tts = tts;
          tempItem.movieUrl = url;
          tempItem.exStationCode = stationCode;
          // Joins any train beacons collected since the last ranking, so they compete with this
          // one.
          scanResults.add(tempItem);
          CSLog.d(logTag, "====> \uc58d\ube44\ucf58: " + tempItem.mac + " , " + tempItem.distance);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Sorts by descending RSSI; for example, -60 against -75 gives -75 - (-60) = -15, so
              // the -60 beacon comes first.
              Collections.sort(scanResults, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                  return compareRssi((HandicapBeacon) o1, (HandicapBeacon) o2);
                }

                // strongest signal first
                int compareRssi(HandicapBeacon o1, HandicapBeacon o2) {
                  return o2.rssi - o1.rssi;
                }

              });
              // The list holds at least the beacon added above, so index 0 is the strongest
              // signal.
              HandicapBeacon copyBean = (HandicapBeacon) scanResults.get(0);
              CSLog.i(logTag, "===> \ucd5c\uc885\uacb0\uacfc: " + copyBean.toString());

              if(AppState.scanning) {
                infoFragment.addItem(copyBean);
              }
              // An empty mac means an in-station beacon; any other value is a train beacon from
              // "local.scan.action.ddota".
              if (copyBean.mac.equals("")) {
                String ttsMessage = copyBean.tts;
                String cdParam = copyBean.exStationCode;
                String originUrl = copyBean.movieUrl;

                // the same message is announced only once
                if(!ttsMessage.equals("") && !nearbyStations.contains(ttsMessage)){
                  // Only the latest message is kept. A repeated A is announced once, but A, B, A
                  // announces A twice.
                  nearbyStations.clear();
                  nearbyStations.add(ttsMessage);

                  // Id 8224 is also used by the train notification and the YAP foreground service,
                  // so each post replaces the previous one.
                  NotificationHelper.showNotification(getApplicationContext(), 8224,NotificationHelper.findLocationChannelId, "\uc5ed\uc0ac \ub0b4 \uc704\uce58\uc54c\ub9bc", ttsMessage, notifyIntent);


                  // Looks the station up with the beacon's station code; a null result leaves the
                  // current station and the retry timer as they are.
                  SubwayStation station = StationUtils.findStationByName(cdParam);
                  if(station !=null){
                    // A resolved station ends any pending picker timer.
                    stopRetryTimer();
                    StationUtils.linkAdjacentStations(AppState.nearbyStations, station);
                    stationName = station.getDisplayName();
                    detailButton.setEnabled(true);

                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        mapFragment.showStation(station, ttsMessage);
                      }
                    });
                    currentStation = station;
                  }

                  // show the beacon's video once, if enabled in the settings
                  String yn = PrefUtils.getString(HandicapOnlyActivity.this.getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE_VIDEO");

                  // Plays only a non-null URL that differs from the last one, is not the literal
                  // "null", and is allowed by the video setting; the file name is the part after
                  // the last '/', so ".../clip.mp4" gives "clip.mp4".
                  if( originUrl!=null && !videoUrls.contains(originUrl) && "Y".equals(yn) && !originUrl.equals("null") ){
                    String videoName= originUrl.substring(originUrl.lastIndexOf('/') + 1);

                    videoUrls.clear();
                    videoUrls.add(originUrl);

                    VideoDialog vd = new VideoDialog();
                    vd.setFileName(videoName);
                    vd.show(getSupportFragmentManager(), vd.getTag());
                  }
                }

              } else {
                // An unknown major/minor pair counts as a failed lookup and starts the retry
                // count.
                LinkedList line = routeRepository.findMetroBeacon(copyBean.major, copyBean.minor);
                if (line == null) {
                  startRetryTimer(retryCount);

                } else {
                  // Only the first matching row is used.
                  LinkedHashMap beacon = (LinkedHashMap) line.get(0);
                  String areaCd = (String) beacon.get("area_cd");
                  // Beacons from these areas are dropped; the early return skips the clear at the
                  // end, so the list is emptied here.
                  if (areaCd.equals("ME") ||
                      areaCd.equals("STAMP")) {
                    scanResults.clear();
                    return;
                  }

                  String trainC = (String) beacon.get("train_c");
                  String line1 = (String) beacon.get("line");
                  String trainC_idx = (String) beacon.get("train_c_idx");
                  String trainC_cnt = (String) beacon.get("train_c_cnt");
                  // Battery level that the train beacon's broadcast put on the item.
                  String ddota = copyBean.battery;

                  SubwayApi subwayApi = new SubwayApi();
                  subwayApi.setListener(new SubwayApi.ResultListener() {
                    @Override
                    public void onSuccess(int requestCode, int loop, Object object) {
                      try {
                        dialogHelper.dismiss();
                        JSONObject responseObject = (JSONObject)object;
                        // When isValid is false, nothing changes and no retry starts.
                        boolean isValid = (boolean) responseObject.get("isValid");
                        if(isValid) {
                          if(!responseObject.isNull("ttcVO")) {
                            stopRetryTimer();
                            JSONObject station = (JSONObject) responseObject.get("ttcVO");
                            JSONObject root = station;

                            MetroDatabaseVO ttcvo = new MetroDatabaseVO();
                            ttcvo.setTrainC(trainC);
                            ttcvo.parseTrainIndex(trainC_idx);
                            ttcvo.parseTrainCnt(trainC_cnt);
                            ttcvo.setLine(root.getString("line"));
                            ttcvo.setTrainY(root.getString("trainY"));
                            ttcvo.setTrainP(root.getString("trainP"));
                            // A non-numeric field throws, and the catch below counts that as a
                            // failure.
                            ttcvo.setFrontGbn(Integer.parseInt(root.getString("frontGbn")));
                            ttcvo.setStartStnCd(root.getString("startStnCd"));
                            ttcvo.setStartStnNm(root.getString("startStnNm"));
                            ttcvo.setEndStnCd(root.getString("endStnCd"));
                            ttcvo.setEndStnNm(root.getString("endStnNm"));
                            ttcvo.setStatus(Integer.parseInt(root.getString("sts")));
                            ttcvo.setDirection(Integer.parseInt(root.getString("dir")));

                            // The first valid result is always shown; after that, the screen
                            // refreshes only when the start station name or status changes.
                            if (trainInfo == null) {
                              updateStationInfo(root, ttcvo);
                            }

                            // refresh the UI only when the train info changed
                            if (!trainInfo.getStartStnNm().equals(ttcvo.getStartStnNm()) || trainInfo.getStatus() != ttcvo.getStatus()) {
                              updateStationInfo(root, ttcvo);
                            }
                          }else{
                            CSLog.e(logTag, "\uc5f4\ucc28\uc815\ubcf4 \uc5c6\uc74c");
                          }
                        }
                      }catch (Exception e){
                        startRetryTimer(retryCount);
                        e.printStackTrace();
                      }
                    }

                    @Override
                    public void onError(int loop, String errorMessage) {

                      try {
                        dialogHelper.dismiss();
                        startRetryTimer(retryCount);
                      }catch (Exception e){
                        e.printStackTrace();
                      }
                    }
                  });
                  // Sends the train id and the beacon's battery level.
                  Hashtable param = new Hashtable();
                  param.put("trainC", trainC);
                  param.put("battery", ddota);

                  // No request is made in scanning mode. The first argument is 1 when
                  // DataUtil.isMidRangeCode accepts the line and 0 otherwise; the request code is
                  // 11200.
                  if (!AppState.scanning) {
                    if (DataUtil.isMidRangeCode(line1)) {
                      subwayApi.requestApi(1, 11200, param);
                    } else {
                      subwayApi.requestApi(0, 11200, param);
                    }
                  }
                }
              }
              // Both train and in-station paths end by emptying the list, so each ranking sees
              // only beacons since the previous one.
              scanResults.clear();
              scanResults = new ArrayList();
            }
          });

        } else if (intent.getAction().equals("local.scan.action.ddota")) {

          // A missing battery defaults to "5". These beacons are only stored here; they are ranked
          // when the next in-station broadcast arrives.
          String ddota = String.valueOf(intent.getIntExtra("battery", 5));
          int major = intent.getIntExtra("major", 0);
          int minor = intent.getIntExtra("minor", 0);
          String mac = intent.getStringExtra("mac");
          int rssi = intent.getIntExtra("rssi", 0);
          HandicapBeacon tempItem = null;
          tempItem = new HandicapBeacon(mac, major, minor, rssi);
          tempItem.battery = ddota;
          scanResults.add(tempItem);
          CSLog.d(logTag, "====> \ub610\ud0c0\ube44\ucf58: " + tempItem.mac + " , " + tempItem.distance);
        }else if (intent.getAction().equals("action.location.receiver")) {
          // Shows the message only when the alarm flag is true; otherwise it hides the arrival
          // bar.
          boolean isPushOn =intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
          if(isPushOn){
            String message =intent.getStringExtra("ARRIVE_MSG_KEY");
            showArrivalMessage(message);
          }else {
            arrivalLayout.setVisibility(View.GONE);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Finds the station by code in region "CA" with mode 2, links its neighbours, then shows the
   * train map and a notification. trainInfo and currentStation change only if every step succeeds;
   * on any exception both keep their previous values.
   */
  public final void updateStationInfo(JSONObject root, MetroDatabaseVO ttcvo) {
    try {
      String stationCd =String.valueOf(root.get("stationCd"));
      SubwayStation tmpStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, stationCd);
      StationUtils.linkAdjacentStations(AppState.nearbyStations, tmpStation);
      detailButton.setEnabled(true);

      mapFragment.showMap(tmpStation, ttcvo);
      NotificationHelper.showNotification(getApplicationContext(), 8224, NotificationHelper.findLocationChannelId, "\uc5f4\ucc28 \ub0b4 \uc704\uce58\uc54c\ub9bc", "\ud604\uc7ac " + root.getString("line") + "\ud638\uc120 " + root.getString("trainY") + "\uc5f4\ucc28 \uc5d0 \ud0d1\uc2b9\uc911\uc785\ub2c8\ub2e4.", notifyIntent);
      trainInfo = ttcvo;
      currentStation = tmpStation;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Registers the receiver for the scan results and starts the YAP scanner.
   */
  private void registerScanReceiver() {
    unregisterScanReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("local.scan.action");
    intentFilter.addAction("local.scan.action.ddota");
    intentFilter.addAction("action.location.receiver");

    LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, intentFilter);
    startScanServiceDelayed();
  }

  /**
   * Sets up the YAP scanner; its results arrive through a separately registered receiver.
   */
  public final void initYapScanner() {
    String androidId =serviceHelper.getAndroidId();

    yapScanner = new YapScanner(this);
    yapScanner.setUserId(androidId);

    YapUtils.setUseHanabee(this, false);

    YapUtils.setTestOption(this, false);


    YapUtils.setLogUse(this, false);

    YapUtils.setForegroundServiceId(this, 8224, NotificationHelper.findLocationChannelId);
    YapUtils.setForegroundServiceContent(this, R.drawable.icon, R.drawable.icon, "\ub0b4 \uc704\uce58 \uc548\ub0b4 \uc2e4\ud589\uc911", "\ub0b4 \uc704\uce58 \uc548\ub0b4 \uc2e4\ud589 \uc911\uc785\ub2c8\ub2e4.");

    String receiverClsPath = YapScanReceiver.class.getName();
    YapUtils.setResultReceiver(this, receiverClsPath);
  }

  /**
   * Does nothing if the scanner was never created.
   */
  public final void stopYapScanner() {
    if(yapScanner!=null) yapScanner.stopService();
  }

  /**
   * Result 1000 with an empty Intent; the switch-off path uses the same code without one.
   */
  public final void exitApp() {
    serviceHelper.stopServiceDelayed(this.getApplicationContext(), BeaconScanService.class);
    setResult(1000, new Intent());
    finish();
  }

  public final void finishWithSuccess() {
    serviceHelper.stopServiceDelayed(this.getApplicationContext(), BeaconScanService.class);
    setResult(4000, new Intent());
    finish();
  }

  /**
   * Unregisters the receiver first; registration is done again only through registerScanReceiver.
   */
  public final void openVoiceRoute() {
    unregisterScanReceiver();
    Intent routeIntent = new Intent(this, HandicapOnlyRouteActivity.class);
    routeIntent.putExtra("type", "voice");
    startActivity(routeIntent);
  }



  public final void startBeaconService() {
    serviceHelper.startServiceIfNotRunning(getApplicationContext(), BeaconScanService.class);
  }

  // starts the scan service after 500 ms
  public final void startScanServiceDelayed() {
    // The Handler binds to the calling thread's looper; the runnable starts the YAP service only
    // if it is not already running.
    Handler mHandler = new Handler();
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if(!yapScanner.isServiceRunning()) {
          yapScanner.startService();
        }
      }
    }, 500);
  }

  /**
   * Replaces whatever the container holds and adds a back-stack entry. commit() runs
   * asynchronously and throws if called after state is saved.
   */
  public final void addFragment(View container, Fragment stack) {
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    trans.replace(container.getId(), stack);
    trans.addToBackStack(null);
    trans.commit();
  }

  /**
   * commitAllowingStateLoss lets the removal go through during finish or release, after the state
   * may already be saved.
   */
  public final void removeFragment(Fragment fg) {
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    trans.remove(fg);
    trans.commitAllowingStateLoss();
  }

  /**
   * Loads the convenience facilities of the station and opens their detail screen.
   */
  public final void openStationBuildInfo(SubwayStation station) {
    try {
      loadingDialog.showProgress("\uc815\ubcf4 \uc870\ud68c\uc911...",  false);
      SubwayApi api = new SubwayApi();
      api.requestConvenienceFacilities(station, new SubwayApi.StationListener() {
        @Override
        public void onSuccess(String stationName, ArrayList buildInfo) {
          loadingDialog.dismiss();
          Intent intent = IntentFactory.getInstance().createIntent(getApplicationContext(), EasyBuildDetailActivity.class);
          intent.putExtra("stationIndex",station.getIndex());
          intent.putExtra("arrBuild",buildInfo);
          intent.putExtra("stationName",station.getDisplayName());
          startActivity(intent);
        }

        @Override
        public void onError(String errorMessage) {
          loadingDialog.dismiss();
          showToastOnUiThread(errorMessage);
        }
      });
    }catch (Exception e){
      Toast.makeText(getApplicationContext(), "\ud3b8\uc758\uc2dc\uc124 \uc815\ubcf4\ub97c \ud655\uc778\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4..", Toast.LENGTH_SHORT).show();
      loadingDialog.dismiss();
      e.printStackTrace();
    }
  }

  // on the first failure, offers the station picker after one minute
  public final void startRetryTimer(int currentCount) {
    int count = currentCount +1;
    if(count==1){
      TimerTask tt = new TimerTask() {
        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mapFragment.showPicker(stationListener);
              retryCount = 0;
            }});
        }
      };
      // The Timer runs on its own thread, so the picker is posted to the UI thread.
      timer = new Timer();
      timer.schedule(tt, 60 * 1000);
    }
    retryCount = count;

  }

  public final void stopRetryTimer() {
    // The timer reference is kept after cancel; cancelling it again has no effect.
    if(timer!=null) timer.cancel();
    retryCount =0;
  }

  /**
   * Called when the user picks a station after the retry timeout. It looks the station up by name
   * in the fallback region and keeps the line the picker had selected.
   */
  public StationInfoFragment.StationSelectListener stationListener = new StationInfoFragment.StationSelectListener() {
    @Override
    public void onStationSelected(SubwayStation selectedStation) {
      stationName = selectedStation.getDisplayName();
      // Code at the selected station's current index, used to set the same index on the looked-up
      // station.
      String stationCode = selectedStation.getCodes()[selectedStation.getIndex()];
      detailButton.setEnabled(true);
      currentStation = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 0, stationName);
      currentStation.setIndex(currentStation.indexOfCode(stationCode));
      StationUtils.linkAdjacentStations(AppState.nearbyStations, currentStation);
        detailButton.setEnabled(true);
        mapFragment.showStationTitle(currentStation);
    }
  };
  /**
   * Shows the bar only when the pending flag is set, a pending URL exists, the layout is bound and
   * the message is non-null; in every other case the bar is hidden.
   */
  public final void showArrivalMessage(String message) {
    if(AppState.pendingFlag
        && AppState.pendingUrl != null
        && arrivalLayout!=null
        && message!=null) {
      arrivalLayout.setVisibility(View.VISIBLE);
      messageText.setText(message);
      if (AppState.alertInfo != null) {
        routeButton.setVisibility(View.GONE);
      }
    }else{
      arrivalLayout.setVisibility(View.GONE);
    }
  }

}
