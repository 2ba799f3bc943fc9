/*
 * Reports whether a spoken-feedback accessibility service appears to be turned on, by scanning the
 * services the system lists as enabled for spoken feedback and matching on their package names.
 */
package app.common;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public abstract class AccessibilityUtil {
    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for (int i = 0; i < enabledServices.size(); i++) {
            AccessibilityServiceInfo enabledService = enabledServices.get(i);
            String packageName = enabledService.getResolveInfo().serviceInfo.packageName;
            // The match is by substring, so any enabled spoken-feedback service whose package name
            // contains either word counts. An empty list returns false.
            if (packageName.contains("talkback") || packageName.contains("accessibility")) {
                return true;
            }
        }
        return false;
    }
}
