/*
 * Checks that an exception raised through the host brings up the crash report dialog, and that
 * confirming it sends exactly one report holding the exception's message, then returns to the main
 * screen.
 */
package com.belretix.mobile.features.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.features.core.MainActivity;

import org.junit.Test;

public class CustomCrashReportDialogTest extends AppTest {

    @Test
    public void aCrashShowsTheReportDialogAndTheReportReachesTheServer() {
        start();
        host.crash(new IllegalStateException("boom at the curb"));

        assertTrue(host.top() instanceof CustomCrashReportDialog);
        host.tap("button1");

        assertEquals(1, received("report").size());
        assertTrue(received("report").get(0).toString().contains("boom at the curb"));
        assertTrue(host.top() instanceof MainActivity);
    }
}
