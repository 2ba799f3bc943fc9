/*
 * Plain holder pairing a name with start and end index values.
 */
package app.train.model;

public class IndexedName {
    public String name;
    public int startIndex;
    public int endIndex;
}
