/*
 * Empty static hook called by createNotification2 before building a notification.
 */
package app.beacon;

public abstract class BuilderHint {
    // Intentionally empty.
    public static void warmUp() {
    }
}
