/*
 * Menu entry holding a name, a description and an icon, plus a static buildKey that joins a
 * decrypted part with FaqActivity's API URL.
 */
package com.ralnedor.gpsmessenger.model;

import android.graphics.drawable.Drawable;

import com.ralnedor.gpsmessenger.AdminMenu;
import com.ralnedor.gpsmessenger.FaqActivity;

public class ServiceMenuItem {
    /**
     * These two values are the inputs to AdminMenu.decrypt in buildKey; nothing else in this class
     * reads them.
     */
    private static String encodedPart = "5f17d0d8e06075d6738f4fec169c3cc9";
    private static String decodeKey = "vendor.example";
    private String name;
    private String description;
    private Drawable icon;

    public ServiceMenuItem(String name, String desc, Drawable icon) {
        this.name = name;
        this.description = desc;
        this.icon = icon;
    }

    /**
     * Joins the text from AdminMenu.decrypt with the API URL from FaqActivity. Changing either
     * field changes the result.
     */
    public static String buildKey() {
        return AdminMenu.decrypt(encodedPart, decodeKey) + FaqActivity.getApiUrl();
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
