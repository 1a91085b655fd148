/*
 * Maps each PieceShape.Side ordinal to a switch case number: TOP 1, RIGHT 2, BOTTOM 3, LEFT 4. The
 * array is sized by values().length and filled when the class loads, and any ordinal not listed
 * stays 0.
 */
package com.zenlenor.puzzlenationalflaggames;

public final class SideSwitchMap {
    public static final int[] $SwitchMap$com$zenlenor$puzzlenationalflaggames$PieceShape$Side = new int[PieceShape.Side.values().length];

    static {
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PieceShape$Side[PieceShape.Side.TOP.ordinal()] = 1;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PieceShape$Side[PieceShape.Side.RIGHT.ordinal()] = 2;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PieceShape$Side[PieceShape.Side.BOTTOM.ordinal()] = 3;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$PieceShape$Side[PieceShape.Side.LEFT.ordinal()] = 4;
    }
}
