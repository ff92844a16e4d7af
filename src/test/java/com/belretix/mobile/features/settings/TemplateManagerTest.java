/*
 * Checks how the settings template is fetched and stored. After configure alone, nothing has been
 * fetched. The troubleshooting button then requests the template for the company and vehicle, and
 * stores its name and values. A template that lacks a required group is not stored, and signing in
 * still reaches the route.
 */
package com.belretix.mobile.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class TemplateManagerTest extends AppTest {

    @Test
    public void theTemplateFetchedFromTroubleshootingIsStored() throws Exception {
        configure("AC", "101", "T10", "RES1");
        // Configuring alone does not fetch the template.
        assertTrue(received("fetch_settings").isEmpty());

        host.start("com.belretix.mobile.features.troubleshooting.TroubleshootingActivity");
        host.tap("button_settings_template");

        // The request names the company and vehicle given to configure.
        JsonObject request = last("fetch_settings");
        assertEquals("AC", request.get("company").getAsString());
        assertEquals("T10", request.get("vehicle").getAsString());
        assertShows("(toast) Latest settings retrieved!");
        // The template's values land in the default shared preferences, where the app reads its
        // settings.
        assertEquals("ACME-STD", settings().getString("templateName", ""));
        assertTrue(settings().getBoolean("use_start_button", false));
    }

    @Test
    public void aTemplateWithoutARequiredGroupIsNotAppliedAndSigningInGoesOn() {
        signIn("GR", "201", "G30", "GV1");

        assertShows("(3 stops remaining)");
        // contains is used rather than a default value, to show that no key of this template was
        // written at all.
        assertFalse(settings().contains("templateName"));
        assertFalse(settings().contains("use_start_button"));
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}
