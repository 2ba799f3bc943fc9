package app.model;

/**
 * Field-only holder: an int code defaulting to 0, plus six string fields starting null.
 */
public class PlaceRecord {
	public int code;
	public String name;
	public String address;
	public String phone;
	public String url;
	public String memo;
	public String email;
}
