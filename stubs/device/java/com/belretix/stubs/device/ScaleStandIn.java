/* Stand-in for a Bluetooth on-board scale of one of ScaleFactory's types (1-6), sending its readings over RFCOMM in that type's format. */
package com.belretix.stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A scale in the tablet's Bluetooth range. It is found by discovery and pairs without a PIN, and
 * on each RFCOMM connection (see {@link ShadowStandInBluetoothDevice}) it sends its reading when
 * the link comes up and after each weighing (a Vulcan only when asked), in its type's own format:
 * <ul>
 *   <li>1 Vulcan C16: "GR 000450", the weight in characters 3-8; it also answers each request "R";</li>
 *   <li>2 LoadMan LM200: "LOAD     450 LB";</li>
 *   <li>3 Digiload: fixed columns, the net weight in characters 18-23; an error reading starts
 *       "LBFF56" and carries its exception code in characters 13-15;</li>
 *   <li>4 AirWeigh: a stream of 21-byte frames, twice a second: time, lift number and weight (low
 *       byte first), error code, version and unit;</li>
 *   <li>5 DigiSense (Alibi printout): "ticket,date,time,load,unit,status", the status OK or an
 *       error code (ERR, OVL, MIN);</li>
 *   <li>6 DigiSense (Metiron printout): a ticket line whose seventh number is the net weight.</li>
 * </ul>
 * Text readings end with CR LF. Weights are whole pounds.
 */
public final class ScaleStandIn {

    /** The scales of the run by address; a scale taken out of range stays, and doesn't answer. */
    private static final Map<String, ScaleStandIn> SCALES = new ConcurrentHashMap<>();
    private static final String[] NAMES = {"", "Vulcan C16", "LoadMan LM200", "Digiload", "AirWeigh",
            "DigiSense Alibi", "DigiSense Metiron"};
    /** Pause between AirWeigh frames, in milliseconds. */
    private static final long FRAME_INTERVAL = 500;

    private final int type;
    private final BluetoothDevice device;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private volatile boolean inRange;
    private volatile int weight;
    /** The error code of the current reading, or null for a good one. */
    private volatile String error;
    /** Counts the weighings, as a ticket or lift number. */
    private volatile int ticket = 1;

    private ScaleStandIn(int type) {
        this.type = type;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.device = adapter.getRemoteDevice(String.format(Locale.US, "00:1A:7D:DA:71:%02d", type));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAMES[type] + " scale");
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
    }

    /**
     * Brings a scale of this ScaleFactory type (1-6) into range with the weight on it, in place of
     * any earlier one of the type, and turns the tablet's Bluetooth on, as it must be to find the
     * scale. The scale isn't paired yet.
     */
    public static ScaleStandIn attach(String type, int weight) {
        int number = Integer.parseInt(type);
        if (number < 1 || number >= NAMES.length) {
            throw new IllegalArgumentException("no scale type " + type + " (1-6)");
        }
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        ScaleStandIn scale = new ScaleStandIn(number);
        scale.weight = weight;
        scale.inRange = true;
        ScaleStandIn earlier = SCALES.put(scale.getAddress(), scale);
        if (earlier != null) {
            earlier.inRange = false;
        }
        return scale;
    }

    /** The scale at this address, in range or not, or null when the run has none there. */
    static ScaleStandIn at(String address) {
        return SCALES.get(address);
    }

    /** The scales in range. */
    static Collection<ScaleStandIn> inRange() {
        List<ScaleStandIn> scales = new ArrayList<>();
        for (ScaleStandIn scale : SCALES.values()) {
            if (scale.inRange) {
                scales.add(scale);
            }
        }
        return scales;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public boolean isInRange() {
        return inRange;
    }

    /** A new load weighed: the scale sends its reading on each link (a Vulcan waits to be asked). */
    public void weigh(int weight) {
        this.weight = weight;
        this.error = null;
        ticket++;
        if (type != 1) {
            send();
        }
    }

    /**
     * The scale fails to weigh and sends an error reading with this code: Digiload's exception
     * codes ("100", "005"...), AirWeigh's error byte in hex, DigiSense Alibi's status (ERR, OVL,
     * MIN). The other types have no error reading.
     */
    public void fail(String code) {
        if (type != 3 && type != 4 && type != 5) {
            throw new IllegalArgumentException(NAMES[type] + " sends no error readings");
        }
        this.error = code;
        ticket++;
        send();
    }

    /** The scale goes out of range (or is turned off): its links drop and it can't be reached. */
    public void detach() {
        inRange = false;
    }

    /** Serves one RFCOMM socket the app connects to this scale. */
    void serve(BluetoothSocket socket) {
        new Link(socket).start();
    }

    private void send() {
        for (Link link : links) {
            link.queue.add(reading());
        }
    }

    /** The current reading as this type sends it. */
    private byte[] reading() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        String line;
        switch (type) {
            case 1:
                line = String.format(Locale.US, "GR %06d", weight);
                break;
            case 2:
                line = String.format(Locale.US, "LOAD %7d LB", weight);
                break;
            case 3:
                line = error == null
                        ? String.format(Locale.US, "LBFF55%04d  NET   %6d", ticket, weight)
                        : String.format(Locale.US, "LBFF56%04d000%3s", ticket, error);
                break;
            case 4:
                return frame();
            case 5:
                line = String.format(Locale.US, "%04d,%s,%s,%d,LB,%s", ticket, date, time, weight,
                        error == null ? "OK" : error);
                break;
            default:
                line = String.format(Locale.US, "TICKET %04d %s %s NET %d LB", ticket, date, time, weight);
                break;
        }
        return (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** AirWeigh's 21-byte frame of the current reading. */
    private byte[] frame() {
        byte[] frame = new byte[21];
        long seconds = System.currentTimeMillis() / 1000 % 86400;
        frame[0] = (byte) (seconds / 3600);
        frame[1] = (byte) (seconds / 60 % 60);
        frame[2] = (byte) (seconds % 60);
        frame[3] = (byte) ticket;
        frame[4] = (byte) (ticket >> 8);
        frame[5] = (byte) weight;
        frame[6] = (byte) (weight >> 8);
        frame[7] = (byte) (error == null ? 0 : Integer.parseInt(error, 16));
        frame[16] = 2;
        frame[17] = 1;
        frame[18] = 0;
        return frame;
    }

    /** One RFCOMM connection: the scale's end of the socket's streams. */
    private final class Link extends Thread {
        private final BluetoothSocket socket;
        private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

        Link(BluetoothSocket socket) {
            super("Scale stand-in " + getAddress());
            this.socket = socket;
            setDaemon(true);
        }

        private String state() {
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            return String.valueOf(ReflectionHelpers.<Object>getField(shadow, "state"));
        }

        /**
         * Waits for the app's connect, then sends until the socket is closed or the scale leaves
         * range. It then just stops, without closing its end: the app's next read fails, as on a
         * lost Bluetooth link.
         */
        @Override
        public void run() {
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            try {
                while (state().equals("INIT")) {
                    Thread.sleep(10);
                }
                OutputStream toApp = shadow.getInputStreamFeeder();
                InputStream fromApp = shadow.getOutputStreamSink();
                links.add(this);
                queue.add(reading());
                long nextFrame = 0;
                while (inRange && state().equals("CONNECTED")) {
                    while (fromApp.available() > 0) {
                        // Vulcan answers its request "R"; the other scales ignore what they get.
                        if (fromApp.read() == 'R' && type == 1) {
                            queue.add(reading());
                        }
                    }
                    if (type == 4 && System.currentTimeMillis() >= nextFrame) {
                        queue.add(frame());
                        nextFrame = System.currentTimeMillis() + FRAME_INTERVAL;
                    }
                    byte[] bytes = queue.poll(20, TimeUnit.MILLISECONDS);
                    if (bytes != null) {
                        toApp.write(bytes);
                        toApp.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the app's end is gone
            } finally {
                links.remove(this);
            }
        }
    }
}
