package app.model;

import java.util.ArrayList;

/**
 * Row of a sectioned facility list. type 1 is a section header (count is its section index into
 * entries, branches its items); type 0 is an item row holding one elevator.
 */
public class SectionElevator3 {
	public final int type;
	public int index;
	public int count;
	public ArrayList entries;
	public ArrayList<MenuItem2> branches;
	public MenuItem2 elevator;

	public SectionElevator3(int type) {
		this.type = type;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public void setBranches(ArrayList<MenuItem2> branches) {
		this.branches = branches;
	}

	public MenuItem2 getElevator() {
		return elevator;
	}

	public void setElevator(MenuItem2 elevator) {
		this.elevator = elevator;
	}
}
