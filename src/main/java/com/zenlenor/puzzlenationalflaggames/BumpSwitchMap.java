/*
 * Maps each PuzzlePiece.BumpType ordinal to a switch case number: NO_BUMP 1, MALE_BUMP 2,
 * FEMALE_BUMP 3. These numbers do not follow declaration order, where MALE_BUMP comes first.
 */
package com.zenlenor.puzzlenationalflaggames;

public final class BumpSwitchMap {
    public static final int[] $SwitchMap$com$zenlenor$puzzlenationalflaggames$PuzzlePiece$BumpType = new int[PuzzlePiece.BumpType.values().length];

    static {
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PuzzlePiece$BumpType[PuzzlePiece.BumpType.NO_BUMP.ordinal()] = 1;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PuzzlePiece$BumpType[PuzzlePiece.BumpType.MALE_BUMP.ordinal()] = 2;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PuzzlePiece$BumpType[PuzzlePiece.BumpType.FEMALE_BUMP.ordinal()] = 3;
    }
}
