package beacon.tts;

/**
 * Told whether the UUID filter list was loaded from the server and saved.
 */
public interface StationRepository {
    void onUuidListLoaded(boolean loaded);
}
