/*
 * Result holder identified by an id fixed at construction. It carries a HandicapFindDataVO plus
 * three raw lists: entries, branches and special. Unlike HandicapFindResult, it has getters for
 * branches and special. index and count stay 0, and the lists stay null, until assigned.
 */
package app.model;

import com.fenrorex.safety_keeper.data.HandicapFindDataVO;

import java.util.ArrayList;

public class HandicapFindDetail {
	public final int id;
	public int index;
	public int count;
	public HandicapFindDataVO findData;
	public ArrayList entries;
	public ArrayList branches;
	public ArrayList special;

	public HandicapFindDetail(int id) {
		this.id = id;
	}

	public HandicapFindDataVO getFindData() {
		return findData;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public ArrayList getBranches() {
		return branches;
	}
	
	public ArrayList getSpecial() {
		return special;
	}

	public void setFindData(HandicapFindDataVO findData) {
		this.findData = findData;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public void setBranches(ArrayList branches) {
		this.branches = branches;
	}

	public void setSpecial(ArrayList special) {
		this.special = special;
	}
}
