/*
 * One tile type read by c: its enum, the site types of its sites in order, and its wire names.
 * Wires can be found by index or by name, through a map that the constructor builds.
 */
package com.ellarel.rapidwright.device;

import java.util.HashMap;
import java.util.Map;

/**
 * A tile type of a device.
 */
public class m {

    private final TileTypeEnum type;
    private final j[] siteTypes;
    private final String[] wireNames;
    private final Map<String, Integer> wireIndexes = new HashMap<>();

    m(TileTypeEnum type, j[] siteTypes, String[] wireNames) {
        this.type = type;
        this.siteTypes = siteTypes;
        this.wireNames = wireNames;
        for (int i = 0; i < wireNames.length; i++) {
            // A repeated wire name maps to its last index.
            wireIndexes.put(wireNames[i], i);
        }
    }

    /** @return The tile type enum. */
    public TileTypeEnum a() {
        return type;
    }

    /** @return The site types of the tile's sites, in order. */
    public j[] a_4() {
        return siteTypes;
    }

    /** @return The wire names, indexed by wire. */
    String[] b() {
        return wireNames;
    }

    /** @return The index of the wire of that name, or null. */
    Integer a(String wireName) {
        // The boxed null returned for an unknown name throws NullPointerException if it is unboxed
        // to int.
        return wireIndexes.get(wireName);
    }
}
