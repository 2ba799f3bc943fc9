/*
 * Mutable record of thirteen string fields, all starting null. Name, fax and kind have setters
 * only, so reading them means using the public fields directly.
 */
package app.model;

public class GuideInfo {
	public String name;
	public String phone;
	public String fax;
	public String email;
	public String address;
	public String website;
	public String region;
	public String kind;
	/**
	 * Code is a String here, unlike the int code in PlaceRecord.
	 */
	public String code;
	public String note;
	public String memo;
	public String zone;
	public String district;

	public String getDistrict() {
		return district;
	}

	public String getNote() {
		return note;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getZone() {
		return zone;
	}

	public String getCode() {
		return code;
	}

	public String getEmail() {
		return email;
	}

	public String getRegion() {
		return region;
	}

	public String getMemo() {
		return memo;
	}

	public String getWebsite() {
		return website;
	}

	/**
	 * Setters and getters store and return references unchanged, with no validation or trimming.
	 */
	public void setDistrict(String district) {
		this.district = district;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
