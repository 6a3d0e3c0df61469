/*
 * Loads the system partition's build.prop file into a Properties table once, when load()
 * constructs the object, and then answers lookups from that table. Any failure to open or read the
 * file is thrown to the caller of load().
 */
package com.ralnedor.gpsmessenger;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {

    private final Properties properties;

    private BuildProperties() throws IOException {
        /* Reading Android OS Version Information */
        File versionInfo = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream versionInfoFile = new FileInputStream( versionInfo );
        properties = new Properties();
        properties.load( versionInfoFile );
        versionInfoFile.close();
    }

    public static BuildProperties load() throws IOException {
        return new BuildProperties();
    }

    /**
     * Returns defaultValue when the key is absent from the loaded file.
     */
    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }
}
