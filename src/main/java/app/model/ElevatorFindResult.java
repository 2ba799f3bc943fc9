/*
 * Result holder with a final id from the constructor and public index and count starting at 0. It
 * also holds a MenuItem2 and two raw lists; branches has only a setter and is read through its
 * field.
 */
package app.model;

import java.util.ArrayList;

public class ElevatorFindResult {
	public final int id;
	public int index;
	public int count;
	public MenuItem2 elevator;
	public ArrayList entries;
	public ArrayList branches;

	public ElevatorFindResult(int id) {
		this.id = id;
	}

	public MenuItem2 getElevator() {
		return elevator;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public void setElevator(MenuItem2 elevator) {
		this.elevator = elevator;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public void setBranches(ArrayList branches) {
		this.branches = branches;
	}
}
