package app.client;

import android.os.Bundle;

/**
 * Analytics endpoint that records an event under an origin (AnalyticsEventLogger passes "clx").
 */
public interface AnalyticsClient {
    void logEvent(String origin, String name, Bundle params);
}
