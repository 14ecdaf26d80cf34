/*
 * Prepares inputs in temporary folders, runs the runnable jar as a child Java process from a
 * project folder, and checks the target/assembly.xml and target/README.txt it writes. One test
 * packs the files listed in an increpack.xml. The other starts a local Apache httpd that serves a
 * Subversion repository over HTTP with Basic auth, commits two revisions with the svn client, and
 * packs the changes between them. Every child command goes through run, which merges stderr into
 * stdout and puts the exit code first, so exec can require a zero exit. The svn test needs
 * apache2, svnadmin, htpasswd and svn at the paths it uses.
 */
package com.cytelin.youfool.increpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the runnable jar as users run it, from a fresh project folder.
 */
public class AssemblyHelperIT {

    /**
     * Resolved against the JVM's working directory when the class loads, so the tests must run
     * from the module folder after the jar has been built into target.
     */
    private static final String JAR = new File("target/increpack-jar-with-dependencies.jar").getAbsolutePath();

    @TempDir
    File dir;

    @Test
    public void fileModePacksListedFilesOfTheProject() throws Exception {
        // The folder name matches the project-name argument given to the jar, and the listed paths
        // start with it.
        File project = mkdirs(dir, "assignment");
        // Of the four listed files, dev.properties is removed by the exclude, written relative to
        // the project root with a leading slash, and other.properties belongs to another project.
        // That leaves A.java and app.properties.
        write(new File(project, "increpack.xml"), "<increpack>\n<include>\n"
                + "<file>assignment/src/main/java/com/acme/A.java</file>\n"
                + "<file>assignment/src/main/resources/app.properties</file>\n"
                + "<file>assignment/src/main/resources/dev.properties</file>\n"
                + "<file>other/src/main/resources/other.properties</file>\n"
                + "</include>\n<exclude>\n<file>/src/main/resources/dev.properties</file>\n</exclude>\n</increpack>");

        // The arguments are the id to write into assembly.xml, the project name and the mode.
        exec(project, javaJar("20261211", "assignment", "file"));

        File assembly = new File(project, "target/assembly.xml");
        assertEquals("20261211", new SAXReader().read(assembly).getRootElement().elementText("id"));
        // A .java source becomes its compiled class plus a wildcard for nested classes, under
        // target/classes/.
        assertEquals(Arrays.asList("com/acme/A.class", "com/acme/A$*.class"), includes(assembly, "target/classes/"));
        assertEquals(Arrays.asList("app.properties"), includes(assembly, "src/main/resources/"));
        // A fileSet with nothing to include is still written, with the single include text None.
        assertEquals(Arrays.asList("None"), includes(assembly, "src/main/webapp/"));
        String readMe = read(new File(project, "target/README.txt"));
        // README entries are numbered from 1 and show paths relative to the project, with a
        // leading slash.
        assertTrue(readMe.contains("1. /src/main/java/com/acme/A.java"), readMe);
        assertTrue(readMe.contains("2. /src/main/resources/app.properties"), readMe);
        assertFalse(readMe.contains("dev.properties") || readMe.contains("other.properties"), readMe);
    }

    @Test
    public void svnModePacksChangesBetweenRevisions() throws Exception {
        // a Subversion server: Apache httpd with mod_dav_svn and Basic auth, on a free local port
        File server = mkdirs(dir, "server");
        int port;
        // Binding port 0 lets the OS choose a free port, which is read and released so httpd can
        // listen on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The modules are loaded from this fixed folder of the system's apache2 install.
        String modules = "/usr/lib/apache2/modules/mod_";
        StringBuilder conf = new StringBuilder("ServerRoot " + server + "\nServerName localhost\n"
                + "Listen 127.0.0.1:" + port + "\nPidFile " + server + "/httpd.pid\nErrorLog " + server + "/error.log\n"
                + "User www-data\nGroup www-data\n");
        // mpm_event gives httpd a process model to start with, the auth modules back the Basic
        // auth in the Location block, and dav with dav_svn serve the repository.
        for (String module : new String[]{"mpm_event", "authn_core", "authz_core", "auth_basic", "authn_file",
                "authz_user", "dav", "dav_svn"}) {
            conf.append("LoadModule " + module + "_module " + modules + module + ".so\n");
        }
        // Every request under /repo needs a user listed in the htpasswd file.
        conf.append("<Location /repo>\nDAV svn\nSVNPath " + server + "/repo\nAuthType Basic\nAuthName svn\n"
                + "AuthUserFile " + server + "/htpasswd\nRequire valid-user\n</Location>\n");
        File confFile = new File(server, "httpd.conf");
        write(confFile, conf.toString());
        exec(server, "svnadmin", "create", "repo");
        // -c creates the password file and -b takes the password from the command line instead of
        // prompting.
        exec(server, "htpasswd", "-bc", "htpasswd", "alice", "secret");
        // let the server's User (when started as root) reach and write the repository
        exec(dir, "chmod", "-R", "a+rwX", dir.getPath());
        // With -k start, apache2 returns once the server has started in the background, so the
        // port is polled next.
        exec(server, "/usr/sbin/apache2", "-f", confFile.getPath(), "-k", "start");
        try {
            final int serverPort = port;
            // A connect succeeds only once httpd is listening on the chosen port.
            waitUntil(() -> {
                try (Socket socket = new Socket("127.0.0.1", serverPort)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            String url = "http://127.0.0.1:" + port + "/repo";

            // revision 1: a class and a resource; revision 2: a webapp file
            File first = mkdirs(dir, "first/src/main/java/com/acme");
            write(new File(first, "A.java"), "package com.acme;\npublic class A {\n}\n");
            write(new File(mkdirs(dir, "first/src/main/resources"), "app.properties"), "name=a\n");
            write(new File(mkdirs(dir, "second"), "index.jsp"), "<html></html>\n");
            // Each svn import makes one revision in the fresh repository, so the class and
            // resource are revision 1 and the page is revision 2. The last two flags stop svn from
            // prompting or caching credentials.
            exec(dir, "svn", "import", "first", url + "/assignment", "-m", "add class",
                    "--username", "alice", "--password", "secret", "--non-interactive", "--no-auth-cache");
            exec(dir, "svn", "import", "second", url + "/assignment/src/main/webapp", "-m", "add page",
                    "--username", "alice", "--password", "secret", "--non-interactive", "--no-auth-cache");

            File project = mkdirs(dir, "assignment");
            // After the mode come the repository URL, user name, password, and the first and last
            // revision.
            exec(project, javaJar("20261212", "assignment", "svn", url, "alice", "secret", "1", "2"));

            String readMe = read(new File(project, "target/README.txt"));
            // The README is expected to show each revision's author and message, and each changed
            // path marked NEW with its full repository path.
            for (String text : new String[]{"SVN HISTORIC INFO FROM 1 TO 2", "revision: 1", "revision: 2",
                    "author: alice", "commit message: add class", "commit message: add page",
                    "NEW /assignment/src/main/java/com/acme/A.java", "NEW /assignment/src/main/resources/app.properties",
                    "NEW /assignment/src/main/webapp/index.jsp"}) {
                assertTrue(readMe.contains(text), text + " in " + readMe);
            }
            File assembly = new File(project, "target/assembly.xml");
            // Paths from both revisions go into one assembly and are mapped as in the file-mode
            // test.
            assertEquals(Arrays.asList("com/acme/A.class", "com/acme/A$*.class"), includes(assembly, "target/classes/"));
            assertEquals(Arrays.asList("app.properties"), includes(assembly, "src/main/resources/"));
            assertEquals(Arrays.asList("index.jsp"), includes(assembly, "src/main/webapp/"));

            // a failed log call stops the run with its SVN error, before any file is written
            File denied = mkdirs(dir, "denied");
            // run is used rather than exec because a nonzero exit is expected here.
            String output = run(denied, javaJar("20261213", "assignment", "svn", url, "alice", "wrong", "1", "2"));
            // The run must exit with 1 and include the SVN error code, show no
            // NullPointerException, and leave no target folder behind.
            assertTrue(output.startsWith("1\n") && output.contains("E170001"), output);
            assertFalse(output.contains("NullPointerException"), output);
            assertFalse(new File(denied, "target").exists(), output);
        } finally {
            // Stopping in finally keeps httpd from outliving a failed test. Waiting for the pid
            // file to disappear lets the server shut down before the temporary folder is deleted.
            exec(server, "/usr/sbin/apache2", "-f", confFile.getPath(), "-k", "stop");
            waitUntil(() -> !new File(server, "httpd.pid").exists());
        }
    }

    /**
     * Uses the java binary of the JVM that runs the test, so the child runs on the same Java
     * version.
     */
    private static String[] javaJar(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-jar", JAR));
        command.addAll(Arrays.asList(args));
        return command.toArray(new String[0]);
    }

    private static void exec(File workDir, String... command) throws Exception {
        String result = run(workDir, command);
        assertTrue(result.startsWith("0\n"), String.join(" ", command) + "\n" + result);
    }

    /**
     * Runs the command and returns its exit code, a line break and its output.
     */
    private static String run(File workDir, String... command) throws Exception {
        // Merging stderr puts error text into the returned output. The stream is read to its end
        // before waitFor, so a child with a lot of output cannot block on a full pipe.
        Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
        String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        return process.waitFor() + "\n" + output;
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about ten seconds in all, and returns quietly if
     * the condition never holds. A timeout then shows only through later failures.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The include texts of the fileSet with the given directory.
     */
    private static List<String> includes(File assembly, String directory) throws Exception {
        List<String> texts = new ArrayList<>();
        // Checks every fileSet under fileSets and collects includes only from those whose
        // directory text matches exactly, including the trailing slash.
        for (Element fileSet : new SAXReader().read(assembly).getRootElement().element("fileSets").elements()) {
            if (directory.equals(fileSet.elementText("directory"))) {
                for (Element include : fileSet.element("includes").elements()) {
                    texts.add(include.getText());
                }
            }
        }
        return texts;
    }

    private static File mkdirs(File parent, String path) {
        File file = new File(parent, path);
        // The mkdirs result is ignored, so an existing folder is fine.
        file.mkdirs();
        return file;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
