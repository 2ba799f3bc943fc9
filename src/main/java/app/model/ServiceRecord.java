/*
 * Record of route, district, agency, station, an int count, operator and memo. Operator and memo
 * have setters only and are read through the public fields. count defaults to 0 and the strings to
 * null.
 */
package app.model;

import java.io.Serializable;

/**
 * No field is transient, so Java serialization writes every field.
 */
public class ServiceRecord implements Serializable {
	public String route;
	public String district;
	public String agency;
	public String station;
	public int count;
	public String operator;
	public String memo;

	public String getRoute() {
		return route;
	}

	public String getDistrict() {
		return district;
	}

	public String getAgency() {
		return agency;
	}

	public String getStation() {
		return station;
	}

	public int getCount() {
		return count;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
