package app.listener;

/**
 * Top bar actions on the route screen (1 = back).
 */
public interface RouteListener {
    void onRouteEvent(int eventType);
}
