/*
 * Runs the troubleshooting checks on a signed-in device. It then resets the master data, which
 * fetches it again and leaves three driver records for the company, and checks for an update
 * without finding one.
 */
package com.belretix.mobile.features.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.data.MobilePakDb;

import org.junit.Test;

public class TroubleshootingActivityTest extends AppTest {

    @Test
    public void theChecksAndToolsWorkOnASignedInDevice() throws Exception {
        signIn();
        host.start("com.belretix.mobile.features.troubleshooting.TroubleshootingActivity");
        // The host is advanced before reading, so the status checks have time to report.
        host.settle(6000);
        assertShows("[text_network_status] OK");
        assertShows("[text_location_status] OK");
        assertShows("[text_scale_status] Disabled");
        assertShows("[text_info] Tasks all sent to the server. All caught up!");
        // Both buttons are disabled on this device.
        assertFalse(host.find("button_clear_pings").isEnabled());
        assertFalse(host.find("button_reset_scale").isEnabled());

        // The fetch count is read first, so the assertion needs exactly one more fetch caused by
        // the reset.
        int masterFetches = received("master").size();
        host.tap("button_reset_master");
        assertEquals(masterFetches + 1, received("master").size());
        assertEquals(3, MobilePakDb.getInstance().getDriverKeyedData(activity.getContentResolver(), "AC").size());

        host.tap("button_check_update");
        // The update check sends the build number, and the server answers that no update is
        // available.
        assertEquals("10008", last("update").get("build").getAsString());
        assertShows("No Update Available");
    }
}
