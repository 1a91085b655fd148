/*
 * A Parcelable record for one puzzle: title, index, image, tile count, a time in milliseconds,
 * stars, a lock flag, an optional orientation and a required region. writeToParcel and
 * PuzzleCreator.createFromParcel must write and read the fields in the same order. Enums travel by
 * name, so renaming a constant breaks parcels written earlier. The eleven-argument constructor and
 * the no-argument one follow the Kotlin default-argument pattern, and Companion exposes the static
 * name and size limits.
 */
package com.zenlenor.puzzlenationalflaggames;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Puzzle implements Parcelable {
    /**
     * Android looks up this field by name to rebuild Puzzle objects from a Parcel.
     */
    public final static Parcelable.Creator<Puzzle> CREATOR = new PuzzleCreator();
    private static String defaultName = "Puzzle";

    private int stars;
    private Region region;
    private int image;
    private int index;
    private String title;
    private int tileCount;
    private long timeMillis;
    private Orientation orientation;
    private boolean locked;

    public Puzzle(String title, int index, int image, int tileCount, long timeMillis, int stars, boolean locked, Orientation orientation, Region region) {
        // Region must be non-null because writeToParcel writes region.name() with no presence
        // flag; orientation, by contrast, may be null.
        Intrinsics.checkParameterIsNotNull(region, "puzzleCategory");
        this.title = title;
        this.index = index;
        this.image = image;
        this.tileCount = tileCount;
        this.timeMillis = timeMillis;
        this.stars = stars;
        this.locked = locked;
        this.orientation = orientation;
        this.region = region;

    }

    // Replaces each argument whose bit is set in defaultsMask with its default value.
    public Puzzle(String title, int index, int image, int tileCount, long timeMillis, int stars, boolean locked, Orientation orientation, Region region, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits follow parameter order, from 1 for title to 0x100 for region. For example, mask
        // 0x41 sets title to null and locked to false and keeps the rest. A set 0x100 bit
        // substitutes Region.EUROPE, so a null region is accepted here only when that bit is set.
        this((defaultsMask & 1) != 0 ? null : title, (defaultsMask & 2) != 0 ? 0 : index, (defaultsMask & 4) != 0 ? 0 : image, (defaultsMask & 8) != 0 ? 0 : tileCount,
                (defaultsMask & 0x10) != 0 ? 0L : timeMillis, (defaultsMask & 0x20) != 0 ? 0 : stars, (defaultsMask & 0x40) == 0 ? locked : false,
                (defaultsMask & 0x80) == 0 ? orientation : null, (defaultsMask & 0x100) != 0 ? Region.EUROPE : region);
    }

    public static final int getMinSize() {
        return minSize;
    }

    public static final String getDefaultName() {
        return defaultName;
    }

    public static final int getMaxSize() {
        return maxSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.title);
        parcel.writeInt(this.index);
        parcel.writeInt(this.image);
        parcel.writeInt(this.tileCount);
        parcel.writeLong(this.timeMillis);
        parcel.writeInt(this.stars);
        parcel.writeInt(this.locked ? 1 : 0);
        Orientation orientation = this.orientation;
        // A leading 1 or 0 flags whether an orientation name follows, which lets a null
        // orientation round-trip.
        if (orientation != null) {
            parcel.writeInt(1);
            parcel.writeString(orientation.name());
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.region.name());
    }

    public static final class PuzzleCreator implements Parcelable.Creator<Puzzle> {

        @Override
        public final Puzzle createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates arguments left to right, matching the write order: title, index,
            // image, tileCount, timeMillis, stars, locked, the orientation flag and then its name,
            // and finally region.
            return new Puzzle(parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0 ? Orientation.valueOf(parcel.readString()) : null, Region.valueOf(parcel.readString()));
        }

        @Override
        public final Puzzle[] newArray(int i) {
            return new Puzzle[i];
        }
    }

    /**
     * Regions are stored in parcels by name, so reordering them is harmless, but renaming one
     * breaks reading older parcels.
     */
    public enum Region {
        AFRICA,
        ASIA,
        AMERICA,
        EUROPE,
        OCEANIA
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * These limits are read through getMaxSize, getMinSize and the Companion.
     */
    private static final int maxSize = 4;

    private static final int minSize = 3;

    public static final Companion Companion = new Companion(null);

    public Puzzle() {
            // Mask 511 is 0x1FF, all nine default bits, so every argument is replaced: null title,
            // zeros, false, null orientation and Region.EUROPE. The null region passed here
            // therefore never reaches the non-null check.
            this(null, 0, 0, 0, 0L, 0, false, null, null, 511, null);
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getStars() {
        return this.stars;
    }

    public final Region getRegion() {
        return this.region;
    }

    public final Orientation getOrientation() {
        return this.orientation;
    }

    public final int getImage() {
        return this.image;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setStars(int stars) {
        this.stars = stars;
    }

    public final void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public final void setRegion(Region region) {
        Intrinsics.checkParameterIsNotNull(region, "<set-?>");
        this.region = region;
    }

    public final void setImage(int image) {
        this.image = image;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Forwards to the static getters, so callers going through Puzzle.Companion see the same
     * values.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getDefaultName() {
            return Puzzle.getDefaultName();
        }

        public final int getMaxSize() {
            return Puzzle.getMaxSize();
        }

        public final int getMinSize() {
            return Puzzle.getMinSize();
        }
    }
}
