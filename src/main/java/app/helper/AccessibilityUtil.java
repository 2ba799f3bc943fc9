/*
 * Static helpers that move or clear the accessibility focus on a given view, and report whether a
 * spoken-feedback accessibility service is enabled, judged by its package name.
 */
package app.helper;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

import utils.CSLog;

/**
 * 접근성 처리
 */
public abstract class AccessibilityUtil {
    /**
     *  접근성 요소 이동
     * @param view 접근성 요소
     */
    public static void accessibilityFocus(View view) {
        CSLog.i("AccessibilityUtil", "[접근성] 이동 : "+view);
        // A null arguments Bundle is accepted for focus actions; the boolean the framework
        // returns, telling whether the action was performed, is discarded here.
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    /**
     * 접근성 요소 해제
     * @param view 접근성 요소
     */
    public static void clearAccessibilityFocus(View view) {
        CSLog.i("AccessibilityUtil", "[접근성] 제거 : "+view);
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
    }

    /**
     * 음성 피드백 접근성 서비스(talkback 등) 사용 여부
     */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services registered with spoken feedback are listed; an empty list makes the method
        // return false.
        List<AccessibilityServiceInfo> enabledServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

        for (int i = 0; i < enabledServices.size(); ++i) {
            AccessibilityServiceInfo enabledService = enabledServices.get(i);
            String pkgName = enabledService.getResolveInfo().serviceInfo.packageName;
            // Substring match on the package name: a spoken-feedback service whose package
            // contains neither "talkback" nor "accessibility" is not counted.
            if (pkgName.contains("talkback") || pkgName.contains("accessibility"))
                return true;
        }
        return false;
    }
}
