/*
 * Holds a token array and a raw entries list. The array is kept and returned by reference, not
 * copied.
 */
package app.model;

import java.util.ArrayList;

public class RouteSlots {
	public final int id;
	public int index;
	public int count;
	public String[] tokens;
	public ArrayList entries;

	/**
	 * The constructor argument goes to id, leaving the index field at 0.
	 */
	public RouteSlots(int index) {
		this.id = index;
	}

	public String[] getTokens() {
		return tokens;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public void setTokens(String[] tokens) {
		this.tokens = tokens;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}
}
