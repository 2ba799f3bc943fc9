/*
 * Helpers built around one stored Context: call confirmation dialogs that feed createCallIntent,
 * screen-height scaling, phone number and SIM checks, SMS intents, list height fitting, and
 * starting or stopping services, plus static lookups of the location mode and running services.
 * isSimReady depends on the all-zero sentinel that getPhoneNumber returns when no number is
 * available. Both confirm methods return silently when createCallIntent yields null for a missing
 * permission.
 */
package app.helper;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.transit.AppState;
import app.transit.MessageDialog;
import compat.ColorCompat;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;

import java.util.List;
import java.util.Locale;

import utils.CSLog;

public class AppUtils {

    public final String tag = "AppUtils";
    public float designWidth = 1080.0F;
    public float designHeight = 1800.0F;
    public final String designWidthKey = "design_width";
    public final String designHeightKey = "design_height";
    public Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * 위치 모드 조회
     * @return 위치 모드 (설정값이 없으면 -1)
     */
    public static int getLocationMode(Context context) {
        int locationMode = -1;
        try {
            // Throws SettingNotFoundException when the secure setting is absent; the catch leaves
            // the -1 default in place.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode;
    }

    /**
     * 특정 서비스가 구동되고 있는지 확인
     * @param serviceName 서비스 클래스 명
     * @return 구동여부
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by exact class name, so callers must pass the fully qualified name, as
        // startServiceIfNotRunning does with Class.getName(); on Android 8.0 and later this API
        // only reports the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * 연결 확인 다이얼로그 호출 후 전화 연결
     * @param name 연결 대상 (전화번호로도 사용)
     */
    public void confirmConnect(String name) {
        MessageDialog confirmDialog = new MessageDialog(context);
        confirmDialog.showActionDialog("알림", name + "로 연결하시겠습니까?", "");
        confirmDialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialogInterface, int actionId, int result, Object data) {
                // Only the dialog result with action id 10001 places a call; any other action id
                // does nothing here.
                if(actionId == 10001) {
                    Intent callIntent = createCallIntent(name);
                    // createCallIntent returns null after showing its own toast when CALL_PHONE is
                    // not granted, so nothing is started in that case.
                    if (callIntent != null) {
                        context.startActivity(callIntent);
                    }
                }
            }
        });
    }

    /**
     * 연락처 조회시 호출확인 다이얼로그 호출
     * @param name 이름
     * @param phoneNum 전화번호
     */
    public void confirmCallWithName(String name, String phoneNum)   {
        CSLog.d("callPhone", "phoneNum :: "+phoneNum);
        // An empty number skips the dialog entirely; phoneNum must not be null, since equals is
        // called on it.
        if(phoneNum.equals("")) {
            return;
        }

        MessageDialog confirmDialog = new MessageDialog(context);
        confirmDialog.showActionDialog("알림", name + "("+phoneNum+") 로 연결하시겠습니까?", "");
        confirmDialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialogInterface, int actionId, int result, Object data) {
                if(actionId == 10001) {
                    Intent callIntent = createCallIntent(phoneNum);
                    if (callIntent != null) {
                        context.startActivity(callIntent);
                    }
                }
            }
        });
    }

    /**
     * 기준 높이(1920) 대비 현재 화면 높이의 비율 계산
     */
    public float getScreenRatio(Context context, float anchor) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Screen height comes from the argument context but density from the stored one; dividing
        // by 3 makes a density of 3.0 the neutral factor.
        float density = this.context.getResources().getDisplayMetrics().density / 3;

        // Locale.US keeps a decimal point so parseFloat can read the text back, and the round trip
        // rounds to two decimals. Example: anchor 0.5, density 3.0 and height 2400 give
        // 1920*0.5*1/2400 = 0.40.
        String anchorPer = String.format(Locale.US, "%.2f", (1920 * anchor * density / screenHeight));
        float f = Float.parseFloat(anchorPer);
        CSLog.i("TAG","screen height : "+screenHeight+", anchor : "+anchor +" , anchorPer : "+f+", density : "+density);

        return f;
    }

    /**
     * Converts an anchor fraction of a 1920-pixel reference height to pixels on this screen, with
     * density 3.0 as the neutral factor; the result is close to anchor*1920*density/3 but shifted
     * by rounding the ratio to two decimals and truncating to int.
     */
    public int scaleToScreenHeight(Context context, float anchor) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        float density = context.getResources().getDisplayMetrics().density / 3;

        float scaled = anchor * 1920 * density;

        String anchorPer = String.format(Locale.US, "%.2f", (scaled / screenHeight));

        float f = Float.parseFloat(anchorPer);

        // Example: anchor 0.5, density 3.0 and height 2340 give scaled 960 and ratio 0.41026,
        // rounded to 0.41; 2340*0.41 = 959.4 is truncated to 959.
        return (int) (screenHeight * f);
    }

    /**
     * 단말 ANDROID_ID 조회
     * @return ANDROID_ID
     */
    public String getAndroidId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        CSLog.i("AppUtil", "androidID : "+ androidId);

        return androidId;
    }

    /**
     * 설치 확인
     * @param packageName 패키지명 접두어
     * @return 설치 여부
     */
    public boolean hasLauncherPackage(String packageName) {
        boolean flag = false;

        PackageManager pm = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only activities in the launcher category are listed, so installed packages without a
        // launcher entry are not found.
        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
        try {
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo tmp = appList.get(i);

                // Prefix match: the argument may be a whole package name or its leading part, and
                // the first hit returns true; an empty argument matches any listed package.
                if (tmp.activityInfo.packageName.startsWith(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    /**
     * 단말의 전화번호 조회
     */
    public String getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state only drives an informational toast; every case falls through to the number
        // lookup below.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(context, "유심 상태를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                Toast.makeText(context, "유심이 없습니다.", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_CARD_IO_ERROR:
                Toast.makeText(context, "유심 오류가 있습니다.", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PERM_DISABLED:
                Toast.makeText(context, "유심이 사용중지 상태입니다.", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_CARD_RESTRICTED:
                Toast.makeText(context, "유심 통신사 제한으로 사용불가", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // From Android 11 the number needs READ_PHONE_NUMBERS; earlier versions check
        // READ_PHONE_STATE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ColorCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "전화 권한 필요", Toast.LENGTH_SHORT).show();
            } else if (telephonyManager.getLine1Number() != null && telephonyManager.getLine1Number().trim().length() != 0) {
                // A number in +82 international form is rewritten to domestic form by replacing
                // the prefix with 0, so "+8210…" becomes "010…"; other numbers are returned as
                // reported.
                return telephonyManager.getLine1Number().startsWith("+82") ? "0" + telephonyManager.getLine1Number().substring(3) : telephonyManager.getLine1Number();
            }
        } else {
            if (ColorCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "전화 권한 필요", Toast.LENGTH_SHORT).show();
            } else if (telephonyManager.getLine1Number() != null && telephonyManager.getLine1Number().trim().length() != 0) {
                return telephonyManager.getLine1Number().startsWith("+82") ? "0" + telephonyManager.getLine1Number().substring(3) : telephonyManager.getLine1Number();
            }
        }
        // Sentinel returned when permission is missing or the number is null or blank; isSimReady
        // compares against this exact string.
        return "00000000000";
    }

    /**
     * 유심 상태 조회
     * @return 전화번호 조회가 되고 유심이 준비된 상태인지 여부
     */
    public boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getPhoneNumber runs first and may show its SIM or permission toasts even when this
        // method then returns false.
        if (getPhoneNumber().equals("00000000000")) {
            return false;
        }
        switch ((telephonyManager.getSimState())) {
            case TelephonyManager.SIM_STATE_READY:
                return true;

        }
        return false;
    }

    /**
     * 전화걸기 Intent 생성
     * @param phoneNum 전화번호
     * @return intent (권한이 없으면 null)
     */
    public Intent createCallIntent(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        try {
            if (ColorCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "앱 설정에서 '전화' 권한을 설정해주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                return null;
            } else {
                String phoneNumber = "";
                // Hyphens are stripped before the tel: URI is built, so "02-123-4567" becomes
                // "021234567".
                if (phoneNum.contains("-")) {
                    phoneNumber = phoneNum.replace("-", "");
                } else {
                    phoneNumber = phoneNum;
                }

                intent.setData(Uri.parse("tel:" + phoneNumber));
                CSLog.d("전화", "전화걸기 :: " + phoneNumber);

            }
        } catch (Exception e) {
            // An exception here is only logged; the intent is still returned with whatever data
            // was set before it.
            e.printStackTrace();
        }

        return intent;
    }

    /**
     * 메세지 Intent 생성
     * @param phoneNum 전화번호
     * @return intent
     */
    public Intent createSmsIntent(String phoneNum) {
        String phoneNumber = "";
        if (phoneNum.contains("-")) {
            phoneNumber = phoneNum.replace("-", "");
        } else {
            phoneNumber = phoneNum;
        }
        CSLog.d("AppUtils", "sendSmsMove()2 :: " + phoneNumber);

        // ACTION_VIEW with the mms-sms MIME type and an "address" extra opens a messaging screen
        // addressed to the number rather than sending anything.
        Intent sendSmsMove = new Intent(Intent.ACTION_VIEW);
        sendSmsMove.putExtra("address", phoneNumber);
        sendSmsMove.setType("vnd.android-dir/mms-sms");

        return sendSmsMove;
    }

    /**
     * 메세지 Intent 생성
     * @param phoneNum 전화번호
     * @param safe 메세지 본문
     * @return intent
     */
    public Intent createSmsIntentWithBody(String phoneNum, String safe) {
        CSLog.d("AppUtils", "sendSmsMove() : " + phoneNum + " , " + safe);

        Intent sendSmsMove = new Intent(Intent.ACTION_VIEW);
        // Unlike createSmsIntent, the number is passed through unchanged, hyphens included; the
        // body goes in the "sms_body" extra.
        sendSmsMove.putExtra("address", phoneNum);
        sendSmsMove.putExtra("sms_body", safe);
        sendSmsMove.setType("vnd.android-dir/mms-sms");

        return sendSmsMove;
    }

    /**
     * list item 높이 측정
     * @param listView 대상 리스트
     */
    public void adjustListViewHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            // Each row is built fresh with a null convertView so that it can be measured without
            // being attached.
            View listItem = adapter.getView(i, null, listView);
            // Every row layout must contain a LinearLayout with id signContainer; only that child
            // is measured, not the whole row.
            LinearLayout childView = listItem.findViewById(R.id.signContainer);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the child reports its
            // natural size.
            childView.measure(0, 0);
            // Adds a fixed 26dp per row on top of the measured height; the compound += truncates
            // the float sum to int at each step. Example: 100 px measured at density 3.0 adds 100
            // + 78 = 178.
            totalHeight += childView.getMeasuredHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, context.getResources().getDisplayMetrics());
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public void startServiceIfNotRunning(Context context, Class<?> serviceClass) {
        // Nothing is started when a service with this class name is already running.
        if (!isServiceRunning(context, serviceClass.getName())) {
            Intent intent = new Intent(context, serviceClass);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 a foreground start is used, which obliges the service to call
                // startForeground shortly after it starts.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public void startServiceWithVo(Context context, Class<?> serviceClass, MetroDatabaseVO metroDatabaseVo) {
        // If the service is already running, the VO is not delivered to it.
        if (!isServiceRunning(context, serviceClass.getName())) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra("metroDatabaseVo", metroDatabaseVo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public void stopServiceDelayed(Context context, Class<?> serviceClass) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The shared AppState cache is cleared before the stop request, 100 ms after this
                // call returns.
                AppState.cache = null;
                Intent stopServiceIntent = new Intent(context, serviceClass);
                context.stopService(stopServiceIntent);
            }
        }, 100);
    }
}
