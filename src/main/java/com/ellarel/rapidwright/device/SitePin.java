/*
 * Pairs a site with a pin name and prints them as site/pin, so a site named SLICE_X1Y0 with pin A
 * prints SLICE_X1Y0/A.
 */
package com.ellarel.rapidwright.device;

/**
 * A pin of a site.
 */
public class SitePin {

    private final Site site;
    private final String pinName;

    /**
     * Creates the pin of a site.
     * @param site The site.
     * @param pinName The name of the pin.
     */
    public SitePin(Site site, String pinName) {
        this.site = site;
        this.pinName = pinName;
    }

    /** @return The site of the pin. */
    public Site getSite() {
        return site;
    }

    /** @return The name of the pin. */
    public String getPinName() {
        return pinName;
    }

    @Override
    public String toString() {
        // A null site makes this throw NullPointerException.
        return site.getName() + "/" + pinName;
    }
}
