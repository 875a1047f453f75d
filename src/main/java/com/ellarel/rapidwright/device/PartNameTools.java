/*
 * Turns a part or device name into a Part by matching it first against a 7-series pattern and then
 * against a pattern for the dash-separated families, reading the device, package and family from
 * the regex groups.
 */
package com.ellarel.rapidwright.device;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses part names into {@link Part} objects.
 */
public class PartNameTools {

    /** 7-series parts join device and package: {@code xc7z020clg400-1}. */
    private static final Pattern SERIES7 = Pattern.compile("(xc7([akvz])x?\\d+t?)([a-z]+\\d+)?(-.*)?");

    /** Other parts separate them with dashes: {@code xcvu9p-flgb2104-2-i}. */
    private static final Pattern OTHERS = Pattern.compile("((xczu|xcku|xcvu|xcv[cemhp]|xqv[cemhp]|xqrv[cemhp])[^-]*)(-([^-]+))?(-.*)?");

    /**
     * Parses a part name or a bare device name.
     * @param partName The part or device name.
     * @return The part, or null if no family prefix matches.
     */
    public static Part getPart(String partName) {
        // Matching runs on the lower-cased name, while the Part keeps the name as given.
        String name = partName.toLowerCase();
        Matcher m = SERIES7.matcher(name);
        if (m.matches()) {
            FamilyType family;
            switch (m.group(2)) {
                case "a": family = FamilyType.ARTIX7; break;
                case "k": family = FamilyType.KINTEX7; break;
                case "v": family = FamilyType.VIRTEX7; break;
                default: family = FamilyType.ZYNQ;
            }
            // For xc7z020clg400-1, group 1 is xc7z020, group 2 is z, which gives ZYNQ, and group 3
            // is clg400.
            return new Part(partName, m.group(1), m.group(3), family);
        }
        m = OTHERS.matcher(name);
        if (!m.matches()) return null;
        String device = m.group(1);
        // A trailing p on the device picks the plus family: xcvu9p gives VIRTEXUPLUS, while
        // xcku040 gives KINTEXU.
        boolean plus = device.endsWith("p");
        FamilyType family;
        switch (m.group(2)) {
            case "xczu": family = FamilyType.ZYNQUPLUS; break;
            case "xcku": family = plus ? FamilyType.KINTEXUPLUS : FamilyType.KINTEXU; break;
            case "xcvu": family = plus ? FamilyType.VIRTEXUPLUS : FamilyType.VIRTEXU; break;
            default: family = FamilyType.VERSAL;
        }
        // Group 4 is the text between the first and second dash, so xcvu9p-flgb2104-2-i gives
        // package flgb2104 and a bare xcvu9p gives null.
        return new Part(partName, device, m.group(4), family);
    }

    /**
     * Gets the series a family belongs to.
     * @param type The family.
     * @return The series of the family.
     */
    public static Series getSeriesFromFamilyType(FamilyType type) {
        switch (type) {
            case ARTIX7: case KINTEX7: case VIRTEX7: case ZYNQ: return Series.Series7;
            case KINTEXU: case VIRTEXU: return Series.UltraScale;
            case VERSAL: return Series.Versal;
            // The default covers the three plus families.
            default: return Series.UltraScalePlus;
        }
    }
}
