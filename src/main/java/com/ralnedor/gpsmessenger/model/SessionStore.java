/*
 * Holds session data in static fields, read through static getters: location, timestamp, address,
 * city, session name, role, phone and server id. Because every field is static, one copy is shared
 * by the whole process. buildKey joins a decrypted part with AbsenMenu's key part.
 */
package com.ralnedor.gpsmessenger.model;

import com.ralnedor.gpsmessenger.AbsenMenu;
import com.ralnedor.gpsmessenger.AdminMenu;

public class SessionStore {
    /**
     * These two values are the inputs to AdminMenu.decrypt in buildKey, which
     * DivisionInfo.buildKey also relies on.
     */
    private static String encodedPart = "3fa3027958965ccbb704b27f55b49839";
    private static String decodeKey = "tMajpldQ7m";

    /**
     * Unassigned fields keep the Java defaults of 0.0, 0 and null, so callers of the string
     * getters must handle null.
     */
    private static double latitude;
    private static double longitude;
    private static long timestamp;
    private static String address;
    private static String city;
    private static String sessionName;
    private static String role;
    private static String phone;
    private static String serverId;

    /**
     * Joins the text from AdminMenu.decrypt with AbsenMenu.getKeyPart(); DivisionInfo.buildKey
     * builds on this result.
     */
    public static String buildKey() {
        return AdminMenu.decrypt(encodedPart, decodeKey) + AbsenMenu.getKeyPart();
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static String getAddress() {
        return address;
    }

    public static String getCity() {
        return city;
    }

    public static String getPhone() {
        return phone;
    }

    public static String getRole() {
        return role;
    }

    public static String getSessionName() {
        return sessionName;
    }

    public static String getServerId() {
        return serverId;
    }
}
