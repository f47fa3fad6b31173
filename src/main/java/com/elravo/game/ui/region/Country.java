/*
 * Pairs a region's display name with its ISO code; the constructor takes the code first.
 */
package com.elravo.game.ui.region;

public final class Country {
    public String name;
    public String isoCode;

    public Country(String isoCode, String name) {
        this.name = name;
        this.isoCode = isoCode;
    }
}
