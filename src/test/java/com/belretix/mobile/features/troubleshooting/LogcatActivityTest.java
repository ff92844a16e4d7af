/*
 * Opens the logcat viewer from troubleshooting and filters on the Information level. An ACRA info
 * line must be shown, and every shown line must carry the I/ prefix.
 */
package com.belretix.mobile.features.troubleshooting;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class LogcatActivityTest extends AppTest {

    @Test
    public void theFilterKeepsTheLinesOfTheChosenLevel() throws Exception {
        start();
        host.start("com.belretix.mobile.features.troubleshooting.TroubleshootingActivity");
        host.tap("button_view_logcat");

        host.pick("spnFilter", "Information");
        host.tap("btnFilter");

        String logs = ((TextView) host.find("txtLogs")).getText().toString();
        assertTrue(logs, logs.contains("I/ACRA"));
        // Trimming first stops a trailing newline from producing an empty last line that would
        // fail the prefix check.
        for (String line : logs.trim().split("\n")) {
            assertTrue(line, line.startsWith("I/"));
        }
    }
}
