/*
 * Pairs a one-element attribute id array with the index of its only entry.
 */
package app.styles;

public abstract class StyleableIds {
    public static final int firstIndex = 0;
    public static final int[] attributes = {16842948};
}
