/*
 * Named location with an address and a code. The constructor turns the string coordinates x and y
 * into longitude and latitude doubles.
 */
package app.model;

public class GeoPoint {
	public String address;
	public String code;
	public double longitude;
	public double latitude;
	public String name;

	public GeoPoint(String name, String code, String x, String y, String address) {
		this.name = name;
		this.code = code;
		// Double.valueOf throws on null or non-numeric text, so a bad coordinate string aborts
		// construction.
		this.longitude = Double.valueOf(x);
		this.latitude = Double.valueOf(y);
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public double getLongitude() { return longitude; }

	public double getLatitude() { return latitude; }
}
