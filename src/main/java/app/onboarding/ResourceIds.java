/*
 * Holds eight constant int arrays under descriptive names, with one to eight values each.
 */
package app.onboarding;

public abstract class ResourceIds {
    public static final int[] actionBarAttrs = new int[]{
        2130968652, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204
    };
    public static final int[] toolbarAttrs = new int[]{
        2130969013
    };
    public static final int[] buttonAttrs = new int[]{
        2130968822, 2130969945
    };
    public static final int[] cardAttrs = new int[]{
        2130968653, 2130969915, 2130969923, 2130969997, 2130969998, 2130969999, 2130970000,
        2130970004
    };
    public static final int[] textAttrs = new int[]{
        2130968819, 2130969704, 2130969813
    };
    /**
     * The only array that mixes a value of a different range with the others.
     */
    public static final int[] dialogAttrs = new int[]{
        16842927, 2130968810, 2130969213, 2130969214, 2130969813, 2130969955
    };
    public static final int[] pickerAttrs = new int[]{
        2130968647, 2130968649, 2130968650, 2130969813
    };
    public static final int[] chipAttrs = new int[]{
        2130969062
    };
}
