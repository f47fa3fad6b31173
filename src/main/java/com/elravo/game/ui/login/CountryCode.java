/*
 * Holds a country code with its display name, and recognizes China by the code "CN" or "86",
 * ignoring case.
 */
package com.elravo.game.ui.login;

public final class CountryCode {

    public final String code;
    public final String name;

    public CountryCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public final boolean isChina() {
        return "CN".equalsIgnoreCase(this.code) || "86".equalsIgnoreCase(this.code);
    }
}
