/*
 * Holds a clock region's position, name, corner tiles and SLR, filled through package-private
 * setters and read through getters. The device and the approximate centre come from the corner
 * tiles, so the corners must be set before either is used.
 */
package com.ellarel.rapidwright.device;

/**
 * A clock region: a rectangle of tiles between two corner tiles.
 */
public class ClockRegion {

    private int row;
    private int column;
    private String name;
    private Tile upperLeft;
    private Tile lowerRight;
    private SLR slr;

    void a(int row) {
        this.row = row;
    }

    void b(int column) {
        this.column = column;
    }

    void a(String name) {
        this.name = name;
    }

    void a(Tile upperLeft) {
        this.upperLeft = upperLeft;
    }

    void b(Tile lowerRight) {
        this.lowerRight = lowerRight;
    }

    void a(SLR slr) {
        this.slr = slr;
    }

    /** @return The clock region row. */
    public int getRow() {
        return row;
    }

    /** @return The clock region column. */
    public int getColumn() {
        return column;
    }

    /** @return The name of the clock region (e.g. X1Y2). */
    public String getName() {
        return name;
    }

    /** @return The upper left corner tile. */
    public Tile getUpperLeft() {
        return upperLeft;
    }

    /** @return The lower right corner tile. */
    public Tile getLowerRight() {
        return lowerRight;
    }

    /** @return The SLR the clock region lies in. */
    public SLR getSLR() {
        return slr;
    }

    /** @return The device of the clock region, from its corner tiles. */
    public Device getDevice() {
        // Falls back to the lower right corner when the upper left one is unset; with neither set
        // this throws NullPointerException.
        return (upperLeft != null ? upperLeft : lowerRight).getDevice();
    }

    /** @return The tile midway between the corners, or null without them. */
    public Tile getApproximateCenter() {
        if (upperLeft == null || lowerRight == null) return null;
        // Takes integer averages of the corners: corners at row 10, column 5 and row 59, column 30
        // give the tile at row 34, column 17.
        return getDevice().getTile((upperLeft.getRow() + lowerRight.getRow()) / 2,
                (upperLeft.getColumn() + lowerRight.getColumn()) / 2);
    }

    @Override
    public String toString() {
        // Null until a(String) has run.
        return name;
    }
}
