/*
 * Holds three int attribute ids as constants in an abstract holder class.
 */
package app.resources;

public abstract class AttrIds {
    public static final int attrIdOne = 0x7f04002f;
    public static final int attrIdTwo = 0x7f0402a6;
    public static final int attrIdThree = 0x7f040409;
}
