package app.ui;

/**
 * How the complaint's train car was chosen, sent with the complaint as "isManual": "Y" when the
 * rider entered it, "N" when it came from the beacon scan.
 */
public class CarSelection {
	public static String isManual = "N";
}
