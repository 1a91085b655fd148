/*
 * Lists the two puzzle modes, SLIDE and JIGSAW, as fixed enum constants.
 */
package com.zenlenor.puzzlenationalflaggames;

public enum PuzzleMode {
    SLIDE,
    JIGSAW
}
