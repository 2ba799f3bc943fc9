/*
 * Mutable record of ten public string fields, with getter and setter pairs for most. fax and email
 * have setters only, so they are read through the fields.
 */
package app.model;

public class OfficeDetail {
	public String name;
	public String address;
	public String phone;
	public String fax;
	public String website;
	public String email;
	public String region;
	public String kind;
	public String note;
	public String code;
	
	public String getAddress() {
		return address;
	}
	
	public String getRegion() {
		return region;
	}
	
	public String getWebsite() {
		return website;
	}

	public String getPhone() {
		return phone;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Getters return the stored reference, which is null until the matching setter or a direct
	 * field write sets it.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
