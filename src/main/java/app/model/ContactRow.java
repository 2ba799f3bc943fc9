package app.model;

import java.util.ArrayList;

/**
 * Row of the call-centre list. id 1 is a region header whose entries are its contact rows; id 0 is
 * a contact row whose tokens are branch, phone and SMS.
 */
public class ContactRow {
	public final int id;
	public int index;
	public int count;
	public String[] tokens;
	public ArrayList entries;

	public ContactRow(int id) {
		this.id = id;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public String[] getTokens() {
		return tokens;
	}

	public void setTokens(String[] tokens) {
		this.tokens = tokens;
	}
}
