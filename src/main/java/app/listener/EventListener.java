package app.listener;

/**
 * System state changes seen by BaseActivity: the broadcast action and its new state.
 */
public interface EventListener {
    void onEvent(String action, int state);
}
