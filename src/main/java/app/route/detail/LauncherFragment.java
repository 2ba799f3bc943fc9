/*
 * Runs the app's start-up as a chain of asynchronous steps, where each step ends by calling the
 * next. setupView routes on stored flags: without agreement it hands off to the intro screen;
 * otherwise it asks for phone consent, then storage permissions, then location permissions, and
 * their results return through onRequestPermissionsResult. Once location is held, the device id is
 * saved and a version request goes to the server. Its reply fills serverValues and downloadQueue
 * and may prompt an app update. After that, checkDatabase downloads queued files,
 * checkRouteMapFile extracts a pending route map, and navigateNextScreen opens the tutorial or the
 * main screen.
 */
package app.route.detail;

import app.common.AlarmServiceManager;
import app.common.FileDownloadTask;
import app.common.FileUtil;
import app.common.NetworkUtil;
import app.common.SharedPrefUtil;
import app.history.SearchHistoryDb;
import app.location.AppLauncher;
import app.location.PermissionUtils;
import app.route.RouteApiClient;
import app.train.model.StationInfo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.fenrorex.safety_keeper.en.activity.IntroAgreeActivityEn;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.TutorialActivityEn;
import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;

import compat.ColorCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class LauncherFragment extends BaseFragment {
    public final String logTag = getClass().getSimpleName();
    public TextView statusText;
    public ProgressBar progressBar;
    /**
     * Filled in the server reply handler with string values under fixed keys such as apdbVersion,
     * apdbDownUrl, appVersion and forceGbn. A key is absent whenever its block was null in the
     * reply.
     */
    public HashMap serverValues;
    /**
     * Holds the route-map version from the last server reply and stays -1 when the reply had no
     * offMapVO. unzipRouteMap stores this value as OFF_MAP_VER_EN.
     */
    public int offMapVersion = -1;
    /**
     * These are request codes for requestPermissions, and onRequestPermissionsResult switches on
     * them, so each must stay distinct. They work as case labels because a final int set from a
     * literal is a compile-time constant.
     */
    public final int reqCodeMain = 100;
    public final int reqCodeLocation = 200;

    public final int reqCodeCall = 400;

    /**
     * Created in setupView, and its tables are created immediately afterwards, before any later
     * step runs.
     */
    public SearchHistoryDb offlineMapManager;

    public LauncherFragment() {
        super(app.resources.LayoutRes.fragment_launcher);
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        CSLog.init();

    }

    @Override
    public void setupView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The status bar starts in the main colour; the permission-panel branch below may switch
        // it to the permission colour.
        getActivity().getWindow().setStatusBarColor(ColorCompat.getColor(getActivity(), app.resources.ColorIds.main_background));
        // Re-created on each setupView, so values from an earlier view are not reused.
        this.serverValues = new HashMap<>();
        this.offlineMapManager = new SearchHistoryDb(getContext());
        offlineMapManager.createTables();
        statusText = (TextView) rootView.findViewById(app.resources.IdRes.tv_status);
        progressBar = (ProgressBar) rootView.findViewById(app.resources.IdRes.progress_download);
        RelativeLayout headLayout = (RelativeLayout) rootView.findViewById(app.resources.IdRes.layout_head);
        RelativeLayout permissionLayout = (RelativeLayout) rootView.findViewById(app.resources.IdRes.layout_permission);
        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(app.resources.IdRes.layout_main);
        SharedPrefUtil utils = new SharedPrefUtil(getContext());

        // AGREEMENT_EN gates the whole sequence. Without it, the intro agreement screen starts and
        // this activity finishes, so none of the permission steps run.
        boolean agreeFlag = utils.getBoolean3("AGREEMENT_EN");
        if (agreeFlag) {
            // PERMISSION_AGREE is set once the user confirms the permission panel. From then on
            // the panel is skipped and the flow goes straight to the permission requests.
            boolean isPermissionAgree = utils.getBoolean3("PERMISSION_AGREE");
            if (isPermissionAgree) {
                permissionLayout.setVisibility(View.GONE);
                headLayout.setBackgroundColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.main_background));
                getActivity().getWindow().setStatusBarColor(ColorCompat.getColor(getActivity(), app.resources.ColorIds.main_background));
                mainLayout.setVisibility(View.VISIBLE);
                // Phone consent is asked only while CALL_PHONE is not granted. When it is already
                // granted, the flow goes directly to the storage permissions.
                if (ColorCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showConsentDialog();
                } else {
                    requestMissingPermissions();
                }
            } else {
                permissionLayout.setVisibility(View.VISIBLE);
                headLayout.setBackgroundColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.permission_background));
                getActivity().getWindow().setStatusBarColor(ColorCompat.getColor(getActivity(), app.resources.ColorIds.permission_background));
                mainLayout.setVisibility(View.GONE);

                Button permissionConfirm = (Button) rootView.findViewById(app.resources.IdRes.btn_permission_confirm);
                permissionConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPrefUtil utils = new SharedPrefUtil(getContext());
                        // Saved on the confirm click, before any permission is requested, so the
                        // panel stays hidden on later launches even if a request is then refused.
                        utils.putValue("PERMISSION_AGREE", true);
                        permissionLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        if (ColorCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            showConsentDialog();
                        } else {
                            requestMissingPermissions();
                        }
                    }
                });

            }


        } else {

            startActivity(AppLauncher.getInstance().createClassIntent(getActivity(), IntroAgreeActivityEn.class));
            getActivity().finish();

        }


    }

    @Override
    public void release() {

    }


    @Override
    public void onAttachContext(Context context) {

    }


    private void requestMissingPermissions() {
        // Only the storage permissions not yet granted are collected. PermissionUtils supplies the
        // list for the running OS version.
        String[] requiredPermissions = PermissionUtils.storagePermissionsForVersion();
        List<String> notGranted = new ArrayList<>();

        for (String perm : requiredPermissions) {
            if (ColorCompat.checkSelfPermission(getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(perm);
            }
        }

        // Request all missing permissions at once
        if (notGranted.size() > 0) {
            // The results return under reqCodeMain, which moves on to the location check only when
            // all of them are granted.
            requestPermissions(notGranted.toArray(new String[notGranted.size()]), reqCodeMain);
        } else {
            // Nothing is missing, so the flow skips straight to the location step.
            this.checkLocationPermission();

        }
    }

    private void requestLocationPermission() {

        dialog.showChoiceDialog("When reporting a complaint, the location permission is used as essential " +
                "information to find the `location` of the corresponding train compartment. Select `Allow location permission`.");

        // The dialog reports the pressed button through which: 300 shows a toast and closes the
        // activity, and 100 requests location permissions.
        dialog.setListener(new TrainSelectDialog.OnResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, Object data) {
                switch (which) {
                    case 300:
                        showToast("You must allow all permissions to use the app normally.");
                        getActivity().finish();
                        break;
                    case 100:

                        // From API level S onward, bluetoothLocationPermissions is requested;
                        // below it, locationPermissionsFull is used. Both report back under
                        // reqCodeLocation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            requestPermissions(PermissionUtils.bluetoothLocationPermissions(), reqCodeLocation);
                        } else {
                            requestPermissions(PermissionUtils.locationPermissionsFull(), reqCodeLocation);
                        }
                        break;
                }
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each code resumes the chain at its next step only when every result is granted. Any
        // refusal shows a dialog pointing to Settings, and the chain does not continue from here.
        // An empty grantResults, which Android delivers when a request is interrupted, is ignored.
        switch (requestCode) {
            case reqCodeLocation:
                if (grantResults.length > 0) {
                    if (PermissionUtils.allGranted(grantResults)) {

                        // Location is granted, so the flow goes on to save the device id and check
                        // the server version.
                        saveDeviceIdAndCheckVersion(getContext());

                    } else {
                        PermissionUtils utils = new PermissionUtils();
                        utils.showLocationPermissionDialog(getActivity(), "The location permission is used as essential information to find the `location` of the train car. Go to Settings and select Permissions > Location > Permissions `Allow`.");
                    }
                }
                break;
            case reqCodeMain:
                if (grantResults.length > 0) {
                    if (PermissionUtils.allGranted(grantResults)) {
                        // Storage is granted, so the flow continues to the location check.
                        this.checkLocationPermission();
                    } else {
                        PermissionUtils utils = new PermissionUtils();
                        utils.showLocationPermissionDialog(getActivity(), "`Phone` permission is required to report complaints, and `File` permission is required to save images. Go to Settings > Permissions and `Allow` the permission.");
                    }
                }
                break;
            case reqCodeCall:
                if (grantResults.length > 0) {
                    if (PermissionUtils.allGranted(grantResults)) {
                        // Phone is granted, so the flow continues with storage permissions. This
                        // is the same path taken when the consent dialog is declined.
                        requestMissingPermissions();
                    } else {
                        PermissionUtils utils = new PermissionUtils();
                        utils.showLocationPermissionDialog(getActivity(), "`Phone` permission is required to report complaints. Go to Settings > Permissions and `Allow` the permission.");
                    }
                }
                break;
        }
    }


    private void checkLocationPermission() {

        // When every permission in locationPermissionsFull is already held, the explanation dialog
        // and the request are both skipped.
        boolean isFlag = PermissionUtils.hasAllPermissions(getContext(), PermissionUtils.locationPermissionsFull());
        if (!isFlag) {
            this.requestLocationPermission();
        } else {
            saveDeviceIdAndCheckVersion(getContext());

        }
    }

    private void saveDeviceIdAndCheckVersion(Context context) {

        // Every outcome, including an exception while reading or saving the id, goes on to
        // checkServerVersion, so this step never halts start-up.
        try {
            SharedPrefUtil util = new SharedPrefUtil(context);
            // ANDROID_ID is stored under USER_PHONE_NUM_EN, and checkServerVersion reads it back
            // and sends it as userPhone.
            String phoneNum = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            util.putValue("USER_PHONE_NUM_EN",phoneNum);
            this.checkServerVersion();
        } catch (NullPointerException e) {
            CSLog.e(logTag, "null data error [launcher 247]");
            this.checkServerVersion();
        } catch (Exception e) {
            CSLog.e(logTag, "error [launcher 251]");
            this.checkServerVersion();
        }
    }

    /**
     * Stores the value that checkServerVersion later reads from REG_ID and sends as regId.
     */
    public void saveRegId(Context context, String regId) {
        SharedPrefUtil utils = new SharedPrefUtil(context);
        utils.putValue("REG_ID", regId);
    }

    private void checkServerVersion() {

        // A connection type of 0 skips the server request and every download. Start-up then
        // continues with whatever database and map are already stored.
        int networkType = NetworkUtil.getConnectionType(getContext());
        if (networkType == 0) {
            navigateNextScreen();
            return;
        }

        PackageManager pm = getContext().getPackageManager();
        String versionName = null;
        int versionCode = -1;

        try {
            // The installed versionCode and versionName are sent as appVer and versionName, and
            // versionCode is compared again later against the server's app version.
            PackageInfo info = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CSLog.e(logTag, getClass().getSimpleName() + " NameNotFoundException Error!! ");
        }


        SharedPrefUtil utils = new SharedPrefUtil(getContext());
        int apdbVersion = utils.getInt2("APDB_VER_EN");
        utils = new SharedPrefUtil(getContext());
        String regId = utils.getString3("REG_ID");

        Hashtable<String, Object> map = new Hashtable<>();
        map.put("userPhone", utils.getString3("USER_PHONE_NUM_EN"));
        // osType and market are fixed codes. The same "G" market value is passed to
        // createRateIntent when the user chooses to update.
        map.put("osType", "A");
        map.put("osVer", Build.VERSION.RELEASE);
        map.put("appVer", versionCode + "");
        map.put("apdbVer", apdbVersion + "");
        map.put("versionName", versionName);
        map.put("regId", regId);
        map.put("model", Build.MODEL);
        map.put("market", "G");
        // The chain continues only inside these callbacks; checkServerVersion returns right after
        // issuing the request.
        new RouteApiClient().requestApi(0, 1000, map, new RouteApiClient.ResultListener() {
            @Override
            public void onResult(int apiType, int apiCode, Object data) {

                try {
                    // The reply must be a JSONObject. Any other type throws ClassCastException,
                    // which the generic handler below catches; it then shows the read-error
                    // message and the chain stops.
                    JSONObject json = (JSONObject) data;
                    if (!json.isNull("apDbVerVO")) {
                        JSONObject db = (JSONObject) json.get("apDbVerVO");
                        // Values are kept as strings. checkDatabase parses "apdbVersion" back with
                        // Integer.parseInt when apDbVerVO was in this response.
                        serverValues.put("apdbVersion", String.valueOf(db.getInt("version")));
                        serverValues.put("apdbDownUrl", db.getString("downUrl"));
                        serverValues.put("dbFileReal", db.getString("dbFileReal"));
                        serverValues.put("dbFileUpload", db.getString("dbFileUpload"));
                    }
                    if (!json.isNull("offMapVO")) {
                        JSONObject svgp = (JSONObject) json.getJSONObject("offMapVO");
                        String areaCode = (String) svgp.get("areaCd");
                        // Kept on the fragment so that unzipRouteMap can store it once the map has
                        // been extracted.
                        offMapVersion = (int) svgp.get("version");
                        String svgUrl = (String) svgp.get("downUrl");

                        SharedPrefUtil utils = new SharedPrefUtil(getContext());
                        int offMapVer = utils.getInt2("OFF_MAP_VER_EN");


                        File offlineMapDir = new File(FileUtil.getSubwayDir(getContext()).getPath() + "/svgMap");
                        // The map is queued when the versions differ or svgMap is missing. For
                        // example, stored 3 and server 4 queues it, while stored 4 and server 4
                        // with svgMap present does not.
                        if (offMapVersion != offMapVer || !offlineMapDir.exists()) {
                            utils = new SharedPrefUtil(getContext());
                            boolean isDownWifi = utils.getBoolean3("IS_DOWN_WIFI_EN");
                            CSLog.i(logTag, "isDownWifi : " + isDownWifi);
                            // While IS_DOWN_WIFI_EN is true nothing is queued here, and start-up
                            // continues with the existing files.
                            if (!isDownWifi) {
                                // The target is the subway directory itself. checkRouteMapFile
                                // later extracts a routeMap.zip found there into svgMap.
                                downloadQueue.put(svgUrl, FileUtil.getSubwayDir(getContext()).getPath());
                            }
                        }

                    }
                    if (!json.isNull("routeStationVOList")) {
                        // The alarm list is replaced, not appended to, whenever the reply carries
                        // routeStationVOList. Each element must be a string, or the cast throws
                        // and the generic handler ends the chain.
                        AlarmServiceManager.getInstance().alarms = new ArrayList<>();
                        JSONArray stationArray = (JSONArray) json.get("routeStationVOList");
                        for (int i = 0; i < stationArray.length(); i++) {
                            String stationName = (String) stationArray.get(i);
                            AlarmServiceManager.getInstance().alarms.add(stationName);
                        }

                    }
                    if (!json.isNull("appVerVO")) {
                        JSONObject app = (JSONObject) json.get("appVerVO");
                        serverValues.put("appVersion", String.valueOf(app.getInt("version")));
                        serverValues.put("appVersionName", app.getString("versionName"));
                        serverValues.put("forceGbn", app.getString("forceGbn"));
                        serverValues.put("updateMessage", app.getString("updateMessage"));
                        serverValues.put("appDownUrl", app.getString("downUrl"));

                        PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                        // Compares the installed versionCode with the server's version. For
                        // example, installed 41 against server 42 shows the update dialog, while
                        // 42 against 42 falls through to checkDatabase.
                        if (pInfo.versionCode < Integer.parseInt(serverValues.get("appVersion").toString())) {
                            // A forceGbn of "1" shows a message dialog and any other value shows a
                            // choice dialog. Both dialogs share the listener set below.
                            if (serverValues.get("forceGbn").equals("1")) {
                                dialog.showMessageDialog("Update");
                            } else {
                                dialog.showChoiceDialog("Update");
                            }
                            dialog.setListener(new TrainSelectDialog.OnResultListener() {
                                @Override
                                public void onResult(DialogInterface dialog, int which, Object data) {
                                    switch (which) {
                                        // 300 dismisses the dialog and continues start-up with
                                        // checkDatabase. 100 opens the store page from appDownUrl
                                        // and finishes the activity.
                                        case 300:
                                            dialog.cancel();
                                            checkDatabase();
                                            break;
                                        case 100:
                                            Intent intent = AppLauncher.getInstance().createRateIntent(getContext(), "G", serverValues.get("appDownUrl").toString());
                                            startActivity(intent);
                                            getActivity().finish();
                                            break;
                                    }
                                }
                            });
                            // Returning here leaves checkDatabase to the dialog listener, so it
                            // runs once, after the user answers.
                            return;
                        }
                    }
                    checkDatabase();

                } catch (JSONException e) {
                    CSLog.e(logTag, "json parse error [launcher 398]");
                    e.printStackTrace();
                    // A parse error ends the chain here with a message, and no further step is
                    // called.
                    dialog.showMessageDialog("The server response could not be read.");
                } catch (Exception e) {
                    CSLog.e(logTag, "null data error [launcher 401]");
                    e.printStackTrace();
                    dialog.showMessageDialog("The server response could not be read.");
                }
            }

            @Override
            public void onError(int apiType, String error) {
                CSLog.e(logTag, "error [launcher] " + error);
                // Request errors also end the chain, showing the error text.
                dialog.showMessageDialog(error);
            }
        });
    }

    private void showConsentDialog() {
        dialog.showChoiceDialog("This app collects and transmits your phone number " +
                "to the NORTHWAYTRANSIT for the provision of complaint reporting services and emergency complaint services." + "\n\n" +
                "If you refuse, you can still use the app, but you will not be able to use the complaint" +
                " reporting service, although you can agree later." + "\n");

        // Declining (300) still continues to the storage permissions. Accepting (100) requests the
        // phone permissions under reqCodeCall.
        dialog.setListener(new TrainSelectDialog.OnResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, Object data) {
                switch (which) {
                    case 300:
                        requestMissingPermissions();
                        break;
                    case 100:
                        requestPermissions(PermissionUtils.phonePermissions(), reqCodeCall);
                        break;
                }
            }
        });
    }

    /**
     * Maps a download URL to the directory it is saved into, so queuing the same URL twice keeps
     * one entry. Entries come from the route-map check in the reply and from checkDatabase, and
     * the queue is cleared after the downloads finish.
     */
    public HashMap downloadQueue = new HashMap<>();

    private void checkDatabase() {
        SharedPrefUtil utils = new SharedPrefUtil(getContext());
        int apdbVersion = utils.getInt2("APDB_VER_EN");
        // apdbVersion is present only when the reply contained apDbVerVO.
        boolean hasServerDb = serverValues.get("apdbVersion") != null;
        // For example, stored 7 and server "8" parse to 8, and the two differ. With no server
        // value, both sides are 7.
        int serverApDbVersion = hasServerDb ? Integer.parseInt(serverValues.get("apdbVersion").toString()) : apdbVersion;
        File dbFile = FileUtil.getDatabaseFile(getContext(), "metro.db");
        // When the server sent a database version, a new database is queued when the stored
        // version differs from the server's or metro.db is missing, unless IS_DOWN_WIFI_EN is set.
        if (hasServerDb && (apdbVersion != serverApDbVersion || !dbFile.exists())) {
            utils = new SharedPrefUtil(getContext());
            boolean isDownWifi = utils.getBoolean3("IS_DOWN_WIFI_EN");
            if (!isDownWifi) {
                File databaseDir = new File(FileUtil.getDatabaseDirPath(getContext()));
                downloadQueue.put(serverValues.get("apdbDownUrl"), databaseDir.getPath());
            }
        }
        // The queue may already hold the route map from the version reply, so it can be non-empty
        // even when the database is current.
        if (downloadQueue.size() > 0) {
            this.downloadFiles(downloadQueue);
        } else {
            this.checkRouteMapFile();
        }

    }

    public final void downloadFiles(HashMap<String, String> res) {
        // Posted to the UI thread so that the view change works whichever thread calls
        // downloadFiles.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        CSLog.d(logTag, "downLoadFile: " + res);
        FileDownloadTask task = new FileDownloadTask();
        task.execute(res, false);
        task.setListener(new FileDownloadTask.DownloadListener() {
            @Override
            public void onProgress(final int progress, int currentFileProgress, int totalProgress, int totalFileIndex, String fileName) {
                // Each update is posted to the main looper so the views are only touched on the UI
                // thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText("Downloading data");
                        progressBar.setProgress(progress);
                    }
                };
                mainHandler.post(myRunnable);
            }

            @Override
            public void onFileComplete(int index, int allSize, String filePath) {
                // The file path picks the log label: a .zip is the route map and a .db is the
                // database.
                if (filePath.contains(".zip")) {
                    filePath = "\ub178\uc120\ub3c4 \ub2e4\uc6b4\uc644\ub8cc... ";
                } else if (filePath.contains(".db")) {
                    // Finishing a .db records the server database version, so the next launch
                    // compares against it. The map version is saved only after unzipping.
                    int serverApDbVersion = Integer.parseInt(serverValues.get("apdbVersion").toString());
                    SharedPrefUtil utils = new SharedPrefUtil(getContext());
                    utils.putValue("APDB_VER_EN", serverApDbVersion);
                    filePath = "db \ub2e4\uc6b4 \uc644\ub8cc... ";
                }
                CSLog.i(logTag, filePath + " , " + index + "/" + allSize + ")");
            }

            @Override
            public void onFinished() {
                // Clearing first leaves the queue empty for any later checkDatabase call.
                downloadQueue.clear();
                checkRouteMapFile();
            }
        });
    }


    public final void checkRouteMapFile() {
        // A routeMap.zip in the subway directory, whether newly downloaded or left from an earlier
        // run, is extracted; if there is none, start-up moves on.
        File zipFile = new File(FileUtil.getSubwayDir(getContext()).getPath() + "/routeMap.zip");
        if (zipFile.exists()) {
            this.unzipRouteMap(zipFile);
        } else {
            this.navigateNextScreen();
        }
    }

    /**
     * On success the map version is saved, and after 500 ms the next screen opens and the zip is
     * deleted. On failure nothing is saved and the next screen opens at once.
     */
    public final void unzipRouteMap(File zipFile) {
        ZipManager.unzip(zipFile.getPath(), FileUtil.getSubwayDir(getContext()).getPath() + "/svgMap", new IZipCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    SharedPrefUtil utils = new SharedPrefUtil(getContext());
                    utils.putValue("OFF_MAP_VER_EN", offMapVersion);
                    statusText.setText("Complete");
                    progressBar.setProgress(100);

                    // The zip is deleted only on this success path, so an extraction that failed
                    // leaves it in place for checkRouteMapFile to try again on the next launch.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            navigateNextScreen();
                            zipFile.delete();
                        }
                    }, 500);
                } else {
                    navigateNextScreen();
                }
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
                statusText.setText("Unziping..");
            }

            @Override
            public void onStart() {
                statusText.setText("Unziping..");
            }
        });
    }

    private void navigateNextScreen() {
        // Loads every station into the shared StationInfo. An empty list stops here and no next
        // screen is started.
        StationInfo.getInstance().stopList = apiClient.getAllStations();
        CSLog.i(logTag, "\ubaa8\ub4e0 \uc124\uc815 \uc644\ub8cc  , " + StationInfo.getInstance().stopList.size());
        if (StationInfo.getInstance().stopList.size() > 0) {
            SharedPrefUtil utils = new SharedPrefUtil(getContext());
            // Both settings default to true when never set and are written back, so the keys exist
            // explicitly after the first launch.
            boolean isPush = utils.getBoolean2("IS_PUSH_UPDATE_EN",true);
            boolean isHistory = utils.getBoolean2("IS_SAVE_HISTORY_EN",true);
            utils.putValue("IS_PUSH_UPDATE_EN", isPush);
            utils.putValue("IS_SAVE_HISTORY_EN", isHistory);

            // When TUTORIAL_EN is false the tutorial opens first; otherwise the main screen opens.
            // The launcher finishes in both cases.
            boolean tutorial = utils.getBoolean3("TUTORIAL_EN");

         if(!tutorial){

                startActivity(AppLauncher.getInstance().createClassIntent(getContext(), TutorialActivityEn.class));
            }else {

                startActivity(AppLauncher.getInstance().createClassIntent(getContext(), MainActivityEn.class));
            }

            getActivity().finish();
        }
    }


}
