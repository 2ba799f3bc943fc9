package app.listener;

/**
 * Row buttons of AlertListAdapter: type 0 delete, 1 contact; data is the row position.
 */
public interface AlertActionHandler {
    void onItemAction(int type, Object data);
}
