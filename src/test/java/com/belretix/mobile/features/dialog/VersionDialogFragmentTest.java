/*
 * Configures while the server offers a newer build, dismisses every update prompt, then checks for
 * an update from the version dialog. It accepts the update and expects one download and an install
 * intent whose data comes from the app's file provider authority.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class VersionDialogFragmentTest extends AppTest {

    @Test
    public void aNewerBuildIsDownloadedAndHandedToTheInstaller() {
        server.offerUpdate(10009, false);
        configure("AC", "101", "T10", "RES1");
        // The loop dismisses as many Update Available prompts as appear, whatever their number.
        while (screen().contains("Update Available")) {
            host.tap("button_negative");
        }

        host.menu("version_item");
        assertShows("Mobile-Pak 10.0.08");
        host.tap("button_check_update");
        // The check sends build 10008, which matches the version shown and is below the 10009 the
        // server offers.
        assertEquals("10008", last("update").get("build").getAsString());
        host.tap("button_positive");
        host.settle(3000);

        // The last intent sent outside the app is taken as the installer hand-off.
        Intent install = host.elsewhere().get(host.elsewhere().size() - 1);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.belretix.mobile.files", install.getData().getAuthority());
        assertEquals(1, received("download").size());
    }
}
