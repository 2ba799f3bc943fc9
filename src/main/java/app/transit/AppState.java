/*
 * Holds process-wide state in static fields that other classes read and write directly, with no
 * accessors or synchronization, so every value is shared by all callers on any thread. Most
 * collection and JSON fields start as null and stay null until some caller assigns them, so
 * readers must check before use.
 */
package app.transit;

import app.model.SubwayStation;
import app.model.TransferInfo;

import com.fenrorex.safety_keeper.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Being abstract, the class cannot be instantiated; all members are static and are reached through
 * the class name.
 */
public abstract class AppState
{
	public static boolean enabled = true;
	public static boolean busy = false;
	public static String currentStation = "";
	public static String currentLine = "";
	public static boolean scanning = false;
	public static int retryCount = 0;

	public static String privacyKey = "privacy";
	public static String locationKey = "location";

	public static String statusCodeA = "ES";
	public static String statusCodeB = "EL";

	/**
	 * This is a raw type, so entries come back as Object and callers must cast them.
	 */
	public static LinkedHashMap cache;

	public static MainActivity.MapMode transportMode = MainActivity.MapMode.SUBWAY;

	public static String widgetTag = "WIDJET";
	public static String complainWidgetTag = "WIDJET_COMPLAIN";

	public static boolean loaded = false;
	public static boolean refreshing = false;

	/**
	 * Release build: the live servers are used (app_server_bridge) and no debug labels are shown
	 * (isRelease).
	 */
	public static boolean isRelease = true;
	public static boolean app_server_bridge = true;

	public static boolean isExtraMode = false;
	public static boolean routeChanged = false;

	public static JSONArray favoritesArray = null;
	public static JSONArray stationsArray = null;
	public static JSONArray linesArray = null;
	public static JSONObject statusJson = null;

	public static TransferInfo userProfile = null;

	public static LoadingDialog loadingDialog = null;

	public static boolean dataReady = false;

	public static String pendingUrl = null;
	public static boolean pendingFlag = false;

	public static JSONObject configJson = null;
	public static SubwayStation alertInfo = null;

	public static boolean offline = false;

	/**
	 * These lists are raw ArrayList fields, so only what callers put in them fixes their element
	 * type.
	 */
	public static ArrayList nearbyStations = null;
	public static ArrayList trainTimes = null;
	public static ArrayList exits = null;
	public static ArrayList transfers = null;

	public static ArrayList notices = null;
	public static ArrayList history = null;
}
