/*
 * Keeps a package's pins by name, along with pin names, bank pin names and IO banks, all filled
 * through package-private overloads of a. Pin and site look-ups go through the name map.
 */
package com.ellarel.rapidwright.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A package of a device: its pins and the sites they reach.
 */
public class Package {

    private final Device device;
    private final String name;
    /**
     * Stored as passed, without a copy.
     */
    private String[] pinNames;
    private final Map<String, PackagePin> packagePins = new HashMap<>();
    private final Set<String> pinsInBanks = new HashSet<>();
    private final List<IOBank> banks = new ArrayList<>();

    /**
     * Creates an empty package of a device.
     * @param device The device.
     * @param name The package name.
     */
    public Package(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    /** @return The name of the package. */
    public String getName() {
        return name;
    }

    void a(String[] pinNames) {
        this.pinNames = pinNames;
    }

    PackagePin a(String pinName, Site site, BEL bel, String c) {
        PackagePin pin = new PackagePin(pinName, site, bel, c);
        // A second pin with the same name replaces the first in the map.
        packagePins.put(pinName, pin);
        return pin;
    }

    void a(String pinName) {
        // A set, so adding the same pin name twice keeps one entry.
        pinsInBanks.add(pinName);
    }

    void a(IOBank bank) {
        // Banks keep their order of addition and any duplicates.
        banks.add(bank);
    }

    /**
     * Gets a package pin by name.
     * @param pinName The name of the pin.
     * @return The package pin, or null if there is no such pin.
     */
    public PackagePin getPackagePin(String pinName) {
        return packagePins.get(pinName);
    }

    /**
     * Gets the site a package pin reaches.
     * @param pinName The name of the pin.
     * @return The site, or null for an unknown pin or a pin without a site.
     */
    public Site getSiteFromPackagePin(String pinName) {
        PackagePin pin = packagePins.get(pinName);
        return pin == null ? null : pin.getSite();
    }

    @Override
    public String toString() {
        return name;
    }
}
