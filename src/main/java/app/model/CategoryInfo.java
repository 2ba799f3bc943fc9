/*
 * Mutable holder of string fields whose constructor presets category to "CA" and leaves the rest
 * null.
 */
package app.model;

public class CategoryInfo {
	public String region;
	public String category;
	public String kind;
	public String name;
	public String code;
	public String phone;
	public String label;
	public String extra;
	
	public CategoryInfo() {
		category = "CA";
	}
}
