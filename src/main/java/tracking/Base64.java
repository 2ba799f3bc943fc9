package tracking;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the values the tracking requests carry (user agent parts, uid, query string).
 */
public abstract class Base64 {

	public static String encode(String value) {
		if (value == null) return "";
		return java.util.Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * True when every part of the request is present; TrackingInfo then sends the d= prefixed
	 * payload.
	 */
	public static boolean isValid(String... parts) {
		for (String part : parts) {
			if (part == null || part.length() == 0) return false;
		}
		return true;
	}
}
