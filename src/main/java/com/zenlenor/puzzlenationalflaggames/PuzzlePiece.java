/*
 * An image view for one jigsaw piece that holds its grid cell, id, sizes, offsets, placed state
 * and per-side connection flags, and works out the bump type on each of its four sides.
 * assignBumps must run on pieces in row-major order, with the list holding exactly the pieces
 * built before this one. The left side copies from the last list entry, and the top side from the
 * entry one row earlier. Sides facing an existing neighbour take the complement of that
 * neighbour's facing bump, and the remaining inner sides are drawn at random.
 */
package com.zenlenor.puzzlenationalflaggames;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Random;

public final class PuzzlePiece extends AppCompatImageView {
    private int xCoord;
    private int yCoord;
    private int col;
    private int row;
    private int idNo;
    private int pieceWidth;
    private int pieceHeight;
    private int widthWithoutOffset;
    private int heightWithoutOffset;
    private Bitmap borderPuzzleBitmap;
    private int offsetXLeft;
    private int offsetYBottom;
    private int offsetYTop;
    private int offsetXRight;
    private boolean placed;
    private boolean connectedLeft;
    private boolean connectedTop;
    private boolean connectedRight;
    private boolean connectedBottom;
    /**
     * Null until assignBumps or setPieceBumps sets it; until then the side getters return null.
     */
    private BumpType[] pieceBumps;

    public enum BumpType {
        MALE_BUMP,
        NO_BUMP,
        FEMALE_BUMP
    }

    public PuzzlePiece(Context context) {
        super(context);

        Intrinsics.checkParameterIsNotNull(context, "context");

        // Keeps the drawable's aspect ratio when the view sizes its bounds.
        this.setAdjustViewBounds(true);
    }

    // Bump that fits the right bump of the last piece in the list.
    private BumpType chooseRightBump(ArrayList<PuzzlePiece> pieces) {
        // Takes the last list entry as the left neighbour, so the list must not be empty. FEMALE
        // maps to MALE, MALE to FEMALE and NO_BUMP to NO_BUMP. A neighbour with no bumps assigned
        // yields null, which falls through to FEMALE.
        return pieces.get(pieces.size() - 1).getRightBump() == BumpType.FEMALE_BUMP ? BumpType.MALE_BUMP : pieces.get(pieces.size() - 1).getRightBump() == BumpType.MALE_BUMP ? BumpType.FEMALE_BUMP : pieces.get(pieces.size() - 1).getRightBump() == BumpType.NO_BUMP ? BumpType.NO_BUMP : BumpType.FEMALE_BUMP;
    }

    private BumpType randomBump() {
        // Creates a fresh Random on each call and returns only MALE_BUMP or FEMALE_BUMP, never
        // NO_BUMP, so every randomly chosen side gets a bump.
        return new Random().nextBoolean() ? BumpType.MALE_BUMP : BumpType.FEMALE_BUMP;
    }

    public final boolean isConnectedBottom() {
        return this.connectedBottom;
    }

    public final boolean isConnectedLeft() {
        return this.connectedLeft;
    }

    public final boolean isConnectedRight() {
        return this.connectedRight;
    }

    public final Bitmap getBorderPuzzleBitmap() {
        return this.borderPuzzleBitmap;
    }

    public final BumpType getBottomBump() {
        BumpType[] pieceBumps = this.pieceBumps;

        return pieceBumps != null ? pieceBumps[2] : null;
    }

    public final int getCol() {
        return this.col;
    }

    public final int getHeightWithoutOffset() {
        return this.heightWithoutOffset;
    }

    public final int getIdNo() {
        return this.idNo;
    }

    public final BumpType getLeftBump() {
        BumpType[] pieceBumps = this.pieceBumps;

        return pieceBumps != null ? pieceBumps[3] : null;
    }

    public final int getOffsetXLeft() {
        return this.offsetXLeft;
    }

    public final int getOffsetXRight() {
        return this.offsetXRight;
    }

    public final int getOffsetYBottom() {
        return this.offsetYBottom;
    }

    public final int getOffsetYTop() {
        return this.offsetYTop;
    }

    public final BumpType[] getPieceBumps() {
        return this.pieceBumps;
    }

    public final int getPieceHeight() {
        return this.pieceHeight;
    }

    public final int getPieceWidth() {
        return this.pieceWidth;
    }

    public final BumpType getRightBump() {
        BumpType[] pieceBumps = this.pieceBumps;

        return pieceBumps != null ? pieceBumps[1] : null;
    }

    public final int getRow() {
        return this.row;
    }

    public final BumpType getTopBump() {
        BumpType[] pieceBumps = this.pieceBumps;

        return pieceBumps != null ? pieceBumps[0] : null;
    }

    public final int getWidthWithoutOffset() {
        return this.widthWithoutOffset;
    }

    public final int getXCoord() {
        return this.xCoord;
    }

    public final int getYCoord() {
        return this.yCoord;
    }

    public final boolean isConnectedTop() {
        return this.connectedTop;
    }

    public final boolean isPlaced() {
        return this.placed;
    }

    // Bumps are stored as top, right, bottom, left; edges of the puzzle get no bump.
    public final void assignBumps(int columns, int rows, ArrayList<PuzzlePiece> pieces) {
        Intrinsics.checkParameterIsNotNull(pieces, "pieces");

        // Branches are tested in order and the first match wins, so corners are claimed before the
        // edge branches that would also fit them. For example, with 4 columns and 3 rows, the cell
        // at row 0, col 3 skips the second branch and takes the third: no top or right bump, a
        // random bottom, and a left side matched to the previous piece.
        if (this.col == 0 && this.row == 0) {
            BumpType[] bumpTypes = new BumpType[4];

            bumpTypes[0] = BumpType.NO_BUMP;
            bumpTypes[1] = randomBump();
            bumpTypes[2] = randomBump();
            bumpTypes[3] = BumpType.NO_BUMP;

            this.pieceBumps = bumpTypes;
        } else if (this.col != 0 && this.col != columns - 1 && this.row == 0) {
            BumpType pieceBump = BumpType.NO_BUMP;

            this.pieceBumps = new BumpType[]{pieceBump, randomBump(), randomBump(), chooseRightBump(pieces)};
        } else if (this.row == 0 && this.col == columns - 1) {
            BumpType[] bumpTypes = new BumpType[4];

            bumpTypes[1] = bumpTypes[0] = BumpType.NO_BUMP;
            bumpTypes[2] = randomBump();
            bumpTypes[3] = chooseRightBump(pieces);

            this.pieceBumps = bumpTypes;
        } else if (this.col == 0 && this.row != 0 && this.row != rows - 1) {
            this.pieceBumps = new BumpType[]{chooseBottomBump(pieces, (this.row * columns) + this.col - columns), randomBump(), randomBump(), BumpType.NO_BUMP};
        } else if (this.col == 0 && this.row == rows - 1) {
            BumpType[] bumpTypes = new BumpType[4];

            bumpTypes[3] = bumpTypes[2] = BumpType.NO_BUMP;
            bumpTypes[0] = chooseBottomBump(pieces, (this.row * columns) + this.col - columns);
            bumpTypes[1] = randomBump();

            this.pieceBumps = bumpTypes;
        } else if (this.row == rows - 1 && (this.col != 0 && this.col != columns - 1)) {
            this.pieceBumps = new BumpType[]{chooseBottomBump(pieces, (this.row * columns) + this.col - columns), randomBump(), BumpType.NO_BUMP, chooseRightBump(pieces)};
        } else if (this.row == rows - 1 && this.col == columns - 1) {
            BumpType[] bumpTypes = new BumpType[4];

            bumpTypes[2] = bumpTypes[1] = BumpType.NO_BUMP;
            bumpTypes[0] = this.chooseBottomBump(pieces, (this.row * columns) + this.col - columns);
            bumpTypes[3] = this.chooseRightBump(pieces);

            this.pieceBumps = bumpTypes;
        } else if (this.col == columns - 1 && (this.row != 0 && this.row != rows - 1)) {
            this.pieceBumps = new BumpType[]{chooseBottomBump(pieces, (this.row * columns) + this.col - columns), BumpType.NO_BUMP, randomBump(), chooseRightBump(pieces)};
        } else {
            this.pieceBumps = new BumpType[]{chooseBottomBump(pieces, (this.row * columns) + this.col - columns), randomBump(), randomBump(), chooseRightBump(pieces)};
        }
    }

    // Bump that fits the bottom bump of the piece at the given index.
    private BumpType chooseBottomBump(ArrayList<PuzzlePiece> pieces, int index) {
        // Uses the same complement rule as chooseRightBump. The index must point at a piece whose
        // bumps are already assigned, otherwise its null bottom falls through to FEMALE.
        return pieces.get(index).getBottomBump() == BumpType.FEMALE_BUMP ? BumpType.MALE_BUMP : pieces.get(index).getBottomBump() == BumpType.MALE_BUMP ? BumpType.FEMALE_BUMP : pieces.get(index).getBottomBump() == BumpType.NO_BUMP ? BumpType.NO_BUMP : BumpType.FEMALE_BUMP;
    }

    public final void setBorderPuzzleBitmap(Bitmap bitmap) {
        this.borderPuzzleBitmap = bitmap;
    }

    public final void setCol(int column) {
        this.col = column;
    }

    public final void setConnectedBottom(boolean isConnected) {
        this.connectedBottom = isConnected;
    }

    public final void setConnectedLeft(boolean isConnected) {
        this.connectedLeft = isConnected;
    }

    public final void setConnectedRight(boolean isConnected) {
        this.connectedRight = isConnected;
    }

    public final void setConnectedTop(boolean isConnected) {
        this.connectedTop = isConnected;
    }

    public final void setHeightWithoutOffset(int height) {
        this.heightWithoutOffset = height;
    }

    public final void setIdNo(int id) {
        this.idNo = id;
    }

    public final void setOffsetXLeft(int offset) {
        this.offsetXLeft = offset;
    }

    public final void setOffsetXRight(int offset) {
        this.offsetXRight = offset;
    }

    public final void setOffsetYBottom(int offset) {
        this.offsetYBottom = offset;
    }

    public final void setOffsetYTop(int offset) {
        this.offsetYTop = offset;
    }

    /**
     * Stores the given array itself, so later changes the caller makes to it show through the
     * getters.
     */
    public final void setPieceBumps(BumpType[] bumpTypes) {
        this.pieceBumps = bumpTypes;
    }

    public final void setPieceHeight(int height) {
        this.pieceHeight = height;
    }

    public final void setPieceWidth(int width) {
        this.pieceWidth = width;
    }

    public final void setPlaced(boolean isPlaced) {
        this.placed = isPlaced;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    public final void setWidthWithoutOffset(int width) {
        this.widthWithoutOffset = width;
    }

    public final void setXCoord(int coord) {
        this.xCoord = coord;
    }

    public final void setYCoord(int coord) {
        this.yCoord = coord;
    }

    @Override
    public String toString() {
        // For example, idNo 5 gives "PuzzlePiece No 5".
        return "PuzzlePiece No " + this.idNo;
    }

}
