/*
 * Wraps text-to-speech output and speech-recognition input. The constructor starts an asynchronous
 * TextToSpeech set to Korean. speak checks two APP_ENV preferences through PrefUtils and only then
 * speaks, after a short delay. startVoiceRecognition launches the system recognizer, or a store
 * page when none exists. shutdownTts releases the engine and clears tts, which speak checks before
 * use.
 */
package app.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

import utils.CSLog;

public class VoiceHelper {
    public TextToSpeech tts;
    public final String tag = getClass().getSimpleName();
    public Context context;

    public VoiceHelper(final Context context) {
        this.context = context;
        initTts();
    }

    public static String cleanVoiceResult(String value) {
        // Removes every space character, leaving other whitespace, then drops one trailing '역' if
        // present, so input ending in two of them keeps one.
        String res = value.replaceAll(" ", "");
        if(res.length() > 0 && res.charAt(res.length() - 1) == '역') {
            res = res.substring(0, res.length() - 1);
        }

        CSLog.i("TAG", " 음성 검색 결과 : " + value + " ,필터 : " + res);

        return res;
    }

    public void shutdownTts() {
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
    }

    public final void initTts() {
        // onInit runs later, so tts may be unready when speak is first called. On success, a
        // missing or unsupported Korean voice only shows a toast, and any non-ERROR status sets
        // Korean again.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.KOREAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(context, "지원하지 않는 언어입니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "TTS 작업에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                }

                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.KOREAN);
                }
            }
        });
    }

    public void speak(final String text) {
        String is_sound = PrefUtils.getString(context, "APP_ENV", "IS_HANDICAP_MODE_LOC");
        boolean is_noti = PrefUtils.getBoolean(context, "APP_ENV", "LOCATION_VOICE");
        CSLog.i(tag, "text : " + text + ", " + is_sound);

        // Speaks when IS_HANDICAP_MODE_LOC is the string "Y" or LOCATION_VOICE is true; unset keys
        // read as null and false.
        if ("Y".equals(is_sound) || is_noti) {
            // new Handler() binds to the calling thread's looper, so speak must run on a thread
            // that has one; the speech runs there after 300 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // tts is checked when the delayed task runs because shutdownTts may have
                    // cleared it meanwhile; QUEUE_FLUSH drops anything still queued, and the
                    // utterance id comes from the task's hash code.
                    if (tts != null) {
                        String utteranceId = this.hashCode() + "";
                        tts.setPitch(1.0f);
                        tts.setSpeechRate(1.0f);
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                    }
                }
            }, 300);
        }
    }

    public void startVoiceRecognition(Activity activity, final String hint, int requestCode) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            );
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint);
            // The recognized text comes back through the activity's onActivityResult with this
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Without a recognizer, this opens the store page for a fixed speech app package
            // through the market: scheme, then through the web store page if nothing handles that
            // scheme.
            try {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")
                        )
                );
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        "com.google.android.googlequicksearchbox")
                        )
                );
            }
        }
    }
}
