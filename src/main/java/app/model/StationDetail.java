/*
 * Mutable record of nine strings plus a tags array. Phone and email have setters only, so they are
 * read through the public fields.
 */
package app.model;

public class StationDetail {
	public String region;
	public String district;
	public String zone;
	public String floor;
	public String address;
	public String phone;
	public String email;
	public String kind;
	public String note;
	/**
	 * Stored by reference: setTags keeps the caller's array and getTags returns that same array,
	 * so edits on either side are shared.
	 */
	public String[] tags;

	/**
	 * Every getter returns null until its setter or the field itself is written.
	 */
	public String getAddress() {
		return address;
	}

	public String getRegion() {
		return region;
	}

	public String getDistrict() {
		return district;
	}

	public String getZone() {
		return zone;
	}

	public String[] getTags() {
		return tags;
	}

	public String getFloor() {
		return floor;
	}

	public String getKind() {
		return kind;
	}

	public String getNote() {
		return note;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
