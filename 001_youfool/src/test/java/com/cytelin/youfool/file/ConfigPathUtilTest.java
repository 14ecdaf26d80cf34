/*
 * Checks that path formatting picks its separator from the os.name system property, and that the
 * project path equals the process's working directory.
 */
package com.cytelin.youfool.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

public class ConfigPathUtilTest {

    @Test
    public void formatPathFollowsOsName() {
        String osName = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Windows 10");
            // Both slash kinds in the input become backslashes when the name starts as on Windows,
            // and forward slashes otherwise.
            assertEquals("conf\\app\\a.properties", ConfigPathUtil.formatPath("conf/app\\a.properties"));
            System.setProperty("os.name", "Linux");
            assertEquals("conf/app/a.properties", ConfigPathUtil.formatPath("conf/app\\a.properties"));
        } finally {
            // Restoring os.name in finally keeps a failed assertion from leaving a fake OS name
            // for later tests in the same JVM.
            System.setProperty("os.name", osName);
        }
    }

    @Test
    public void projectPathIsWorkingDirectory() {
        assertEquals(new File("").getAbsolutePath(), ConfigPathUtil.getProjectPath());
    }
}
