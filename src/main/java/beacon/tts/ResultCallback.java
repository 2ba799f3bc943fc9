package beacon.tts;

/**
 * ScanService's callback for the UUID list request; it hears the outcome through onResult.
 */
public interface ResultCallback extends StationRepository {
    void onResult(boolean status);

    @Override
    default void onUuidListLoaded(boolean loaded) {
        onResult(loaded);
    }
}
