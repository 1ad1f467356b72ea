/*
 * Holds a fixed table of seven attribute resource ids in one public static array that anything can
 * read.
 */
package app.theme;

public final class ThemeAttributes {

    public static final int[] attrIds = {
                    2130969236,
                    2130969237,
                    2130969238,
                    2130969239,
                    2130969240,
                    2130969241,
                    2130969242
    };

}
