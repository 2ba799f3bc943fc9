/*
 * Mutable record of eight contact strings. Name, region and note have setters but no getters, so
 * they are read through the public fields; email, kind, website, address and phone have both.
 */
package app.model;

public class ContactRecord {
	public String name;
	public String phone;
	public String address;
	public String website;
	public String email;
	public String region;
	public String kind;
	public String note;

	public String getEmail() {
		return email;
	}

	public String getKind() {
		return kind;
	}
	public String getWebsite() {
		return website;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Setters store the given reference without checking, so null stays null.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
