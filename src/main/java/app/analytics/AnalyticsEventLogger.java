/*
 * Adapts EventLogger onto AnalyticsClient, forwarding every event's name and Bundle with the fixed
 * first argument "clx".
 */
package app.analytics;

import android.os.Bundle;

import app.client.AnalyticsClient;

public class AnalyticsEventLogger implements EventLogger {

    public final AnalyticsClient analytics;

    public AnalyticsEventLogger(AnalyticsClient analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String s, Bundle bundle) {
        analytics.logEvent("clx", s, bundle);
    }
}
