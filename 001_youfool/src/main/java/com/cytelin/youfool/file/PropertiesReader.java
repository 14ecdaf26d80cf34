/*
 * Loads a properties file from a filesystem path once, at construction, then answers key lookups
 * from that loaded table.
 */
package com.cytelin.youfool.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * read properties file.
 */
public class PropertiesReader {
    private Properties property = new Properties();

    /**
     * If the file cannot be opened or read, the stack trace is printed and the table stays empty,
     * so every lookup returns null; a failure while closing is rethrown unchecked.
     */
    public PropertiesReader(String propertiesPath) {
        try {
            InputStream resourceStream = new FileInputStream(propertiesPath);
            try {
                property.load(resourceStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    resourceStream.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String key) {
        try {
            // Returns null for a key the file did not define.
            return property.getProperty(key);
        } catch (Exception ex) {
            return null;
        }
    }
}
