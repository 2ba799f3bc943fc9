package app.analytics;

import android.os.Bundle;

/**
 * Takes an analytics event by name with its parameters.
 */
public interface EventLogger {
    void logEvent(String s, Bundle bundle);
}
