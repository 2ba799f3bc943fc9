/*
 * Result holder with a final id and public index and count starting at 0. It also holds a
 * GuideInfo and raw entries and branches lists, each with a getter and a setter.
 */
package app.model;

import java.util.ArrayList;

public class FacilityFindResult {
	public final int id;
	public int index;
	public int count;
	public GuideInfo guide;
	public ArrayList entries;
	public ArrayList branches;

	public FacilityFindResult(int id) {
		this.id = id;
	}

	public ArrayList getBranches() {
		return branches;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public GuideInfo getGuide() {
		return guide;
	}

	public void setBranches(ArrayList branches) {
		this.branches = branches;
	}
	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}
	public void setGuide(GuideInfo guide) {
		this.guide = guide;
	}
}
