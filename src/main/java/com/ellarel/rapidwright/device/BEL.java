/*
 * Holds the name of a basic element, set once by the package-private constructor.
 */
package com.ellarel.rapidwright.device;

/**
 * A basic element of a site type.
 */
public class BEL {

    private final String name;

    BEL(String name) {
        this.name = name;
    }

    /** @return The name of the BEL. */
    public String getName() {
        return name;
    }
}
