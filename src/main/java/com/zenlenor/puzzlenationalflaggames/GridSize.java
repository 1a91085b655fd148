/*
 * Holds a grid's row and column counts as a Parcelable so they can travel in a Parcel, and exposes
 * one shared string key through both a static getter and the Companion object. CREATOR rebuilds
 * instances through the private Parcel constructor, which must read the ints in the same order
 * that writeToParcel writes them.
 */
package com.zenlenor.puzzlenationalflaggames;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GridSize
        implements Parcelable {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public final String getTilesKey() {
            return GridSize.getTilesKey();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Unparcels through the private constructor; newArray only allocates an array of null slots of
     * the requested length.
     */
    public static final Creator<GridSize> CREATOR = new Creator() {
        public GridSize createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new GridSize(in) ;
        }

        public GridSize[] newArray(int size) {
            return new GridSize[size];
        }
    };

    private int columns;

    private int rows;

    private static String tilesKey = "mTiles";

    public GridSize(Parcel in, DefaultConstructorMarker marker) {
        this(in);
    }

    public final int getColumns() {
        return this.columns;
    }

    public final int getRows() {
        return this.rows;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Columns go first, then rows; the private Parcel constructor reads in this same order, so
     * changing only one side would swap the two values.
     */
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkParameterIsNotNull(out, "out");
        out.writeInt(this.columns);
        out.writeInt(this.rows);
    }

    private GridSize(Parcel in) {
        this.columns = in.readInt();
        this.rows = in.readInt();
    }

    /**
     * Parameter order is rows then columns, the reverse of the order used in the parcel.
     */
    public GridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public static final String getTilesKey() {
        return tilesKey;
    }


}
