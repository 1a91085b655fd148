package com.zenlenor.puzzlenationalflaggames;

/**
 * Attribute ids of a styleable.
 */

public final class StyleAttrs {
    /**
     * Kept in ascending order. TypedArray indexes follow these array positions.
     */
    public static final int[] attrIds = new int[]{2130968917,2130968978,2130968980};
}
