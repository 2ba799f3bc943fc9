/*
 * Settings screen that turns on handicap mode and opens related service screens. Tapping the
 * switch checks Bluetooth, then permissions, then location providers. Only when all three pass
 * does it show a notice, whose result saves the mode flags and starts HandicapOnlyActivity. Each
 * menu row in menuIds uses this fragment's onClick, which opens a screen or shows a notice per
 * row, and the settings button opens MainSettingsActivity2. With TalkBack on, focus is moved to
 * the switch after the view is set up.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.view.HandicapOnlyActivity;
import com.fenrorex.safety_keeper.view.MainSettingsActivity2;
import com.fenrorex.safety_keeper.view.SubwayTroubleInfoHandicapActivity;
import com.fenrorex.safety_keeper.view.WheelChairServiceActivity;
import com.fenrorex.safety_keeper.view.WheelChargeListActivity;

import app.base.BaseFragment;
import app.beacon2.BleScanner;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.PrefUtils;
import app.location2.IntentFactory;
import app.location2.PermissionRequester;
import app.transit.MessageDialog;
import compat.PermissionCompat;

public class TransportSettingsFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();
    private Switch handicapSwitch;
    private MessageDialog dialog;
    private AppUtils settingsStore;
    /**
     * Every id here must exist in the layout, since setupView attaches onClick to each found view
     * without a null check.
     */
    private int[] menuIds = {
            R.id.menuElevator,
            R.id.menuSeatLocation,
            R.id.menuLargeTextView,
            R.id.menuHandicapSettings,
            R.id.menuInfo1,
            R.id.menuInfo2,
            R.id.menuInfo3
    };

    public TransportSettingsFragment() {
        super(R.layout.fragment_transport_settings);
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        // One dialog serves both the switch notice and the menu notices.
        dialog = new MessageDialog(getContext());
        settingsStore = new AppUtils(getContext());
    }

    @Override
    public void setupView(View root, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        handicapSwitch = root.findViewById(R.id.handycapSwitch);
        // The spoken description reflects only the switch state at setup and is not updated on
        // later taps.
        if(handicapSwitch.isChecked()){
            handicapSwitch.setContentDescription("교통약자 모드를 중지합니다.");
        }else{
            handicapSwitch.setContentDescription("교통약자 모드를 사용합니다.");
        }

        //교통 약자 스위치 클릭 시
        handicapSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new BleScanner is made on every tap just to read the Bluetooth state.
                BleScanner scanner = new BleScanner();

                // With Bluetooth off, the system enable request is started with request code 100
                // and the switch is reset to unchecked.
                if (!scanner.isBluetoothEnabled()) {
                    // 블루투스 비활성화 상태일 경우 사용자가 블루투스를 활성화 하도록 Intent 발생
                    startActivityForResult(IntentFactory.getInstance().createBluetoothEnableIntent(), 100);
                    handicapSwitch.setChecked(false);
                } else {
                    // 권한 체크 및 요청
                    String[] permissions = PermissionRequester.getPermissions();
                    // Missing permissions are requested with request code 0 and the tap ends
                    // there; the user has to tap again once they are granted.
                    if (!PermissionRequester.hasPermissions(getContext(), permissions)) {
                        PermissionCompat.requestPermissions(getActivity(), permissions, 0);
                        return;
                    }

                    LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                    // Either the GPS or the network provider is enough; only when both are off is
                    // the location prompt shown.
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    //GPS 사용이 비활성화 상태인 경우
                    if (!isGPSEnabled && !isNetworkEnabled) {

                        handicapSwitch.setChecked(false);
                        // A fresh MessageDialog is used for the location prompt, leaving the
                        // shared dialog's listener untouched.
                        MessageDialog newDialog = new MessageDialog(getContext());
                        newDialog.showActionDialog("알림","해당 기능을 사용하시려면, 위치(GPS)를 '사용'으로 설정하시기 바랍니다.","gps_setting");
                        newDialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(DialogInterface dialog, int status, int btnKind, Object result) {

                                // Only status 100001 opens the system location settings; any other
                                // result does nothing here.
                                if(status == 100001) {
                                    //GPS 설정 화면으로 이동
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        //사용 알림 대화상자 표시한다.
                        dialog.showAlert("교통약자 설정","활성화 시 홈화면이 \n교통약자 메뉴로 보여집니다.\n\n 비활성은 교통약자 메뉴 우측상단\n토글 버튼으로 가능합니다.",-1);

                        //교통약자모드 시작 알림 대화상자의 결과 이벤트 처리
                        dialog.setResultListener(new MessageDialog.ResultListener()  {
                            // Registered after showAlert on the shared dialog; any result,
                            // whatever its status or button, stores the three mode flags as Y
                            // under APP_ENV and starts HandicapOnlyActivity with request code
                            // 1000.
                            @Override
                            public void onResult(DialogInterface dialog, int status, int btnKind, Object result) {

                                //교통약자 설정 변경
                                PrefUtils.saveValue(getContext(),"APP_ENV","IS_HANDICAP_MODE","Y");
                                PrefUtils.saveValue(getContext(),"APP_ENV","IS_HANDICAP_MODE_VIDEO","Y");
                                PrefUtils.saveValue(getContext(),"APP_ENV","IS_HANDICAP_MODE_LOC","Y");
                                // The switch is put back to unchecked after the flags are saved,
                                // so this screen does not show the mode as on.
                                handicapSwitch.setChecked(false);

                                //교통약자 모드 시작
                                Intent intent = IntentFactory.getInstance().createIntent(getActivity(), HandicapOnlyActivity.class);
                                startActivityForResult(intent,1000);
                            }
                        });
                    }
                }
            }
        });

        handicapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            }
        });

        // All seven rows route their clicks to onClick below.
        for (int i = 0; i < menuIds.length; i++) {
            LinearLayout btn = root.findViewById(menuIds[i]);
            btn.setOnClickListener(this);
        }

        // The gear button opens MainSettingsActivity2 directly.
        ImageButton settingsButton = root.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.getInstance().createIntent(getContext(), MainSettingsActivity2.class));
            }
        });

        //TalkBack 사용 시 교통약자 스위치로 접근성 포커스 이동
        if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
            // After a 500 ms delay the switch is looked up again from root and given accessibility
            // focus.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = root.findViewById(R.id.handycapSwitch);
                    AccessibilityUtil.accessibilityFocus(view);
                }
            },500);
        }
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void initWithContext(Context context) {
    }

    @Override
    public void onClick(View v) {
        // Three of the rows open WheelChargeListActivity and differ only in the state extra.
        switch (v.getId()) {
            case R.id.menuInfo3:
                {
                    Intent intent = IntentFactory.getInstance().createIntent(getContext(), WheelChargeListActivity.class);
                    // state "6" for menuInfo3.
                    intent.putExtra("state","6");
                    startActivity(intent);
                    break;
                }
            case R.id.menuHandicapSettings:
            case R.id.menuInfo1:
                // menuHandicapSettings and menuInfo1 show the same notice pointing to the toggle
                // instead of opening a screen.
                dialog.showAlert("알림","교통약자모드 활성화에 최적화된 서비스입니다. \n\n 우측상단 토글 버튼으로 활성화 가능합니다.",-1);
                break;
            case R.id.menuSeatLocation:
                {
                    Intent intent = IntentFactory.getInstance().createIntent(getContext(), WheelChargeListActivity.class);
                    // state "7" for the seat location row.
                    intent.putExtra("state","7");
                    startActivity(intent);
                    break;
                }
            // menuElevator opens SubwayTroubleInfoHandicapActivity and menuLargeTextView opens
            // WheelChairServiceActivity, both with no extras.
            case R.id.menuElevator:
                startActivity(IntentFactory.getInstance().createIntent(getContext(), SubwayTroubleInfoHandicapActivity.class));
                break;
            case R.id.menuLargeTextView:
                startActivity(IntentFactory.getInstance().createIntent(getContext(), WheelChairServiceActivity.class));
                break;
            case R.id.menuInfo2:
                {
                    Intent intent = IntentFactory.getInstance().createIntent(getContext(), WheelChargeListActivity.class);
                    // state "9" for menuInfo2.
                    intent.putExtra("state","9");
                    startActivity(intent);
                    break;
                }
            default:
                // Ids outside menuIds are ignored.
                break;
        }
    }
}
