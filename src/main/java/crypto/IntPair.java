/*
 * Two mutable int fields that together hold one returned pair.
 */
package crypto;

public class IntPair {
	public int first = 0;
	public int second = 0;
}
