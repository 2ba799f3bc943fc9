/*
 * Holds a token array and a raw entries list under a final id, which comes from the constructor
 * argument named index. tokens has only a setter and is read through its field.
 */
package app.model;

import java.util.ArrayList;

public class RouteTokens {
	public final int id;
	public int index;
	public int count;
	public String[] tokens;
	public ArrayList entries;

	public RouteTokens(int index) {
		this.id = index;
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
