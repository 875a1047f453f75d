/*
 * One site type read by c.a_6. The constructor builds, once, its enum, a map from pin name to
 * index, and its BELs both by position and by name.
 */
package com.ellarel.rapidwright.device;

import java.util.HashMap;
import java.util.Map;

/**
 * A site type of a device.
 */
public class j {

    private final SiteTypeEnum type;
    private final Map<String, Integer> pinIndexes = new HashMap<>();
    private final BEL[] bels;
    private final Map<String, BEL> belsByName = new HashMap<>();

    j(String name, String[] pinNames, String[] belNames) {
        SiteTypeEnum t = null;
        // Scans every enum value in turn; if no value matches, type stays null and nothing is
        // thrown.
        for (SiteTypeEnum e : SiteTypeEnum.values()) {
            if (e.name().equals(name)) t = e;
        }
        type = t;
        for (int i = 0; i < pinNames.length; i++) {
            // A repeated pin name keeps its last index.
            pinIndexes.put(pinNames[i], i);
        }
        bels = new BEL[belNames.length];
        for (int i = 0; i < belNames.length; i++) {
            bels[i] = new BEL(belNames[i]);
            // A repeated BEL name keeps both BELs in the array but only the last one in the map.
            belsByName.put(belNames[i], bels[i]);
        }
    }

    /** @return The site type enum, or null if the name is no enum value. */
    public SiteTypeEnum a_4() {
        return type;
    }

    /** @return The BEL of that name, or null. */
    public BEL a_15(String belName) {
        return belsByName.get(belName);
    }

    /** @return All BELs of the site type. */
    public BEL[] a_7() {
        return bels;
    }

    /** @return The index of the pin of that name, or -1. */
    public int b(String pinName) {
        return pinIndexes.getOrDefault(pinName, -1);
    }
}
