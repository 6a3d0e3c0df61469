/*
 * The attendance menu's share of the key that the AdminMenu.decrypt chain builds. The app keeps
 * no such part, so it gives none.
 */
package com.ralnedor.gpsmessenger;

public class AbsenMenu {
    public static String getKeyPart() {
        return "";
    }
}
