package beacon.tts;

public interface FloorResponseListener {
    void onFloorResponse(boolean isSuccessed, String jsonFloor, String jsonWeblog);
}
