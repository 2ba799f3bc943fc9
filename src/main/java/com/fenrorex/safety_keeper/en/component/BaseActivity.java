/*
 * Abstract base for the app's screens. The constructor takes a layout resource, and onCreate
 * inflates it, keeps the screen on, builds the shared dialogs, repository and history store, and
 * looks up the common title bar views before handing over to the subclass through initViews.
 * Subclasses also supply afterResume, which runs at the end of each onResume, and release, which
 * runs from onDestroy. Between onResume and onPause a receiver is registered: when Bluetooth is
 * switched off it shows a toast and an OK/cancel dialog, and when location is switched off it
 * shows a toast. On the home and root layouts, back needs a second press within two seconds to
 * finish.
 */
package com.fenrorex.safety_keeper.en.component;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import utils.CSLog;

import compat.ColorCompat;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.history.SearchHistoryDb;
import app.history.SubwayRepository;
import app.location.AppLauncher;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by the subclass constructor. onCreate inflates it, and onCreate and onBackPressed
     * compare it with the main, home and root layouts to choose their behaviour.
     */
    public int layoutRes; // 현재 activity의 레이아웃
    public Button actionButton; // 상단 닫기 버튼
    public TextView titleView; // 상단 title
    public RelativeLayout titleBar; // 상단 title 영역

    public LoadingDialog loadingDialog;
    public TrainSelectDialog selectionDialog; // 클래스 변수로 선언

    /**
     * The receiver shows this both as a toast and as the text of the choice dialog when Bluetooth
     * turns off.
     */
    public final String bluetoothOffMessage = "Bluetooth is turned off.\nYou may not be able to use the TTOTA subway app.\nPlease re-enable Bluetooth.";
    public final String gpsOffMessage = "GPS is turned off.\nYou may not be able to use the TTOTA subway app.\nPlease re-enable the location.";

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Zero means none yet,
     * so the first press falls outside the two second window.
     */
    public long lastBackPressTime = 0;

    public abstract void initViews(Bundle savedInstanceState);
    public abstract void onClick(View v);
    public abstract void afterResume();
    public abstract void release();
    public SubwayRepository apiClient;
    public final String tag = getClass().getSimpleName();

    public SearchHistoryDb storage;

    public BaseActivity(int layoutRes) {

        this.layoutRes = layoutRes;
    }

    /**
     * Removes any views already in the container, then in one transaction removes the fragment,
     * puts it into the container and records the step on the back stack so the back key can
     * reverse it. Any exception, such as one from a null container, is caught and only logged, so
     * the caller gets no sign of failure.
     */
    public void replaceFragment(ViewGroup container, Fragment fragment) {

        try {
            // 1. Clear any existing views from the container.
            clearContainer(container);

            // 2. Configure and perform the fragment transaction.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.replace(container.getId(), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (NullPointerException exception) {

            CSLog.e(tag, "data null error 244");
        } catch (Exception exception) {

            CSLog.e(tag, "error 247");
        }
    }

    /**
     * Helper method to remove all views from a container.
     * @param container The ViewGroup to clear.
     */
    public void clearContainer(ViewGroup container) {

        container.removeAllViews();
    }

    // 상단 title 영역 텍스트만 변경
    public void setTitleText(String title) {

        // Unlike setTitleBarState, this checks for a layout without a title view and only logs in
        // that case.
        if(titleView == null) {

            CSLog.e("BaseActivity", "no title bar");
        }
        else {

            titleView.setText(title);
            CSLog.i("BaseActivity", "VIEW TITLE -->" + titleView.getText());
        }
    }

    /**
     * view visible control
     * @param visible
     * @param title 타이틀명
     */
    public void setTitleBarState(boolean visible, String title) {

        // No null check here: the layout must contain both the title bar and the title view, or
        // this throws.
        if(visible) {

            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title); // 화면 타이틀 설정
        }
        else {

            // GONE rather than INVISIBLE, so the bar gives up its space in the layout.
            titleBar.setVisibility(View.GONE);
        }
    }

    public void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 상단 영역 back key
     * @param v 화면
     */
    public void onAppBackKey(View v) {

        // Sends the title bar's back button through onBackPressed so it follows the same exit rule
        // as the hardware key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        CSLog.d(tag, "onBackPressed: baseActivity EN");

        // Only the home and root screens ask for confirmation; every other screen finishes at
        // once. Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 ms
        // is within 10000 + 2000 and finishes. A press at 12500 ms instead shows the hint again
        // and restarts the window.
        if(this.layoutRes == LayoutRes.activity_home || this.layoutRes == LayoutRes.activity_root) {

            if (System.currentTimeMillis() > this.lastBackPressTime + 2000)
            {

                this.lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "Click the 'Back' button once more to exit.", Toast.LENGTH_SHORT).show();
                // Without this return, the check below would see the time just stored and finish
                // on the first press.
                return;
            }
            if (System.currentTimeMillis() <= this.lastBackPressTime + 2000)
            {

                finish();
            }
        }
        else {

            finish();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // screen always on
        // Must run before the findViewById calls below, which search this layout.
        setContentView(layoutRes); // layout
        
        // The dialogs, repository and history store are built before initViews so subclasses can
        // use them there.
        this.selectionDialog = new TrainSelectDialog(this);

        loadingDialog = new LoadingDialog(this);
        apiClient = new SubwayRepository(this);

        storage = new SearchHistoryDb(this);

        // main 페이지인 경우 back key 없음으로 간주
        actionButton = findViewById(IdRes.btn_top_close);

        // The main screen has no back target, so its close button is hidden but still takes up its
        // space.
        if(this.layoutRes == LayoutRes.activity_main) {

            actionButton.setVisibility(View.INVISIBLE);
        }

        // 상단에 있는 타이틀 영역 정보
        // 상단 타이틀 화면일 때 title에 해당 값 셋팅해야 함
        titleView = (TextView) findViewById(IdRes.tv_title);
        // Both lookups return null when the layout has no title bar; setTitleText handles that
        // case, setTitleBarState does not.
        titleBar = (RelativeLayout) findViewById(IdRes.rl_title_bar);

        // Called last, once the shared helpers and common views exist.
        initViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Subclass cleanup runs after the framework's own onDestroy.
        release();

        CSLog.i(tag, "onDestroy");
    }

    //*******************************Bluetooth ********************************
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            CSLog.i(tag, "브로드캐스트 액션 : " + action);

            // A close-system-dialogs broadcast is only logged, with its reason extra telling the
            // home key apart from recent apps.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");
                if (reason != null) {

                    if (reason.equals("homekey")) { // home 버튼인 경우만 처리
                        CSLog.i(tag,">>> Home Clcik Event");
                    }
                    else if (reason.equals("recentapps")) { // 최근 버튼인 경우만 처리
                        CSLog.i(tag, ">>> Home Long Press Event");
                    }
                }
            }
            else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // ERROR is the default when the extra is missing. Only STATE_OFF is handled; any
                // other state falls through the switch with no action.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state){

                    case BluetoothAdapter.STATE_OFF:

                        showToast(bluetoothOffMessage);

                        // This reuses the single selectionDialog, so showing it replaces whatever
                        // content that dialog held.
                        selectionDialog.showChoiceDialog(bluetoothOffMessage);

                        // The listener is set after the dialog is shown. That works because the
                        // buttons read the listener field only when clicked. 100 is the code
                        // showChoiceDialog sends for OK; 300 is the code for cancel.
                        selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {

                            @Override
                            public void onResult(DialogInterface dialog, int which, Object text) {

                                if(which == 100) { // ok

                                    Intent intent = AppLauncher.getInstance().createBluetoothEnableIntent();
                                    startActivity(intent);
                                }
                            }
                        });

                        break;
                }
            }
            else if(action.equals(LocationManager.MODE_CHANGED_ACTION)) {

                try {

                    // Reads the system location mode. Only LOCATION_MODE_OFF leads to a toast, and
                    // there is no dialog, unlike the Bluetooth case. A missing setting is logged
                    // and ignored.
                    int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                    if(mode == android.provider.Settings.Secure.LOCATION_MODE_OFF) {

                        showToast(gpsOffMessage);
                    }
                } catch (Settings.SettingNotFoundException exception) {

                    CSLog.e(tag, "exception error log");
                }
            }
        }
    };

    @Override
    public void onPause() {

        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in the foreground.
        if (stateReceiver != null) {

            unregisterReceiver(stateReceiver);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registered again on every resume and removed in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        ColorCompat.registerReceiver(this, stateReceiver, filter, 4);

        // The subclass hook runs after registration, so it starts with the receiver active.
        afterResume();
    }
}
