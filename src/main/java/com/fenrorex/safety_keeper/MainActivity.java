/*
 * Drives the main subway map screen: it places a map fragment and a station-detail fragment under
 * sliding panels, opens five feature panels from a selector fragment, and acts on numbered events
 * from child fragments in onEvent. Screen state is shared through static fields of AppState and
 * RouteLabels, chiefly RouteLabels.fallbackCode, the active area code, and AppState.transportMode,
 * which most closing paths set back to SUBWAY. initScreen looks up the views and creates the
 * fragments that later handlers use without null checks, so it has to run first. Beacon scanning,
 * location tracking, favorite sync and Play in-app update checks run alongside and feed
 * locationRow, the map's WebView and the update flow.
 */
package com.fenrorex.safety_keeper;

import app.base.BaseActivity;

import app.model.SubwayStation;

import app.model.TransferInfo;

import app.model.ContactCenter;

import app.train.model.StationInfo;

import app.transit.MessageDialog;

import app.transit.LoadingDialog;

import app.transit.AppState;

import app.transit.RouteLabels;

import app.map.js.MapJsBridge;

import app.download.SubwayApi;

import session.TodayHolder;

import app.beacon2.BeaconScanResult;

import app.beacon2.BleScanner;

import app.beacon2.BeaconCallback;

import app.location2.LocationTracker;

import app.location2.IntentFactory;

import app.location2.PermissionRequester;

import compat.PermissionCompat;

import notice.NoticeDialog;

import app.favorites.SubwayDao;

import app.favorites.FavoriteManager;

import app.common.AlarmServiceManager;

import app.common.FileUtil;

import app.helper.AccessibilityUtil;

import app.helper.AppUtils;

import app.helper.ArriveServiceUtil;

import app.helper.DataUtil;

import app.common.NetworkUtil;

import app.helper.PrefUtils;

import app.helper.LineService;

import app.helper.StationUtils;

import app.ui.SubwayMapFragment;

import app.ui.LineSelectFragment;

import app.ui.MainMenuFragment;

import app.ui.TransportSettingsFragment;

import app.ui.StationInfoFragment;

import app.ui.WebEventFragment;

import app.ui.ServiceMenuFragment;

import app.ui.PathGuideFragment;

import app.listener.KeyEventListener;

import app.listener.RouteListener;

import app.tracking.TrackingListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.fenrorex.safety_keeper.gcm.PushMsgPopupActivity;
import com.fenrorex.safety_keeper.view.AgreeActivity;
import com.fenrorex.safety_keeper.view.BusActivity;
import com.fenrorex.safety_keeper.view.CallCenterActivity;
import com.fenrorex.safety_keeper.view.ComplainReportActivity;
import com.fenrorex.safety_keeper.view.EasyBuildDetailActivity;
import com.fenrorex.safety_keeper.view.FavoriteListActivity;
import com.fenrorex.safety_keeper.view.HandicapOnlyActivity;
import com.fenrorex.safety_keeper.view.LostActivity;
import com.fenrorex.safety_keeper.view.MainSettingsActivity2;
import com.fenrorex.safety_keeper.view.MyComplainActivity;
import com.fenrorex.safety_keeper.view.MyLoactionActivity;
import com.fenrorex.safety_keeper.view.MyLoactionBroadcastActivity;
import com.fenrorex.safety_keeper.view.NoticeActivity;
import com.fenrorex.safety_keeper.view.RealTrainFragment2;
import com.fenrorex.safety_keeper.view.StationSearchActivity;
import com.fenrorex.safety_keeper.view.SubwaySettingActivity;
import com.fenrorex.safety_keeper.view.SubwayTroubleInfoActivity;
import com.fenrorex.safety_keeper.view.TutorialActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class MainActivity extends BaseActivity
        implements View.OnClickListener, KeyEventListener, NavigationView.OnNavigationItemSelectedListener, View.OnLongClickListener {
    /**
     * Tag for CSLog calls, taken from the runtime class, so a subclass logs under its own simple
     * name.
     */
    public final String logTag = getClass().getSimpleName();

    /**
     * Shared alert dialog used by the selector listener, event 1900 and the permission handlers;
     * onStop dismisses it together with progressDialog.
     */
    public MessageDialog alertDialogHolder;
    public LoadingDialog progressDialog;
    public AppUtils deviceUtil;
    public SubwayDao stationDb;
    public FavoriteManager favoriteDb;
    /**
     * Selector fragment whose listener, set in initScreen, opens the feature panels. Each panel's
     * COLLAPSED handler calls resetItem with its own slot: 0 for real-time trains, 1 for the
     * station/transport panel, 2 for settings, 3 for the call panel and 4 for complaints.
     */
    public LineSelectFragment networkChecker = null;
    public LocationTracker nearbyFinder;
    /**
     * Beacon scanner built in initScreen around bleScanCallback. openFeature and the handicap
     * paths stop its scan and timers before they leave for another screen, and releaseResources
     * resets it.
     */
    public BleScanner locationService = null;
    public ContactCenter routeCache = null;

    public DrawerLayout drawerLayout = null;
    public SubwayMapFragment mapFragment = null;
    public PathGuideFragment routeFragment = null;
    public RealTrainFragment2 realTrainFragment = null;
    public TransportSettingsFragment infoFragment = null;
    public ServiceMenuFragment callFragment = null;
    public MainMenuFragment settingFragment = null;
    public WebEventFragment complainFragment = null;
    /**
     * Station-detail fragment shown in the bottom panel. releaseResources sets it to null, while
     * events 340 and 380 and the bottom panel's EXPANDED handler call into it directly.
     */
    public StationInfoFragment subwayInfoFragment;

    public FrameLayout stationMapFrame = null;
    public FrameLayout routeMapFrame = null;
    public RelativeLayout titleBar = null;
    public RelativeLayout noticeBar = null;
    public TextView noticeText = null;
    public ImageView searchButton = null;
    public Button menuButton;
    public Button favoriteButton;
    public RelativeLayout mapOverlay = null;
    public ImageView closeIcon = null;

    /**
     * Panels: bottomPanel holds station details, routePanel the route guide, and realTrain, info,
     * setting, call and complain are the five feature panels; opening one of those through
     * anchorOnlyPanel collapses the others.
     */
    public SlidingUpPanelLayout bottomPanel;
    public SlidingUpPanelLayout infoPanel;
    public ImageView infoIcon = null;
    public SlidingUpPanelLayout realTrainPanel;
    public FrameLayout realTrainFrame;
    public SlidingUpPanelLayout settingPanel;
    public ImageView settingIcon = null;
    public SlidingUpPanelLayout callPanel;
    public ImageView callIcon = null;

    public FrameLayout infoFrame;
    public FrameLayout settingFrame;
    public FrameLayout callFrame;
    public FrameLayout complainFrame;
    public FrameLayout routeFrame;
    public RelativeLayout routeBar = null;
    public SlidingUpPanelLayout complainPanel;
    public SlidingUpPanelLayout routePanel;
    public ImageView complainIcon = null;

    /**
     * Created in initScreen; syncFavorites posts its work here, so the sync runs on the looper of
     * the thread that created it.
     */
    public Handler handler;

    /**
     * Station last tapped on the map (event 100 of fragmentListener). showPendingMessage opens the
     * bottom panel only while this is set, and map event 200 clears it.
     */
    public SubwayStation selectedStation;
    /**
     * Station name from the last showPendingMessage call; event 340 uses it as the name in the
     * call confirmation.
     */
    public String pendingMessage;

    /**
     * First database row matched by the last beacon result, or null after any onStatus report.
     * openFeature chooses the location screen from its "line" value and passes the row on under
     * the "locationRow" extra.
     */
    public LinkedHashMap locationRow = null;
    public String pendingTitle = "";
    public String routeTypeName = "";

    /**
     * When true, onBackPressed hands the press to onBackgroundTapped and does nothing else.
     */
    public boolean isBackgroundTapped = false;
    public boolean isFirstRun = false;
    public boolean isTransferDelayed = false;
    /**
     * Set by event 130 when a new route matches the one the arrival alarm was set for; event 190
     * passes it to the route fragment's setAlarmState.
     */
    public boolean isHandicapRoute = false;

    /**
     * True while one of the five feature panels is being dragged; the selector listener ignores
     * taps in that state, and the COLLAPSED, ANCHORED and EXPANDED handlers clear it.
     */
    public boolean isPanelDragging = false;
    public boolean isSettingExpanded = false;
    /**
     * Set false when the real-time train panel is opened and true once that panel reaches
     * EXPANDED.
     */
    public boolean isRouteVisible = false;

    /**
     * Current listener of each feature panel. The show methods remove the stored one before adding
     * a new one, so reopening a panel does not stack handlers on it.
     */
    private SlidingUpPanelLayout.PanelSlideListener infoSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener callSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener settingSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener complainSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener realTrainSlideListener;

    /**
     * Screen-height fractions for panel anchors. showComplainPanel reads complainRatio, while the
     * other show methods and initScreen pass their fractions as literals.
     */
    public final float topMarginRatio = 0.07f;
    public final float halfRatio = 0.5f;
    public final float realTrainRatio = 0.29f;
    public final float settingRatio = 0.35f;
    public final float callRatio = 0.32f;
    public final float complainRatio = 0.73f;
    public final float infoRatio = 0.88f;

    /**
     * Route handed in by events 100, 110 and 220; clearMapState sets it back to null when the
     * route panel collapses.
     */
    public TransferInfo selectedRoute = null;
    /**
     * Parsed parts of the latest route search (event 130): routeJson is the whole result and
     * becomes AppState.configJson in event 320 while an alarm is pending; routeVoJson,
     * transferJson and lastTimeJson hold its "routeVO", "tRouteVO" and "lastTimeVO" objects, or
     * null when absent.
     */
    public JSONObject routeJson = null;
    /**
     * Station JSON from the last event 320, handed to updateRouteNotification.
     */
    public JSONObject stationJson = null;
    public JSONObject routeVoJson = null;
    public JSONObject transferJson = null;
    public JSONObject lastTimeJson = null;

    /**
     * Play in-app update state: updateTask is the availability query started in initScreen,
     * updateType 0 is AppUpdateType.FLEXIBLE, and updateRequestCode routes the update flow's
     * result back into onActivityResult.
     */
    public Task updateTask;
    public AppUpdateManager appUpdateManager;
    public int updateType = 0;
    public final int updateRequestCode = 366;

    /**
     * routeStationList is rebuilt by the location callback in step with a local distance list, so
     * index i of one matches index i of the other.
     */
    public ArrayList routeList = new ArrayList();
    public ArrayList routeStationList;
    public ArrayList nearbyStations = new ArrayList();
    public ArrayList stationList = new ArrayList();
    /**
     * onNavigationItemSelected closes the drawer after a selection while this is 0.
     */
    public int routeCount = 0;

    /**
     * Request codes shared by startActivityForResult and permission requests: requestCodeBluetooth
     * is both the handicap-screen request and a permission code, and 2000, 3000 and 4000 are
     * matched in onRequestPermissionsResult. onActivityResult also compares result codes against
     * 1000 and 4000 as literals.
     */
    public final int requestCodeBluetooth = 1000;
    public final int requestCodeRealTrain = 2000;
    public final int requestCodePermission = 3000;
    public final int requestCodeMap = 4000;
    public final int requestCodeBtEnable = 5000;
    public final int requestCodeGpsSettings = 7000;
    public final int requestCodeLocationSettings = 8000;
    /**
     * Request code of the location screens that openFeature starts for the my-location feature.
     */
    public final int requestCodeMyLocation = 500;

    public MainActivity() {
        super(2131558479);
    }

    /**
     * Detaches the container's current child views before a new fragment is put in it.
     */
    private void clearContainer(ViewGroup container) {
        container.removeAllViews();
    }

    /**
     * Puts the fragment into the container through one transaction: the views are cleared, the
     * fragment is removed and then replaced into the container id, with a back-stack entry.
     * commit() schedules the transaction, so the fragment attaches later, not when this returns.
     * An exception is swallowed after the container has already been emptied.
     */
    private void replaceFragment(ViewGroup container, Fragment fragment) {
        try {
            clearContainer(container);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.replace(container.getId(), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Maps an area code to a map image index and loads it through loadSubwayImage. CA, BS and DG
     * each have two images picked by the SUBWAY_SAC_CHECK3 preference, GJ and DJ have one, and any
     * other code gives 0. Example: "DG" with the preference false gives 4, with it true 5. areaCd
     * must be non-null, because equals is called on it.
     */
    public final void applyAreaCode(String areaCd) {
        boolean subwaySacCheck = PrefUtils.getBoolean(MainActivity.this, "APP_ENV", "SUBWAY_SAC_CHECK3");
        int imgVer = 0;
        if (areaCd.equals("CA")) {
            imgVer = subwaySacCheck ? 1 : 0;
        } else if (areaCd.equals("BS")) {
            imgVer = subwaySacCheck ? 3 : 2;
        } else if (areaCd.equals("DG")) {
            imgVer = subwaySacCheck ? 5 : 4;
        } else if (areaCd.equals("GJ")) {
            imgVer = 6;
        } else if (areaCd.equals("DJ")) {
            imgVer = 7;
        }
        loadSubwayImage(imgVer);
    }

    /**
     * Opens either the handicap-only screen or the station/transport panel. A stored "Y" stops
     * beacon scanning, starts HandicapOnlyActivity for requestCodeBluetooth and resets selector
     * slot 1; any other value, including null, opens the station panel, runs resetSubwayMode and
     * then sets TRAFIC_ROW, which overrides the SUBWAY that resetSubwayMode sets for the CA area.
     */
    public final void checkHandicapMode() {
        String isHandicapModeStr = PrefUtils.getString(MainActivity.this.getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE");
        if (isHandicapModeStr != null) {
            if ("Y".equals(isHandicapModeStr)) {
                locationService.stopScanAndTimers();
                Intent intent = IntentFactory.getInstance().createIntent(MainActivity.this, HandicapOnlyActivity.class);
                startActivityForResult(intent, requestCodeBluetooth);
                networkChecker.resetItem(1);
                return;
            }
            showInfoPanel(true);
            resetSubwayMode();
            AppState.transportMode = MapMode.TRAFIC_ROW;
            return;
        }
        showInfoPanel(true);
        resetSubwayMode();
        AppState.transportMode = MapMode.TRAFIC_ROW;
    }

    /**
     * true opens the station/transport panel through showStationPanel; false collapses infoPanel,
     * whose listener then hides it.
     */
    public final void showInfoPanel(boolean isPanel2Show) {
        if (isPanel2Show) {
            showStationPanel();
            return;
        }
        if (infoPanel != null) {
            infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Collapses the bottom station panel and puts the map back into SUBWAY mode; the five feature
     * panels keep their state. Called before the drawer, search and favorites screens open.
     */
    public final void closeAllPanels() {
        collapseBottomPanel();
        resetSubwayMode();
        AppState.transportMode = MapMode.SUBWAY;
        CSLog.d(logTag, "전체 닫기 : " + AppState.transportMode);
    }

    /**
     * Acts only while the active area is CA: it clears AppState.isExtraMode and sets SUBWAY. For
     * other areas both fields keep their values.
     */
    public final void resetSubwayMode() {
        if ("CA".equals(RouteLabels.fallbackCode)) {
            AppState.isExtraMode = false;
            AppState.transportMode = MapMode.SUBWAY;
        }
    }

    /**
     * Runs when the route panel collapses: marks route data as not ready, resets the map fragment,
     * drops the selected route and shows mapOverlay again, which onBackPressed checks before it
     * finishes.
     */
    public final void clearMapState() {
        AppState.dataReady = false;
        mapFragment.resetAll();
        selectedRoute = null;
        mapOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the map fragment's network state off, then collapses the bottom panel; the panel's
     * listener does the rest of the reset on COLLAPSED.
     */
    public final void collapseBottomPanel() {
        mapFragment.updateNetworkState(false);
        bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Hands the update info to Play Core, which shows the update UI; its result comes back to
     * onActivityResult as updateRequestCode. A failure to start is only printed.
     */
    public final void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, this, updateRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the map to a station by loading a JavaScript URL built from its description and a
     * direction code derived from how many line codes it has. A null station or null codes does
     * nothing; a NullPointerException, such as one from a missing WebView, is logged and ignored.
     */
    public final void loadStationUrl(SubwayStation station) {
        try {
            if (station != null && station.getCodes() != null) {
                String stationUrl = MapJsBridge.searchStationScript(station.getDescription(), StationInfo.toDirectionCode(station.getCodes().length));
                mapFragment.webView.loadUrl(stationUrl);
            }
        } catch (NullPointerException e) {
            CSLog.e(logTag, "line info null");
        }
    }

    /**
     * The notification service is always stopped first, so each call leaves at most one running.
     * When AppState.alertInfo is null, the station JSON is passed as text, so stationObj must
     * then be non-null. When an arrive station is set, the service starts with null. When isRoute
     * is false, only the toast is shown.
     */
    public final void updateRouteNotification(boolean isRoute, JSONObject stationObj) {
        ArriveServiceUtil.stopNotificationService(MainActivity.this);
        if (isRoute) {
            if (AppState.alertInfo == null) {
                ArriveServiceUtil.startNotificationService(MainActivity.this, stationObj.toString());
            } else {
                ArriveServiceUtil.startNotificationService(MainActivity.this, null);
            }
        } else {
            showToastOnUiThread("도착역 알림이 해제되었습니다.");
        }
        // The route fragment's alarm indicator follows AppState.pendingFlag; event 330 assigns
        // that flag just before calling here.
        if (routeFragment != null) {
            routeFragment.setAlarmState(AppState.pendingFlag);
        }
    }

    /**
     * Used by events 100, 110 and 220 once a route has been picked; it collapses the bottom panel
     * through closeAllPanels and then sets COLLAPSED again directly.
     */
    public final void closeAllAndCollapse() {
        closeAllPanels();
        bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Wires the drawer menu: the footer item shows app and database versions, one item appears
     * only when TalkBack is on, and a drawer listener refreshes the options menu and updates the
     * drawer's spoken description on open and close.
     */
    public final void setupNavigationDrawer() {
        NavigationView navigationView = findViewById(2131362939);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Menu drawerMenu = navigationView.getMenu();
            navigationView.setItemIconTintList(null);

            // Debug builds get a trailing "dev", so the footer reads "App: <versionName> , DB:
            // <DB_VER2> dev".
            String adminStr = !AppState.isRelease ? "dev" : "";
            int dbVer = PrefUtils.getInt(getApplicationContext(), "APP_ENV", "DB_VER2");
            drawerMenu.findItem(2131362938).setTitle("App: " + packageInfo.versionName + " , DB: " + dbVer + " " + adminStr);

            // This item only closes the drawer when selected (see onNavigationItemSelected), and
            // it is shown to TalkBack users alone.
            if (AccessibilityUtil.isTalkBackEnabled(MainActivity.this)) {
                drawerMenu.findItem(2131362924).setVisible(true);
            } else {
                drawerMenu.findItem(2131362924).setVisible(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        drawerLayout = findViewById(2131362266);
        if (drawerLayout != null) {
            // invalidateOptionsMenu makes the options menu rebuild for the new drawer state; the
            // content description, "menu open" or "menu closed" in Korean, is what a screen reader
            // announces for the drawer.
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MainActivity.this.invalidateOptionsMenu();
                    drawerView.setContentDescription("메뉴 열림");
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    MainActivity.this.invalidateOptionsMenu();
                    drawerView.setContentDescription("메뉴 닫힘");
                }
            });
        }
    }

    /**
     * Fades a panel's close icon with the slide offset, 0 when collapsed and 1 when expanded.
     * Offsets up to 0.7 set alpha to the offset, and at or below 0.1 the icon leaves the layout.
     * Example: 0.5 gives VISIBLE at alpha 0.5; 0.05 gives GONE at alpha 0; 0.9 changes nothing, so
     * the icon keeps the alpha from its last offset at or below 0.7.
     */
    public final void updateFadeAlpha(View target, float ratio) {
        if (ratio <= 0.7f) {
            target.setVisibility(View.VISIBLE);
            target.setAlpha(ratio);
        }

        if (ratio <= 0.1f) {
            target.setVisibility(View.GONE);
            target.setAlpha(0.0f);
        }
    }

    /**
     * Debug-only beacon status line: null hides the notice bar and clears its text, other text
     * shows it. Release builds leave the bar untouched.
     */
    public final void setStationLabel(String text) {
        if (!AppState.isRelease) {
            if (text == null) {
                noticeBar.setVisibility(View.GONE);
                noticeText.setText("");
            } else {
                noticeBar.setVisibility(View.VISIBLE);
                noticeText.setText(text);
            }
        }
    }

    /**
     * true swaps the title bar for the route bar; false shows the title bar and makes the route
     * bar INVISIBLE, so it keeps its layout space.
     */
    public final void setBarVisibility(boolean isShowCloseBar) {
        if (isShowCloseBar) {
            titleBar.setVisibility(View.GONE);
            routeBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            routeBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The route bar names the station shown in the expanded panel; null clears it.
     */
    public final void bindStationView(RelativeLayout bar, SubwayStation station) {
        TextView nameView = bar.findViewWithTag("stationName");
        // The label is created on the first call and found by its tag afterwards, so repeated
        // calls reuse one TextView.
        if (nameView == null) {
            nameView = new TextView(this);
            nameView.setTag("stationName");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bar.addView(nameView, params);
        }
        nameView.setText(station != null ? station.getDisplayName() : "");
    }

    /**
     * Clears the route bar label and brings back the title bar; used after the subway settings
     * result.
     */
    public final void resetTopBar(RelativeLayout bar) {
        bindStationView(bar, null);
        setBarVisibility(false);
    }

    /**
     * Stores the image index, derives the area code from it and loads station lines into static
     * caches. The all-area list goes into AppState.trainTimes and the area's own list into one
     * per-area field (CA nearbyStations, BS exits, DG transfers, GJ history, DJ notices). Each
     * list is queried only while its field is null, so switching areas reuses earlier loads until
     * releaseResources clears them.
     */
    public final void loadSubwayImage(int index) {
        LineService service = new LineService(this);
        PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "SUBWAY_IMG_VER", index);
        RouteLabels.fallbackCode = service.getAreaCodeForType(index);
        if (AppState.trainTimes == null) {
            AppState.trainTimes = new SubwayStation().queryLines(this, null);
        }

        if ("CA".equals(RouteLabels.fallbackCode)) {
            if (AppState.nearbyStations == null) {
                AppState.nearbyStations = new SubwayStation().queryLines(this, "CA");
            }
        } else if ("BS".equals(RouteLabels.fallbackCode)) {
            if (AppState.exits == null) {
                AppState.exits = new SubwayStation().queryLines(this, "BS");
            }
        } else if ("DG".equals(RouteLabels.fallbackCode)) {
            if (AppState.transfers == null) {
                AppState.transfers = new SubwayStation().queryLines(this, "DG");
            }
        } else if ("GJ".equals(RouteLabels.fallbackCode)) {
            if (AppState.history == null) {
                AppState.history = new SubwayStation().queryLines(this, "GJ");
            }
        } else if ("DJ".equals(RouteLabels.fallbackCode)) {
            if (AppState.notices == null) {
                AppState.notices = new SubwayStation().queryLines(this, "DJ");
            }
        }
    }

    /**
     * Sends the stored phone number and push setting to the API as request type 0, handle 11020;
     * on success it triggers syncFavorites, on error it only logs.
     */
    public final void checkPushUpdate() {
        String userPhone = PrefUtils.getString(MainActivity.this, "APP_ENV", "USER_PHONE_NUM");
        String isPush = PrefUtils.getString(MainActivity.this, "APP_ENV", "IS_PUSH_UPDATE");
        SubwayApi subwayApi = new SubwayApi();
        subwayApi.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int handleType, int status, Object data) {
                syncFavorites();
            }

            @Override
            public void onError(int status, String message) {
                CSLog.e(logTag, "push update error -> " + message);
            }
        });
        Hashtable params = new Hashtable();
        params.put("userPhone", userPhone);
        params.put("isPush", isPush);
        subwayApi.requestApi(0, 11020, params);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        // Today's date in the Asia/Seoul zone, as a two-digit year, month and day, is stored in
        // TodayHolder.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.KOREA);
        String currentDate = dateFormat.format(calendar.getTime());
        TodayHolder.getInstance().setToday(currentDate);
        try {
            // Seeds the handicap preferences before anything below reads IS_HANDICAP_MODE, so a
            // first launch sees "N" rather than null.
            initHandicapDefaults();
            // Removes a leftover routeMap.zip from the subway directory if one exists.
            String zipPath = FileUtil.getSubwayDir(MainActivity.this).getPath() + "/routeMap.zip";
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            routeStationList = new ArrayList();
            alertDialogHolder = new MessageDialog(MainActivity.this);
            progressDialog = new LoadingDialog(MainActivity.this);
            deviceUtil = new AppUtils(this);

            stationMapFrame = findViewById(2131362204);
            routeMapFrame = findViewById(2131362265);
            // Both route frames get a top margin of 0.07 of the screen height as computed by
            // AppUtils, the same fraction as topMarginRatio.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) routeMapFrame.getLayoutParams();
            params.topMargin = deviceUtil.scaleToScreenHeight(MainActivity.this, 0.07f);
            routeMapFrame.setLayoutParams(params);
            routeFrame = findViewById(2131362261);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) routeFrame.getLayoutParams();
            params2.topMargin = deviceUtil.scaleToScreenHeight(MainActivity.this, 0.07f);
            routeFrame.setLayoutParams(params2);
            realTrainFrame = findViewById(2131362264);
            infoFrame = findViewById(2131362262);
            settingFrame = findViewById(2131362258);
            callFrame = findViewById(2131362260);
            complainFrame = findViewById(2131362259);
            // bleScanCallback is a field initializer, so it already exists when this runs; the
            // scanner gets the application context rather than the activity.
            locationService = new BleScanner(this.getApplicationContext(), bleScanCallback);
            favoriteButton = findViewById(2131362043);
            favoriteButton.setOnClickListener(MainActivity.this);
            titleBar = findViewById(2131363147);
            routeBar = findViewById(2131363107);
            // Needs both titleBar and routeBar found above; the route bar starts hidden.
            setBarVisibility(false);
            noticeBar = findViewById(2131361906);
            noticeBar.setOnClickListener(MainActivity.this);
            noticeText = findViewById(2131363435);
            searchButton = findViewById(2131362415);
            searchButton.setOnClickListener(MainActivity.this);
            menuButton = findViewById(2131362095);
            menuButton.setOnClickListener(MainActivity.this);
            mapOverlay = findViewById(2131362663);
            closeIcon = findViewById(2131362798);
            closeIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            closeIcon.setOnClickListener(MainActivity.this);
            infoIcon = findViewById(2131362721);
            infoIcon.setOnClickListener(MainActivity.this);
            settingIcon = findViewById(2131362670);
            settingIcon.setOnClickListener(MainActivity.this);
            callIcon = findViewById(2131362712);
            callIcon.setOnClickListener(MainActivity.this);
            complainIcon = findViewById(2131362701);
            complainIcon.setOnClickListener(MainActivity.this);
            handler = new Handler();
            stationDb = new SubwayDao(MainActivity.this);
            favoriteDb = new FavoriteManager(this);
            routeCache = new ContactCenter();
            networkChecker = new LineSelectFragment();
            networkChecker.setListener(new LineSelectFragment.LineSelectListener() {
                @Override
                public void onLineSelected(int data) {
                    // Taps are ignored while a feature panel is being dragged, so a panel cannot
                    // be opened in mid-drag.
                    if (isPanelDragging) {
                        return;
                    }
                    // When NetworkUtil reports connection type 0, the tap ends in the no-network
                    // alert and no feature opens.
                    if (NetworkUtil.getConnectionType(MainActivity.this.getApplicationContext()) == 0) {
                        alertDialogHolder.showAlert("알림", "네트워크에 접속할 수 없습니다. \n네트워크 연결상태를 확인해 주십시오.", 1);
                        return;
                    }
                    // Three buttons (settings panel, complaint panel, handicap check) also need a
                    // ready SIM; setResultListener(null) drops any listener an earlier alert left
                    // behind.
                    if (data == 2131363098 || data == 2131363112 || data == 2131363125) {
                        if (!deviceUtil.isSimReady(MainActivity.this.getApplicationContext())) {
                            alertDialogHolder.showAlert("알림", "사용하신 단말기의  USIM 을 확인 할 수 없습니다.", 1);
                            alertDialogHolder.setResultListener(null);
                            return;
                        }
                    }
                    switch (data) {
                        case 2131363098:
                            showSettingPanel();
                            break;
                        case 2131363112: {
                            // The complaint panel needs the permissions from PermissionRequester
                            // first. When they are missing the request uses requestCodeMap, and
                            // onRequestPermissionsResult opens the panel after a grant or resets
                            // the selector after a denial.
                            String[] permission = PermissionRequester.getRequiredPermissions();
                            if (!PermissionRequester.hasPermissions(MainActivity.this.getApplicationContext(), permission)) {
                                PermissionCompat.requestPermissions(MainActivity.this, permission, requestCodeMap);
                                break;
                            }
                            showComplainPanel();
                            break;
                        }
                        case 2131363116:
                            showCallPanel();
                            break;
                        case 2131363125:
                            checkHandicapMode();
                            break;
                        case 2131363201:
                            showRealTrainPanel();
                            break;
                        default:
                            break;
                    }
                }
            });

            // The selector fragment goes into its container before the map image is restored; a
            // stored index of -1 means none was saved and becomes 0, which loadSubwayImage saves
            // back.
            replaceFragment((FrameLayout) findViewById(2131362308), networkChecker);
            int saveIndex = PrefUtils.getInt(getApplicationContext(), "APP_ENV", "SUBWAY_IMG_VER");
            saveIndex = saveIndex == -1 ? 0 : saveIndex;
            loadSubwayImage(saveIndex);

            setupNavigationDrawer();
            realTrainPanel = findViewById(2131363279);
            infoPanel = findViewById(2131363276);
            settingPanel = findViewById(2131363272);
            callPanel = findViewById(2131363274);
            complainPanel = findViewById(2131363273);
            // The bottom panel has zero peek height and no shadow while collapsed, so it is fully
            // hidden until a station is selected; its listener sets shadow height 8 while anchored
            // or dragging.
            bottomPanel = findViewById(2131363277);
            bottomPanel.setPanelHeight(0);
            bottomPanel.setShadowHeight(0);
            bottomPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        setBarVisibility(false);
                        mapFragment.updateNetworkState(false);
                        AppState.transportMode = MapMode.SUBWAY;
                        if (subwayInfoFragment != null) {
                            subwayInfoFragment.resetView();
                        }
                        bindStationView(routeBar, null);
                        bottomPanel.setShadowHeight(0);
                        setAccessibilityIcons(true);
                        setAccessibilityPanels(true);
                        mapFragment.setAccessibilityMode(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        setBarVisibility(false);
                        bottomPanel.setShadowHeight(8);
                        bindStationView(routeBar, null);
                        setAccessibilityIcons(false);
                        setAccessibilityPanels(true);
                        mapFragment.setAccessibilityMode(true);
                        if (mapFragment.mapContainer.getVisibility() == View.VISIBLE) {
                            AccessibilityUtil.accessibilityFocus(mapFragment.mapContainer);
                        }
                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        setBarVisibility(true);
                        bottomPanel.setShadowHeight(0);
                        subwayInfoFragment.applyAccessibility();
                        bindStationView(routeBar, selectedStation);
                        setAccessibilityIcons(false);
                        setAccessibilityPanels(false);
                        mapFragment.setAccessibilityMode(false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        bottomPanel.setShadowHeight(8);
                    }
                }
            });
            routePanel = findViewById(2131363275);
            routePanel.setPanelHeight(0);
            routePanel.setShadowHeight(0);
            // The route panel anchors at 0.35 of the screen as computed by getScreenRatio.
            routePanel.setAnchorPoint(deviceUtil.getScreenRatio(getApplicationContext(), 0.35f));
            routePanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // COLLAPSED ends the route view through clearMapState and restores
                    // accessibility; with TalkBack on, the map's bottom controls are shown while
                    // collapsed and hidden while the panel is anchored.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        clearMapState();
                        routePanel.setShadowHeight(0);
                        setBarVisibility(false);
                        setAccessibilityIcons(true);
                        updatePanelAccessibility(routePanel, true);
                        setAccessibilityPanels(true);
                        if (AccessibilityUtil.isTalkBackEnabled(MainActivity.this)) {
                            mapFragment.setBottomVisibility(View.VISIBLE);
                        }
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        routePanel.setShadowHeight(8);
                        setBarVisibility(false);
                        setAccessibilityIcons(false);
                        setAccessibilityPanels(true);
                        updatePanelAccessibility(routePanel, false);
                        if (AccessibilityUtil.isTalkBackEnabled(MainActivity.this)) {
                            mapFragment.setBottomVisibility(View.GONE);
                        }
                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        routePanel.setShadowHeight(0);
                        setBarVisibility(true);
                        setTitle(routePanel.getId());
                        // EXPANDED reads routeJson, which event 130 stores before it opens this
                        // panel, and titles the bar "start → end" from its routeVO; a result
                        // without routeVO leaves the title unchanged.
                        JSONObject json = routeJson.optJSONObject("routeVO");
                        if (json != null) {
                            String startNodeName = json.optString("startStationName");
                            String endNodeName = json.optString("endStationName");
                            if (startNodeName != null && endNodeName != null) {
                                TextView titleText = findViewById(2131363489);
                                if (titleText != null) {
                                    titleText.setText(startNodeName + " → " + endNodeName);
                                }
                            }
                        }
                        // While expanded, route event 1 returns the panel to its anchor.
                        setRouteListener(new RouteListener() {
                            @Override
                            public void onRouteEvent(int eventType) {
                                if (eventType == 1) {
                                    routePanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                                }
                            }
                        });
                        setAccessibilityIcons(false);
                        updatePanelAccessibility(routePanel, false);
                        setAccessibilityPanels(false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        routePanel.setShadowHeight(8);
                    }
                }
            });

            // The map and station fragments share bottomPanel. fragmentListener, like
            // bleScanCallback, is a field initializer and so is ready before this line.
            mapFragment = new SubwayMapFragment();
            mapFragment.setKeyListener(MainActivity.this);
            mapFragment.setSlidingPanel(bottomPanel);
            mapFragment.listener = fragmentListener;
            replaceFragment(stationMapFrame, mapFragment);

            subwayInfoFragment = new StationInfoFragment();
            subwayInfoFragment.setSlidingPanel(bottomPanel);
            subwayInfoFragment.setKeyListener(MainActivity.this);
            replaceFragment(routeMapFrame, subwayInfoFragment);

            // A launch from the complaint widget goes straight to the emergency-report feature and
            // skips the handicap, push and notice handling below.
            if (getIntent().getStringExtra(AppState.complainWidgetTag) != null) {
                openFeature("성추행/긴급상황/응급환자");
            } else {
                // In handicap mode the handicap screen starts at once and the location tracker is
                // not created, so nearbyFinder stays null; event 570 and releaseResources check
                // for that.
                String isModeStr = PrefUtils.getString(MainActivity.this.getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE");
                if (isModeStr != null && "Y".equals(isModeStr)) {
                    locationService.stopScanAndTimers();
                    Intent intent = IntentFactory.getInstance().createIntent(MainActivity.this, HandicapOnlyActivity.class);
                    startActivityForResult(intent, requestCodeBluetooth);
                } else {
                    String stringExtra = getIntent().getStringExtra("CONTENT");
                    String categoryStr = getIntent().getStringExtra("CATEGORY");
                    // Push extras: category "MGR_USER_QUE" opens the push popup with the "PUSH"
                    // text in a new task; any other category with "CONTENT" shows that text in an
                    // alert. With no category, "CONTENT" is ignored.
                    if (categoryStr != null) {
                        if ("MGR_USER_QUE".equals(categoryStr)) {
                            String message = getIntent().getStringExtra("PUSH");
                            Intent intent = new Intent(MainActivity.this, PushMsgPopupActivity.class);
                            Bundle args = new Bundle();
                            args.putString("MSG", message);
                            intent.putExtras(args);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(intent);
                        } else if (stringExtra != null) {
                            alertDialogHolder.showAlert("알림", stringExtra, -1);
                        }
                    }
                    PrefUtils.getBoolean(MainActivity.this.getApplicationContext(), "APP_ENV", "NEWFUNC");
                    // The notice dialog shows unless the stored NOTICE_TODAY_OPEN value equals
                    // today's date formatted "yyyy-MM-dd" from the current time.
                    String noticeDate = PrefUtils.getString(MainActivity.this, "APP_ENV", "NOTICE_TODAY_OPEN");
                    if (noticeDate == null) {
                        new NoticeDialog(MainActivity.this).showNotices();
                    } else if (!noticeDate.equals(DataUtil.formatEpochMillis("yyyy-MM-dd", "" + System.currentTimeMillis()))) {
                        new NoticeDialog(MainActivity.this).showNotices();
                    }
                    checkPushUpdate();
                    // Location callback: with code 0 and the map container not visible, it
                    // collects every station point whose distanceBetween result is at most 1000,
                    // keeping distances and stations in parallel lists.
                    // StationUtils.indexOfMinimum then picks an index into the distance list,
                    // which is also the index into routeStationList, and the map moves to that
                    // station. No point in range leaves the map alone; an exception is printed.
                    nearbyFinder = new LocationTracker(MainActivity.this.getApplicationContext(), new TrackingListener() {
                        @Override
                        public void onEvent(int code, Location location) {
                            try {
                                if (code == 0 && (mapFragment.mapContainer.getVisibility() == View.GONE || mapFragment.mapContainer.getVisibility() == View.INVISIBLE)) {
                                    ArrayList distanceList = new ArrayList();
                                    routeStationList = new ArrayList();
                                    for (int j = 0; j < AppState.trainTimes.size(); j++) {
                                        SubwayStation station = (SubwayStation) AppState.trainTimes.get(j);
                                        for (int k = 0; k < station.getEnglishNames().length; k++) {
                                            if (station.getEnglishNames().length == 1) {
                                                k = 0;
                                            }
                                            // The k-th entries of getEnglishNames() and
                                            // getChineseNames() are parsed as the two coordinates
                                            // of a station point, so both arrays must hold numeric
                                            // strings for each index; a station with several
                                            // points in range is added more than once.
                                            double x = Double.parseDouble(station.getEnglishNames()[k]);
                                            double y = Double.parseDouble(station.getChineseNames()[k]);
                                            float distance = nearbyFinder.distanceBetween(location.getLatitude(), location.getLongitude(), x, y);
                                            if (distance <= 1000.0f) {
                                                distanceList.add(Float.valueOf(distance));
                                                routeStationList.add(station);
                                            }
                                        }
                                    }
                                    if (distanceList.size() != 0) {
                                        int index = StationUtils.indexOfMinimum(distanceList);
                                        SubwayStation station = (SubwayStation) routeStationList.get(index);
                                        mapFragment.webView.loadUrl(MapJsBridge.moveStationScript(station.getDescription()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Without a pending arrival alarm, any stored alertInfo is cleared.
                if (!AppState.pendingFlag) {
                    AppState.alertInfo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The update query is asynchronous; checkUpdateAvailability starts a flexible update when
        // one is available, and loadData adds a second listener to the same task.
        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        updateTask = appUpdateManager.getAppUpdateInfo();
        updateTask.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) appUpdateInfo -> checkUpdateAvailability(appUpdateInfo));
    }

    @Override
    public void releaseResources() {
        AppState.dataReady = false;
        subwayInfoFragment = null;
        if (locationService != null) {
            locationService.reset();
        }
        if (nearbyFinder != null) {
            nearbyFinder.stopLocationUpdates();
        }
        AppState.nearbyStations = null;
        AppState.exits = null;
        AppState.transfers = null;
        AppState.notices = null;
        AppState.history = null;
        AppState.trainTimes = null;
        AppState.stationsArray = null;
        AppState.cache = null;
        AppState.linesArray = null;
        AlarmServiceManager.getInstance().alarms = null;
    }

    @Override
    public void loadData() {
        // Restores the area code from the saved image index without reloading lines; -1 means
        // nothing was saved.
        int saveIndex = PrefUtils.getInt(getApplicationContext(), "APP_ENV", "SUBWAY_IMG_VER");
        if (saveIndex != -1) {
            LineService service = new LineService(this);
            RouteLabels.fallbackCode = service.getAreaCodeForType(saveIndex);
        }

        // Resets the stored AdminCnt counter and broadcasts a BADGE_COUNT_UPDATE intent with count
        // 0 for this package's launch activity, which clears the icon badge on launchers that
        // listen for it.
        PrefUtils.saveValue(this, "APP_ENV", "AdminCnt", 0);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", "com.fenrorex.safety_keeper");
        intent.putExtra("badge_count_class_name", "com.fenrorex.safety_keeper.LaunchScreenActivity");
        intent.putExtra("badge_count", 0);
        MainActivity.this.sendBroadcast(intent);
        String isHandicapModeStr = PrefUtils.getString(MainActivity.this.getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE");
        // Background beacon scanning for 30000 ms starts when handicap mode is off or unset, the
        // area is CA and the device runs Android 9 (API 28) or later.
        if (isHandicapModeStr == null || "N".equals(isHandicapModeStr)) {
            if (locationService != null && "CA".equals(RouteLabels.fallbackCode)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    locationService.setBackgroundMode(true);
                    locationService.startScan(30000L);
                }
            }
        }
        // updateTask is null until initScreen has run. This listener resumes an update already in
        // progress, which Play Core reports as availability 3.
        if (updateTask != null) {
            updateTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    MainActivity.this.checkUpdateInProgress(appUpdateInfo);
                }
            });
        }
    }

    /**
     * Beacon results are handled on the UI thread; the matched row becomes locationRow, which
     * openFeature reads.
     */
    public BeaconCallback bleScanCallback = new BeaconCallback() {
        @Override
        public void onBeaconResult(BeaconScanResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only scan results of type "S" are used. When AppState.currentStation is
                    // empty, the row is looked up by major and minor. Otherwise it is looked up by
                    // the train code alone, and major and minor are ignored.
                    if (!result.getType().equals("S")) {
                        return;
                    }
                    LinkedList list;
                    if (AppState.currentStation.equals("")) {
                        list = stationDb.findMetroBeacon(result.getMajor(), result.getMinor());
                    } else {
                        list = stationDb.findMetroBeaconsByTrain(AppState.currentStation);
                    }
                    if (list != null) {
                        // The first row of the match is taken. locationRow is assigned before the
                        // "STAMP" check, so a STAMP row still becomes locationRow but gets no
                        // battery value.
                        locationRow = (LinkedHashMap) list.get(0);
                        String areaCode = (String) locationRow.get("area_cd");
                        if (areaCode.equals("STAMP")) {
                            return;
                        }

                        // The beacon's battery level travels with the row into the activities that
                        // receive locationRow.
                        locationRow.put("battery", String.valueOf(result.getBattery()));
                    }
                }
            });
        }

        @Override
        public void onStatus(int errorCode, String message) {
            locationRow = null;
            if (errorCode == 0 || errorCode == 5) {
                CSLog.e(logTag, "비콘BEACON NOT " + message);
                setStationLabel(null);
                return;
            }
            setStationLabel(message);
        }
    };

    /**
     * Dispatches numbered events from the child fragments that have this activity as key listener;
     * data and extra are cast per event, so each sender must pass the types its case expects.
     */
    @Override
    public void onEvent(int eventId, Object data, Object extra) {
        switch (eventId) {
            case 10: {
                String stationName = (String) data;
                // Event 10 forwards a non-empty station name to showPendingMessage, which acts
                // only while selectedStation is set.
                if (!"".equals(stationName)) {
                    showPendingMessage(stationName);
                }
                break;
            }

            // Event 20 collapses the bottom panel directly; its listener still runs the COLLAPSED
            // reset. Event 60 below does the same through collapseBottomPanel and also sets
            // SUBWAY.
            case 20:
                bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            case 60:
                collapseBottomPanel();
                AppState.transportMode = MapMode.SUBWAY;
                break;

            case 70:
                closeAllPanels();
                break;

            // Event 90 expands the bottom panel after resetting to SUBWAY mode; the EXPANDED
            // handler then shows the route bar with selectedStation's name.
            case 90:
                resetSubwayMode();
                AppState.transportMode = MapMode.SUBWAY;
                bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;

            // Events 100, 110 and 220 keep a non-null TransferInfo as selectedRoute and then
            // collapse the bottom panel; a null payload leaves the earlier route in place.
            case 100:
            case 110:
            case 220:
                if (data != null) {
                    selectedRoute = (TransferInfo) data;
                }
                closeAllAndCollapse();
                break;

            case 120: {
                // Event 120 opens the bus screen for the first element of the list, converted with
                // toString; a null list logs and returns.
                ArrayList strArr = (ArrayList) data;
                if (strArr == null) {
                    CSLog.e(logTag, "역정보 없음");
                    return;
                }
                Intent intent = IntentFactory.getInstance().createIntent(this, BusActivity.class);
                intent.putExtra("stationName", strArr.get(0).toString());
                startActivity(intent);
                AppState.transportMode = MapMode.SUBWAY;
                CSLog.d(logTag, "주변버스 클릭 후 노선클릭 : " + AppState.transportMode);
                break;
            }

            case 130: {
                // Event 130 carries a route search result in data and its TransferInfo in extra.
                // With an arrival alarm pending it fills the TransferInfo and decides whether the
                // route changed; otherwise it collapses the bottom panel. It then builds a new
                // PathGuideFragment and opens the route panel.
                CSLog.d(logTag, "FIND_PATH_RESULT");
                routeJson = (JSONObject) data;
                TransferInfo info = (TransferInfo) extra;

                if (AppState.pendingFlag) {
                    if (!routeJson.isNull("routeVO")) {
                        try {
                            JSONObject routeVO = routeJson.getJSONObject("routeVO");
                            String startNodeCode = routeVO.getString("startStationCode");
                            String targetNodeCode = routeVO.getString("endStationCode");
                            // Both ends are looked up by code in the CA lines through findStation
                            // with 2 as its second argument, and the TransferInfo gets the
                            // stations and their codes.
                            SubwayStation curStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, startNodeCode);
                            SubwayStation endStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, targetNodeCode);
                            info.setPrev(curStation);
                            info.setLineName(startNodeCode);
                            info.setNext(endStation);
                            info.setStationName(targetNodeCode);
                            // 도착 알림이 설정된 경로와 같은지 비교
                            JSONObject savedRoute = AppState.configJson;
                            // There are two ways to decide whether the new route is the one the
                            // arrival alarm was set for. With no saved route JSON, only the end
                            // code is compared against the codes of AppState.alertInfo. With a
                            // saved route, both its start and end codes must match. A match sets
                            // routeChanged false and isHandicapRoute true; event 190 later passes
                            // isHandicapRoute to setArriveAlarm.
                            if (savedRoute == null) {
                                if (AppState.alertInfo != null) {
                                    String[] stationCodes = AppState.alertInfo.getPaddedCodes();
                                    String targetStationCode = null;
                                    // Example: padded codes ["A1", "B2"] with end code "B2" break
                                    // at k = 1 and count as a match. With no match
                                    // targetStationCode keeps the last code tried, so the test
                                    // below reports a change; an empty array leaves it null, which
                                    // also counts as a change.
                                    for (int k = 0; k < stationCodes.length; k++) {
                                        targetStationCode = stationCodes[k];
                                        CSLog.d(logTag, "arriveEndStationCode :: " + targetStationCode + " , " + targetNodeCode);
                                        if (targetStationCode.equals(targetNodeCode)) {
                                            break;
                                        }
                                    }
                                    if (!targetNodeCode.equals(targetStationCode)) {
                                        AppState.routeChanged = true;
                                        isHandicapRoute = false;
                                    } else {
                                        AppState.routeChanged = false;
                                        isHandicapRoute = true;
                                    }
                                }
                            } else {
                                String startNodeCode_2 = null;
                                String targetNodeCode_2;
                                // If the saved route cannot be parsed, its end code stays null and
                                // the route counts as changed; its start code may already be set.
                                try {
                                    JSONObject routeVO_2 = savedRoute.getJSONObject("routeVO");
                                    startNodeCode_2 = routeVO_2.getString("startStationCode");
                                    targetNodeCode_2 = routeVO_2.getString("endStationCode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    targetNodeCode_2 = null;
                                }

                                if (!startNodeCode.equals(startNodeCode_2) || !targetNodeCode.equals(targetNodeCode_2)) {
                                    AppState.routeChanged = true;
                                    isHandicapRoute = false;
                                } else {
                                    AppState.routeChanged = false;
                                    isHandicapRoute = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without a pending alarm the bottom panel is collapsed before the route panel
                    // opens.
                    collapseBottomPanel();
                }
                try {
                    JSONObject handicappedVO = null;
                    // The accessible-path object comes from "handicappedVO" or, failing that,
                    // "tHandicappedVO"; with neither it stays null.
                    if (!routeJson.isNull("handicappedVO")) {
                        handicappedVO = routeJson.getJSONObject("handicappedVO");
                    } else if (!routeJson.isNull("tHandicappedVO")) {
                        handicappedVO = routeJson.getJSONObject("tHandicappedVO");
                    }
                    boolean isDelay = false;
                    // isDelay turns true when any transfer step's errNm is one of three facility
                    // statuses (under repair, under inspection, under construction); a transfer
                    // without "body" counts as having no steps. The flag goes to the fragment's
                    // setRefreshRequired.
                    if (handicappedVO != null && !handicappedVO.isNull("transferPathInfoVOList")) {
                        JSONArray jsonTransfers = handicappedVO.getJSONArray("transferPathInfoVOList");
                        for (int m = 0; m < jsonTransfers.length(); m++) {
                            JSONArray bodyArray = jsonTransfers.getJSONObject(m).isNull("body") ? new JSONArray() : jsonTransfers.getJSONObject(m).getJSONArray("body");
                            for (int n = 0; n < bodyArray.length(); n++) {
                                String errNm = bodyArray.getJSONObject(n).getString("errNm");
                                if (errNm.equals("보수중") || errNm.equals("점검중") || errNm.equals("공사중")) {
                                    isDelay = true;
                                }
                            }
                        }
                    }
                    // The three parts are cleared first so a part missing from this result does
                    // not keep the previous result's value.
                    routeVoJson = null;
                    transferJson = null;
                    lastTimeJson = null;
                    JSONObject routeVO = null;
                    if (!routeJson.isNull("routeVO")) {
                        routeVO = routeJson.getJSONObject("routeVO");
                        routeVoJson = routeVO;
                    }
                    if (!routeJson.isNull("tRouteVO")) {
                        transferJson = routeJson.getJSONObject("tRouteVO");
                    }
                    if (!routeJson.isNull("lastTimeVO")) {
                        lastTimeJson = routeJson.getJSONObject("lastTimeVO");
                    }
                    // Without a routeVO the transfer route supplies the names and codes; with
                    // neither, the codes stay null and nothing is written to favoriteDb.
                    if (routeVoJson == null) {
                        routeVO = transferJson;
                    }
                    String startNodeCode = null;
                    String endNodeCode = null;
                    if (routeVO != null) {
                        String startNodeName = routeVO.getString("startStationName");
                        String endNodeName = routeVO.getString("endStationName");
                        startNodeCode = routeVO.getString("startStationCode");
                        endNodeCode = routeVO.getString("endStationCode");
                        // A result with a route object records its start and end names with the
                        // current area code through favoriteDb.insertFavorite.
                        favoriteDb.insertFavorite("", "", RouteLabels.fallbackCode, "N", startNodeName, endNodeName, "", false);
                    }
                    // A new fragment is built per result and given every part of it; the
                    // TransferInfo from extra becomes its listener.
                    routeFragment = new PathGuideFragment();
                    routeFragment.setKeyListener(MainActivity.this);
                    routeFragment.setPathInfo(handicappedVO);
                    routeFragment.setRouteData(routeJson);
                    routeFragment.setTransferPath(transferJson);
                    routeFragment.setShortestPath(routeVoJson);
                    routeFragment.setExtra(lastTimeJson);
                    routeFragment.setSlidingPanel(routePanel);
                    routeFragment.setRouteNames(startNodeCode, endNodeCode, null);
                    routeFragment.setListener(info);
                    routeFragment.setRefreshRequired(isDelay);
                    replaceFragment(routeFrame, routeFragment);
                    // dataReady marks route data as loaded; onPause, releaseResources and
                    // clearMapState set it false again.
                    AppState.dataReady = true;
                    // The panel is opened from COLLAPSED alone: fully with TalkBack on, otherwise
                    // at its anchor. An already open panel keeps its state while the new fragment
                    // replaces the old one.
                    if (routePanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        if (AccessibilityUtil.isTalkBackEnabled(MainActivity.this)) {
                            routePanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        } else {
                            routePanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // Event 140 collapses the route panel; its listener then runs clearMapState.
            case 140:
                routePanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            case 150:
                // Event 150 closes the station panel and starts the my-location feature through
                // openFeature's permission, location and Bluetooth checks.
                closeAllPanels();
                openFeature("내위치");
                break;

            case 160:
                loadStationUrl((SubwayStation) data);
                break;

            case 190: {
                // Event 190 passes the comparison result from the latest event 130 to the route
                // fragment and dismisses the shared loading dialog.
                if (routeFragment != null) {
                    routeFragment.setAlarmState(isHandicapRoute);
                }
                LoadingDialog dialog = AppState.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }

            case 200:
                // Event 200 refreshes the route bar label while the station panel is expanded.
                if (bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    bindStationView(routeBar, selectedStation);
                }
                break;

            case 310: {
                // Event 310 expects a HashMap with the station under "stationLineData" and a list
                // under "build", and opens the building detail screen with them.
                HashMap tempDataMap = (HashMap) data;
                SubwayStation tempStation = (SubwayStation) tempDataMap.get("stationLineData");
                ArrayList tempArr2 = (ArrayList) tempDataMap.get("build");
                Intent intent2 = IntentFactory.getInstance().createIntent(this, EasyBuildDetailActivity.class);
                intent2.putExtra("stationIndex", tempStation.getIndex());
                intent2.putExtra("arrBuild", tempArr2);
                intent2.putExtra("stationName", tempStation.getName());
                startActivity(intent2);
                break;
            }

            case 320: {
                // Event 320 turns the alarm notification on or off. While AppState.pendingFlag is
                // set, the current route is saved as AppState.configJson, which the next event 130
                // compares against; otherwise the saved route is cleared. data is only logged.
                stationJson = (JSONObject) extra;
                AppState.configJson = null;
                if (AppState.pendingFlag) {
                    AppState.configJson = routeJson;
                }
                updateRouteNotification(AppState.pendingFlag, stationJson);
                CSLog.d(logTag, "mRouteObj :: " + ((Boolean) data).booleanValue());
                break;
            }

            case 330:
                // Event 330 sets the alarm station from extra and the pending flag from the
                // Boolean in data, then restarts or stops the notification with no station JSON.
                AppState.alertInfo = (SubwayStation) extra;
                updateRouteNotification(AppState.pendingFlag = (Boolean) data, null);
                break;

            case 340: {
                // Event 340 asks to call the station office, labelled with pendingMessage, when
                // the station fragment has a non-empty number; otherwise it returns without
                // action.
                String officeNumber = subwayInfoFragment.officeNumber;
                if (officeNumber != null && !"".equals(officeNumber)) {
                    deviceUtil.confirmCallWithName(pendingMessage, subwayInfoFragment.officeNumber);
                    break;
                }
                return;
            }

            case 360:
                // Event 360: a true Boolean expands the station/transport panel, false collapses
                // it.
                if ((Boolean) data) {
                    infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    break;
                }
                infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            case 380:
                subwayInfoFragment.showStation((SubwayStation) data);
                break;

            case 390: {
                // Event 390 builds the route-drawing script off the UI thread in
                // UpdateWebViewTask, with the Integer in extra as the request type; with TalkBack
                // on the route panel is expanded.
                JSONObject json = (JSONObject) data;
                Integer type = (Integer) extra;
                type.intValue();
                new UpdateWebViewTask().execute(json, type);
                if (AccessibilityUtil.isTalkBackEnabled(MainActivity.this)) {
                    routePanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            }

            case 570:
                // Event 570 starts location updates 300 ms later when the area is CA and a tracker
                // exists, and with TalkBack on moves focus to the menu button.
                if ("CA".equals(RouteLabels.fallbackCode) && nearbyFinder != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nearbyFinder.startLocationUpdates();
                        }
                    }, 300);
                }
                if (AccessibilityUtil.isTalkBackEnabled(MainActivity.this)) {
                    AccessibilityUtil.accessibilityFocus(MainActivity.this.menuButton);
                }
                break;

            case 999:
                // Event 999 closes what is open: the station panel when expanded or anchored, the
                // route panel through event 140, and the station/transport panel.
                if (bottomPanel != null && (bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    collapseBottomPanel();
                }
                if (routePanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || routePanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    onEvent(140, null, null);
                }
                infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            case 1900: {
                // Event 1900 reports a failed route search: the loading dialog is dismissed and an
                // alert says there is no route information.
                LoadingDialog dialog = AppState.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                alertDialogHolder.showAlert("알림", "경로 정보가 없습니다.", 1);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackgroundTapped) {
            onBackgroundTapped();
            return;
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        if (realTrainPanel != null && (realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
            realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (infoPanel != null && (infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
            infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (settingPanel != null && (settingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || settingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || settingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
            settingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (callPanel != null && (callPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || callPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || callPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
            callPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (complainPanel != null && (complainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || complainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || complainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
            complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (bottomPanel != null && (bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            collapseBottomPanel();
            return;
        }
        if (routePanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            routePanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            return;
        }
        if (routePanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            routePanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (mapOverlay.getVisibility() == View.GONE) {
            mapOverlay.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Copies the server favorite list in AppState.linesArray into the local database on the
     * handler's thread. It needs a stored phone number that passes the checks below and a loaded
     * linesArray, and it is skipped once USER_FAVORITE_SYNC is true. A JSON error skips one entry,
     * and the flag is saved after the loop even if some entries failed.
     */
    public final void syncFavorites() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String phone = PrefUtils.getString(MainActivity.this.getApplicationContext(), "APP_ENV", "USER_PHONE_NUM");
                if (phone != null && !"00000000000".equals(phone) && !"".equals(phone) && AppState.linesArray != null) {
                    if (!PrefUtils.getBoolean(MainActivity.this.getApplicationContext(), "APP_ENV", "USER_FAVORITE_SYNC")) {
                        for (int i = 0; i < AppState.linesArray.length(); i++) {
                            try {
                                JSONObject favoritesJson = (JSONObject) AppState.linesArray.get(i);
                                String stationName = favoritesJson.getString("stationNm");
                                String pushUse = favoritesJson.getString("isPush");
                                String area = favoritesJson.getString("areaCd");
                                // The area code is trimmed before its lines are fetched, and the
                                // station is matched by name through findStation with 0 as its
                                // second argument; a match is inserted with "Y" and the entry's
                                // isPush value, a miss is skipped.
                                ArrayList lines = StationUtils.getLinesForRegion(area.trim());
                                SubwayStation station = StationUtils.findStation(lines, 0, stationName);
                                if (station != null) {
                                    addFavorite(station, "insert", "Y", pushUse, false, area);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        PrefUtils.saveValue(MainActivity.this.getApplicationContext(), "APP_ENV", "USER_FAVORITE_SYNC", Boolean.valueOf(true));
                    }
                }
            }
        });
    }

    /**
     * Adds or updates a favorite under the station name with a suffix from StationUtils. For
     * "insert" the line codes are joined with commas and the leading comma is dropped: codes {"2",
     * "5"} build ",2,5" and store "2,5"; with no codes substring(1) throws. Any other action
     * updates the stored entry's status instead.
     */
    public final void addFavorite(SubwayStation station, String action, String region, String code, boolean jsonType, String areaCd) {
        String name = StationUtils.addStationSuffix(station.getName());
        CSLog.i(logTag, "즐겨찾기 추가 : " + action + " , " + name);
        if ("insert".equals(action)) {
            String lineCode = "";
            for (int i = 0; i < station.getCodes().length; i++) {
                lineCode = lineCode + "," + station.getCodes()[i];
            }
            favoriteDb.insertFavorite(name, lineCode.substring(1), station.getName(), region, "", "", code, jsonType);
        } else {
            favoriteDb.updateFavoriteStatus(name, region, code, jsonType, areaCd);
        }
    }

    /**
     * Writes "N" to each of the three handicap preferences that has no value; existing values are
     * kept.
     */
    public final void initHandicapDefaults() {
        if (PrefUtils.getString(MainActivity.this, "APP_ENV", "IS_HANDICAP_MODE") == null) {
            PrefUtils.saveValue(MainActivity.this, "APP_ENV", "IS_HANDICAP_MODE", "N");
        }
        if (PrefUtils.getString(MainActivity.this, "APP_ENV", "IS_HANDICAP_MODE_VIDEO") == null) {
            PrefUtils.saveValue(MainActivity.this, "APP_ENV", "IS_HANDICAP_MODE_VIDEO", "N");
        }
        if (PrefUtils.getString(MainActivity.this, "APP_ENV", "IS_HANDICAP_MODE_LOC") == null) {
            PrefUtils.saveValue(MainActivity.this, "APP_ENV", "IS_HANDICAP_MODE_LOC", "N");
        }
    }

    /**
     * Watches the flexible update after the user accepts it. Play Core install status 11
     * (DOWNLOADED) triggers completeUpdate, which installs and restarts the app; 4 (INSTALLED) and
     * 5 (FAILED) show a toast and unregister; 2 (DOWNLOADING) and other statuses are ignored.
     * Inside onInstallState, this is the anonymous listener, so unregisterListener removes that
     * listener.
     */
    public final void registerInstallListener() {
        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState obj) {
                onInstallState((InstallState) obj);
            }

            public void onInstallState(InstallState installState) {
                CSLog.i(logTag, "InstallStateUpdatedListener: state: " + installState.installStatus());
                if (installState.installStatus() != 2) {
                    if (installState.installStatus() == 11) {
                        if (appUpdateManager != null) {
                            appUpdateManager.completeUpdate();
                        }
                    } else if (installState.installStatus() == 4) {
                        showToastOnUiThread("설치완료");
                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(this);
                        }
                    } else if (installState.installStatus() == 5) {
                        showToastOnUiThread("설치실패");
                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the update flow when Play Core reports availability 2 (UPDATE_AVAILABLE) and the
     * flexible type is allowed.
     */
    public final void checkUpdateAvailability(AppUpdateInfo appUpdateInfo) {
        CSLog.i(logTag, "appUpdateInfo.updateAvailability() :" + appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            startUpdateFlow(appUpdateInfo);
        }
    }

    /**
     * Availability 3 (DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) resumes an update that was started
     * before.
     */
    public final void checkUpdateInProgress(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 3) {
            startUpdateFlow(appUpdateInfo);
        }
    }

    /**
     * Toggles screen-reader focus on the five selector buttons, the same ids the selector listener
     * switches on, so they are skipped while a panel covers them.
     */
    public final void setAccessibilityIcons(boolean isEnabled) {
        if (isEnabled) {
            findViewById(2131363201).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(2131363098).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(2131363125).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(2131363116).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(2131363112).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            return;
        }
        findViewById(2131363201).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(2131363098).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(2131363125).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(2131363116).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(2131363112).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Toggles screen-reader focus on the map fragment's zoom, pan and metro-info buttons.
     */
    public final void setAccessibilityPanels(boolean enabled) {
        if (enabled) {
            mapFragment.zoomInButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapFragment.zoomOutButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapFragment.panUpButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapFragment.panDownButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapFragment.panLeftButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapFragment.panRightButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapFragment.metroInfoButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            return;
        }
        mapFragment.zoomInButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mapFragment.zoomOutButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mapFragment.panUpButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mapFragment.panDownButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mapFragment.panLeftButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mapFragment.panRightButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mapFragment.metroInfoButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Toggles the menu, search and favorite buttons for the screen reader. Restoring is skipped
     * while one of the five feature panels is still ANCHORED, so closing one panel does not expose
     * the top buttons under another; an EXPANDED panel does not stop it.
     */
    public final void updatePanelAccessibility(SlidingUpPanelLayout panel, boolean enabled) {
        if (enabled) {
            SlidingUpPanelLayout[] panels = new SlidingUpPanelLayout[]{realTrainPanel, infoPanel, settingPanel, callPanel, complainPanel};
            for (SlidingUpPanelLayout item : panels) {
                if (item.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    return;
                }
            }
            findViewById(2131362095).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(2131362415).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(2131362043).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            return;
        }
        findViewById(2131362095).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(2131362415).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(2131362043).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Opens the station/transport panel at 0.73 of the screen, installs its listener before
     * anchoring so the first ANCHORED change is handled, and places a fresh
     * TransportSettingsFragment. On COLLAPSED the panel hides itself, resets selector slot 1,
     * drops the fragment reference and restores accessibility; ANCHORED and EXPANDED hide the
     * panels behind and its selector button from the screen reader.
     */
    public final void showStationPanel() {
        infoPanel.setVisibility(View.VISIBLE);
        infoPanel.setAnchorPoint(deviceUtil.getScreenRatio(getApplicationContext(), 0.73f));
        infoPanel.removePanelSlideListener(infoSlideListener);
        infoSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                updateFadeAlpha(infoIcon, v);
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    infoPanel.setVisibility(View.GONE);
                    networkChecker.resetItem(1);
                    infoFragment = null;
                    isPanelDragging = false;
                    updatePanelAccessibility(infoPanel, true);
                    setAccessibilityPanels(true);
                    MainActivity.this.findViewById(2131363125).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    AccessibilityUtil.clearAccessibilityFocus(MainActivity.this.findViewById(2131363125));
                    isPanelDragging = false;
                    updatePanelAccessibility(infoPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363125).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    isPanelDragging = false;
                    updatePanelAccessibility(infoPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363125).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    isPanelDragging = true;
                }
            }
        };
        infoPanel.addPanelSlideListener(infoSlideListener);
        anchorOnlyPanel(infoPanel);
        infoFragment = new TransportSettingsFragment();
        infoFragment.setKeyListener(MainActivity.this);
        replaceFragment(infoFrame, infoFragment);
    }

    /**
     * Same pattern as showStationPanel for the call panel: anchor at 0.73, zero peek height,
     * selector slot 3 on collapse and a fresh ServiceMenuFragment.
     */
    public final void showCallPanel() {
        callPanel.setVisibility(View.VISIBLE);
        callPanel.setAnchorPoint(deviceUtil.getScreenRatio(getApplicationContext(), 0.73f));
        callPanel.setPanelHeight(0);
        callPanel.removePanelSlideListener(callSlideListener);
        callSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                updateFadeAlpha(callIcon, v);
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    callFragment = null;
                    callPanel.setVisibility(View.GONE);
                    networkChecker.resetItem(3);
                    isPanelDragging = false;
                    updatePanelAccessibility(callPanel, true);
                    setAccessibilityPanels(true);
                    MainActivity.this.findViewById(2131363116).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    AccessibilityUtil.clearAccessibilityFocus(MainActivity.this.findViewById(2131363116));
                    isPanelDragging = false;
                    updatePanelAccessibility(callPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363116).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    isPanelDragging = false;
                    updatePanelAccessibility(callPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363116).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    isPanelDragging = true;
                }
            }
        };
        callPanel.addPanelSlideListener(callSlideListener);
        anchorOnlyPanel(callPanel);
        callFragment = new ServiceMenuFragment();
        callFragment.setKeyListener(MainActivity.this);
        replaceFragment(callFrame, callFragment);
    }

    /**
     * Drawer items open a screen, or a web page through a view intent; the subway settings item
     * with type "subway" uses request code 3, so its result goes through the result-code switch of
     * onActivityResult.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2131362924:
                drawerLayout.closeDrawers();
                break;
            case 2131362928: {
                Intent lineSeperate = IntentFactory.getInstance().createIntent(this, SubwaySettingActivity.class);
                lineSeperate.putExtra("type", "delay");
                startActivity(lineSeperate);
                break;
            }
            case 2131362929: {
                Intent alarmIntent = IntentFactory.getInstance().createIntent(this, AgreeActivity.class);
                alarmIntent.putExtra("agree", AppState.privacyKey);
                startActivity(alarmIntent);
                break;
            }
            case 2131362930: {
                Intent infoIntent = IntentFactory.getInstance().createViewIntent("https://policy.example/common/location_information_policy.html");
                startActivity(infoIntent);
                break;
            }
            case 2131362931: {
                Intent lostIntent = IntentFactory.getInstance().createIntent(this, LostActivity.class);
                startActivity(lostIntent);
                resetSubwayMode();
                break;
            }
            case 2131362932: {
                Intent noticeIntent = IntentFactory.getInstance().createIntent(this, NoticeActivity.class);
                startActivity(noticeIntent);
                break;
            }
            case 2131362933: {
                Intent gdsIntent = IntentFactory.getInstance().createViewIntent("http://www.transit.example/kr/page.do?menuIdx=916");
                startActivity(gdsIntent);
                break;
            }
            case 2131362934: {
                Intent settingIntent = IntentFactory.getInstance().createIntent(this, MainSettingsActivity2.class);
                startActivity(settingIntent);
                break;
            }
            case 2131362935: {
                Intent subwayTimeIntent = IntentFactory.getInstance().createIntent(this, SubwaySettingActivity.class);
                subwayTimeIntent.putExtra("type", "subway");
                startActivityForResult(subwayTimeIntent, 3);
                break;
            }
            case 2131362936: {
                Intent compalintIntent = IntentFactory.getInstance().createIntent(this, SubwayTroubleInfoActivity.class);
                startActivity(compalintIntent);
                break;
            }
            case 2131362937: {
                Intent tutoIntent = IntentFactory.getInstance().createIntent(this, TutorialActivity.class);
                tutoIntent.putExtra("tutorial", "Y");
                startActivity(tutoIntent);
                break;
            }
            default:
                break;
        }
        // Afterwards the drawer is closed while routeCount is 0; the lookup uses the same id as
        // the drawerLayout field.
        if (routeCount == 0) {
            DrawerLayout drawerLayout = findViewById(2131362266);
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131362043: {
                closeAllPanels();
                Intent favIntent = IntentFactory.getInstance().createIntent(this, FavoriteListActivity.class);
                startActivityForResult(favIntent, 0);
                break;
            }
            case 2131362095:
                drawerLayout.openDrawer(Gravity.START);
                closeAllPanels();
                break;
            case 2131362415: {
                closeAllPanels();
                Intent intent = IntentFactory.getInstance().createIntent(this, StationSearchActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case 2131362670:
                settingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case 2131362701:
                complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case 2131362712:
                callPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case 2131362721:
                infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case 2131362798:
                realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == 2131362516) {
            openFeature("성추행/긴급상황/응급환자");
            return false;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.dataReady = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (alertDialogHolder != null) {
            alertDialogHolder.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Empty; called at the end of result codes 0 to 3.
     */
    public final void onRouteFinished() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CSLog.i(logTag, "main activity result : " + requestCode + " :: " + resultCode + " :: " + intent);
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case updateRequestCode:
                if (resultCode == RESULT_OK) {
                    CSLog.e(logTag, "확인: " + resultCode);
                    registerInstallListener();
                }
                break;
            case requestCodeMyLocation:
                if (resultCode == requestCodePermission) {
                    Handler mHandlerLocation = new Handler(Looper.getMainLooper());
                    mHandlerLocation.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1);
                }
                break;
            case requestCodeBtEnable:
                if (resultCode == RESULT_OK) {
                    openFeature(routeTypeName);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "블루투스가 켜져 있어야 해당 기능을 사용할 수 있습니다.", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                break;
        }
        if (intent == null) {
            return;
        }
        // resultCode 0 is also Activity.RESULT_CANCELED, so a cancelled screen that still returns
        // an intent takes case 0.
        switch (resultCode) {
            case 0: {
                resetSubwayMode();
                AppState.transportMode = MapMode.SUBWAY;
                String startNodeName = intent.getStringExtra("startName");
                String endNodeName = intent.getStringExtra("endName");
                String trainStation = intent.getStringExtra("stationName");
                String regionCode = intent.getStringExtra("areaCd");
                // A missing or empty area code defaults to CA. The "stationName" extra must be
                // present, since equals is called on it; a non-empty name opens that station,
                // otherwise the start and end names start a route search.
                if (regionCode == null || regionCode.equals("")) {
                    regionCode = "CA";
                }
                applyAreaCode(regionCode);
                if (!trainStation.equals("")) {
                    mapFragment.loadStationMap(trainStation, regionCode);
                } else {
                    mapFragment.searchWithStops(startNodeName, endNodeName);
                }
                onRouteFinished();
                break;
            }
            case 1: {
                resetSubwayMode();
                AppState.transportMode = MapMode.SUBWAY;
                String stationName = intent.getStringExtra("stationName");
                // Unlike case 0, the area code is used as given and must be non-null for
                // applyAreaCode.
                String region = intent.getStringExtra("areaCd");
                applyAreaCode(region);
                mapFragment.loadStationMap(stationName, region);
                onRouteFinished();
                break;
            }
            case 2: {
                resetSubwayMode();
                AppState.transportMode = MapMode.SUBWAY;
                ArrayList busStationList = new ArrayList();
                String busStation = intent.getStringExtra("stationName");
                // This needs AppState.nearbyStations to be loaded. Only the first station with a
                // matching name opens the bus screen.
                for (int i = 0; i < AppState.nearbyStations.size(); i++) {
                    String name = ((SubwayStation) AppState.nearbyStations.get(i)).getName();
                    if (name.equals(busStation)) {
                        busStationList.add(name);
                        Intent busIntent = IntentFactory.getInstance().createIntent(this, BusActivity.class);
                        busIntent.putExtra("stationName", name);
                        startActivity(busIntent);
                        break;
                    }
                }
                onRouteFinished();
                break;
            }
            case 3:
                try {
                    // Case 3 collapses the route and station panels, reloads the map from the
                    // saved image index and restores the title bar; a failure is printed.
                    resetSubwayMode();
                    onEvent(140, null, null);
                    collapseBottomPanel();
                    loadSubwayImage(PrefUtils.getInt(getApplicationContext(), "APP_ENV", "SUBWAY_IMG_VER"));
                    onRouteFinished();
                    resetTopBar(MainActivity.this.routeBar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1000:
                finish();
                break;
            case 4000:
                if (infoPanel != null) {
                    infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAppBackKey(View view) {
        collapseBottomPanel();
        AppState.transportMode = MapMode.SUBWAY;
    }

    /**
     * Logs the tap and sets SUBWAY mode.
     */
    public final void onBackgroundTapped() {
        CSLog.i(logTag, "배경 클릭 : ");
        AppState.transportMode = MapMode.SUBWAY;
    }

    @Override
    public void onAppHomeKey(View view) {
        super.onAppHomeKey(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CSLog.d(logTag, "권한 " + requestCode + " :: " + permissions + "::" + grantResults);
        switch (requestCode) {
            case 0:
                if (PermissionRequester.allGranted(grantResults)) {
                    openFeature(routeTypeName);
                } else {
                    new PermissionRequester().showRationale(MainActivity.this, "해당 기능을 이용하기 위해 '위치' 권한이 필요하며, 설정 > 권한으로 이동하여 해당 권한을 '허용'해주세요.");
                }
                break;
            case requestCodeBluetooth:
                if (PermissionRequester.allGranted(grantResults)) {
                    checkHandicapMode();
                    break;
                } else {
                    new PermissionRequester().showRationale(MainActivity.this, "해당 기능을 이용하기 위해 '위치' 권한이 필요하며, 설정 > 권한으로 이동하여 해당 권한을 '허용'해주세요.");
                    break;
                }
            case requestCodeRealTrain:
                if (PermissionRequester.allGranted(grantResults)) {
                    showRealTrainPanel();
                    break;
                } else {
                    new PermissionRequester().showRationale(MainActivity.this, "해당 기능을 이용하기 위해 '위치' 권한이 필요하며, 설정 > 권한으로 이동하여 해당 권한을 '허용'해주세요.");
                    break;
                }
            case requestCodePermission:
                if (PermissionRequester.allGranted(grantResults)) {
                    showSettingPanel();
                    break;
                } else {
                    new PermissionRequester().showRationale(MainActivity.this, "해당 기능을 이용하기 위해 '위치' 권한이 필요하며, 설정 > 권한으로 이동하여 해당 권한을 '허용'해주세요.");
                    break;
                }
            case requestCodeMap:
                if (PermissionRequester.allGranted(grantResults)) {
                    showComplainPanel();
                    break;
                } else {
                    networkChecker.resetSelection();
                    alertDialogHolder.showAlert("알림", "권한을 '허용' 하셔야 서비스를 이용할 수 있습니다.", 2);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Links the station to its neighbours in the active area's lines, then scrolls the station
     * fragment to the top and refreshes it when that fragment exists.
     */
    public final void refreshSelectedStation(SubwayStation station) {
        StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), station);
        if (subwayInfoFragment != null) {
            subwayInfoFragment.scrollToTop();
            subwayInfoFragment.setStationAndRefresh(station);
        }
    }

    /**
     * Opens the settings/menu panel at 0.88 of the screen with the same listener pattern as the
     * other feature panels, selector slot 2 on collapse, and a MainMenuFragment whose item clicks
     * start features.
     */
    public final void showSettingPanel() {
        settingPanel.setVisibility(View.VISIBLE);
        settingPanel.setAnchorPoint(deviceUtil.getScreenRatio(getApplicationContext(), 0.88f));
        settingPanel.setPanelHeight(0);
        settingPanel.removePanelSlideListener(settingSlideListener);
        settingSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                updateFadeAlpha(settingIcon, v);
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    settingFragment = null;
                    settingPanel.setVisibility(View.GONE);
                    networkChecker.resetItem(2);
                    isPanelDragging = false;
                    updatePanelAccessibility(settingPanel, true);
                    setAccessibilityPanels(true);
                    MainActivity.this.findViewById(2131363098).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    AccessibilityUtil.clearAccessibilityFocus(MainActivity.this.findViewById(2131363098));
                    isPanelDragging = false;
                    updatePanelAccessibility(settingPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363098).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    isPanelDragging = false;
                    updatePanelAccessibility(settingPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363098).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    isPanelDragging = true;
                }
            }
        };
        settingPanel.addPanelSlideListener(settingSlideListener);
        anchorOnlyPanel(settingPanel);
        settingFragment = new MainMenuFragment();
        settingFragment.setKeyListener(MainActivity.this);
        settingFragment.setListener(new MainMenuFragment.MenuItemListener() {
            @Override
            public void onMenuItemClicked(int id) {
                // Most items go through openFeature with a category name (announcements,
                // environment, emergency, facilities, public order, temperature), which
                // ComplainReportActivity receives as "state"; the call-center item records its
                // name and opens CallCenterActivity directly, one item opens a chat page in a
                // browser, and one lists the user's complaints.
                switch (id) {
                    case 2131362477:
                        openFeature("안내방송");
                        break;
                    case 2131362479:
                        routeTypeName = "콜센터";
                        MainActivity.this.startActivity(IntentFactory.getInstance()
                                .createIntent(MainActivity.this.getBaseContext(), CallCenterActivity.class));
                        break;
                    case 2131362486:
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://chat.example"));
                                MainActivity.this.startActivity(intent);
                            }
                        });
                        break;
                    case 2131362490:
                        openFeature("환경민원");
                        break;
                    case 2131362516:
                        openFeature("성추행/긴급상황/응급환자");
                        break;
                    case 2131362523:
                        openFeature("시설물");
                        break;
                    case 2131362564:
                        MainActivity.this.startActivity(IntentFactory.getInstance()
                                .createIntent(MainActivity.this.getApplicationContext(), MyComplainActivity.class));
                        break;
                    case 2131362589:
                        openFeature("질서저해");
                        break;
                    case 2131362597:
                        openFeature("온도조절");
                        break;
                    default:
                        break;
                }
            }
        });
        replaceFragment(settingFrame, settingFragment);
    }

    /**
     * Anchors the target and collapses any other feature panel that is anchored or expanded, which
     * fires their COLLAPSED handlers; a dragging or hidden panel is left alone. All five panel
     * fields must be set, since the loop reads each of them.
     */
    public final void anchorOnlyPanel(SlidingUpPanelLayout targetPanel) {
        SlidingUpPanelLayout[] panels = new SlidingUpPanelLayout[]{realTrainPanel, infoPanel, settingPanel, callPanel, complainPanel};
        for (SlidingUpPanelLayout panel : panels) {
            if (panel == targetPanel) {
                targetPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    /**
     * Runs the feature named feat after a chain of checks, each of which stops here when it fails:
     * location permissions (request 0), BLE support, a Bluetooth adapter, at least one enabled
     * location provider (settings request 7000), location mode 3 (settings request 8000) and
     * Bluetooth on (request 5000). feat is stored in routeTypeName first, so the permission and
     * Bluetooth results can call openFeature again for the same feature.
     */
    public final void openFeature(String feat) {
        routeTypeName = feat;
        String[] permissions = PermissionRequester.getPermissions();
        if (!PermissionRequester.hasPermissions(MainActivity.this, permissions)) {
            PermissionCompat.requestPermissions(MainActivity.this, permissions, 0);
            return;
        }
        if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Toast.makeText(this, "BLE 미지원", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locationService.getBluetoothAdapter() == null) {
            Toast.makeText(this, "블루투스 미지원 기기", Toast.LENGTH_SHORT).show();
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService("location");
        boolean isGps = locationManager.isProviderEnabled("gps");
        boolean isNetwork = locationManager.isProviderEnabled("network");
        CSLog.d("AppUtils", "isGps :: " + isGps + " , mode ::" + AppUtils.getLocationMode(this) + " , " + isNetwork);
        if (!isGps && !isNetwork) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.showActionDialog("알림", "해당 기능을 사용하시려면, 위치(GPS)를 '사용'으로 설정하시기 바랍니다.", "gps_setting");
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialogInterface, int which, int extra, Object data) {
                    // The location settings screen opens only when the dialog reports 100001.
                    if (which == 100001) {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        MainActivity.this.startActivityForResult(intent, requestCodeGpsSettings);
                    }
                }
            });
            return;
        }
        if (AppUtils.getLocationMode(this) != 3) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.showActionDialog("알림", "정확도 향상을 위해 GPS 위치인식방식을 '높은 정확도' 또는 wifi, 블루투스 찾기 모두 체크해주시기 바랍니다.", "gps_setting");
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialogInterface, int which, int extra, Object data) {
                    if (which == 100001) {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        MainActivity.this.startActivityForResult(intent, requestCodeLocationSettings);
                    }
                }
            });
            return;
        }
        if (!locationService.isBluetoothEnabled()) {
            startActivityForResult(IntentFactory.getInstance().createBluetoothEnableIntent(), requestCodeBtEnable);
            return;
        }
        // My location: with no beacon row, or a row whose "line" is "1" to "8", scanning stops and
        // the broadcast screen opens; another line value keeps scanning and opens
        // MyLoactionActivity. Example: line "3" opens the broadcast screen, line "9" the other
        // one. Both get locationRow and request code 500.
        if (routeTypeName.equals("내위치")) {
            Intent intent;
            if (locationRow == null) {
                locationService.stopScanAndTimers();
                intent = IntentFactory.getInstance().createIntent(getBaseContext(), MyLoactionBroadcastActivity.class);
            } else {
                String line = (String) locationRow.get("line");
                if (line != null && (line.equals("1") || line.equals("2") || line.equals("3") || line.equals("4")
                        || line.equals("5") || line.equals("6") || line.equals("7") || line.equals("8"))) {
                    locationService.stopScanAndTimers();
                    intent = IntentFactory.getInstance().createIntent(getBaseContext(), MyLoactionBroadcastActivity.class);
                } else {
                    intent = IntentFactory.getInstance().createIntent(getBaseContext(), MyLoactionActivity.class);
                }
            }
            intent.putExtra("locationRow", locationRow);
            startActivityForResult(intent, requestCodeMyLocation);
        } else if (routeTypeName.equals("성추행/긴급상황/응급환자")
                || routeTypeName.equals("안내방송") || routeTypeName.equals("환경민원")
                || routeTypeName.equals("시설물") || routeTypeName.equals("질서저해")
                || routeTypeName.equals("온도조절")) {
            // The six report categories open the complaint report screen with the beacon row and
            // the category name; other names do nothing once the checks pass.
            Intent intent = IntentFactory.getInstance().createIntent(getBaseContext(), ComplainReportActivity.class);
            intent.putExtra("locationRow", locationRow);
            intent.putExtra("state", routeTypeName);
            startActivity(intent);
        }
    }

    /**
     * Opens the complaint panel at complainRatio with the same listener pattern and selector slot
     * 4; unlike the station, call and settings panels, complainFragment keeps its reference after
     * collapse.
     */
    public final void showComplainPanel() {
        complainPanel.setVisibility(View.VISIBLE);
        complainPanel.setAnchorPoint(deviceUtil.getScreenRatio(getApplicationContext(), complainRatio));
        complainPanel.removePanelSlideListener(complainSlideListener);
        complainSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                updateFadeAlpha(complainIcon, v);
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    complainPanel.setVisibility(View.GONE);
                    networkChecker.resetItem(4);
                    isPanelDragging = false;
                    updatePanelAccessibility(complainPanel, true);
                    setAccessibilityPanels(true);
                    MainActivity.this.findViewById(2131363112).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    AccessibilityUtil.clearAccessibilityFocus(MainActivity.this.findViewById(2131363112));
                    isPanelDragging = false;
                    updatePanelAccessibility(complainPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363112).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    isPanelDragging = false;
                    updatePanelAccessibility(complainPanel, false);
                    setAccessibilityPanels(false);
                    MainActivity.this.findViewById(2131363112).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    isPanelDragging = true;
                }
            }
        };
        complainPanel.addPanelSlideListener(complainSlideListener);
        anchorOnlyPanel(complainPanel);
        complainFragment = new WebEventFragment();
        complainFragment.setKeyListener(MainActivity.this);
        replaceFragment(complainFrame, complainFragment);
    }

    /**
     * Opens the real-time train panel without setting an anchor point. COLLAPSED stops the
     * fragment's refresh and resets selector slot 0, ANCHORED just clears the drag flag, and
     * EXPANDED marks the route view visible and hides the icons and map controls from the screen
     * reader.
     */
    public final void showRealTrainPanel() {
        try {
            isRouteVisible = false;
            realTrainPanel.setVisibility(View.VISIBLE);
            realTrainPanel.removePanelSlideListener(realTrainSlideListener);
            realTrainSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                    updateFadeAlpha(closeIcon, v);
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        if (realTrainFragment != null) {
                            realTrainFragment.stopRefresh();
                        }
                        realTrainPanel.setVisibility(View.GONE);
                        networkChecker.resetItem(0);
                        isPanelDragging = false;
                        updatePanelAccessibility(realTrainPanel, true);
                        setAccessibilityPanels(true);
                        setAccessibilityIcons(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        isPanelDragging = false;
                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        isRouteVisible = true;
                        isPanelDragging = false;
                        updatePanelAccessibility(realTrainPanel, false);
                        setAccessibilityPanels(false);
                        setAccessibilityIcons(false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        isPanelDragging = true;
                    }
                }
            };
            realTrainPanel.addPanelSlideListener(realTrainSlideListener);
            anchorOnlyPanel(realTrainPanel);
            realTrainFragment = new RealTrainFragment2();
            realTrainFragment.setSlidingPanel(realTrainPanel);
            realTrainFragment.setKeyListener(MainActivity.this);
            replaceFragment(realTrainFrame, realTrainFragment);
            // The 150 ms delay lets the fragment attach before showRouteList is called. Then the
            // panel moves from the anchor set above to fully expanded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    realTrainFragment.showRouteList();
                    realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the name for event 340's call label and, with a station selected, refreshes the
     * station fragment and opens the bottom panel to its anchor from COLLAPSED or HIDDEN; an
     * already open panel keeps its state.
     */
    public final void showPendingMessage(String stringExtra) {
        pendingMessage = stringExtra;
        if (selectedStation != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.refreshSelectedStation(selectedStation);
                    if (bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }
                }
            });
        }
    }

    /**
     * Map events arrive here and are handled on the UI thread. Event 100 looks the tapped node
     * code up in the CA lines through findStation with 1 as its second argument, whichever area is
     * active, and after 170 ms opens it through showPendingMessage; if the lookup gives null,
     * nothing opens. Event 200 collapses the station panel and clears the selection.
     */
    public SubwayMapFragment.SubwayMapListener fragmentListener = new SubwayMapFragment.SubwayMapListener() {
        @Override
        public void onEvent(int eventId, Object data) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (eventId) {
                        case 100:
                            JSONObject object = (JSONObject) data;
                            try {
                                String stationCode = object.getString("node");
                                ArrayList lines = StationUtils.getLinesForRegion("CA");
                                selectedStation = StationUtils.findStation(lines, 1, stationCode);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selectedStation != null) {
                                            String name = selectedStation.getName();
                                            showPendingMessage(name);
                                        }
                                    }
                                }, 170);
                            } catch (JSONException e) {
                                CSLog.e(logTag, "json parse error [main 1005]");
                            } catch (Exception e) {
                                CSLog.e(logTag, "error [main 1008]");
                            }
                            break;

                        case 200:
                            bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            selectedStation = null;
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Builds the route-drawing JavaScript URL in the background and loads it into the map's
     * WebView on the UI thread in onPostExecute.
     */
    public class UpdateWebViewTask extends AsyncTask {
        public int requestType;

        public UpdateWebViewTask() {
        }

        @Override
        public String doInBackground(Object... params) {
            // Arguments must be a JSONObject and an Integer, otherwise the result is null. Type 1
            // uses script code "02", type 0 "01", and another type yields null, which
            // onPostExecute just logs.
            if (params.length < 2) return null;
            if (!(params[0] instanceof JSONObject)) return null;
            if (!(params[1] instanceof Integer)) return null;

            JSONObject data = (JSONObject) params[0];
            this.requestType = (Integer) params[1]; // 요청 타입 저장

            String urlToLoad = null;
            if (data == null) return null;
            try {
                if (requestType == 1) {
                    urlToLoad = MapJsBridge.routeResultScript("02", data.toString());
                } else if (requestType == 0) {
                    urlToLoad = MapJsBridge.routeResultScript("01", data.toString());
                }
            } catch (Exception e) {
                Log.e("UpdateWebViewTask", "Error creating URL", e);
            }
            return urlToLoad;
        }

        @Override
        public void onPostExecute(Object urlObj) { // URL 객체를 반환받음
            String urlToLoad = (String) urlObj;
            // UI 스레드에서 WebView 업데이트
            if (urlToLoad != null && mapFragment != null && mapFragment.webView != null) {
                loadUrl(urlToLoad);
            } else {
                Log.w("UpdateWebViewTask", "WebView or URL is null");
            }
        }

        private void loadUrl(String url) {
            mapFragment.webView.loadUrl(url);
        }
    }

    /**
     * Values stored in AppState.transportMode; this class assigns SUBWAY and TRAFIC_ROW.
     */
    public enum MapMode {
        SUBWAY, BUS, TRAFIC_ROW, WHEEL_CHARGE, HANDICAP_FIND, SUBWAY_TROUBLE, EVENT
    }
}
