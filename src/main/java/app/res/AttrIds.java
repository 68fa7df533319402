/*
 * Holds an integer id array and three index constants for positions within it.
 */
package app.res;

public final class AttrIds {
    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;
    public static final int[] attributeIds = {16843039, 16843040, 2130903460};
}
