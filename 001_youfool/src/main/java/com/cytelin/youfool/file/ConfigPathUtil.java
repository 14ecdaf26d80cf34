/*
 * Static helpers that read JVM system properties and the context class loader to describe the
 * running environment and normalise path separators.
 */
package com.cytelin.youfool.file;

public class ConfigPathUtil {
    public static String getOsName() {
        return System.getProperty("os.name");
    }

    public static String formatPath(String path){
        String osName = getOsName();

        // On Windows, forward slashes become backslashes; on Linux, the reverse; any other OS name
        // returns the path unchanged.
        if(osName.toLowerCase().contains("windows")) {
            path = path.replace("/", "\\");
        } else if (osName.toLowerCase().contains("linux")) {
            path = path.replace("\\", "/");
        }
        return path;
    }

    public static String getWebPath(){
        return Thread.currentThread().getContextClassLoader().getResource("/").getPath();
    }

    public static String getProjectPath(){
        return System.getProperty("user.dir");
    }
}
