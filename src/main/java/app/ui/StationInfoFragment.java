/*
 * Shows the detail screen for one subway station: its name, both neighbours, one button per line
 * serving it, the favorite state, the arrival-alarm state, and panels filled from several server
 * requests (platform facility gates, exits, office address and phone, station story, walking link,
 * accessible-route faults, morning congestion). setupView binds the views, and showStation fills
 * the header from the `station` field. showStation then calls showLineButtons, which ends in
 * loadStationData, which starts the loaders. Each loader replaces the shared `mApi` with a new
 * SubwayApi before sending its request, so the call order in loadStationData decides which
 * instance loadSlotLists reuses. The alarm button starts a chain of runtime permission requests
 * whose results come back through onRequestPermissionsResult, and that chain ends by setting
 * `AppState.pendingFlag` and emitting event 330 to the key listener.
 */
package app.ui;

import app.base.BaseFragment;
import app.download.SubwayApi;
import app.favorites.FavoriteManager;
import app.favorites.SubwayDao;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.DataUtil;
import app.helper.LineButtonFactory;
import app.common.NetworkUtil;
import app.helper.PrefUtils;
import app.helper.RouteUtils;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.location2.PermissionRequester;
import app.model.ServiceRecord;
import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;
import com.fenrorex.safety_keeper.data.TrainLineConfusion.LineConfusionModel;
import com.fenrorex.safety_keeper.data.TrainLineConfusion.TrainLineConfusionViewModel;
import com.fenrorex.safety_keeper.view.BusActivity;
import com.fenrorex.safety_keeper.view.EasyBuildDetailActivity;
import com.fenrorex.safety_keeper.view.FaultInfoActivity;
import com.fenrorex.safety_keeper.view.ScaleImageActivity;
import com.fenrorex.safety_keeper.view.StationMapFragment;
import com.fenrorex.safety_keeper.view.SubwayPodSpacingActivity;
import com.fenrorex.safety_keeper.view.SubwayTimeTableActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Station detail fragment. It serves as the click listener for every bound control and as the
 * gesture listener whose horizontal flings move to a neighbouring station. It receives the exit
 * chosen in ChoiceListFragment and the add or remove outcome from FavoriteManager. The fields
 * below hold view references bound in setupView and the per-station state that showStation and the
 * loaders share.
 */
@SuppressLint("ValidFragment")
public class StationInfoFragment extends BaseFragment implements View.OnClickListener, ChoiceListFragment.ChoiceListener,
        GestureDetector.OnGestureListener, Handler.Callback, FavoriteManager.StatusListener {
    /**
     * Tag passed to every CSLog and Log call, taken from the runtime class name so a subclass logs
     * under its own name.
     */
    private final String logTag = this.getClass().getSimpleName();
    private View rootView;
    TextView statusText = null;
    private TextView faultButtonText = null;
    private TextView podButtonText = null;
    ImageView noticeIcon = null;

    Button nextButton;
    Button prevButton;
    Button favoriteButton;
    Button refreshButton;
    Button timeTableButton;

    TextView stationNameText;
    private TextView upDirectionText;
    private TextView downDirectionText;

    TextView transferText;
    TextView transferSubText;
    TextView elevatorText;
    TextView elevatorSubText;
    TextView stairsText;
    TextView stairsSubText;
    TextView escalatorText;
    TextView escalatorSubText;
    TextView wheelchairText;
    TextView wheelchairSubText;

    private TextView lineNameText;
    private TextView scheduleText;
    private TextView platformNoteText;

    TextView exitNoText;
    TextView exitDescText;
    TextView exitDescSubText;

    TextView originNameText;
    TextView famousSiteText;
    TextView quickTipText;

    private TextView routeTipText;
    private TextView exitHintText;
    private TextView busInfoText;
    TextView phoneText;
    TextView addressText;
    private TextView routeTitleText;
    private TextView exitNoticeText;
    private TextView headerText;
    private TextView noticeText;

    private ImageView transferIcon;
    private ImageView toggleIcon;
    ImageView panelArrow;
    private ImageView panelCloseIcon;
    ImageView lineIconA;
    ImageView lineIconB;
    ImageView mapIconA;
    ImageView mapIconB;
    ImageView mapIconC;
    ImageView mapIconD;

    private LinearLayout lineButtonLayout;
    private LinearLayout guideLayout;
    private LinearLayout exitInfoLayout;
    private LinearLayout contentLayout;

    private RelativeLayout headerPanel;
    private RelativeLayout leftPanel;
    private RelativeLayout containerPanel;

    private RelativeLayout infoPanel;
    private RelativeLayout toggleLayout;

    private RelativeLayout stairsPanel;
    private RelativeLayout prevPanel;
    private RelativeLayout nextPanel;

    private RelativeLayout walkingPanel;
    RelativeLayout transferPanel;
    RelativeLayout wheelchairPanel;
    private RelativeLayout elevatorPanel;
    RelativeLayout escalatorPanel;
    RelativeLayout guidePanel;
    private RelativeLayout easyBuildPanel;
    RelativeLayout exitPanel;
    private RelativeLayout busPanel;
    private RelativeLayout mapPanel;
    private RelativeLayout faultInfoPanel;
    private RelativeLayout podSpacingPanel;
    private RelativeLayout helpPanel;

    Button alarmButton;

    /**
     * Results of the convenience-facility request made by loadMapIcon; when the list is non-empty,
     * the first record's getStation() value is passed on as the image "url".
     */
    private ArrayList mImageList = null;
    /**
     * Set to true by showPreparingStatus and back to false by showStation. While it is true, the
     * pod-spacing and fault-info clicks do nothing.
     */
    private boolean isLoading = false;
    /**
     * Station being shown. getIndex() picks the current line, and it indexes the parallel arrays
     * getCodes(), getPaddedCodes(), getExitCodes() and the neighbour arrays.
     */
    private SubwayStation station = null;
    /**
     * Exit number mapped to a comma-joined list of area names; built in loadExitsByFacility while
     * the facility rows are grouped.
     */
    private HashMap mExitMap = null;
    /**
     * Exit numbers in the order they first appear in the facility rows, so the exit table keeps
     * the server's order instead of HashMap order.
     */
    private ArrayList mExitNoList = null;
    /**
     * Rows of {exit number, description}. showExitInfo reads one row by index, and animatePanel
     * hands the whole table to ChoiceListFragment.
     */
    private String[][] mExitInfo = null;
    private SubwayDao mFavoriteDB;
    private FavoriteManager mFavoriteDataSet;
    private SubwayApi mApi;
    private MessageDialog mDialog;
    private LoadingDialog mLoadingDialog;

    /**
     * Created once with the fragment, so registerLocationReceiver and unregisterLocationReceiver
     * always act on the same receiver instance.
     */
    private LocationReceiver mLocationReceiver = new LocationReceiver();

    /**
     * Created in onInit with this fragment as its callback. releaseResources sets it to null, and
     * clearStation stops the realtime refresh only while it is still non-null.
     */
    private Handler mHandler;

    private GestureDetector mGestureDetector;

    /**
     * Display name of the current station; used as the favorite key, in the timetable and bus
     * intents, and in the favorite dialogs.
     */
    private String mStationName = "";
    private String mCurStation = "";
    /**
     * Name written to prevButton by showStation. It is taken from the nextStations array after the
     * reversed-line swap, and changeStation(false) searches for it.
     */
    private String mPrevStationName = "";
    /**
     * Name written to nextButton by showStation. It is taken from the prevStations array after the
     * swap, and changeStation(true) searches for it.
     */
    private String mNextStationName = "";

    private String mSpecialExitText = "";
    private String mAreaCode = "";
    /**
     * Padded code of the current line's station. It is sent as "stationCd" by the platform, story,
     * walking and office requests, so showStation must set it before showLineButtons starts the
     * loaders.
     */
    private String mStationCode = "";
    private String mLine = "";
    /**
     * Office phone from loadOfficeInfo. It is cleared by resetView and at the start of each office
     * request, and the phone text's click handler reads it when tapped.
     */
    private String mOfficePhone = "";
    public String officeNumber;
    /**
     * Walking-route URL set by loadWalkingLinks. The walking panel opens it only when it is
     * non-empty.
     */
    private String mWebUrl = "";
    private LineButtonFactory buttonFactory;
    /**
     * Set only through setEmbeddedStation. When true, the content layout is hidden, setupView
     * shows the station at once, showStation builds a new non-refreshing realtime fragment on each
     * call, and changeStation emits no event 160.
     */
    private boolean isEmbedded = false;
    /**
     * Realtime train fragment placed in R.id.mainFrame. The non-embedded showStation calls
     * updateSchedule on it, so setupView must have created it first.
     */
    private RealtimeTrainFragment mMainFragment;
    /**
     * Map fragment created by showExitListFragment on each showStation. releaseResources pauses
     * its map and initWithContext resumes it.
     */
    private StationMapFragment mExitFragment;

    private ScrollView scrollView;
    private SlidingUpPanelLayout slidingPanel;

    private TrainLineConfusionViewModel trainLineConfusionViewModel;

    /**
     * Lists filled by loadSlotLists (left from statusCodeA, right from statusCodeB). They are
     * handed to ChoiceListFragment as titles and subtitles when the map panel slides up.
     */
    ArrayList leftItems;
    ArrayList rightItems;


    /**
     * Passes the layout to BaseFragment; the views are bound later in setupView.
     */
    public StationInfoFragment()
    {
        super(R.layout.fragment_station_info);
    }

    /**
     * Keeps the alarm button in step with broadcasts sent through LocalBroadcastManager. A
     * location update repaints the button from its "ARRIVE_ALARM_YN" extra, which defaults to
     * false when absent. An alarm-end click always turns the button off.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CSLog.d(logTag, "역상세 로컬리시버 --> " + intent.getAction());

            if (intent.getAction().equals("action.location.receiver")) {

                boolean alarm = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);

                if (alarm) {
                    updateAlarmButton(true);
                }
                else {
                    updateAlarmButton(false);
                }
            }
            else if (intent.getAction().equals("ACTION_ALARM_END_CLICK")) {
                CSLog.i(logTag, "알람종료");
                updateAlarmButton(false);
            }
        }
    }

    /**
     * Unregisters first, because LocalBroadcastManager keeps one record per registration; calling
     * this twice without the reset would deliver each broadcast twice.
     */
    private void registerLocationReceiver() {
        unregisterLocationReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ALARM_END_CLICK");
        filter.addAction("action.location.receiver");

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mLocationReceiver, filter);
    }

    /**
     * Any exception from the lookup or the unregistration is printed and swallowed, so
     * releaseResources and registerLocationReceiver carry on even when nothing was registered.
     */
    private void unregisterLocationReceiver() {
        try {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(mLocationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler callback with no work to do. Returning false lets the Handler fall back to its own
     * handleMessage for every message, including what == 0.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                break;
            }
        }
        return false;
    }

    /**
     * Creates the helpers the rest of the fragment uses. Registering this fragment as
     * FavoriteManager's listener routes add and remove outcomes to onResult. The GestureDetector
     * reports flings to onFling.
     */
    @Override
    public void onInit(Bundle bundle) {
        mApi = new SubwayApi();
        mGestureDetector = new GestureDetector(this);
        mFavoriteDB = new SubwayDao(getActivity());
        mFavoriteDataSet = new FavoriteManager(getActivity());
        mFavoriteDataSet.setListener(this);
        mDialog = new MessageDialog(getActivity());
        mLoadingDialog = new LoadingDialog(getActivity());
        mHandler = new Handler(this);
        buttonFactory = new LineButtonFactory(getActivity());

        // The receiver registered here is removed in releaseResources; initWithContext does not
        // register it again.
        registerLocationReceiver();

    }

    /**
     * Binds every view and attaches this fragment as their click listener. Everything runs inside
     * one try, so an exception at any step skips every later binding, the realtime fragment setup
     * and the initial show, and is only printed.
     */
    @Override
    public void setupView(View mainView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mImageList = null;

            leftItems = new ArrayList();
            rightItems = new ArrayList();

            contentLayout = (LinearLayout) mainView.findViewById(R.id.contentLayout);
            // Embedded use shows only the station panels, so the surrounding content layout is
            // removed from layout.
            if (isEmbedded) contentLayout.setVisibility(View.GONE);

            initHelpPanel(mainView);

            statusText = (TextView) mainView.findViewById(R.id.statusText);

            faultButtonText = (TextView) mainView.findViewById(R.id.faultButtonText);
            faultButtonText.setOnClickListener(this);
            podButtonText = (TextView) mainView.findViewById(R.id.podButtonText);
            podButtonText.setOnClickListener(this);

            faultInfoPanel = (RelativeLayout) mainView.findViewById(R.id.faultInfoPanel);
            faultInfoPanel.setOnClickListener(this);

            podSpacingPanel = (RelativeLayout) mainView.findViewById(R.id.podSpacingPanel);
            podSpacingPanel.setOnClickListener(this);

            noticeIcon = (ImageView) mainView.findViewById(R.id.noticeIcon);

            headerText = (TextView) mainView.findViewById(R.id.headerText);

            headerPanel = (RelativeLayout) mainView.findViewById(R.id.headerPanel);

            scrollView = (ScrollView) mainView.findViewById(R.id.scrollView);
            // The scroll view is attached to the sliding panel only if setSlidingPanel was called
            // before setupView; a later call only stores the panel.
            if (slidingPanel != null) {
                slidingPanel.setScrollableView(scrollView);
            }

            upDirectionText = (TextView) mainView.findViewById(R.id.upDirectionText);
            downDirectionText = (TextView) mainView.findViewById(R.id.downDirectionText);

            leftPanel = (RelativeLayout) mainView.findViewById(R.id.leftPanel);
            guidePanel = (RelativeLayout) mainView.findViewById(R.id.guidePanel);
            guideLayout = (LinearLayout) mainView
                    .findViewById(R.id.guideLayout);
            exitInfoLayout = (LinearLayout) mainView
                    .findViewById(R.id.exitInfoLayout);
            exitPanel = (RelativeLayout) mainView.findViewById(R.id.exitPanel);

            transferIcon = (ImageView) mainView.findViewById(R.id.transferIcon);

            refreshButton = (Button) mainView.findViewById(R.id.refreshButton);
            refreshButton.setOnClickListener(this);

            transferPanel = (RelativeLayout) mainView.findViewById(R.id.transferPanel);
            elevatorPanel = (RelativeLayout) mainView.findViewById(R.id.elevatorPanel);
            stairsPanel = (RelativeLayout) mainView.findViewById(R.id.stairsPanel);
            escalatorPanel = (RelativeLayout) mainView.findViewById(R.id.escalatorPanel);
            wheelchairPanel = (RelativeLayout) mainView.findViewById(R.id.wheelchairPanel);

            containerPanel = (RelativeLayout) mainView.findViewById(R.id.containerPanel);
            mapPanel = (RelativeLayout) mainView.findViewById(R.id.mapPanel);
            mapPanel.setOnClickListener(this);

            busPanel = (RelativeLayout) mainView.findViewById(R.id.busPanel);
            busPanel.setOnClickListener(this);

            walkingPanel = (RelativeLayout) mainView.findViewById(R.id.walkingPanel);
            walkingPanel.setOnClickListener(this);

            toggleLayout = (RelativeLayout) mainView.findViewById(R.id.toggleLayout);
            toggleLayout.setOnClickListener(this);

            infoPanel = (RelativeLayout) mainView.findViewById(R.id.infoPanel);
            originNameText = (TextView) mainView.findViewById(R.id.originNameText);
            famousSiteText = (TextView) mainView.findViewById(R.id.famousSiteText);
            exitNoticeText = (TextView) mainView.findViewById(R.id.exitHintText);
            toggleIcon = (ImageView) mainView.findViewById(R.id.toggleIcon);
            panelCloseIcon = (ImageView) mainView.findViewById(R.id.panelCloseIcon);
            panelArrow = (ImageView) mainView.findViewById(R.id.panelArrow);


            stationNameText = (TextView) mainView.findViewById(R.id.stationNameText);
            stationNameText.performClick();

            // The selected state, which a TextView needs for marquee scrolling, is set on the name
            // and both neighbour buttons only when TalkBack is off.
            if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
                stationNameText.setSelected(true);
            }

            prevButton = (Button) mainView.findViewById(R.id.prevButton);
            prevButton.setOnClickListener(this);
            if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
                prevButton.setSelected(true);
            }

            nextButton = (Button) mainView.findViewById(R.id.nextButton);
            nextButton.setOnClickListener(this);
            if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
                nextButton.setSelected(true);
            }

            prevPanel = (RelativeLayout) mainView.findViewById(R.id.prevPanel);
            prevPanel.setOnClickListener(this);

            nextPanel = (RelativeLayout) mainView.findViewById(R.id.nextPanel);
            nextPanel.setOnClickListener(this);

            alarmButton = (Button) mainView.findViewById(R.id.alarmButton);
            alarmButton.setOnClickListener(this);

            transferText = (TextView) mainView.findViewById(R.id.transferText);
            transferSubText = (TextView) mainView.findViewById(R.id.transferSubText);

            elevatorText = (TextView) mainView.findViewById(R.id.elevatorText);
            elevatorSubText = (TextView) mainView.findViewById(R.id.elevatorSubText);

            stairsText = (TextView) mainView.findViewById(R.id.stairsText);
            stairsSubText = (TextView) mainView.findViewById(R.id.stairsSubText);

            escalatorText = (TextView) mainView.findViewById(R.id.escalatorText);
            escalatorSubText = (TextView) mainView.findViewById(R.id.escalatorSubText);

            wheelchairText = (TextView) mainView.findViewById(R.id.wheelchairText);
            wheelchairSubText = (TextView) mainView.findViewById(R.id.wheelchairSubText);

            scheduleText = (TextView) mainView.findViewById(R.id.scheduleText);
            platformNoteText = (TextView) mainView.findViewById(R.id.platformNoteText);

            easyBuildPanel = (RelativeLayout) mainView.findViewById(R.id.easyBuildPanel);
            easyBuildPanel.setOnClickListener(this);

            exitNoText = (TextView) mainView.findViewById(R.id.exitNoText);
            exitDescText = (TextView) mainView.findViewById(R.id.exitDescText);
            exitDescSubText = (TextView) mainView.findViewById(R.id.exitDescSubText);

            lineIconA = (ImageView) mainView.findViewById(R.id.lineIconA);
            lineIconB = (ImageView) mainView.findViewById(R.id.lineIconB);

            lineButtonLayout = (LinearLayout) mainView.findViewById(R.id.lineButtonLayout);

            favoriteButton = (Button) mainView.findViewById(R.id.favoriteButton);
            favoriteButton.setOnClickListener(this);

            timeTableButton = (Button) mainView.findViewById(R.id.timeTableButton);
            timeTableButton.setOnClickListener(this);

            mapIconA = (ImageView) mainView.findViewById(R.id.mapIconA);
            mapIconA.setOnClickListener(this);

            mapIconB = (ImageView) mainView.findViewById(R.id.mapIconB);
            mapIconB.setOnClickListener(this);
            mapIconC = (ImageView) mainView.findViewById(R.id.mapIconC);
            mapIconC.setOnClickListener(this);
            mapIconD = (ImageView) mainView.findViewById(R.id.mapIconD);
            mapIconD.setOnClickListener(this);

            phoneText = (TextView) mainView.findViewById(R.id.phoneText);
            addressText = (TextView) mainView.findViewById(R.id.addressText);
            routeTitleText = (TextView) mainView.findViewById(R.id.routeTitleText);
            routeTipText = (TextView) mainView.findViewById(R.id.routeTipText);
            exitHintText = (TextView) mainView.findViewById(R.id.exitHintText);
            busInfoText = (TextView) mainView.findViewById(R.id.busInfoText);
            quickTipText = (TextView) mainView.findViewById(R.id.quickTipText);
            lineNameText = (TextView) mainView.findViewById(R.id.lineNameText);

            // Paints the alarm button from the shared AppState.pendingFlag, so a destination alarm
            // set on another screen shows as active here.
            if (AppState.pendingFlag) {
                alarmButton.setBackgroundResource(R.drawable.alram_btn_act_1);
            } else {
                alarmButton.setBackgroundResource(R.drawable.alram_btn_1);
            }

            // In embedded mode `station` was already supplied through setEmbeddedStation, so the
            // station is shown right away. Otherwise the realtime fragment is created here, and a
            // later showStation call updates it.
            if (isEmbedded) {
                refreshStation();

            } else {
                mMainFragment = new RealtimeTrainFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainFrame, mMainFragment).commit();

            }

            // The close button is removed from layout while TalkBack is on.
            if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                mainView.findViewById(R.id.closeButton).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the root view that showStation and showLineConfusion use to reach the congestion
     * buttons. It starts with the help panel and all four congestion buttons hidden. Tapping the
     * help panel opens a CloseDialog that neither Back nor an outside touch can cancel.
     */
    private void initHelpPanel(View root) {
        rootView = root;

        helpPanel = (RelativeLayout) rootView.findViewById(R.id.helpPanel);
        helpPanel.setVisibility(View.GONE);
        helpPanel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Dialog dialog = new CloseDialog(rootView.getContext());
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        noticeText = (TextView) rootView.findViewById(R.id.noticeText);

        rootView.findViewById(R.id.btnLine219).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnLine474).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnLine487).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnLine496).setVisibility(View.GONE);
    }

    /**
     * Under TalkBack, moves accessibility focus to the previous-station button; otherwise does
     * nothing.
     */
    public void applyAccessibility() {
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {

            AccessibilityUtil.accessibilityFocus(prevButton);
        }
    }

    /**
     * Stops the realtime refresh only while mHandler is still set, then blanks the header and the
     * realtime display. releaseResources then sets the handler to null, so a second clearStation
     * skips the stop.
     */
    public void clearStation() {
        if (mHandler != null) {
            if (mMainFragment != null) {
                mMainFragment.stopRefresh();
            }
        }
        prevButton.setText("");
        stationNameText.setText("");
        nextButton.setText("");
        mMainFragment.clearDisplay();
        scrollToTop();
        releaseResources();
    }

    /**
     * Sets the handler to null, unregisters the location receiver and pauses the exit map.
     * initWithContext undoes only the map pause.
     */
    @Override
    public void releaseResources() {
        if (mHandler != null) {
            mHandler = null;
        }

        unregisterLocationReceiver();
        if (mExitFragment != null) {
            mExitFragment.pauseMap();
        }
    }

    /**
     * Counterpart of releaseResources for the map: resumes the exit map fragment if one exists.
     */
    @Override
    public void initWithContext(Context context) {
        if (mExitFragment != null) {
            mExitFragment.resumeMap();
        }
    }

    /**
     * Must be called before setupView: setupView reads isEmbedded to choose between showing this
     * station at once and creating the realtime fragment.
     */
    public void setEmbeddedStation(boolean isEmbedded, SubwayStation station) {
        this.isEmbedded = isEmbedded;
        this.station = station;
    }

    /**
     * Fills the header, neighbours, line buttons, favorite state and congestion section for the
     * given station, and indirectly starts every data loader. Any exception is printed and ends
     * the update at that point, so later sections keep their previous state.
     */
    public void showStation(SubwayStation station) {
        try {
            this.station = station;
            // The embedded path replaces mainFrame with a fresh realtime fragment on every call,
            // with auto refresh and messages off. The other path reuses the fragment created in
            // setupView.
            if (isEmbedded) {
                mMainFragment = new RealtimeTrainFragment();
                mMainFragment.setAutoRefresh(false);
                mMainFragment.setShowMessage(false);
                mMainFragment.setSchedule(isEmbedded, this.station);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainFrame, mMainFragment).commit();
            } else {
                mMainFragment.updateSchedule(station);
            }

            // Exit, walking and toggle views are hidden until a loader has data for this station.
            exitInfoLayout.setVisibility(View.GONE);
            exitPanel.setVisibility(View.GONE);

            walkingPanel.setVisibility(View.GONE);
            toggleLayout.setVisibility(View.GONE);

            isLoading = false;

            String line = "";

            // When getExitCodes() is null the side text is built from an empty string.
            if (station.getExitCodes() != null) {
                line = station.getExitCodes()[station.getIndex()];
            }
            lineNameText.setText(StationUtils.describeSide(line));
            // A new map fragment replaces the old one on each show, so mExitFragment always refers
            // to the current station's map.
            showExitListFragment();
            mStationName = station.getDisplayName();
            mStationCode = station.getPaddedCodes()[station.getIndex()];

            String stationName = station.getDisplayName();
            stationNameText.setText(stationName);
            stationNameText.setContentDescription(stationName);

            SubwayStation[] prevStations = station.getPrevStations();
            SubwayStation[] nextStations = station.getNextStations();

            // On reversed lines the two neighbour lists swap sides
            if (RouteLabels.isSpecialLine(station.getCodes()[station.getIndex()])) {
                prevStations = station.getNextStations();
                nextStations = station.getPrevStations();
            }

            // The neighbour arrays run parallel to getCodes(), so the entry at getIndex() is the
            // neighbour on the current line. After the swap, the prevStations entry becomes the
            // next button's label and mNextStationName. For example, on a line that is not
            // reversed with index 1, getPrevStations()[1] is what changeStation(true) will look
            // for.
            if (prevStations != null) {
                mNextStationName = prevStations[station.getIndex()].getDisplayName();
                stationName = prevStations[station.getIndex()].getDisplayName();
                nextButton.setText(stationName);
                nextButton.setContentDescription("다음역, " + stationName);
                SubwayStation dataStation = prevStations[station.getIndex()];
                StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), dataStation);

                CSLog.i(logTag, "");
            }

            // Mirror of the block above: the nextStations entry after the swap labels the previous
            // button and is stored in mPrevStationName for changeStation(false).
            if (nextStations != null) {
                mPrevStationName = nextStations[station.getIndex()].getDisplayName();
                stationName = mPrevStationName;
                prevButton.setText(stationName);
                prevButton.setContentDescription("이전역, " + mPrevStationName);
                SubwayStation dataStation = nextStations[station.getIndex()];
                StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), dataStation);

                CSLog.i(logTag, "");
            }

            // showLineButtons ends by calling loadStationData, so every server request for this
            // station starts here, after mStationCode has been set.
            showLineButtons();

            if (this.station != null) {

                // Only the exact value "Y" marks the station as a favorite. Any other returned
                // value paints the button as not a favorite.
                String isFav = mFavoriteDataSet.getFavoriteYn(mStationName,
                        RouteLabels.fallbackCode);
                if (isFav.equals("Y")) {
                    favoriteButton.setBackgroundResource(R.drawable.mypage_btn_act);
                    favoriteButton.setSelected(true);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.mypage_btn);
                    favoriteButton.setSelected(false);
                }
            }

            // 열차 혼잡도 안내
            if (this.station.getCodes()[this.station.getIndex()].equals("GG")) {
                String pSubwayStationCd = this.station.getPaddedCodes()[this.station.getIndex()];
                if (pSubwayStationCd.equals("4927") || pSubwayStationCd.equals("4928") || pSubwayStationCd.equals("4929")) {
                    // 07:00 ~ 09:00 only

                    Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

                    int nCurrentTime = mCalendar.get(Calendar.HOUR_OF_DAY);
                    if( nCurrentTime < 7 || nCurrentTime >= 9 ) {
                        rootView.findViewById(R.id.btnLine219).setVisibility(View.GONE);
                        rootView.findViewById(R.id.btnLine496).setVisibility(View.GONE);
                        rootView.findViewById(R.id.btnLine487).setVisibility(View.GONE);
                        rootView.findViewById(R.id.btnLine474).setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText("서비스 제공시간이 아닙니다.\n(평일 오전 7시 ~ 9시 제공)");
                    } else {
                        // The ViewModel is scoped to this fragment and observed with this fragment
                        // as the lifecycle owner. The fetched LineConfusionModel arrives in
                        // showLineConfusion, and the fetch is keyed by the padded station code.
                        trainLineConfusionViewModel = new ViewModelProvider(this).get(TrainLineConfusionViewModel.class);
                        trainLineConfusionViewModel.getLineConfusionLiveData().observe(this, data -> {
                            showLineConfusion(data);
                        });
                        trainLineConfusionViewModel.fetchTrainLineConfusion(pSubwayStationCd);
                    }


                } else {
                    rootView.findViewById(R.id.btnLine219).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine496).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine487).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine474).setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText("서비스 제공역이 아닙니다.");
                }

                helpPanel.setVisibility(View.VISIBLE);

            } else {
                helpPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the notice whenever the model carries a congestion object, then shows exactly one
     * button per status: NORMAL uses btnLine474, WARNING uses btnLine496, CONFUSION uses
     * btnLine219 and SERIOUS uses btnLine487. A null status, or any status other than these four,
     * leaves all four buttons as they were.
     */
    private void showLineConfusion(LineConfusionModel model) {
        if (model != null && model.getCongestionVO() != null) {
            rootView.findViewById(R.id.noticeText).setVisibility(View.GONE);
            String statusCD = model.getCongestionVO().getStatusCD();
            if (statusCD != null) {
                if (statusCD.equals("NORMAL")) {
                    rootView.findViewById(R.id.btnLine219).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine496).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine487).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine474).setVisibility(View.VISIBLE);
                } else if (statusCD.equals("WARNING")) {
                    rootView.findViewById(R.id.btnLine219).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine487).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine474).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine496).setVisibility(View.VISIBLE);
                } else if (statusCD.equals("CONFUSION")) {
                    rootView.findViewById(R.id.btnLine487).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine474).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine496).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine219).setVisibility(View.VISIBLE);
                } else if (statusCD.equals("SERIOUS")) {
                    rootView.findViewById(R.id.btnLine474).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine496).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine219).setVisibility(View.GONE);
                    rootView.findViewById(R.id.btnLine487).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds the row of line buttons, one per entry in getCodes(), and highlights the current
     * index. It always ends by starting the data loaders, even when building the row threw.
     */
    private void showLineButtons() {
        try {
            if (station.getCodes() != null) {
                String line = station.getCodes()[station.getIndex()];
                buttonFactory.colorLineIcons(lineIconA, lineIconB, line, station.getName());

                if (lineButtonLayout.getChildCount() > 0) {
                    lineButtonLayout.removeAllViews();
                }

                // Every button built in this call is kept here, so a click handler can rebind the
                // whole row without rebuilding it.
                final ArrayList buttons = new ArrayList();
                for (int i = 0; i < station.getCodes().length; i++) {
                    String code = station.getCodes()[i];
                    View view;
                    if (i == station.getIndex()) {
                        view = buttonFactory.bindStationButton(station.getName(), new Button(getContext()), code, 0.9f, true, true);
                    } else {
                        view = buttonFactory.bindStationButton(station.getName(), new Button(getContext()), code, 0.9f, false, true);
                    }
                    // The view id is the button's position in getCodes(), and the click handler
                    // reads it back as the new line index.
                    view.setId(i);
                    view.setClickable(true);
                    view.setContentDescription(station.getLineName(getContext(), code) + "," + station.getDisplayName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            try {
                                int id = clicked.getId();
                                // Switching line means showStation runs again, and that rebuilds
                                // this row through showLineButtons. The handler then clears the
                                // rebuilt row and re-adds this call's buttons, rebound with the
                                // clicked position highlighted. Finally it sends event 200 with
                                // the station to the key listener, if one is set.
                                station.setIndex(id);
                                showStation(station);
                                lineButtonLayout.removeAllViews();
                                for (int j = 0; j < buttons.size(); j++) {
                                    Button button = (Button) buttons.get(j);
                                    String lineCode = station.getCodes()[j];
                                    Button lineButton = j == id
                                            ? buttonFactory.bindStationButton(station.getName(), button, lineCode, 0.9f, true, true)
                                            : buttonFactory.bindStationButton(station.getName(), button, lineCode, 0.9f, false, true);
                                    lineButtonLayout.addView(lineButton);
                                }
                                if (getKeyListener() != null) {
                                    getKeyListener().onEvent(200, station, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    buttons.add(view);
                    lineButtonLayout.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try so the loaders run even when the button row could not be built.
        loadStationData();
    }

    /**
     * Replaces the shown station and redraws it from a cleared view.
     */
    public void setStationAndRefresh(SubwayStation station) {
        this.station = station;
        refreshStation();
    }

    /**
     * resetView runs first so text left from the previous station is cleared before the new data
     * and loaders arrive.
     */
    private void refreshStation() {
        resetView();
        showStation(station);
    }

    /**
     * FavoriteManager callback. isInsert "Y" reports an add, and anything else reports a removal.
     * flag tells success, in which case a confirmation toast is shown and the button repainted. On
     * failure the button is left unchanged and a "poor connection, try again later" toast is
     * shown.
     */
    @Override
    public void onResult(boolean flag, String isInsert) {

        if (isInsert.equals("Y")) {
            if (flag) {
                showToast(StationUtils.stripSeoulSuffix(station.getDisplayName())
                        + "역 이 즐겨찾기에 등록되었습니다.");
                favoriteButton
                        .setBackgroundResource(R.drawable.mypage_btn_act);
                favoriteButton.setSelected(true);
            } else {
                showToast("서버와의 통신이 좋지 않습니다\n 잠시 후 다시 시도해주세요.");
            }
        } else {
            if (flag) {
                showToast(StationUtils.stripSeoulSuffix(station.getDisplayName())
                        + "역이 즐겨찾기에서 \n제거 되었습니다.");
                favoriteButton.setBackgroundResource(R.drawable.mypage_btn);
                favoriteButton.setSelected(false);
            } else {
                showToast("서버와의 통신이 좋지 않습니다\n 잠시 후 다시 시도해주세요.");
            }
        }
    }

    /**
     * "up" slides the container in from 234dp below over 300 ms and places a ChoiceListFragment in
     * it, holding mExitInfo and the two slot lists. Any other value slides it back down over 200
     * ms. The dp value is converted with the screen density; at density 3.0, 234dp is 702 px.
     */
    private void animatePanel(String type) {
        try {
            Animation animation;

            if (type.equals("up")) {
                alarmButton.setVisibility(View.GONE);

                int dp = 234;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp, getResources().getDisplayMetrics());

                animation = new TranslateAnimation(0, 0, px, 0);

                containerPanel.setVisibility(View.VISIBLE);

                ChoiceListFragment listFragment = new ChoiceListFragment();
                listFragment.setListener(this);
                listFragment.setDetails(mExitInfo);
                listFragment.setTitles(leftItems);
                listFragment.setSubtitles(rightItems);

                // The transaction goes on the back stack, so Back pops the exit list fragment.
                FragmentTransaction transation = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transation.replace(containerPanel.getId(), listFragment);
                transation.addToBackStack(null);
                transation.commit();

                animation.setDuration(300);

                // Under TalkBack every other control is hidden from accessibility while the list
                // is up, so focus stays inside the list. Event 400 with TRUE is sent and focus
                // moves to the quick-tip text.
                if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                    prevButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    stationNameText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    nextButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    lineButtonLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    timeTableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    favoriteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    refreshButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    faultInfoPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    lineNameText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    transferPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    elevatorPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    stairsPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    escalatorPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    wheelchairPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    scheduleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    easyBuildPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    mapPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    exitDescSubText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    busPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    routeTipText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    toggleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    exitNoticeText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    walkingPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    busInfoText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    addressText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    phoneText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    routeTitleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    alarmButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    getKeyListener().onEvent(400, Boolean.TRUE, null);

                    if (quickTipText != null) {
                        AccessibilityUtil.accessibilityFocus(quickTipText);
                    }
                }

            } else {
                // The alarm button is shown again on the way down because the "up" branch hid it.
                alarmButton.setVisibility(View.VISIBLE);

                int dp = 234;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp, getResources().getDisplayMetrics());
                animation = new TranslateAnimation(0, 0, 0, px);
                animation.setDuration(200);
                // The container is hidden and emptied only when the slide-down finishes, so the
                // list stays visible during the animation.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        containerPanel.setVisibility(View.GONE);
                        containerPanel.removeAllViews();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Restores accessibility for every control hidden in the "up" branch and sends
                // event 400 with FALSE.
                if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                    prevButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    stationNameText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    nextButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    lineButtonLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    timeTableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    favoriteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    refreshButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    faultInfoPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    lineNameText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    transferPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    elevatorPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    stairsPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    escalatorPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    wheelchairPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    scheduleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    easyBuildPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    mapPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    exitDescSubText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    busPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    routeTipText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    toggleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    exitNoticeText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    walkingPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    busInfoText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    addressText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    phoneText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    routeTitleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    alarmButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                    getKeyListener().onEvent(400, Boolean.FALSE, null);
                }
            }

            // Fill-after keeps the container at its final translated position once the animation
            // ends instead of snapping back.
            animation.setFillAfter(true);
            containerPanel.startAnimation(animation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the station's convenience-facility records behind a progress dialog. It opens
     * ScaleImageActivity with the first record's getStation() value as "url" and the station's
     * display name. A null or empty result shows a "no station information" alert instead. Both
     * the refresh button and the four map icons call this method.
     */
    private void loadMapIcon() {
        mLoadingDialog.showProgress("요청중...", true);

        SubwayApi api = new SubwayApi();
        api.requestConvenienceFacilities(this.station, new SubwayApi.StationListener() {
            public void onSuccess(String term, ArrayList results) {
                mLoadingDialog.dismiss();
                mImageList = results;

                if (mImageList == null || mImageList.size() == 0) {
                    mDialog.showAlert("알림", "해당역의 역사 정보가 없습니다.", 2);
                    return;
                }

                if (station != null) {
                    mImageList = results;

                    Intent i = IntentFactory.getInstance().createIntent(getContext(), ScaleImageActivity.class);
                    i.putExtra("url", ((ServiceRecord) mImageList.get(0)).getStation());
                    i.putExtra("stationName", station.getDisplayName());
                    startActivity(i);
                }
            }

            public void onError(String error) {
                mLoadingDialog.dismiss();
                mDialog.showAlert("알림", "에러가 발생했습니다.", 2);
            }
        });
    }

    /**
     * Fallback exit loader, called from loadExitsByFacility when the facility service answers
     * INFO-200. Each returned map becomes a row of {"exitNo", "dirDesc"}, replacing mExitInfo, and
     * the first row is shown. An empty list only logs. The loading dialog is dismissed in both
     * cases.
     */
    private void loadExitInfo() {
        mApi = new SubwayApi();
        mApi.setListener(new SubwayApi.ResultListener() {
            public void onSuccess(int type, int id, Object result) {

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        // The work is posted to the main looper, so the view updates run on the UI
                        // thread whichever thread delivers onSuccess.
                        ArrayList list = (ArrayList) result;
                        if (list.size() > 0) {
                            exitInfoLayout.setVisibility(View.VISIBLE);
                            exitPanel.setVisibility(View.VISIBLE);

                            mExitInfo = new String[list.size()][2];

                            for (int i = 0; i < mExitInfo.length; i++) {
                                HashMap map = (HashMap) list.get(i);
                                mExitInfo[i][0] = (String) map.get("exitNo");
                                mExitInfo[i][1] = (String) map.get("dirDesc");
                            }

                            showExitInfo(0);
                        } else {
                            CSLog.d(logTag, "출구정보 없음");
                        }

                        mLoadingDialog.dismiss();
                    }
                });
            }

            public void onError(int type, String result) {

                mLoadingDialog.dismiss();
                CSLog.e(logTag, result);
            }
        });
        mApi.searchStationIds(this.station);
    }

    /**
     * Requests platform facility positions for mStationCode and fills the five facility panels
     * with gate numbers for each direction. Both the listener setup and the request are made from
     * a runnable posted to the UI thread.
     */
    private void loadPlatformInfo() {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Hashtable hashData = new Hashtable();
                hashData.put("stationCd", mStationCode);

                mApi = new SubwayApi();
                mApi.setListener(new SubwayApi.ResultListener() {


                    public void onSuccess(int type, int id, Object result) {
                        JSONObject data = (JSONObject) result;

                        try {
                            JSONArray platformVOList = (JSONArray) data.get("platformVOList");
                            if (platformVOList.length() != 0) {
                                String tempDirUp1 = "";
                                String tempDirUp2 = "";
                                String tempDirUp3 = "";
                                String tempDirUp5 = "";
                                String tempDirUp6 = "";

                                String tempDirDn1 = "";
                                String tempDirDn2 = "";
                                String tempDirDn3 = "";
                                String tempDirDn5 = "";
                                String tempDirDn6 = "";


                                // A direction of "1" goes to the up strings and any other value to
                                // the down strings. By eqmCd, 001 feeds the elevator panel, 002
                                // the escalator, 003 the stairs, 005 the transfer and 006 the
                                // wheelchair panel. Code 004 and unknown codes are dropped.
                                for (int i = 0; i < platformVOList.length(); i++) {
                                    String direction = ((JSONObject) platformVOList.get(i)).getString("direction");
                                    String gateNo = ((JSONObject) platformVOList.get(i)).getString("gateNo");
                                    String eqmCd = ((JSONObject) platformVOList.get(i)).getString("eqmCd");

                                    if (direction.equals("1")) {
                                        if (eqmCd.equals("001")) {
                                            // Each gate is appended with a leading ", ". For
                                            // example, up elevators at gates 3 and 7 give ", 3,
                                            // 7".
                                            tempDirUp1 += ", " + gateNo;
                                        } else if (eqmCd.equals("002")) {
                                            tempDirUp2 += ", " + gateNo;
                                        } else if (eqmCd.equals("003")) {
                                            tempDirUp3 += ", " + gateNo;
                                        } else if (eqmCd.equals("004")) {
                                            // 004 is not shown
                                        } else if (eqmCd.equals("005")) {
                                            tempDirUp5 += ", " + gateNo;
                                        } else if (eqmCd.equals("006")) {
                                            tempDirUp6 += ", " + gateNo;
                                        }
                                    } else {
                                        if (eqmCd.equals("001")) {
                                            tempDirDn1 += ", " + gateNo;
                                        } else if (eqmCd.equals("002")) {
                                            tempDirDn2 += ", " + gateNo;
                                        } else if (eqmCd.equals("003")) {
                                            tempDirDn3 += ", " + gateNo;
                                        } else if (eqmCd.equals("004")) {
                                            // 004 is not shown
                                        } else if (eqmCd.equals("005")) {
                                            tempDirDn5 += ", " + gateNo;
                                        } else if (eqmCd.equals("006")) {
                                            tempDirDn6 += ", " + gateNo;
                                        }
                                    }
                                }

                                // replaceFirst removes only the first comma and keeps the space
                                // after it, so ", 3, 7" becomes " 3, 7". A category with no gates
                                // stays "", which the visibility checks below depend on.
                                tempDirUp5 = tempDirUp5.replaceFirst(",", "");
                                tempDirUp1 = tempDirUp1.replaceFirst(",", "");
                                tempDirUp3 = tempDirUp3.replaceFirst(",", "");
                                tempDirUp2 = tempDirUp2.replaceFirst(",", "");
                                tempDirUp6 = tempDirUp6.replaceFirst(",", "");

                                tempDirDn5 = tempDirDn5.replaceFirst(",", "");
                                tempDirDn1 = tempDirDn1.replaceFirst(",", "");
                                tempDirDn3 = tempDirDn3.replaceFirst(",", "");
                                tempDirDn2 = tempDirDn2.replaceFirst(",", "");
                                tempDirDn6 = tempDirDn6.replaceFirst(",", "");

                                SubwayStation stationUp;
                                SubwayStation stationDn;

                                // Labels come from findTransferStation with 0 for up and 1 for
                                // down. Each label is the station name plus " 방향" ("direction"),
                                // and it stays empty when no station is found.
                                stationUp = StationUtils.findTransferStation(station, 0);
                                stationDn = StationUtils.findTransferStation(station, 1);

                                String strUp = "";
                                String strDn = "";
                                String line = station.getCodes()[station.getIndex()];

                                if (line.equals("7") || line.equals("8") || line.equals("9") || line.equals("A") || line.equals("K") || line.equals("U")) {
                                    if (stationUp != null) {
                                        strUp = stationUp.getDisplayName() + " 방향";
                                    }
                                    if (stationDn != null) {
                                        strDn = stationDn.getDisplayName() + " 방향";
                                    }
                                } else {
                                    if (stationUp != null) {
                                        strUp = stationUp.getDisplayName() + " 방향";
                                    }
                                    if (stationDn != null) {
                                        strDn = stationDn.getDisplayName() + " 방향";
                                    }
                                }

                                upDirectionText.setText(strUp);
                                downDirectionText.setText(strDn);

                                // Each panel is shown when either direction has at least one gate
                                // and removed when both are empty.
                                if (tempDirUp5.equals("") && tempDirDn5.equals("")) {
                                    transferPanel.setVisibility(View.GONE);
                                } else {
                                    transferPanel.setVisibility(View.VISIBLE);
                                }

                                if (tempDirUp1.equals("") && tempDirDn1.equals("")) {
                                    elevatorPanel.setVisibility(View.GONE);
                                } else {
                                    elevatorPanel.setVisibility(View.VISIBLE);
                                }

                                if (tempDirUp3.equals("") && tempDirDn3.equals("")) {
                                    stairsPanel.setVisibility(View.GONE);
                                } else {
                                    stairsPanel.setVisibility(View.VISIBLE);
                                }

                                if (tempDirUp2.equals("") && tempDirDn2.equals("")) {
                                    escalatorPanel.setVisibility(View.GONE);
                                } else {
                                    escalatorPanel.setVisibility(View.VISIBLE);
                                }

                                if (tempDirUp6.equals("") && tempDirDn6.equals("")) {
                                    wheelchairPanel.setVisibility(View.GONE);
                                } else {
                                    wheelchairPanel.setVisibility(View.VISIBLE);
                                }

                                // The visible texts show only gate lists. The content description
                                // adds both direction labels, so TalkBack reads which direction
                                // each list belongs to.
                                transferText.setText(tempDirUp5);
                                transferSubText.setText(tempDirDn5);
                                transferPanel.setContentDescription("환승 위치 안내 " + strUp + " " + tempDirUp5 + " " + strDn + " " + tempDirDn5);

                                elevatorText.setText(tempDirUp1);
                                elevatorSubText.setText(tempDirDn1);
                                elevatorPanel.setContentDescription("승강기 위치 안내 " + strUp + " " + tempDirUp1 + " " + strDn + " " + tempDirDn1);

                                stairsText.setText(tempDirUp3);
                                stairsSubText.setText(tempDirDn3);
                                stairsPanel.setContentDescription("계단 위치 안내 " + strUp + " " + tempDirUp3 + " " + strDn + " " + tempDirDn3);

                                escalatorText.setText(tempDirUp2);
                                escalatorSubText.setText(tempDirDn2);
                                escalatorPanel.setContentDescription("에스컬레이터 위치 안내 " + strUp + " " + tempDirUp2 + " " + strDn + " " + tempDirDn2);

                                wheelchairText.setText(tempDirUp6);
                                wheelchairSubText.setText(tempDirDn6);
                                wheelchairPanel.setContentDescription("전동휠체어 안전승하차 위치 안내 " + strUp + " " + tempDirUp6 + " " + strDn + " " + tempDirDn6);

                            } else {
                                // With no platform rows the whole guide panel is removed. In that
                                // case the facility panels and direction texts keep what resetView
                                // left, which is empty text.
                                guidePanel.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            CSLog.e(logTag, "승강장안내 Exception : " + e.toString());
                        }
                    }

                    public void onError(int type, String result) {
                        CSLog.e(logTag, "승강장안내 onError : " + result);
                    }

                });
                // requestApi gets 1 as its first argument when DataUtil.isMidRangeCode accepts the
                // current line code and 0 otherwise; loadStory makes the same choice.
                if (DataUtil.isMidRangeCode(station.getCodes()[station.getIndex()])) {
                    mApi.requestApi(1, 13100, hashData);
                } else {
                    mApi.requestApi(0, 13100, hashData);
                }
            }
        });
    }

    /**
     * Sends two requests on whatever SubwayApi instance mApi holds when this runs; after
     * loadStationData's sequence, that is the one loadStory created. The statusCodeB results
     * replace rightItems and the statusCodeA results replace leftItems. An error leaves the
     * earlier list in place.
     */
    private void loadSlotLists() {
        //하차
        mApi.requestElevatorEscalator(AppState.statusCodeB, station, new SubwayApi.StationListener() {

            public void onSuccess(String term, ArrayList results) {

                rightItems = results;
            }

            public void onError(String error) {

            }
        });

        //승차
        mApi.requestElevatorEscalator(AppState.statusCodeA, station, new SubwayApi.StationListener() {

            public void onSuccess(String term, ArrayList results) {
                leftItems = results;
            }

            public void onError(String error) {

            }
        });
    }

    /**
     * Only region code "CA" gets the accessible-route, platform, exit, story and slot loaders, and
     * the walking loader only when the line code passes isMidRangeCode. The office loader runs for
     * every region. Each loader stores a new SubwayApi in mApi before its request, so
     * loadSlotLists, which reuses mApi, must come after loadStory.
     */
    private void loadStationData() {

        if (RouteLabels.fallbackCode.equals("CA")) {
            loadHandicapRoute();
            loadPlatformInfo();
            loadExitsByFacility();
            if (DataUtil.isMidRangeCode(station.getCodes()[station.getIndex()])) {
                loadWalkingLinks();
            }
            loadStory();
            loadSlotLists();
        }
        loadOfficeInfo();
    }

    /**
     * Fills the origin-of-name and famous-site texts from "storyVO" for mStationCode, with
     * language "KR". A missing or null storyVO leaves both texts as resetView cleared them. The
     * loading dialog is dismissed after any successful response, even one that failed to parse.
     */
    private void loadStory() {

        mApi = new SubwayApi();
        mApi.setListener(new SubwayApi.ResultListener() {

            public void onSuccess(int type, int id, Object result) {
                try {
                    JSONObject data = (JSONObject) result;
                    if (!data.isNull("storyVO")) {
                        JSONObject story = (JSONObject) data.get("storyVO");
                        String stationNmOrigin = (String) story.get("stationNmOrigin");
                        String famousSite = (String) story.get("famousSite");

                        originNameText.setText(stationNmOrigin);
                        famousSiteText.setText(famousSite);
                        new Handler().post(new Runnable() {
                            public void run() {
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoadingDialog.dismiss();
            }

            public void onError(int arg1, String result) {
                CSLog.e(logTag, "스토리 텔링 : " + result);
            }
        });

        Hashtable hashData = new Hashtable();
        hashData.put("stationCd", mStationCode);
        hashData.put("langCd", "KR");

        if (DataUtil.isMidRangeCode(station.getCodes()[station.getIndex()])) {
            mApi.requestApi(1, 13500, hashData);
        } else {
            mApi.requestApi(0, 13500, hashData);
        }

    }

    /**
     * Loads exits from the facility-by-ID service for the padded station code. A top-level RESULT
     * of INFO-200 hands off to loadExitInfo, and ERROR-500 writes the server's message under the
     * exit panel. Otherwise an INFO-000 service result is grouped by exit number into mExitInfo,
     * and the first exit is shown.
     */
    private void loadExitsByFacility() {
        mApi = new SubwayApi();
        mApi.setListener(new SubwayApi.ResultListener() {

            public void onSuccess(int type, int id, Object result) {
                final JSONObject data = (JSONObject) result;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            if (!data.isNull("RESULT")) {
                                String code = data.getJSONObject("RESULT").getString("CODE");

                                if (code.equals("INFO-200")) {
                                    Log.e(logTag, "출구정보 에러 : INFO-200");
                                    loadExitInfo();
                                    return;
                                } else if (code.equals("ERROR-500")) {
                                    try {
                                        exitInfoLayout.setVisibility(View.VISIBLE);

                                        String msg = data.getJSONObject("RESULT").getString("MESSAGE");
                                        exitDescSubText.setText("출구정보 \n" + msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return;
                                }
                            }

                            if (!data.isNull("SearchFacilityByIDService")) {
                                exitInfoLayout.setVisibility(View.VISIBLE);
                                exitPanel.setVisibility(View.VISIBLE);
                                String code = data.getJSONObject("SearchFacilityByIDService")
                                        .getJSONObject("RESULT").getString("CODE");
                                if (code.equals("INFO-000")) {
                                    String rowData = data
                                            .getJSONObject("SearchFacilityByIDService")
                                            .getString("row");
                                    JSONArray subwayJson = new JSONArray(rowData);

                                    mExitMap = new HashMap();
                                    mExitNoList = new ArrayList();

                                    for (int i = 0; i < subwayJson.length(); i++) {
                                        String areaCd = ((JSONObject) subwayJson.get(i)).getString("FR_CODE");
                                        String exitNo = ((JSONObject) subwayJson.get(i)).getString("EXIT_NO");
                                        String areaNm = ((JSONObject) subwayJson.get(i)).getString("AREA_NM");

                                        // Rows are grouped by EXIT_NO, keeping first-seen order in
                                        // mExitNoList. For example, rows (1,A),(1,B),(2,C),(1,A)
                                        // give 1 → "A, B, A", 2 → "C", and the order [1, 2].
                                        if (mExitMap.get(exitNo) == null) {
                                            mExitMap.put(exitNo, areaNm);

                                            mExitNoList.add(exitNo);
                                        } else {
                                            mExitMap.put(exitNo, (String) mExitMap.get(exitNo) + ", " + areaNm);
                                        }
                                    }

                                    mExitInfo = new String[mExitNoList.size()][2];

                                    for (int i = 0; i < mExitInfo.length; i++) {
                                        mExitInfo[i][0] = (String) mExitNoList.get(i);
                                        mExitInfo[i][1] = (String) mExitMap.get(mExitNoList.get(i));
                                    }

                                    if (mExitInfo != null) {
                                        String[][] tmpExitInfo = new String[mExitInfo.length][2];
                                        // Each description is split on commas, trimmed and
                                        // de-duplicated in first-seen order, then re-joined with
                                        // ", ". For example, "A, B, A" becomes "A, B".
                                        for (int i = 0; i < mExitInfo.length; i++) {
                                            tmpExitInfo[i][0] = mExitInfo[i][0];
                                            ArrayList list = new ArrayList();
                                            String[] areaTemp = mExitInfo[i][1].split(",");
                                            for (int j = 0; j < areaTemp.length; j++) {
                                                if (!list.contains(areaTemp[j].trim())) {
                                                    list.add(areaTemp[j].trim());
                                                }
                                            }

                                            String areaName = "";
                                            for (int j = 0; j < list.size(); j++) {
                                                if (j < list.size() - 1) {
                                                    areaName += (String) list.get(j) + ", ";
                                                } else {
                                                    areaName += (String) list.get(j);
                                                }
                                            }

                                            tmpExitInfo[i][1] = areaName;
                                        }
                                        mExitInfo = tmpExitInfo;
                                    } else {
                                        mExitInfo = null;
                                    }

                                    // With zero rows mExitInfo is empty, so showExitInfo(0)
                                    // throws. The catch below logs it, and the exit texts stay
                                    // empty.
                                    showExitInfo(0);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CSLog.e(logTag, "출구정보 exception : " + e.toString());
                        }

                    }
                });
            }

            public void onError(int type, String result) {
                CSLog.e(logTag, "출구정보 exception : " + result);
            }
        });

        mApi.requestExitInfo(station.getPaddedCodes()[station.getIndex()]);

    }

    /**
     * 주소, 전화번호받기
     */
    private void loadOfficeInfo() {
        // Fills the address and phone from "officeVO", stores the phone in mOfficePhone and
        // officeNumber, and makes the phone text ask before calling it, under the station's
        // display name. The request always uses 0 as its first argument. It sends the station code
        // reduced by StationUtils.stripLeadingZero together with the region code.
        mOfficePhone = "";
        mApi = new SubwayApi();
        mApi.setListener(new SubwayApi.ResultListener() {

            public void onSuccess(int type, int id, Object result) {
                try {
                    JSONObject data = (JSONObject) result;
                    if (!data.isNull("officeVO")) {
                        JSONObject phoneObj = (JSONObject) data.get("officeVO");
                        String address = (String) phoneObj.get("address");

                        mOfficePhone = (String) phoneObj.get("phone1");

                        addressText.setText(address);
                        phoneText.setText(mOfficePhone);

                        officeNumber = mOfficePhone;
                        phoneText.setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View view) {
                                        AppUtils helper = new AppUtils(
                                                getContext());
                                        helper.confirmCallWithName(station
                                                .getDisplayName(), mOfficePhone);

                                    }

                                });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CSLog.e(logTag, " 역무실 정보 exception : " + e.toString());
                }
            }

            public void onError(int arg1, String result) {
                CSLog.e(logTag, " 역무실 정보 onNetErr : " + result);
            }
        });

        Hashtable data = new Hashtable();
        data.put("stationCd", StationUtils.stripLeadingZero(mStationCode, this.station.getName()));

        data.put("areaCd", RouteLabels.fallbackCode);

        mApi.requestApi(0, 13600, data);
    }

    /**
     * One dispatcher for every view bound in setupView; ids with no case fall through to default
     * and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With no connection (type 0) only an alert is shown. With an alarm already pending, a
            // dialog asks to clear it; confirming (position 10001) clears AppState.pendingFlag,
            // resets the button and sends event 330 with FALSE and the station. Otherwise,
            // stations that pass isKnownRouteCode go on to the permission chain, and all others
            // get a "service being prepared" alert.
            case R.id.alarmButton:
                try {

                    int statusCode = NetworkUtil.getConnectionType(getContext());

                    if (statusCode == 0) {
                        mDialog.showAlert("알림", "인터넷 상태를 확인해 주세요.", 1);
                        return;
                    }

                    MessageDialog dialog = new MessageDialog(getActivity());

                    if (AppState.pendingFlag) {
                        dialog.showActionDialog("도착지 해지",
                                "미리 설정된 하차알림을 해제하고 재설정 하시겠습니까?", "");

                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            public void onResult(DialogInterface dialog, int position, int result, Object data) {
                                if (position == 10001) {
                                    AppState.pendingFlag = false;

                                    updateAlarmButton(false);

                                    getKeyListener().onEvent(330, Boolean.FALSE, station);
                                }

                            }
                        });

                    } else {
                        if (DataUtil.isKnownRouteCode(station)) {
                            // While AppState.busy is set, a four-digit vehicle number is asked for
                            // first. Only the confirm button stores the entry in
                            // AppState.currentStation, but both buttons continue to the permission
                            // check.
                            if (AppState.busy) {

                                AlertDialog.Builder dialog2 = new AlertDialog.Builder(getActivity());
                                dialog2.setMessage("차량번호를 입력하세요.(4자리)");

                                final EditText bus = new EditText(getActivity());
                                bus.setInputType(InputType.TYPE_CLASS_NUMBER);
                                dialog2.setView(bus);
                                dialog2.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppState.currentStation = bus.getText().toString();
                                        checkPermissionsAndLocate();
                                    }
                                });

                                dialog2.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPermissionsAndLocate();
                                        dialog.dismiss();
                                    }
                                });

                                dialog2.show();
                            } else {
                                checkPermissionsAndLocate();
                            }
                        } else {
                            mDialog.showAlert("도착지 설정", "해당역은 서비스 준비중입니다.", -1);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // The GPS option in the add dialog is offered only in region "CA" when the current
            // code has an available route. Removal always passes false. The action ("add",
            // "update" or "del") comes from the favorites stored for this station and region. Any
            // other result opens no dialog.
            case R.id.favoriteButton: {
                boolean flag = false;
                if (RouteLabels.fallbackCode.equals("CA")) {
                    if (RouteUtils.isRouteAvailable(this.station.getCurrentCode())) {
                        flag = true;
                    }
                }

                LinkedList items = mFavoriteDataSet.getFavoritesByStationArea(station.getDisplayName(), RouteLabels.fallbackCode);
                String s = RouteUtils.resolveFavoriteAction(items, station.getDisplayName());
                MessageDialog dialog = new MessageDialog(getActivity());
                if (s.equals("add") || s.equals("update")) {
                    dialog.showConfirmDialog("즐겨찾기 등록", StationUtils.stripSeoulSuffix(station.getDisplayName())
                            + "역을\n등록하시겠습니까?", flag);

                } else if (s.equals("del")) {
                    dialog.showConfirmDialog("즐겨찾기 제거", StationUtils.stripSeoulSuffix(station.getDisplayName())
                            + "역을\n제거하시겠습니까?", false);
                }

                final LinkedList fItems = items;
                dialog.setResultListener(new MessageDialog.ResultListener() {
                    public void onResult(DialogInterface dialog, int position, int result, Object data) {
                        String gpsYn = "N";

                        // The dialog's data is read as a Boolean and becomes gpsYn "Y" or "N".
                        // Only position 100011 acts, and it re-resolves the action from the
                        // captured list to choose between insert, update and cancel.
                        if (!(boolean) data) {
                            gpsYn = "N";
                        } else {
                            gpsYn = "Y";
                        }

                        if (position == 100011) {
                            String name = station.getDisplayName();

                            String s = RouteUtils
                                    .resolveFavoriteAction(fItems,
                                            station.getDisplayName());
                            String area = station.getName();

                            if (s.equals("add")) {
                                saveFavoriteStation(name, "insert", gpsYn);
                            } else if (s.equals("update")) {
                                saveFavoriteStation(name, "update", gpsYn);
                            } else if (s.equals("del")) {
                                cancelFavorite(name, area);
                            }
                        }
                    }

                });
                break;
            }

            // The refresh button reloads the facility image in the same way as the map icons, not
            // the station data.
            case R.id.refreshButton:
                loadMapIcon();

                break;

            case R.id.nextPanel:
            case R.id.nextButton:
                changeStation(true);
                break;

            case R.id.prevPanel:
            case R.id.prevButton:
                changeStation(false);
                break;

            // The timetable needs a station with line codes. Without one, a "no timetable for this
            // station" toast is shown and the method returns.
            case R.id.timeTableButton:
                if (station != null && station.getCodes() != null) {
                    Intent intent = IntentFactory.getInstance().createIntent(this.getActivity(), SubwayTimeTableActivity.class);
                    intent.putExtra("areaCd", RouteLabels.fallbackCode);
                    intent.putExtra("stationName", mStationName);
                    intent.putExtra("stationIndex", station.getIndex());
                    intent.putExtra("line", station.getCodes()[station.getIndex()]);

                    startActivity(intent);
                    break;
                }
                Toast.makeText(getContext(), "해당역의 시간표 정보가 없습니다.", Toast.LENGTH_SHORT).show();
                return;

            case R.id.mapIconA:
            case R.id.mapIconB:
            case R.id.mapIconC:
            case R.id.mapIconD:
                loadMapIcon();
                break;

            case R.id.easyBuildPanel: {
                Intent i = IntentFactory.getInstance().createIntent(this.getActivity(), EasyBuildDetailActivity.class);
                i.putExtra("stationIndex", station.getIndex());
                i.putExtra("stationName", station.getDisplayName());
                startActivity(i);

                break;
            }

            case R.id.busPanel: {
                Intent intent = IntentFactory.getInstance().createIntent(getContext(), BusActivity.class);
                intent.putExtra("stationName", mStationName);
                startActivity(intent);

                break;
            }

            // The close icon swallows every touch so nothing beneath it reacts while the list is
            // up. The list closes through onChoiceSelected, which calls collapsePanel.
            case R.id.mapPanel:
                panelCloseIcon.setVisibility(View.VISIBLE);
                panelCloseIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                animatePanel("up");
                break;

            case R.id.podSpacingPanel: //승강장안전문
            case R.id.podButtonText:
                // Ignored while isLoading is set by showPreparingStatus. Otherwise the current
                // line code, display name and padded code are passed to the pod-spacing screen.
                if(!isLoading && station != null) {
                    Intent intent1 = IntentFactory.getInstance().createIntent(getContext(), SubwayPodSpacingActivity.class);
                    int stationNum = station.getIndex();
                    String stationLine = station.getCodes()[stationNum];
                    String stationId = station.getPaddedCodes()[stationNum];
                    intent1.putExtra("stationLine", stationLine);
                    intent1.putExtra("stationName", station.getDisplayName());
                    intent1.putExtra("stationCode", stationId);
                    intent1.putExtra("isActivity", true);
                    startActivity(intent1);
                }
                break;

            case R.id.faultInfoPanel:
            case R.id.faultButtonText:
                if(!isLoading && station != null) {
                    Intent intent1 = IntentFactory.getInstance().createIntent(getContext(), FaultInfoActivity.class);
                    intent1.putExtra("stationName", station.getDisplayName());
                    intent1.putExtra("isActivity", true);
                    startActivity(intent1);
                }
                break;

            // Toggles the info panel according to its current visibility; opening it also scrolls
            // to the bottom.
            case R.id.toggleLayout: {
                if (infoPanel.getVisibility() == View.VISIBLE) {
                    setInfoPanelVisible(false);
                } else {
                    setInfoPanelVisible(true);
                }
            }
            break;

            case R.id.walkingPanel:
                if (!mWebUrl.equals("")) {
                    Intent i = IntentFactory.getInstance().createViewIntent(mWebUrl);
                    startActivity(i);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Opening paints the toggle red with white text and scrolls to the bottom. Closing restores
     * white and deep black and checks each view for null first.
     */
    private void setInfoPanelVisible(boolean enabled) {
        if (enabled) {
            infoPanel.setVisibility(View.VISIBLE);
            toggleLayout.setBackgroundResource(R.color.red);
            panelArrow.setBackgroundResource(R.drawable.hc_app_btn_panel_2_1);
            exitNoticeText.setTextColor(getResources().getColor(R.color.white));
            toggleIcon.setBackgroundResource(R.drawable.hc_app_toggle_2);

            scrollToBottom();
        } else {
            if (infoPanel != null) infoPanel.setVisibility(View.GONE);
            if (toggleLayout != null) toggleLayout.setBackgroundResource(R.color.white);
            if (panelArrow != null) panelArrow.setBackgroundResource(R.drawable.hc_app_btn_panel_2_2);
            if (toggleIcon != null) toggleIcon.setBackgroundResource(R.drawable.hc_app_toggle_1);
            if (exitNoticeText != null) exitNoticeText.setTextColor(getResources().getColor(R.color.deep_black));
        }
    }

    /**
     * Posted so the scroll runs after the pending layout pass, when the just-shown info panel has
     * its height and the bottom is really the end.
     */
    public void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);

            }
        });
    }

    /**
     * Jumps to the top immediately, without waiting for layout.
     */
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Clears the office phone and every text a loader fills. Region "CA" gets the guide, transfer
     * icon and fault panels shown with the info panel closed, and any other region has them
     * removed, which matches loadStationData running the facility loaders only for "CA".
     */
    public void resetView() {
        try {
            mOfficePhone = "";
            // The loaders write these only when the server sends data, so a station without it
            // would keep the previous station's address, phone, story, exits and doors.
            for (TextView text : new TextView[]{addressText, phoneText, originNameText, famousSiteText,
                    exitNoText, exitDescText, exitDescSubText, upDirectionText, downDirectionText,
                    transferText, transferSubText, elevatorText, elevatorSubText, stairsText, stairsSubText,
                    escalatorText, escalatorSubText, wheelchairText, wheelchairSubText}) {
                text.setText("");
            }

            statusText.setSelected(true);

            if (RouteLabels.fallbackCode.equals("CA")) {
                setInfoPanelVisible(false);
                guidePanel.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                transferIcon.setVisibility(View.VISIBLE);
                faultInfoPanel.setVisibility(View.VISIBLE);
            } else {
                guidePanel.setVisibility(View.GONE);
                guideLayout.setVisibility(View.GONE);
                transferIcon.setVisibility(View.GONE);
                faultInfoPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "being prepared by the operator" status and sets isLoading. That blocks the
     * pod-spacing and fault-info clicks until the next showStation.
     */
    private void showPreparingStatus() {
        statusText.setText("해당기관에서 준비중입니다.");
        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.appbluelightpanel));
        isLoading = true;
    }

    /**
     * Before API 29 background access comes with the foreground location grant, so only newer
     * systems need the separate check.
     */
    private boolean hasBackgroundLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < 29) return true;
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects missing notification (API 33+), Bluetooth scan and connect (API 31+), and fine
     * location permissions; fine location is requested only when neither fine nor coarse is held.
     * If anything is missing it asks with code 3001 and returns false; otherwise it returns true.
     * For example, on API 34 with only coarse location and notifications granted, it requests the
     * two Bluetooth permissions.
     */
    private boolean requestRequiredPermissions(Context context) {
        List<String> perms = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // Bluetooth permissions on 31+
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        boolean hasFine = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        boolean hasCoarse = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        if (!hasFine && !hasCoarse) {
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }


        if (!perms.isEmpty()) {
            requestPermissions(perms.toArray(new String[0]), 3001);
            return false;
        }
        return true;
    }


    /**
     * Second step of the chain. Before API 29 the alarm is set at once. Without any foreground
     * location grant it goes back to step one. With background location already granted it sets
     * the alarm; otherwise it asks for background location with code 3002.
     */
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT < 29) {
            // 28 이하: Always 개념 없음
            startLocationService();
            return;
        }

        // 29+에서 Fine/Coarse 없으면 먼저 획득
        boolean hasFine = ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarse = ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        if (!hasFine && !hasCoarse) {
            requestRequiredPermissions(getContext());
            return;
        }

        // 이미 Always면 바로 실행
        if (hasBackgroundLocationPermission(getContext())) {
            startLocationService();
            return;
        }

        requestPermissions(
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                3002
        );
        // 결과는 onRequestPermissionsResult에서만 받음
    }


    /**
     * Sets the destination text and pendingFlag in AppState, repaints the alarm button as active,
     * and sends event 330 with TRUE and the station to the key listener.
     */
    private void startLocationService() {
        AppState.pendingUrl = "[도착지 설정 : " + station.getDisplayName() + "역]";
        AppState.pendingFlag = true;
        updateAlarmButton(true);
        getKeyListener().onEvent(330, Boolean.TRUE, station);
    }

    /**
     * Step two runs here only when step one needed no request. Otherwise
     * onRequestPermissionsResult resumes at step two after the 3001 result.
     */
    private void checkPermissionsAndLocate() {
        if (requestRequiredPermissions(getContext())) {
            requestLocationPermissions();
        }
    }

    /**
     * Has the DialogInterface.OnClickListener signature, so the background-permission dialog can
     * use it as a method reference; it opens this app's system settings page.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * A fling counts only when the horizontal travel exceeds 120 px and the horizontal speed
     * exceeds 200 px/s. Right to left goes to the previous station, left to right to the next. For
     * example, x 500 → 300 at -800 px/s calls changeStation(false). Exceptions are swallowed, and
     * the fling is always reported as handled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                changeStation(false);
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                changeStation(true);
            }
            // Vertical flings are ignored.
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Reports every scroll as handled.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * true moves to the station named on the next button, false to the one on the previous button;
     * the name is searched in the region's lines. The target keeps the current line through
     * indexOfCodeIn, except that from padded code "2616" the next station is forced to index 1.
     * Under TalkBack the station is shown in place. Otherwise event 160 goes to the key listener,
     * and embedded use gets nothing. No match gives a "last station" alert.
     */
    void changeStation(boolean flag) {
        if (flag) {
            ArrayList lines = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);
            SubwayStation station = StationUtils.findStation(lines, 0, mNextStationName);

            if (station != null) {

                if (this.station.getPaddedCodes()[this.station.getIndex()].equals("2616")) {
                    station.setIndex(1);
                } else {
                    station.setIndex(this.station.indexOfCodeIn(this.station.getCodes()[this.station.getIndex()], station));
                }

                StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), station);

                if (AccessibilityUtil.isTalkBackEnabled(getActivity())) {
                    showStation(station);
                } else {
                    if (getKeyListener() != null && !isEmbedded) {
                        getKeyListener().onEvent(160, station, null);
                    }
                }

            } else {
                mDialog.showAlert("알림", "마지막 역입니다.", 2);
            }
        } else {
            ArrayList lines = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);
            SubwayStation station = StationUtils.findStation(lines, 0, mPrevStationName);

            if (station != null) {
                station.setIndex(this.station
                        .indexOfCodeIn(this.station.getCodes()[this.station
                                .getIndex()], station));

                StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), station);

                if (AccessibilityUtil.isTalkBackEnabled(getActivity())) {
                    showStation(station);
                } else {
                    if (getKeyListener() != null && !isEmbedded) {
                        getKeyListener().onEvent(160, station, null);
                    }
                }
            } else {
                mDialog.showAlert("알림", "마지막 역입니다.", 2);
            }

        }

    }

    /**
     * Result 3001 continues to step two only when every requested permission was granted;
     * otherwise a "required permissions denied" toast is shown. Result 3002 rechecks the
     * background permission itself instead of reading grantResults. When it is still missing, a
     * dialog offers to open the app's settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 3001) {
            // Fine/Coarse/BLE/Noti 묶음 요청 결과
            if (grantResults.length > 0 && PermissionRequester.allGranted(grantResults)) {
                requestLocationPermissions();
            } else {
                Toast.makeText(getContext(), "필수 권한이 거부되어 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (requestCode == 3002) {
            // Background Location 결과
            if (hasBackgroundLocationPermission(getContext())) {
                startLocationService();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("백그라운드 위치 권한 필요")
                        .setMessage("앱이 백그라운드에서도 비콘/위치를 인식하려면 '항상 허용'이 필요합니다.")
                        .setPositiveButton("설정으로 이동", this::openAppSettings)
                        .setNegativeButton("취소", null)
                        .show();
            }
        }
    }

    /**
     * Shows the walking panel and stores the link for every entry whose stationCd equals
     * mStationCode; when several match, the last one's URL is kept. The request always uses 1 as
     * its first argument.
     */
    private void loadWalkingLinks() {
        mApi = new SubwayApi();
        mApi.setListener(new SubwayApi.ResultListener() {
            public void onSuccess(int type, int id, Object result) {
                try {
                    JSONObject data = (JSONObject) result;
                    if (!data.isNull("walkingVOList")) {
                        JSONArray walkList = data.getJSONArray("walkingVOList");

                        for (int i = 0; i < walkList.length(); i++) {
                            JSONObject walkObj = (JSONObject) walkList.get(i);
                            String stationCd = walkObj.getString("stationCd");
                            String linkUrl = walkObj.getString("linkUrl");

                            if (mStationCode.equals(stationCd)) {
                                walkingPanel.setVisibility(View.VISIBLE);
                                mWebUrl = linkUrl;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CSLog.e(logTag, "도보여행 exception : " + e.toString());
                }
            }

            public void onError(int type, String result) {
                CSLog.e(logTag, "도보여행 : " + result);
            }
        });
        Hashtable hashData = new Hashtable();
        hashData.put("stationCd", mStationCode);

        mApi.requestApi(1, 13700, hashData);

    }

    /**
     * Requests accessible-route data from this station with an empty end station. It turns each
     * "body" entry under startPathInfoVO and each transfer path into a HandicapFindDataVO. With no
     * entries it shows the preparing status; otherwise it marks the fault panel according to
     * whether any entry reports a fault.
     */
    private void loadHandicapRoute() {
        Hashtable hashData = new Hashtable();
        hashData.put("startStationCd", this.station.getPaddedCodes()[station.getIndex()]);
        hashData.put("endStationCd", "");

        mApi = new SubwayApi();
        mApi.setListener(new SubwayApi.ResultListener() {
            public void onSuccess(int type, int id, Object result) {
                try {
                    JSONObject data = (JSONObject) result;
                    String errStr = "";
                    if (!data.isNull("handicappedVO")) {
                        JSONObject handicappedVO = data.getJSONObject("handicappedVO");
                        JSONObject startPathInfoVO = handicappedVO.getJSONObject("startPathInfoVO");
                        ArrayList<HandicapFindDataVO> errorList = new ArrayList<>();

                        if (!startPathInfoVO.isNull("body")) {

                            JSONArray bodyList = startPathInfoVO.getJSONArray("body");

                            for (int i = 0; i < bodyList.length(); i++) {
                                JSONObject bodyObj = (JSONObject) bodyList.get(i);

                                int mvPathMgNo = bodyObj.getInt("mvPathMgNo");
                                String stMovePath = bodyObj.getString("stMovePath");
                                String edMovePath = bodyObj.getString("edMovePath");
                                String imgPath = bodyObj.getString("imgPath");
                                String errNm = bodyObj.getString("errNm");
                                JSONArray errorArray = bodyObj.getJSONArray("mvContDtlVOList");

                                HandicapFindDataVO bodyVO = new HandicapFindDataVO();
                                bodyVO.setIndex(mvPathMgNo);
                                // setStationName is called twice, and the display name set second
                                // overwrites stMovePath.
                                bodyVO.setStationName(stMovePath);
                                bodyVO.setLineName(edMovePath);
                                bodyVO.setStationName(station.getDisplayName());
                                bodyVO.setFacilityType(imgPath);
                                bodyVO.setLocation(errNm);
                                bodyVO.setItems(StationUtils.parseErrorList(errorArray));
                                bodyVO.setAvailable(true);
                                errorList.add(bodyVO);
                                // org.json's getString gives the text "null" for a JSON null, so
                                // that value means no fault. Each faulted entry appends " ,
                                // edMovePath(errNm)" to errStr.
                                if(!errNm.equals("null"))
                                    errStr += " , " + bodyVO.getLineName() + "(" + bodyVO.getLocation() + ")";
                            }
                        }

                        if (!data.getJSONObject("handicappedVO").isNull("transferPathInfoVOList")) {

                            JSONArray transferList = data.getJSONObject("handicappedVO").getJSONArray("transferPathInfoVOList");

                            for (int i = 0; i < transferList.length(); i++) {

                                JSONArray bodyList = transferList.getJSONObject(i).getJSONArray("body");


                                for (int j = 0; j < bodyList.length(); j++) {
                                    JSONObject bodyObj = bodyList.getJSONObject(j);

                                    // Transfer bodies carry mvPathMgNo as a string, so it is
                                    // parsed here, while start-path bodies are read with getInt.
                                    int mvPathMgNo = Integer.parseInt(bodyObj.getString("mvPathMgNo"));
                                    String stMovePath = bodyObj.getString("stMovePath");
                                    String edMovePath = bodyObj.getString("edMovePath");
                                    String imgPath = bodyObj.getString("imgPath");
                                    String errNm = bodyObj.getString("errNm");
                                    JSONArray errorArray = bodyObj.getJSONArray("mvContDtlVOList");

                                    HandicapFindDataVO bodyVO = new HandicapFindDataVO();
                                    bodyVO.setIndex(mvPathMgNo);
                                    bodyVO.setStationName(stMovePath);
                                    bodyVO.setLineName(edMovePath);
                                    bodyVO.setFacilityType(imgPath);
                                    bodyVO.setLocation(errNm);
                                    bodyVO.setStationName(station.getDisplayName());
                                    bodyVO.setItems(StationUtils.parseErrorList(errorArray));
                                    bodyVO.setAvailable(true);
                                    errorList.add(bodyVO);
                                    if(!errNm.equals("null"))
                                        errStr += " , " + bodyVO.getLineName() + "(" + bodyVO.getLocation() + ")";
                                }
                            }

                        }
                        if (errorList.size() == 0) {
                            //준비중
                            showPreparingStatus();

                        } else {

                            // An empty errStr hides the notice icon and reads as usable. Otherwise
                            // substring(2) drops the leading " ," before the list is added to the
                            // description. For example, " , B(X)" becomes " B(X)".
                            if (errStr.equals("")) {
                                noticeIcon.setVisibility(View.INVISIBLE);
                                faultButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                faultInfoPanel.setContentDescription("교통약자 이동경로 정보 안내 교통약자 이동경로 정보 사용가능");
                            } else {
                                noticeIcon.setVisibility(View.VISIBLE);
                                faultButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.appbluelightpanel));
                                faultInfoPanel.setContentDescription("교통약자 이동경로 정보 안내" + errStr.substring(2));
                            }
                        }
                    } else {
                        //준비중
                        showPreparingStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CSLog.d(logTag, "교통약자 이동경로 정보 Exception : " + e.toString());
                }
            }

            public void onError(int arg0, String errcode) {
                CSLog.d(logTag, "교통약자 이동경로 정보 onNetErr : " + errcode);
            }
        });
        mApi.requestApi(0, 14200, hashData);
    }

    /**
     * smsYn is false when the stored phone preference is null, empty or the literal "00000000000",
     * and true otherwise. An insert stores every line code joined with commas; for example, codes
     * ["2", "K"] build ",2,K" and substring(1) gives "2,K". Both paths set the favorite flag to
     * "Y".
     */
    protected void saveFavoriteStation(String stationName, String work, String gpsYn) {

        String userPhoneNumber = PrefUtils.getString(getContext(),
                "APP_ENV", "USER_PHONE_NUM");

        boolean smsYn;

        if (userPhoneNumber == null
                || userPhoneNumber.equals("00000000000")
                || userPhoneNumber.equals("")) {
            smsYn = false;
        } else {
            smsYn = true;
        }

        if (work.equals("insert")) {
            String allCode = "";
            for (int i = 0; i < station.getCodes().length; i++) {
                allCode += "," + station.getCodes()[i];
            }

            mFavoriteDataSet.insertFavorite(stationName, allCode.substring(1),
                    station.getName(), "Y", "", "", gpsYn, smsYn);
        } else {
            mFavoriteDataSet.updateFavoriteStatus(stationName, "Y", gpsYn, smsYn, station.getName());
        }

    }

    /**
     * Marks the favorite as "N" with GPS "N", keyed by name and area, using the same smsYn rule as
     * saveFavoriteStation.
     */
    protected void cancelFavorite(String stationName, String areaCode) {
        String userPhoneNumber = PrefUtils.getString(
                getContext(), "APP_ENV", "USER_PHONE_NUM");

        boolean smsYn;

        if (userPhoneNumber == null
                || userPhoneNumber.equals("00000000000")
                || userPhoneNumber.equals("")) {
            smsYn = false;
        } else {
            smsYn = true;
        }

        mFavoriteDataSet.updateFavoriteStatus(stationName, "N", "N", smsYn, areaCode);

    }

    /**
     * Switches both the drawable and the spoken label, so TalkBack says "clear arrival alarm" when
     * active and "set arrival alarm" when not.
     */
    private void updateAlarmButton(boolean active) {
        if (active) {
            alarmButton.setBackgroundResource(R.drawable.alram_btn_act_1);
            alarmButton.setContentDescription("도착역 알림 해제");
        } else {
            alarmButton.setBackgroundResource(R.drawable.alram_btn_1);
            alarmButton.setContentDescription("도착역 알림 설정");
        }
    }

    /**
     * index must be a valid row of mExitInfo, which onChoiceSelected and the loaders rely on. The
     * same description fills both the main and the sub text.
     */
    private void showExitInfo(int index) {
        String[] data = mExitInfo[index];

        String exitNo = data[0];
        String desc = data[1];

        exitNoText.setText(exitNo);
        exitDescText.setText(desc);
        exitDescSubText.setText(desc);
    }

    /**
     * Uses requireActivity, so it throws when the fragment is not attached; showStation's catch
     * then swallows that and stops the rest of the update.
     */
    private void showExitListFragment() {
        mExitFragment = new StationMapFragment();
        mExitFragment.setMode(0);
        mExitFragment.setStation(station);

        FragmentTransaction transaction = requireActivity()
                .getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerMap, mExitFragment);
        transaction.commit();
    }

    /**
     * Stored for setupView, which attaches the scroll view only if the panel is already set.
     */
    public void setSlidingPanel(SlidingUpPanelLayout panel) {
        this.slidingPanel = panel;
    }

    /**
     * Always slides the list down. Position -1 keeps the currently shown exit; any other position
     * shows that row of mExitInfo.
     */
    @Override
    public void onChoiceSelected(int position) {
        collapsePanel();
        if (position != -1) showExitInfo(position);
    }

    /**
     * Hides the touch-blocking close icon before the slide-down, so the views beneath react to
     * touches again.
     */
    void collapsePanel() {
        panelCloseIcon.setVisibility(View.GONE);
        animatePanel("down");
    }
}
