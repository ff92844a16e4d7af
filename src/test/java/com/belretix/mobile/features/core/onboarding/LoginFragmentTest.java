/*
 * Signs in through the login screen after configure has filled the driver and route lists, then
 * checks what the sign-in leaves behind. It checks a setting turned on by the template, a logon
 * sent to the server for the chosen route, and the route's stops stored in the database and shown
 * in the list.
 */
package com.belretix.mobile.features.core.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.data.MobilePakDb;

import org.junit.Test;

public class LoginFragmentTest extends AppTest {

    @Test
    public void signingInFillsTheListsAppliesTheTemplateAndStoresTheRoutesStops() {
        configure("AC", "101", "T10", "RES1");
        assertShows("[spinner_driver] (spinner) 101-Dana Reyes of 3");
        assertShows("[spinner_route] (spinner) RES1-Residential Monday");

        host.type("edit_odometer", "1200");
        host.tap("button_login");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(settings.getBoolean("use_start_button", false));
        assertEquals("RES1", last("receive/logon").getAsJsonObject("data").get("route").getAsString());
        // Reads the active stop count straight from the database, so storage is checked apart from
        // the count the list header shows below.
        assertEquals(5, MobilePakDb.getInstance().getActiveStopCount(activity.getContentResolver()));
        assertShows("(5 stops remaining)");
        assertShows("10 - Maple Residence");
    }
}
