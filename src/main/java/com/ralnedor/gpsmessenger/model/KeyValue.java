/*
 * Pairs a key string with a value string, both fixed in the constructor.
 */
package com.ralnedor.gpsmessenger.model;

public class KeyValue {
    protected String key;
    protected String value;
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value; 
    }

    public String getValue() {
        return value;
    } 

    public String getKey() {
        return key;
    }
}
