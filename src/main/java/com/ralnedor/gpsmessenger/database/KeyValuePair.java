/*
 * Pairs an integer key with a string value, both set once in the constructor and read back through
 * two getters.
 */
package com.ralnedor.gpsmessenger.database;

public class KeyValuePair {
    protected int key;
    protected String value;

    public KeyValuePair(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
