/*
 * Holds a site's name, type object, tile and index, set through package-private setters, and
 * answers type, BEL and pin look-ups by passing them to the type object. A static table with one
 * map per family is built when the class loads.
 */
package com.ellarel.rapidwright.device;

import java.util.HashMap;
import java.util.Map;

/**
 * A site of a tile.
 */
public class Site {

    /** For each family ordinal, the fixed site types that can also host a site type. */
    @SuppressWarnings("unchecked")
    static final Map<SiteTypeEnum, SiteTypeEnum[]>[] a_8 = new Map[FamilyType.values().length];

    static {
        // Every family gets its own map with the same single entry, SLICEL to SLICEM, so the array
        // is indexed by FamilyType ordinal and has no null slots.
        for (int i = 0; i < a_8.length; i++) {
            a_8[i] = new HashMap<>();
            a_8[i].put(SiteTypeEnum.SLICEL, new SiteTypeEnum[] {SiteTypeEnum.SLICEM});
        }
    }

    private int word;
    private String name;
    private j type;
    private Tile tile;
    private int index;
    int a_6;

    void b(int word) {
        this.word = word;
    }

    void a(String name) {
        this.name = name;
    }

    void a(j type) {
        this.type = type;
    }

    void a(Tile tile) {
        this.tile = tile;
    }

    void a(int index) {
        this.index = index;
    }

    /** @return The name of the site. */
    public String getName() {
        return name;
    }

    /** @return The tile of the site. */
    public Tile getTile() {
        return tile;
    }

    /** @return The type of the site. */
    public SiteTypeEnum getSiteTypeEnum() {
        // Needs a(j) to have run first; with no type set, this and the look-ups below throw
        // NullPointerException.
        return type.a_4();
    }

    /**
     * Gets a BEL of the site by name.
     * @param belName The name of the BEL.
     * @return The BEL, or null if the site has no such BEL.
     */
    public BEL getBEL(String belName) {
        return type.a_15(belName);
    }

    /**
     * Gets the index of a site pin by name.
     * @param pinName The name of the pin.
     * @return The pin index, or -1 if the site has no such pin.
     */
    public int getPinIndex(String pinName) {
        return type.b(pinName);
    }

    @Override
    public String toString() {
        return name;
    }
}
