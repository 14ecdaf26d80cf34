/*
 * Writes a one-key properties file into a JUnit temporary folder and checks lookups for a present
 * key, an absent key and a file that was never created.
 */
package com.cytelin.youfool.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PropertiesReaderTest {

    @TempDir
    File dir;

    @Test
    public void readsKeysAndGivesNullForMissing() throws Exception {
        File file = new File(dir, "app.properties");
        Files.write(file.toPath(), "name=youfool\n".getBytes("ISO-8859-1"));

        PropertiesReader reader = new PropertiesReader(file.getPath());
        assertEquals("youfool", reader.getProperty("name"));
        assertNull(reader.getProperty("missing"));
        // Building a reader on a file that does not exist must not throw, and every lookup on it
        // is expected to give null.
        assertNull(new PropertiesReader(new File(dir, "none.properties").getPath()).getProperty("name"));
    }
}
