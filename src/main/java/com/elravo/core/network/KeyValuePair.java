/*
 * Immutable name/value pair that Utils.encodeQs turns into query or form text; neither part is
 * checked for null.
 */
package com.elravo.core.network;

/**
 * One request parameter.
 */
public class KeyValuePair {
    private final String name;
    private final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
