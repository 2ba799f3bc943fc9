/*
 * Holds one ServiceRecord target and a raw entries list under a final id.
 */
package app.model;

import java.util.ArrayList;

public class RouteCandidate {
	public final int id;
	public int index;
	public int count;
	public ServiceRecord target;
	public ArrayList entries;

	/**
	 * The argument named index is stored in id; the index field itself stays 0 until assigned.
	 */
	public RouteCandidate(int index) {
		this.id = index;
	}

	public ServiceRecord getTarget() {
		return target;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public void setTarget(ServiceRecord target) {
		this.target = target;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}
}
