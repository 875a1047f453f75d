/*
 * Holds a package pin's name, site and BEL from its constructor, plus further values set later
 * through package-private setters.
 */
package com.ellarel.rapidwright.device;

/**
 * A pin of a package.
 */
public class PackagePin {

    private final String name;
    private final Site site;
    private final BEL bel;
    private final String c;
    private String a;
    private String b;
    private int d;
    /**
     * Integer rather than int, so a bank that was never set stays null instead of reading as 0;
     * the same holds for otherBank.
     */
    private Integer bank;
    private Integer otherBank;

    PackagePin(String name, Site site, BEL bel, String c) {
        this.name = name;
        this.site = site;
        this.bel = bel;
        this.c = c;
    }

    void a(String a) {
        this.a = a;
    }

    void b(String b) {
        this.b = b;
    }

    void a(int d) {
        this.d = d;
    }

    void a(Integer bank) {
        this.bank = bank;
    }

    void b(Integer otherBank) {
        this.otherBank = otherBank;
    }

    /** @return The name of the pin. */
    public String getName() {
        return name;
    }

    /** @return The site the pin reaches, or null. */
    public Site getSite() {
        return site;
    }

    /** @return The BEL of the site the pin reaches, or null. */
    public BEL getBEL() {
        return bel;
    }
}
