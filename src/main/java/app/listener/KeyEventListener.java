package app.listener;

/**
 * Events the fragments send up to their activity: an event code and up to two values.
 */
public interface KeyEventListener {
    void onEvent(int eventId, Object data, Object extra);
}
