/*
 * Lists the four sides of a square piece as enum constants.
 */
package com.zenlenor.puzzlenationalflaggames;

public final class PieceShape {
    public enum Side {
        TOP,
        RIGHT,
        BOTTOM,
        LEFT
    }
}
