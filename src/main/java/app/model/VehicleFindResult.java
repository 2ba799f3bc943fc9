/*
 * Result holder with a final id, index and count starting at 0, a SubwayStation and two raw lists.
 * branches has only a setter, and every reference field starts null.
 */
package app.model;

import java.util.ArrayList;

public class VehicleFindResult {
	public final int id;
	public int index;
	public int count;
	public SubwayStation vehicle;
	public ArrayList entries;
	public ArrayList branches;

	public VehicleFindResult(int id) {
		this.id = id;
	}

	public SubwayStation getVehicle() {
		return vehicle;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public void setVehicle(SubwayStation vehicle) {
		this.vehicle = vehicle;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public void setBranches(ArrayList branches) {
		this.branches = branches;
	}
}
