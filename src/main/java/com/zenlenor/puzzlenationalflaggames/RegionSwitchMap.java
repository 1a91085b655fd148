/*
 * Maps each Puzzle.Region ordinal to a switch case number from 1 to 5 in a fixed order that
 * differs from the enum's own: ASIA gets 1 and AFRICA 2, although AFRICA is declared first. The
 * array is sized by values().length and filled when the class loads.
 */
package com.zenlenor.puzzlenationalflaggames;

public final class RegionSwitchMap {
    public static final int[] $SwitchMap$com$zenlenor$puzzlenationalflaggames$Puzzle$Region = new int[Puzzle.Region.values().length];

    static {
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$Puzzle$Region[Puzzle.Region.ASIA.ordinal()] = 1;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$Puzzle$Region[Puzzle.Region.AFRICA.ordinal()] = 2;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$Puzzle$Region[Puzzle.Region.EUROPE.ordinal()] = 3;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$Puzzle$Region[Puzzle.Region.AMERICA.ordinal()] = 4;
        $SwitchMap$com$zenlenor$puzzlenationalflaggames$Puzzle$Region[Puzzle.Region.OCEANIA.ordinal()] = 5;
    }
}
