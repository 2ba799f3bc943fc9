/*
 * Runs the app's startup sequence. Users without the stored agreement or permission flags are sent
 * to other screens. The rest pass through call, required and location permission requests, and
 * each step calls the next from a dialog listener or a permission result. Once permissions are
 * settled, it stores the phone number. With no connection, it opens the next screen only if local
 * map data exists; otherwise it sends a login request whose response fills shared AppState fields,
 * serverInfo and pendingDownloads. An optional update dialog, a station database download and a
 * route map download with zip extraction then run in turn before openMainOrTutorial finishes the
 * activity.
 */
package app.splash;

import app.base.BaseFragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.FileUtil;
import app.common.AlarmServiceManager;
import app.common.SharedPrefUtil;
import app.download.FileDownloadTask;
import app.download.SubwayApi;
import app.favorites.FavoriteManager;
import app.favorites.SubwayDao;
import app.helper.AppUtils;
import app.helper.DatabasePaths;
import app.common.NetworkUtil;
import app.helper.PrefUtils;
import app.location2.IntentFactory;
import app.location2.PermissionRequester;
import app.transit.AppState;
import app.transit.MessageDialog;
import app.transit.WebLogger;

import compat.ColorCompat;

import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.view.IntroAgreeActivity;
import com.fenrorex.safety_keeper.view.PermissionInfoActivity;
import com.fenrorex.safety_keeper.view.TutorialActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Fragment driving the splash flow; every path ends by starting another activity and finishing the
 * host activity, or by stopping at an alert dialog.
 */
public class SplashFragment extends BaseFragment {
    private final String logTag = getClass().getSimpleName();
    /**
     * Request code shared by the required-permission batch and the location request, so both
     * results land in the same case of onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 100;
    /**
     * Handled in onRequestPermissionsResult, where a full grant continues to setupAppPreferences.
     */
    private final int storageRequestCode = 200;

    /**
     * Set from the login response's appVerVO and read later by the update dialog listener to build
     * the market intent.
     */
    private String appDownUrl;
    /**
     * String values copied out of the login response; checkDbAndProceed and downloadApDb read the
     * apdbVersion and apdbDownUrl entries after the success callback has filled them.
     */
    private HashMap serverInfo = null;

    /**
     * Route map version sent by the server; stays -1 unless the response carries offMapVO, and is
     * written to preferences only after a successful unzip.
     */
    private int offMapVer = -1;

    /**
     * Maps a download URL to the directory it is saved in; the route map URL is added only when an
     * update is needed, and an empty map lets continueWithDownloads go straight to the next
     * screen.
     */
    private HashMap pendingDownloads;

    private MessageDialog dialogHelper;
    private FavoriteManager serverHelper;
    private SubwayDao dbHelper;

    /**
     * Read once in setupView and sent as the regId login parameter.
     */
    private String pushRegId = "";

    private TextView statusText;
    private ProgressBar progressBar;

    View rootView = null;

    public SplashFragment() {
        super(R.layout.splash_layout);
    }

    @Override
    public void onInit(Bundle arg) {
    }

    /**
     * Builds the helpers and the favorites tables, then picks the first branch of the flow from
     * the stored agreement and permission flags.
     */
    @Override
    public void setupView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = rootView;

        pushRegId = PrefUtils.getString(getContext(), "APP_ENV", "REG_ID");
        pendingDownloads = new HashMap<String, String>();
        serverInfo = new HashMap();
        dialogHelper = new MessageDialog(getContext());
        dbHelper = new SubwayDao(getContext());
        serverHelper = new FavoriteManager(getContext());
        serverHelper.createTables();

        statusText = rootView.findViewById(R.id.status_text);
        // showProgress posts its own runnable, which reads progressBar when it runs rather than at
        // call time, so the assignment below is already in place.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setStatusMessage("실행 준비중");
                showProgress(false);
            }
        });
        progressBar = rootView.findViewById(R.id.progress_bar);

        // 화면 스크린 로그 쌓기
        WebLogger.getInstance(getContext()).sendAction(this.getClass().getSimpleName());

        // Without the AGREEMENT2 flag the agreement screen opens and this activity finishes, so no
        // permission or login step runs.
        if (!PrefUtils.getBoolean(getContext(), "APP_ENV", "AGREEMENT2")) {
            Intent intent = IntentFactory.getInstance().createIntent(getActivity(), IntroAgreeActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            // PERMISSION_AGREE decides between starting the in-place permission chain and handing
            // over to the permission info screen.
            if (PrefUtils.getBoolean(getActivity(), "APP_ENV", "PERMISSION_AGREE")) {
                checkCallPermission();
            } else {
                Intent introPermissionIntent = IntentFactory.getInstance().createIntent(getActivity(), PermissionInfoActivity.class);
                startActivity(introPermissionIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Starts the permission chain with CALL_PHONE. Whichever way the user answers, both the
     * dialog's btnType 20001 branch and request-code-400 results continue to
     * requestRequiredPermissions, so declining the call permission never stops startup.
     */
    private void checkCallPermission() {
        if (ColorCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            dialogHelper.showActionDialog(
                    "전화번호 전송",
                    "본 앱은 민원신고 서비스 및 긴급 민원 서비스 제공을 위하여 휴대전화번호를 수집하여 가온철도로 전송합니다.\n\n거부할 경우 앱을 사용할 수 있으나, 민원신고 서비스는 이용할 수 없으며 나중에 동의할 수 있습니다.\n",
                    "");
            dialogHelper.setTitleStyle(2);
            dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int btnType, int dialogType, Object params) {
                    if (btnType == 10001) {
                        // Code 400 matches the case in onRequestPermissionsResult that resumes the
                        // chain.
                        requestPermissions(PermissionRequester.getCallPermissions(), 400);
                    } else if (btnType == 20001) {
                        showToast("모든 권한을 허용해야, 앱을 정상적으로 이용할 수 있습니다.");
                        requestRequiredPermissions();
                    }
                }
            });
        } else {
            requestRequiredPermissions();
        }
    }

    /**
     * Requests only the required permissions not yet granted. For example, with three required and
     * one already granted, two are requested under code 100; with none missing, it moves straight
     * on to the location check.
     */
    private void requestRequiredPermissions() {
        String[] requiredPermissions = PermissionRequester.getRequiredPermissions();
        List<String> requestedPermissions = new ArrayList<String>();

        for (String permission : requiredPermissions) {
            if (ColorCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(permission);
            }
        }

        if (requestedPermissions.size() > 0) {
            requestPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]), permissionRequestCode);
        } else {
            checkLocationPermissions();
        }
    }

    /**
     * Location permissions gate the settings step: if any is missing the explanatory dialog is
     * shown, otherwise setupAppPreferences runs with the activity as context.
     */
    private void checkLocationPermissions() {
        if (!PermissionRequester.hasPermissions(getContext(), PermissionRequester.getLocationPermissions())) {
            showLocationPermissionDialog();
        } else {
            setupAppPreferences(getActivity());
        }
    }

    /**
     * Explains why location is needed. Accepting requests the location set under code 100, whose
     * granted result re-enters checkLocationPermissions and so reaches setupAppPreferences;
     * declining finishes the activity, unlike the call permission dialog.
     */
    private void showLocationPermissionDialog() {
        dialogHelper.showActionDialog("위치 권한 요청 알림",
                "민원신고 시, 해당 열차 칸의 '위치'를 찾기 위해 위치 권한이 필수 정보로 활용됩니다. '위치 권한 허용'을 선택해주세요.", "");
        dialogHelper.setTitleStyle(2);
        dialogHelper.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int btnType, int dialogType, Object params) {
                if (btnType == 10001) {
                    requestPermissions(PermissionRequester.getLocationPermissions(), permissionRequestCode);
                } else if (btnType == 20001) {
                    showToast("모든 권한을 허용해야, 앱을 정상적으로 이용할 수 있습니다.");
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Saves the device phone number on every start and seeds IS_PUSH_UPDATE with "Y" only when
     * nothing is stored, so an existing choice is kept. Any exception is logged and the login step
     * still runs, so a failing phone number lookup does not block startup.
     */
    private void setupAppPreferences(Context context) {
        try {
            PrefUtils.saveValue(context, "APP_ENV", "USER_PHONE_NUM", new AppUtils(getContext()).getPhoneNumber());

            if (PrefUtils.getString(context, "APP_ENV", "IS_PUSH_UPDATE") == null) {
                PrefUtils.saveValue(context, "APP_ENV", "IS_PUSH_UPDATE", "Y");
            }

            checkAppStateAndLogin();
        } catch (Exception e) {
            e.printStackTrace();
            CSLog.w("", e.toString());
            checkAppStateAndLogin();
        }
    }

    /**
     * With connection type 0 it works offline and needs both metro.db and at least one file in the
     * subway directory; otherwise an alert closes the activity. With any other type it collects
     * device and version data and calls the login API, whose success callback drives the rest of
     * the flow.
     */
    private void checkAppStateAndLogin() {
        if (NetworkUtil.getConnectionType(requireContext()) == 0) {
            File metroDB = DatabasePaths.getInstance().getDatabaseFile(getContext(), "metro.db");
            File subwayDir = DatabasePaths.getInstance().getSubwayDirectory(getContext());
            // Both conditions must hold; an existing database with an empty map directory still
            // counts as missing data.
            if (metroDB.exists() && subwayDir.listFiles().length > 0) {
                openMainOrTutorial();
            } else {
                // The listener finishes the activity whatever button is pressed, so offline
                // startup without data always ends here.
                dialogHelper.showAlert("알림", "노선도 정보를 찾을 수 없습니다. 최초 서비스 다운로드가 필요합니다.", 2);
                dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int btnType, int dialogType, Object params) {
                        getActivity().finish();
                    }
                });
            }
        } else {
            int appVer = -1;
            PackageManager packageManager = getContext().getPackageManager();
            String versionName = null;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
                // If the package lookup fails, appVer stays -1 and is sent as "-1".
                appVer = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                CSLog.e(logTag, getClass().getSimpleName() + " NameNotFoundException Error!! ");
            }

            // Locally stored database version, reported to the server as apdbVer.
            final int mApDbVer = PrefUtils.getInt(getContext(), "APP_ENV", "DB_VER2");
            final int mAppVer = appVer;
            final String mAppName = versionName;
            final String mDisplay = android.os.Build.VERSION.RELEASE;
            final String mRegId = pushRegId;
            String mPhoneNum = PrefUtils.getString(getContext(), "APP_ENV", "USER_PHONE_NUM");
            final boolean isAgreement = PrefUtils.getBoolean(getContext(), "APP_ENV", "AGREEMENT2");
            CSLog.d(logTag, "=====================");
            CSLog.d(logTag, "LOGIN apdbVer : " + mApDbVer);
            CSLog.d(logTag, "LOGIN pRegId : " + mRegId);
            CSLog.d(logTag, "LOGIN isAgreement : " + isAgreement);
            CSLog.d(logTag, "LOGIN versionCode : " + mAppVer);
            CSLog.d(logTag, "LOGIN versionName : " + mAppName);
            CSLog.d(logTag, "LOGIN mPhoneNum : " + mPhoneNum);

            // A missing phone number is replaced by the all-zero placeholder, which is also what
            // the LOGIN2 check below compares against.
            if (mPhoneNum == null || mPhoneNum.equals("00000000000")) {
                mPhoneNum = "00000000000";
            }
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("userPhone", mPhoneNum);
            parameters.put("nickNm", "");
            parameters.put("osType", "A");
            parameters.put("osVer", mDisplay);
            parameters.put("versionName", mAppName);
            parameters.put("model", android.os.Build.MODEL);
            parameters.put("market", "G");
            parameters.put("appVer", "" + mAppVer);
            parameters.put("apdbVer", "" + mApDbVer);
            parameters.put("regId", mRegId);
            CSLog.i(logTag, "API MEMBER_LOGIN " + parameters);

            // The listener is attached before requestApi is called below, so the response is
            // always delivered to it.
            final SubwayApi api = new SubwayApi();
            api.setListener(new SubwayApi.ResultListener() {
                @Override
                public void onSuccess(int requestId, int actionId, Object result) {

                    try {
                        // A ClassCastException or JSONException from any section jumps to the
                        // catch below, which shows an alert and calls no further step.
                        JSONObject jsonObj = (JSONObject) result;
                        CSLog.json(jsonObj.toString());

                        // isNull is true for a missing key as well as a JSON null, so every
                        // response section is optional; an absent list leaves the earlier AppState
                        // value untouched.
                        if (!jsonObj.isNull("noticeVOList")) {
                            AppState.stationsArray = (JSONArray) jsonObj.get("noticeVOList");
                        }

                        if (!jsonObj.isNull("userBookVOList")) {
                            AppState.linesArray = (JSONArray) jsonObj.get("userBookVOList");
                        }

                        if (!jsonObj.isNull("bannerVOList")) {
                            AppState.favoritesArray = (JSONArray) jsonObj.get("bannerVOList");
                        }

                        // The version is turned into a string because readers parse it back with
                        // Integer.parseInt, e.g. 12 becomes "12" and then 12 again.
                        if (!jsonObj.isNull("apdbVerVO")) {
                            JSONObject apdbVerJson = (JSONObject) jsonObj.get("apdbVerVO");
                            String apdbVersion = String.valueOf(apdbVerJson.getInt("version"));
                            String apdbDownUrl = apdbVerJson.getString("downUrl");
                            String dbFileReal = apdbVerJson.getString("dbFileReal");
                            String dbFileUpload = apdbVerJson.getString("dbFileUpload");

                            serverInfo.put("apdbVersion", apdbVersion);
                            serverInfo.put("apdbDownUrl", apdbDownUrl);
                            serverInfo.put("dbFileReal", dbFileReal);
                            serverInfo.put("dbFileUpload", dbFileUpload);
                        }

                        // Queues the route map unless the stored version equals the server's and
                        // the svgMap directory and both HTML files exist. Example: stored 5,
                        // server 6 queues it; stored 6 with subwaymap_en.html missing queues it
                        // too.
                        if (!jsonObj.isNull("offMapVO")) {
                            JSONObject offMapJson = jsonObj.getJSONObject("offMapVO");

                            String downUrl = offMapJson.getString("downUrl");
                            // A non-integer version value throws ClassCastException and ends in
                            // the catch alert.
                            SplashFragment.this.offMapVer = (Integer) offMapJson.get("version");

                            SharedPrefUtil sharedHelper = new SharedPrefUtil(getContext());
                            // This local variable holds the stored version and shadows the field,
                            // hence SplashFragment.this.offMapVer for the server value.
                            int offMapVer = sharedHelper.getInt2("OFF_MAP_VER_EN"); // 현재버전

                            File stationDir = new File(FileUtil.getSubwayDir(getContext()).getPath() + "/svgMap");
                            File initKoFile = new File(FileUtil.getSubwayDir(getContext()).getPath() + "/svgMap/subwaymap_ko.html");
                            File initEnFile = new File(FileUtil.getSubwayDir(getContext()).getPath() + "/svgMap/subwaymap_en.html");

                            // 현재 버전 != 서버 버전 OR 파일 미존재
                            if (!(SplashFragment.this.offMapVer == offMapVer
                                    && stationDir.exists() && initKoFile.exists() && initEnFile.exists())) {
                                // The value is the subway directory, where downloadRouteMap later
                                // looks for routeMap.zip.
                                pendingDownloads.put(downUrl, FileUtil.getSubwayDir(getContext()).getPath());
                            }
                        }

                        // Replaces the alarm list with a new one on each login; each array element
                        // must be a String or the cast throws.
                        if (!jsonObj.isNull("routeStationVOList")) {
                            AlarmServiceManager.getInstance().alarms = new ArrayList<String>();
                            JSONArray routeStationArray = (JSONArray) jsonObj.get("routeStationVOList");
                            for (int i = 0; i < routeStationArray.length(); i++) {
                                String alarmName = (String) routeStationArray.get(i);
                                AlarmServiceManager.getInstance().alarms.add(alarmName);
                            }
                        }

                        // Copies the app version section into serverInfo and appDownUrl, then
                        // compares the installed versionCode with the server version.
                        if (!jsonObj.isNull("appVerVO")) {
                            JSONObject appVerJson = (JSONObject) jsonObj.get("appVerVO");
                            String appVersion = String.valueOf(appVerJson.getInt("version"));
                            String appVersionName = appVerJson.getString("versionName");
                            String appForceGbn = appVerJson.getString("forceGbn");
                            String appUpdateMessage = appVerJson.getString("updateMessage");
                            appDownUrl = appVerJson.getString("downUrl");

                            serverInfo.put("appVersion", appVersion);
                            serverInfo.put("appVersionName", appVersionName);
                            serverInfo.put("forceGbn", appForceGbn);
                            serverInfo.put("updateMessage", appUpdateMessage);
                            serverInfo.put("appDownUrl", appDownUrl);

                            // Example: installed 30 and server 31 shows the update dialog and
                            // returns; 31 against 31 falls through to checkDbAndProceed.
                            if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode < Integer.parseInt(appVersion)) {
                                // forceGbn "1" uses showAlert and any other value uses
                                // showActionDialog; both are made non-cancelable, so the flow
                                // continues only through the listener.
                                if (serverInfo.get("forceGbn").equals("1")) {
                                    dialogHelper.setCancelable(false);
                                    dialogHelper.showAlert("업데이트 알림", (CharSequence) serverInfo.get("updateMessage"), 0);
                                } else {
                                    dialogHelper.setCancelable(false);
                                    dialogHelper.showActionDialog("업데이트 알림", (CharSequence) serverInfo.get("updateMessage"), "");
                                }
                                dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                                    @Override
                                    public void onResult(DialogInterface dialog, int btnType, int dialogType, Object params) {
                                        // Switches on dialogType: 10001 or 100011 opens the store
                                        // page and finishes, 20001 closes the dialog and continues
                                        // startup, and any other value does nothing.
                                        switch (dialogType) {
                                            case 10001:
                                            case 100011:
                                                Intent intent = IntentFactory.getInstance().createMarketIntent(getContext(), "G", appDownUrl);
                                                startActivity(intent);
                                                getActivity().finish();
                                                break;
                                            case 20001:
                                                dialog.cancel();
                                                checkDbAndProceed(); // 업데이트 안 하면 다음 로직(DB 다운로드 등) 실행
                                                break;
                                        }
                                    }
                                });
                                // The other sections are already read, so continuing from this
                                // dialog finds them filled.
                                return;
                            }
                        }

                        // Reached when no update is needed or the response had no appVerVO.
                        checkDbAndProceed();

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogHelper.showAlert("알림", "서버 응답을 처리할 수 없습니다.", 1);
                    }
                }

                @Override
                public void onError(int exceptionType, String result) {
                    // Posts the alert to the main looper, so the dialog is shown there whichever
                    // thread delivers the error.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialogHelper.showAlert("알림", result.toString(), 1);
                        }
                    });
                }
            });
            // LOGIN2 of -1 selects action 11000 and any other value 11010. LOGIN2 becomes 0 only
            // with a real phone number, so a placeholder user keeps -1 and uses 11000 again next
            // launch.
            if (PrefUtils.getInt(getContext(), "APP_ENV", "LOGIN2") == -1) {
                if (!mPhoneNum.equals("00000000000")) {
                    PrefUtils.saveValue(getActivity(), "APP_ENV", "LOGIN2", 0);
                }
                api.requestApi(0, 11000, parameters);
            } else {
                api.requestApi(0, 11010, parameters);
            }
        }
    }

    /**
     * Downloads the station database when the stored DB_VER2 differs from the server version or
     * metro.db is missing. Without apdbVerVO the server version defaults to the local one, so only
     * a missing file triggers it: local 7 and server "8" downloads, local 7 with no server value
     * downloads only if metro.db is absent.
     */
    private void checkDbAndProceed() {
        int apdbVersion = PrefUtils.getInt(getContext(), "APP_ENV", "DB_VER2");
        String serverApdbVersion = (String) serverInfo.get("apdbVersion");
        int serverDbVersion = serverApdbVersion != null ? Integer.parseInt(serverApdbVersion) : apdbVersion;
        File metroDB = DatabasePaths.getInstance().getDatabaseFile(getContext(), "metro.db");
        if (apdbVersion == serverDbVersion && metroDB.exists()) {
            continueWithDownloads();
        } else {
            downloadApDb();
        }
    }

    /**
     * Fetches the database into the database directory; completion records the new version, clears
     * cached AppState query results and continues to the route map step, so the two downloads run
     * one after another.
     */
    private void downloadApDb() {
        showProgress(true);
        setStatusMessage("AP 정보 확인 중..");

        final File dbDir = new File(DatabasePaths.getInstance().getDatabaseDirectory(getContext()));
        final HashMap downApList = new HashMap();
        downApList.put(serverInfo.get("apdbDownUrl"), dbDir.getPath());

        final FileDownloadTask task = new FileDownloadTask(requireContext());
        task.execute(downApList);
        task.setListener(new FileDownloadTask.ProgressListener() {

            @Override
            public void onProgress(int progress, final int totalUnzip, final int percentUnzip, final int speedUnzip, String file) {

                // Progress is posted to the main looper and checked with isAdded, since the
                // fragment may be detached by the time it runs.
                final int currProgress = progress;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        if (isAdded() && context != null) {
                            progressBar.setProgress(currProgress);
                            // File names containing ".db" or ".zip" are replaced by a readable
                            // label, and any other name is shown as is, followed by
                            // "(totalUnzip/percentUnzip)".
                            String type = file;
                            if (type.contains(".db")) {
                                type = "역 정보 다운로드";
                            }
                            if (type.contains(".zip")) {
                                type = "노선도 다운로드";
                            }
                            setStatusMessage(type + "(" + totalUnzip + "/" + percentUnzip + ")");
                        }
                    }
                });
            }

            //다운로드 완료 후 호출되는 함수
            @Override
            public void onComplete() {
                final Context context = getContext();
                if (isAdded() && context != null) {
                    try {
                        CSLog.i(logTag, "metro db 다운로드 완료");
                        // Integer.parseInt(null) throws NumberFormatException, so a missing
                        // version lands in the catch. There DB_VER2 is left unchanged and the
                        // caches are not cleared, but startup still continues.
                        if (serverInfo != null) {
                            int serverDbVersion = Integer.parseInt((String) serverInfo.get("apdbVersion"));
                            PrefUtils.saveValue(requireContext(), "APP_ENV", "DB_VER2", serverDbVersion);
                        }

                        // 디비 업그레이드 후 AppState 데이터 쿼리하도록 초기화
                        AppState.nearbyStations = null;
                        AppState.exits = null;
                        AppState.transfers = null;
                        AppState.notices = null;
                        AppState.history = null;
                        AppState.trainTimes = null;
                        continueWithDownloads();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continueWithDownloads();
                    }
                }
            }

            @Override
            public void onFileComplete(int totalUnzip, int percentUnzip, String file) {
                final Context context = getContext();
                if (isAdded() && context != null) {
                    CSLog.i(logTag, file + " , " + totalUnzip + "/" + percentUnzip + ")");
                }
            }

            @Override
            public void onError(String titleEvent, String detailEvent) {
                final Context context = getContext();
                if (isAdded() && context != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("onDownloadError: ");
                    stringBuilder.append(titleEvent);
                    stringBuilder.append("error");
                    // The task is cancelled and an alert is shown; no further startup step is
                    // called from here.
                    task.cancel(true);
                    SplashFragment.this.dialogHelper.showAlert("에러", "다운로드 에러가 발생 했습니다. [" + detailEvent + "]", 1);
                }
            }
        });
    }

    /**
     * Runs the route map download when one was queued during login, otherwise goes straight to the
     * next screen.
     */
    private void continueWithDownloads() {
        if (pendingDownloads.size() > 0) {
            downloadRouteMap(pendingDownloads);
        } else {
            openMainOrTutorial();
        }
    }

    /**
     * Opens the tutorial until TUTORIAL4 is set, otherwise the main screen. The host activity
     * finishes in both cases, so the splash screen does not stay on the back stack.
     */
    private void openMainOrTutorial() {
        if (!PrefUtils.getBoolean(getContext(), "APP_ENV", "TUTORIAL4")) {
            Intent intent = IntentFactory.getInstance().createIntent(getContext(), TutorialActivity.class);
            startActivity(intent);
        } else {
            Intent intent = IntentFactory.getInstance().createIntent(getContext(), MainActivity.class);
            Bundle bundle = getActivity().getIntent().getBundleExtra("MSG");
            // The push payload is forwarded only when both CATEGORY and CONTENT are present in the
            // MSG bundle.
            if (bundle != null) {
                String cat = bundle.getString("CATEGORY");
                if (cat != null) {
                    String message = bundle.getString("CONTENT");
                    if (message != null) {
                        intent.putExtra("CONTENT", message);
                        intent.putExtra("CATEGORY", cat);
                    }
                }
            }
            // The widget extra is copied even when it is null.
            String complainWidget = getActivity().getIntent().getStringExtra(AppState.complainWidgetTag);
            intent.putExtra(AppState.complainWidgetTag, complainWidget);
            startActivity(intent);
            CSLog.i(logTag, "모든 설정 완료");
        }
        getActivity().finish();
    }

    /**
     * Downloads every queued URL, then extracts routeMap.zip from the subway directory. On success
     * the stored map version is updated and the next screen opens after 500 ms. A missing zip or
     * failed extraction still opens the next screen without updating the version, so the next
     * login queues the download again.
     */
    private void downloadRouteMap(final HashMap downRoutes) {
        showProgress(true);

        final FileDownloadTask task = new FileDownloadTask(requireContext());
        task.execute(downRoutes);
        task.setListener(new FileDownloadTask.ProgressListener() {

            @Override
            public void onProgress(int progress, final int totalUnzip, final int percentUnzip, final int speedUnzip, String file) {

                final int currProgress = progress;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        if (isAdded() && context != null) {
                            progressBar.setProgress(currProgress);
                            setStatusMessage("노선도 다운로드 (" + totalUnzip + "/" + percentUnzip + ")");
                        }
                    }
                });
            }

            //다운로드 완료 후 호출되는 함수
            @Override
            public void onComplete() {
                if (isAdded() && getContext() != null) {
                    // Only this file name is extracted, whatever URLs were queued.
                    File offmapZip = new File(FileUtil.getSubwayDir(getContext()).getPath() + "/routeMap.zip");
                    if (offmapZip.exists()) {
                        unzipMap(offmapZip, new FinishCallback() {
                            @Override
                            public void onFinish(boolean result) {
                                if (result && isAdded() && getContext() != null) {
                                    SharedPrefUtil sharedHelper = new SharedPrefUtil(getContext());
                                    // With the stored version now equal to the server's, the next
                                    // login skips the download as long as the map files exist.
                                    sharedHelper.putValue("OFF_MAP_VER_EN", offMapVer);  // 현재 버전 서버버전으로 변경
                                    setStatusMessage("노선도 준비 완료");
                                    progressBar.setProgress(100);
                                    // The 500 ms delay keeps the completed status and full
                                    // progress bar on screen before leaving.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            openMainOrTutorial();
                                        }
                                    }, 500);
                                } else {
                                    CSLog.e(logTag, "fileUnZip2() - error");
                                    if (isAdded() && getContext() != null) {
                                        openMainOrTutorial();
                                    }
                                }
                            }
                        });
                    } else {
                        openMainOrTutorial();
                    }
                }
            }

            @Override
            public void onFileComplete(int totalUnzip, int percentUnzip, String file) {
            }

            @Override
            public void onError(String titleEvent, String detailEvent) {
                Context context = getContext();
                if (isAdded() && context != null) {
                    // The download is cancelled and only an alert is shown; the flow does not
                    // advance.
                    task.cancel(true);
                    dialogHelper.showAlert("에러", "다운로드 에러가 발생 했습니다. [" + detailEvent + "]", 1);
                }
            }
        });
    }

    /**
     * Checks every entry path before extracting into svgMap. If any entry would land outside it,
     * the callback gets false and nothing is extracted; otherwise ZipManager's success flag is
     * passed through. A null callback is allowed.
     */
    private void unzipMap(File f, FinishCallback callback) {
        final FinishCallback callback2 = callback;
        String targetDirPath = FileUtil.getSubwayDir(getContext()).getPath() + "/svgMap";
        if (!entriesStayInDirectory(f, new File(targetDirPath))) {
            CSLog.e(logTag, "unzipMap() - invalid entry path");
            if (callback2 != null) {
                callback2.onFinish(false);
            }
            return;
        }
        ZipManager.unzip(f.getPath(), targetDirPath, new IZipCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percentDone) {
            }

            @Override
            public void onFinish(boolean success) {
                if (callback2 != null) {
                    callback2.onFinish(success);
                }
            }
        });
    }

    /**
     * Resolves each entry against the target directory with canonical paths, which collapse "..",
     * and accepts only the directory itself or paths under it. For target .../svgMap, an entry
     * "../x.html" resolves to .../x.html and fails. An unreadable archive also returns false,
     * while an archive with no entries returns true.
     */
    private boolean entriesStayInDirectory(File zip, File targetDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String basePath = targetDir.getCanonicalPath();
            // The trailing separator stops a sibling such as .../svgMapOther from passing the
            // prefix test.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryPath = new File(targetDir, entry.getName()).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            CSLog.e(logTag, e.toString());
            return false;
        } finally {
            // The finally block closes the archive on every path, including the early return for a
            // bad entry.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }

    /**
     * Code 400 continues to the required permissions whether or not it was granted. Code 100
     * (required and location) continues to the location check only if everything was granted;
     * otherwise a rationale is shown and the chain stops. An empty grantResults array leaves the
     * flow where it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 400:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestRequiredPermissions();
                } else {
                    showToast("모든 권한을 허용해야, 앱을 정상적으로 이용할 수 있습니다.");
                    requestRequiredPermissions();
                }
                break;
            case 100:
                // Indexes grantResults by the length of permissions, so both arrays are taken to
                // have the same length.
                for (int i = 0; i < permissions.length; i++) {
                    CSLog.d("권한 확인", permissions[i] + ": " + grantResults[i]);
                }
                if (grantResults.length > 0) {
                    if (PermissionRequester.allGranted(grantResults)) {
                        checkLocationPermissions();
                    } else {
                        new PermissionRequester().showRationale(getActivity(), getString(R.string.permission_location_explanation));
                    }
                }
                break;
            case storageRequestCode:
                if (grantResults.length > 0) {
                    if (PermissionRequester.allGranted(grantResults)) {
                        setupAppPreferences(getActivity());
                    } else {
                        new PermissionRequester().showRationale(getActivity(), getString(R.string.permission_storage_explanation));
                    }
                }
                break;
            // Unknown request codes are only logged.
            default:
                for (int i = 0; i < permissions.length; i++) {
                    CSLog.d("권한 확인", permissions[i] + ": " + grantResults[i]);
                }
                break;
        }
    }

    /**
     * Reports the route map extraction result; true only when the entry check passed and
     * ZipManager reported success.
     */
    public interface FinishCallback {
        public void onFinish(boolean result);
    }

    /**
     * Works by posting to the main looper, so it can be called from download and API callbacks;
     * GONE also removes the bar from the layout.
     */
    private void showProgress(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets the text directly without posting; the content description mirrors it so screen readers
     * announce the same status.
     */
    private void setStatusMessage(String message) {
        statusText.setText(message);
        statusText.setContentDescription(message);
    }
}
