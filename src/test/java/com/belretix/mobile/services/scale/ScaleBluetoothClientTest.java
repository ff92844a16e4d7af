/*
 * Runs a ScaleBluetoothClient against ScaleStandIn scales and checks the SCALE_READING broadcast
 * it sends: the weight for each of six scale types, and for an overload an error with no weight.
 * The read helper connects, clears earlier broadcasts, has the scale weigh, requests a reading,
 * waits, then stops the client and detaches the scale before picking the reading.
 */
package com.belretix.mobile.services.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.belretix.mobile.start.Host;
import com.belretix.stubs.device.ScaleStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleBluetoothClientTest {
    private final Host host = new Host();
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void allowBluetooth() {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Connects a client of the scale's type, lets the scale weigh, and returns the last reading the client broadcast. */
    private Intent read(ScaleStandIn scale, String type, Runnable weighing) {
        ScaleBluetoothClient client = new ScaleBluetoothClient(application, scale.getAddress(), type);
        host.settle(500);
        // Broadcasts made while connecting are dropped, so only what follows the weighing is
        // searched.
        shadowOf(application).clearBroadcastIntents();
        weighing.run();
        client.requestReading(false);
        host.settle(1500);
        client.stop();
        scale.detach();
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        Intent reading = null;
        // Keeps the last matching intent, so a later reading replaces an earlier one. If none
        // came, null is returned and the caller's getIntExtra throws.
        for (Intent intent : sent) {
            if ("com.belretix.mobile.SCALE_READING".equals(intent.getAction())) {
                reading = intent;
            }
        }
        return reading;
    }

    @Test
    public void eachScaleTypeReadsTheWeightItsScaleSends() {
        for (int type = 1; type <= 6; type++) {
            ScaleStandIn scale = ScaleStandIn.attach(String.valueOf(type), 300);
            // Each type gets its own weight, e.g. type 3 weighs 1000 + 3 * 111 = 1333, so a
            // reading from the wrong decoding would not match.
            int weight = 1000 + type * 111;
            Intent reading = read(scale, String.valueOf(type), () -> scale.weigh(weight));
            assertEquals("scale type " + type, weight, reading.getIntExtra("weight", -1));
        }
    }

    @Test
    public void anOverloadComesAsTheScalesError() {
        ScaleStandIn scale = ScaleStandIn.attach("5", 300);
        Intent reading = read(scale, "5", () -> scale.fail("OVL"));
        assertEquals("Weight above maximum load", reading.getStringExtra("exception"));
        assertFalse(reading.hasExtra("weight"));
    }
}
