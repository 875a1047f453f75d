/*
 * Holds one SLR's id, master flag, corner tiles, config order, clock regions and clock region
 * counts, filled through package-private setters. Tile membership is a rectangle test on the two
 * corners, so both corners must be set before containsTile runs, or it throws
 * NullPointerException.
 */
package com.ellarel.rapidwright.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A super logic region: one die of a device.
 */
public class SLR {

    private int id;
    private boolean master;
    private Tile corner;
    private Tile otherCorner;
    private int configOrder;
    private final List<ClockRegion> clockRegions = new ArrayList<>();
    private int clockRegionRows;
    private int clockRegionColumns;

    void a(int id) {
        this.id = id;
    }

    void a(boolean master) {
        this.master = master;
    }

    void a(Tile corner) {
        this.corner = corner;
    }

    void b(Tile otherCorner) {
        this.otherCorner = otherCorner;
    }

    void d(int configOrder) {
        this.configOrder = configOrder;
    }

    void a(ClockRegion clockRegion) {
        // Regions are appended in call order; the getter returns this same list, so changes made
        // through it show up here.
        clockRegions.add(clockRegion);
    }

    void b(int clockRegionRows) {
        this.clockRegionRows = clockRegionRows;
    }

    void c(int clockRegionColumns) {
        this.clockRegionColumns = clockRegionColumns;
    }

    /**
     * Checks whether a tile lies in the rectangle that the two corners span, whichever corner is which.
     * @param tile The tile to check.
     * @return True if the tile lies in this SLR.
     */
    public boolean containsTile(Tile tile) {
        // The bounds are inclusive: with corners at row 0, column 0 and row 149, column 99, a tile
        // at row 149 is inside and one at row 150 is not.
        return within(tile.getRow(), corner.getRow(), otherCorner.getRow())
                && within(tile.getColumn(), corner.getColumn(), otherCorner.getColumn());
    }

    private static boolean within(int value, int bound, int otherBound) {
        return value >= Math.min(bound, otherBound) && value <= Math.max(bound, otherBound);
    }

    /** @return The clock regions in this SLR. */
    public List<ClockRegion> getClockRegions() {
        return clockRegions;
    }

    /** @return The index of the SLR. */
    public int getId() {
        return id;
    }

    /** @return True if this is the master SLR. */
    public boolean isMasterSLR() {
        return master;
    }

    /** @return The number of clock region rows in this SLR. */
    public int getNumOfClockRegionRows() {
        return clockRegionRows;
    }

    /** @return The number of clock region columns in this SLR. */
    public int getNumOfClockRegionColumns() {
        return clockRegionColumns;
    }

    @Override
    public String toString() {
        // The id stays 0 until a(int) runs, so an unset SLR prints as SLR0.
        return "SLR" + id;
    }
}
