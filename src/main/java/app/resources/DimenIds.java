/*
 * Holds two int dimension ids as constants in an abstract holder class.
 */
package app.resources;

public abstract class DimenIds {
    public static final int dimenSmall = 0x7f07005f;
    public static final int dimenLarge = 0x7f070060;
}
