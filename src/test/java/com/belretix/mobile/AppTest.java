package com.belretix.mobile;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.features.core.MainActivity;
import com.belretix.mobile.start.Host;
import com.belretix.stubs.server.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A job run the way a driver runs it: the app started as a launcher starts it, against the stand-in
 * server, used through its screens by view id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The stand-in's customer key. */
    protected static final String CUSTOMER_KEY = "ACME-2024";

    protected final Host host = new Host();
    protected StandInServer server;
    /** The app's activity, once started. */
    protected MainActivity activity;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.reset();
    }

    /**
     * The app's process ends with the test, so that no thread of its services (the network
     * service's queue, the location monitor) goes on into the next test.
     */
    @After
    public void endApp() {
        host.end();
    }

    /** Starts the app as a launcher does. */
    protected MainActivity start() {
        activity = host.launch();
        return activity;
    }

    /** Configures the app (started if it isn't): activation with the customer key, then the fields. */
    protected MainActivity configure(String company, String driver, String vehicle, String route) {
        if (activity == null) {
            start();
        }
        host.tap("button_customer_key");
        host.type("edit_customer_key", CUSTOMER_KEY);
        host.tap("button_activate");
        host.tap("button_positive");
        host.type("edit_company", company);
        host.type("edit_driver", driver);
        host.type("edit_vehicle", vehicle);
        host.type("edit_route", route);
        host.tap("button_configure");
        return activity;
    }

    /** Configures the app and signs in on the login screen with what was configured. */
    protected MainActivity signIn(String company, String driver, String vehicle, String route) {
        configure(company, driver, vehicle, route);
        // As a driver waits for the master data to fill the form. Where it stays empty, the
        // driver sets master data to be fetched anew (Settings' master days 0) and picks another
        // company and then their own, so that their company's master data is fetched again.
        if (!within10s(() -> !screen().contains("No Data Loaded"))) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            settings.edit().putInt("master_days", 0).commit();
            Spinner companies = (Spinner) host.find("spinner_company");
            int own = 0;
            for (int i = 0; i < companies.getCount(); i++) {
                if (String.valueOf(companies.getItemAtPosition(i)).startsWith(company + "-")) {
                    own = i;
                }
            }
            host.pick("spinner_company", String.valueOf(own == 0 ? 1 : 0));
            host.pick("spinner_company", String.valueOf(own));
            within10s(() -> !screen().contains("No Data Loaded"));
            settings.edit().remove("master_days").commit();
        }
        waitFor(() -> !screen().contains("No Data Loaded"));
        host.type("edit_odometer", "1200");
        host.tap("button_login");
        return activity;
    }

    /** Signs in to Acme Disposal's residential route RES1 with truck T10. */
    protected MainActivity signIn() {
        return signIn("AC", "101", "T10", "RES1");
    }

    /**
     * Signs in to Acme Disposal's roll-off route ROL1 with truck T30, whose template asks for a
     * pre-trip inspection and container tracking first: the three inspection items pass, and the
     * container step is left with Cancel.
     */
    protected MainActivity signInRollOff() {
        signIn("AC", "101", "T30", "ROL1");
        for (int item = 1; item <= 3; item++) {
            host.tap("radio_positive", item);
        }
        host.tap("button_ok");
        host.tap("button_cancel");
        return activity;
    }

    /** What the screen shows now. */
    protected String screen() {
        return host.screen();
    }

    /** Asserts the screen shows the text, waiting for it as a person would, up to ten seconds. */
    protected void assertShows(String text) {
        waitFor("the screen shows \"" + text + "\"", () -> screen().contains(text));
    }

    /** Lets time pass until the condition holds (a device's or a timer's doing), for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        waitFor("the condition holds", condition);
    }

    private void waitFor(String what, BooleanSupplier condition) {
        assertTrue(what + ":\n" + screen(), within10s(condition));
    }

    /** Whether the condition holds within ten seconds. */
    private boolean within10s(BooleanSupplier condition) {
        for (int waited = 0; waited < 10_000 && !condition.getAsBoolean(); waited += 100) {
            host.settle(100);
        }
        return condition.getAsBoolean();
    }

    /** The packets that reached a stand-in endpoint. */
    protected List<JsonElement> received(String path) {
        return server.received(path);
    }

    /**
     * The packets that reached a stand-in endpoint once there are this many, or after at most ten
     * seconds: the network service sends its queue one packet a pass, about one a second.
     */
    protected List<JsonElement> received(String path, int count) {
        for (int waited = 0; waited < 10_000 && server.received(path).size() < count; waited += 200) {
            host.settle(200);
        }
        return received(path);
    }

    /** The last packet that reached a stand-in endpoint, as an object, once one has (as received(path, 1)). */
    protected JsonObject last(String path) {
        List<JsonElement> packets = received(path, 1);
        assertTrue("a packet reached " + path, !packets.isEmpty());
        return packets.get(packets.size() - 1).getAsJsonObject();
    }
}
