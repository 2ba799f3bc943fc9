/*
 * Record of a name, address, code and long timestamp. Address has only a setter, and the timestamp
 * is stored as given, with no unit enforced.
 */
package app.model;

public class StationRecord {
	public String name;
	public String address;
	public String code;
	public long timestamp;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
