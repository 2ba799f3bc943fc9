/*
 * Creates a fresh, empty AccessibilityEvent on each call to create.
 */
package app.route.detail;

import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventFactory {
    public static AccessibilityEvent create() {
        return new AccessibilityEvent();
    }
}
