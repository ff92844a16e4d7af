/*
 * Checks the settings screens. The first test opens each top-level screen in turn, then turns off
 * image capture and shows that the main screen's Photos item disappears. The second test signs in
 * with a template that locks settings, and shows that attempts to change two of them leave the
 * stored values on.
 */
package com.belretix.mobile.features.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;

import org.junit.Test;

public class SettingsActivityTest extends AppTest {

    @Test
    public void aSettingTurnedOffInItsScreenReachesTheMainScreen() {
        signIn();
        assertTrue(photoItem().isVisible());

        host.menu("settings_item");
        // Each screen is opened by its title, must show that title, and is left with back before
        // the next one.
        for (String screen : new String[] {"Application", "GPS", "Route List", "Weights", "Disposals", "3rd Eye Integration"}) {
            host.pick("recycler_view", screen);
            assertShows(screen);
            host.back();
        }
        host.pick("recycler_view", "Application");
        // Picking this entry switches image capture off.
        host.pick("recycler_view", "Image capture");
        host.back();
        host.back();

        // The default passed is true, so a false result proves that false was actually stored.
        assertFalse(settings().getBoolean("image_capture", true));
        assertFalse(photoItem().isVisible());
    }

    @Test
    public void aTemplateThatLocksTheSettingsKeepsItsValues() {
        // This sign-in applies a template whose settings cannot be changed.
        signIn("GR", "201", "G20", "GV1");

        host.menu("settings_item");
        host.pick("recycler_view", "Application");
        host.pick("recycler_view", "Allow viewing history");
        host.back();
        host.pick("recycler_view", "Route List");
        host.pick("recycler_view", "Workflow buttons");
        host.tap("toggle_start");
        host.tap("button_ok");

        // The defaults passed are false, so a true result proves the locked values survived the
        // toggles.
        assertTrue(settings().getBoolean("viewable_history", false));
        assertTrue(settings().getBoolean("use_start_button", false));
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The main screen's Photos menu item, as its menu was last prepared. */
    private MenuItem photoItem() {
        // The item is read from the toolbar's menu, so its visibility reflects the last time that
        // menu was prepared.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_photo);
    }
}
