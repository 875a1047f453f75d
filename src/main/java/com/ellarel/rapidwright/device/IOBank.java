/*
 * Collects the values passed in by its package-private setters; pins and strings are appended to
 * lists that only grow and that keep duplicates in call order.
 */
package com.ellarel.rapidwright.device;

import java.util.ArrayList;
import java.util.List;

/**
 * An IO bank of a package.
 */
public class IOBank {

    private String a;
    private String b;
    private int c;
    private final List<PackagePin> packagePins = new ArrayList<>();
    private final List<String> d = new ArrayList<>();

    void a(String a) {
        this.a = a;
    }

    void b(String b) {
        this.b = b;
    }

    void a(int c) {
        this.c = c;
    }

    void a(PackagePin pin) {
        packagePins.add(pin);
    }

    void c(String d) {
        this.d.add(d);
    }
}
