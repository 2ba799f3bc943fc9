package standin.server;

import com.fenrorex.safety_keeper.en.utils.App;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * Pushes the stand-in server owes the app, handed to the Firebase stand-in in the data format
 * gcm.FirebaseInstanceIDService reads: one entry "msg", the message JSON URL-encoded twice (the
 * service decodes the whole data map once and then "msg" again).
 */
public class Push {

	public static void send(Api api, JSONObject message) {
		try {
			Map<String, String> data = new HashMap<>();
			data.put("msg", URLEncoder.encode(URLEncoder.encode(message.toString(), "UTF-8"), "UTF-8"));
			if (App.instance != null) FirebaseMessaging.deliver(App.instance, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
