package app.model;

/**
 * Field-only holder of four strings, code, name, phone and memo, all starting null.
 */
public class SimpleRecord {
	public String code;
	public String name;
	public String phone;
	public String memo;
}
