/*
 * Checks the app's start. A fresh launch shows the configure screen, configuring leads to login,
 * and signing in with an odometer reading leads to the route list. Back brings up the logout
 * prompt, and cancel returns to the list. A second case launches over an earlier install with an
 * old database version and an empty GPS ping setting, which reaches the configure screen and drops
 * that setting.
 */
package com.belretix.mobile.features.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.features.core.Navigation.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class StartTest extends AppTest {

    @Test
    public void theStepsLeadFromConfigureThroughSignInToTheRouteAndToLogOut() {
        start();
        assertEquals(State.CONFIGURE, activity.getNavigation().getState());
        assertShows("[edit_server]");
        assertShows("[edit_company]");

        configure("AC", "101", "T10", "RES1");
        assertEquals(State.LOGIN, activity.getNavigation().getState());

        host.type("edit_odometer", "1200");
        host.tap("button_login");
        assertEquals(State.MAIN, activity.getNavigation().getState());
        assertShows("Maple Residence");

        host.back();
        assertEquals(State.LOGOUT, activity.getNavigation().getState());
        assertShows("[button_logout]");
        host.tap("button_cancel");
        assertEquals(State.MAIN, activity.getNavigation().getState());
    }

    @Test
    public void anUpdateFromAnInstallWhoseGpsPingWasLeftEmptyStarts() {
        // The earlier install: database version 37, and the GPS ping setting stored as empty text.
        Context context = RuntimeEnvironment.getApplication();
        // The file sits where the app opens its database by name, and its parent folder is created
        // in case it doesn't exist yet.
        File database = context.getDatabasePath("mobilepak.db");
        database.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database, null);
        // Only the user version is set, so the app sees a database at version 37 with nothing else
        // in it.
        old.setVersion(37);
        old.close();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gps_ping", "").commit();

        start();
        assertShows("[button_configure]");
        // The setting is removed from storage, not merely passed over.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("gps_ping"));
    }
}
