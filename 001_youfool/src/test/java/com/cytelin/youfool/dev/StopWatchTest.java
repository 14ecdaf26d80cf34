/*
 * Checks the stop watch's text report: after two sleeps, two clicks and a stop, the report must
 * have the running-time summary near the top, and one row per click and one for the stop, each
 * ending in its label.
 */
package com.cytelin.youfool.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class StopWatchTest {

    @Test
    public void reportHasRowPerClickStopAndSummary() throws Exception {
        StopWatch watch = new StopWatch("build");
        Thread.sleep(20);
        watch.click("compile");
        Thread.sleep(20);
        watch.click();
        watch.stop();

        String[] lines = watch.toString().split("\n");
        // Six lines: rows 3 to 5 are the two clicks and the stop, and the lines before them hold
        // the summary on row 1.
        assertEquals(6, lines.length);
        assertTrue(lines[1].startsWith("StopWatch 'build': Running Time = "));
        assertTrue(lines[3].endsWith("\tcompile"));
        // The unnamed click is expected to show 2 as its label.
        assertTrue(lines[4].endsWith("\t2"));
        assertTrue(lines[5].endsWith("\tStop Watching."));
    }
}
