/*
 * Checked exception that keeps its message in a field and returns it from getMessage.
 */
package tracking;

public class TrackingException extends Exception {
	public String message;
	
	public TrackingException(String message)  {
		super();
		this.message = message; 
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
