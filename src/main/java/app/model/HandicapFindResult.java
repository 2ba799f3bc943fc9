/*
 * Result holder with a final id, public index and count starting at 0, a HandicapFindDataVO and
 * two raw lists. branches can be set but has no getter, so it is read through the field.
 */
package app.model;

import com.fenrorex.safety_keeper.data.HandicapFindDataVO;

import java.util.ArrayList;

public class HandicapFindResult {
	public final int id;
	public int index;
	public int count;
	public HandicapFindDataVO findData;
	public ArrayList entries;
	public ArrayList branches;

	public HandicapFindResult(int id) {
		this.id = id;
	}

	public HandicapFindDataVO getFindData() {
		return findData;
	}

	public ArrayList getEntries() {
		return entries;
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
}
