/*
 * Drives the library's ScanService from app code: it reports whether the service is running,
 * stores a user id in shared preferences, and starts or stops the service by sending it an intent
 * whose "yap.lib.service.REQUEST" extra is 101 to start and 102 to stop. Both requests need a
 * notification icon resource to be registered first. On Android O and later both go through
 * startForegroundService, so stopping also delivers a command to the service rather than calling
 * Context.stopService.
 */
package com.fennovik.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fennovik.lib.service.ScanService;

import app.beacon.ServiceUtils;

import util.Logger2;

public class YapScanner {
    public Context context;

    // 생성자 호출. 가급적 Application의 context를 사용할 것
    public YapScanner(Context context) {
        this.context = context;
    }

    /**
     * 서비스 동작 점검
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by full class name against every running service the ActivityManager reports;
        // Integer.MAX_VALUE lifts the result limit so no entry is cut off.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ScanService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }




    /**
     * 사용자 아이디 설정. 설정은 Preferences 방식으로 처리함
     *
     * @param userid
     */
    public void setUserId(String userid) {
        // Stored in the "com.fennovik.beacon" preference file.
        ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.user.value.ddota", userid);
    }

    /**
     * ScanService 시작
     */
    public void startService() {
        if (context == null) {
            return;
        }


        // A start request is dropped while the service already runs in the foreground, so repeated
        // calls do not resend request 101.
        if (ServiceUtils.isScanServiceForeground(context)) {
            Logger2.logMessage("[[ SERVICE MANAGER ]] startService() from " + "YapScanner" + " can't start because ScanService is running");

            return;
        }

        // Notification Icon id is null
        int iconId = ServiceUtils.getIconRes(context);
        // -1 means no icon resource is available; the foreground notification needs one, so the
        // intent is not sent.
        if (iconId == -1) {
            Logger2.logMessage("[[ SERVICE MANAGER ]] startService() from " + "YapScanner" + " can't start because Notification Icon id is null");
            return;
        }

        Intent ss = new Intent(context, ScanService.class);
        ss.putExtra("yap.lib.service.REQUEST", 101);
        // 오레오 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(ss);
        } else {
            context.startService(ss);
        }
        Logger2.logMessage("[[ SERVICE MANAGER ]] startService() from " + "YapScanner");
    }

    /**
     * ScanService 종료
     */
    public void stopService() {
        if (context == null)
            return;

        // Unlike startService, a stop is only sent while the service runs in the foreground;
        // otherwise the call does nothing and logs nothing.
        if (ServiceUtils.isScanServiceForeground(context))
        {
            // Notification Icon id is null
            int iconId = ServiceUtils.getIconRes(context);
            if (iconId == -1) {
                Logger2.logMessage("[[ SERVICE MANAGER ]] stopService() from " + "YapScanner" + " can't start because Notification Icon id is null");
                return;
            }

            Intent ss = new Intent(context, ScanService.class);
            ss.putExtra("yap.lib.service.REQUEST", 102);
            // 오레오 변경
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(ss);
            } else {
                context.startService(ss);
            }
            Logger2.logMessage("[[ SERVICE MANAGER ]] stopService() from " + "YapScanner");
        }
    }

}
