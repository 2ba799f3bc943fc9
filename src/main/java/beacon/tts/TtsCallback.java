package beacon.tts;

import java.util.ArrayList;

/**
 * TTS 조회 결과.
 */
public interface TtsCallback {
    void onSuccess(String stationCode, String serial, String location, String tts, String ttsIn, String ttsOut, ArrayList<String> urlList);

    void onFailure();
}
