/*
 * Holds two shared static strings; environment also keys a decrypt in
 * MiscellaneousInfoActivity.buildKey.
 */
package com.ralnedor.gpsmessenger.helpers;

public class ServerConfig {
    public static String hashKey = "5ec1c58a45942576c7f3153d85396728";
    public static String environment = "prod1";
}
