/*
 * Holds the pieces of a parsed part name, built by PartNameTools, and maps its family to one
 * architecture family per series.
 */
package com.ellarel.rapidwright.device;

/**
 * A part name split into its device, package and family.
 */
public class Part {

    private final String name;
    private final String device;
    private final String pkg;
    private final FamilyType family;

    Part(String name, String device, String pkg, FamilyType family) {
        this.name = name;
        this.device = device;
        this.pkg = pkg;
        this.family = family;
    }

    /** @return The part name as given. */
    public String getName() {
        return name;
    }

    /** @return The device name (e.g. xc7z020). */
    public String getDevice() {
        return device;
    }

    /** @return The package name (e.g. clg400), or null for a bare device name. */
    public String getPkg() {
        return pkg;
    }

    /** @return The family of the part. */
    public FamilyType getFamily() {
        return family;
    }

    /** @return The architecture of the part: one family per series. */
    public FamilyType getArchitecture() {
        // The family is mapped to its series first, so ZYNQ gives ARTIX7 and ZYNQUPLUS gives
        // KINTEXUPLUS; the default branch is reached only for Versal.
        switch (PartNameTools.getSeriesFromFamilyType(family)) {
            case Series7: return FamilyType.ARTIX7;
            case UltraScale: return FamilyType.KINTEXU;
            case UltraScalePlus: return FamilyType.KINTEXUPLUS;
            default: return FamilyType.VERSAL;
        }
    }
}
