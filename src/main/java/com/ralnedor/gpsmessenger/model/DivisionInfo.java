/*
 * Holds a division id and description, and builds a key string by joining a decrypted part with
 * the key from SessionStore.
 */
package com.ralnedor.gpsmessenger.model;

import com.ralnedor.gpsmessenger.AdminMenu;

public class DivisionInfo {

    /**
     * These two values are the inputs to AdminMenu.decrypt in buildKey, so changing either changes
     * the key.
     */
    private static String encodedPart = "54d57c98c163f27c883cef81bc50348a";
    private static String decodeKey = "Qj7auCuaL5";

    public enum DivisionColumn {
        tDivID, tDescription
    }

    private String divisionId;
    private String description;

    /**
     * Joins the text from AdminMenu.decrypt with SessionStore.buildKey(), so it changes whenever
     * that key changes.
     */
    public static String buildKey() {
        return AdminMenu.decrypt(encodedPart, decodeKey) + SessionStore.buildKey();
    }

    public String getDivisionId() {
        return divisionId;
    }

    public String getDescription() {
        return description;
    }

    public void setDivisionId(String divisionId) {
        this.divisionId = divisionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
