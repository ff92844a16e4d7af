/* Stand-in for the 3rd Eye gateway: the USB device (vendor 1659, product 9633) that features/gateway opens in device mode, speaking its JSON packets with the code's AuthKey. */
package com.belretix.stubs.device;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import com.belretix.mobile.features.gateway.AuthKey;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The gateway's side of the link, as features/gateway and data/gateway fix it. The app writes
 * JSON packets to the bulk OUT endpoint back to back; the gateway answers on the bulk IN endpoint,
 * each packet padded with zeros to whole USB packets (a short packet ends a message). The control
 * request GET STATUS (0xFB) reports the gateway ready. What it does:
 * <ul>
 *   <li>handshake: HS1 is acknowledged and answered with HS2 (its id, API 1.6.1.0 and timing);
 *       HS3 is acknowledged when its key is AuthKey's for the gateway's id, and answered with
 *       HS4, signed with AuthKey's key for the tablet's id that HS3 carries (another key with
 *       {@link #signWithWrongKey()}); an HS4 acknowledged with "retry" is sent again;</li>
 *   <li>heartbeat: once authenticated, an HB1 every {@link #HEARTBEAT_INTERVAL} seconds;</li>
 *   <li>service verification: {@link #verifyService} sends SV1 (the truck serviced a stop, the
 *       autocomplete); the app's SV2 is acknowledged, with "retry" while it only keeps the
 *       verification alive (status 100), and with "success" when the driver has finished;</li>
 *   <li>service exception: SE1 (a skip) is acknowledged and confirmed with SE2;</li>
 *   <li>media request: MR1 is acknowledged and answered with MR2 carrying a JPEG from each of its
 *       cameras c1 (the front camera), c2 and c3.</li>
 * </ul>
 * {@link #stopAnswering()} makes it go quiet. The packets the app sent are kept.
 */
public final class GatewayStandIn {
    public static final int VENDOR_ID = 1659;
    public static final int PRODUCT_ID = 9633;
    /** The gateway's timing as HS2 announces it: seconds a step may take, retries, seconds between heartbeats. */
    public static final int MESSAGE_TIMEOUT = 3;
    public static final int MAX_RETRY = 3;
    public static final int HEARTBEAT_INTERVAL = 3;
    private static final int PACKET_SIZE = 512;
    private static final String UNIQUE_ID = "3E-GW-00042";
    private static final Map<String, GatewayStandIn> GATEWAYS = new ConcurrentHashMap<>();

    private final UsbDevice device;
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private volatile Link link;
    private volatile boolean answering = true;
    private volatile boolean wrongKey;
    private volatile String tabletId;
    private volatile boolean authenticated;
    private volatile int references;

    public GatewayStandIn() {
        UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0);
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "3rd Eye", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "3rd Eye", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return UNIQUE_ID;
            }
        };
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0,
                "Environmental Solutions Group", "3rd Eye Gateway", "1.0", new UsbConfiguration[]{configuration},
                UNIQUE_ID, false, false, false, false, false).build(serial);
        GATEWAYS.put(device.getDeviceName(), this);
    }

    /** The stand-in gateway that is this device, or null. */
    static GatewayStandIn of(UsbDevice device) {
        return device == null ? null : GATEWAYS.get(device.getDeviceName());
    }

    /** The USB device, to plug in. */
    public UsbDevice getDevice() {
        return device;
    }

    /** True once the app has acknowledged HS4 on the current connection. */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /** The packets of this type ("HS3", "ACK", "SE1"...) the app has sent, oldest first. */
    public List<JsonObject> received(String type) {
        List<JsonObject> packets = new ArrayList<>();
        for (JsonObject packet : received) {
            if (type.equals(string(packet, "type"))) {
                packets.add(packet);
            }
        }
        return packets;
    }

    /** The app's acknowledgements of this packet type ("HB1", "HS4"...), oldest first. */
    public List<JsonObject> acknowledgements(String inResponseOf) {
        List<JsonObject> packets = new ArrayList<>();
        for (JsonObject packet : received("ACK")) {
            if (inResponseOf.equals(string(packet, "inResponseOf"))) {
                packets.add(packet);
            }
        }
        return packets;
    }

    /** The truck has serviced a stop here: the gateway sends a service verification (SV1). */
    public void verifyService(double latitude, double longitude) {
        JsonObject packet = packet("SV1", newTransactionId());
        packet.addProperty("authKey", key());
        packet.addProperty("timeStamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        packet.addProperty("latitude", latitude);
        packet.addProperty("longitude", longitude);
        packet.addProperty("referenceId", "SV-" + (++references));
        send(packet);
    }

    /** The gateway stops answering and sends nothing more. */
    public void stopAnswering() {
        answering = false;
    }

    /** The gateway signs what it sends with a key that isn't the tablet's. */
    public void signWithWrongKey() {
        wrongKey = true;
    }

    /** Answers a control request: GET STATUS (0xFB) gives two status bytes, all clear (ready). */
    int control(int requestType, int request, byte[] buffer, int length) {
        if (request != 0xFB || buffer == null) {
            return -1;
        }
        int size = Math.min(length, 2);
        Arrays.fill(buffer, 0, size, (byte) 0);
        return size;
    }

    /** The app has opened the device and claimed its interface: a new link replaces the old. */
    void connected(ShadowUsbDeviceConnection connection) {
        Link old = link;
        if (old != null) {
            old.open = false;
        }
        authenticated = false;
        link = new Link(connection);
        link.start();
    }

    private void handle(JsonObject packet) {
        received.add(packet);
        if (!answering) {
            return;
        }
        String transId = string(packet, "transId");
        switch (string(packet, "type")) {
            case "HS1":
                authenticated = false;
                send(ack(transId, "HS1", "success", 200));
                JsonObject hello = packet("HS2", transId);
                hello.addProperty("manufacturer", "Environmental Solutions Group");
                hello.addProperty("modelName", "3rd Eye Gateway");
                hello.addProperty("version", "2.4.1");
                hello.addProperty("uniqueId", UNIQUE_ID);
                hello.addProperty("supportedAPI", "1.6.1.0");
                hello.addProperty("msgTimeout", MESSAGE_TIMEOUT);
                hello.addProperty("maxRetry", MAX_RETRY);
                hello.addProperty("heartbeatInterval", HEARTBEAT_INTERVAL);
                send(hello);
                break;
            case "HS3":
                tabletId = string(packet, "uniqueId");
                if (AuthKey.isValid(string(packet, "authKey"), UNIQUE_ID)) {
                    send(ack(transId, "HS3", "success", 200));
                    send(signed("HS4", transId));
                } else {
                    send(ack(transId, "HS3", "abort", 401));
                }
                break;
            case "ACK":
                if ("HS4".equals(string(packet, "inResponseOf"))) {
                    if ("success".equals(string(packet, "action"))) {
                        authenticated = true;
                    } else if ("retry".equals(string(packet, "action"))) {
                        send(signed("HS4", transId));
                    }
                }
                break;
            case "SV2":
                if (packet.has("statusCode") && packet.get("statusCode").getAsInt() == 100) {
                    send(ack(transId, "SV2", "retry", 100));
                } else {
                    send(ack(transId, "SV2", "success", 200));
                }
                break;
            case "SE1":
                send(ack(transId, "SE1", "success", 200));
                JsonObject confirm = signed("SE2", transId);
                confirm.addProperty("latitude", packet.has("latitude") ? packet.get("latitude").getAsDouble() : 0);
                confirm.addProperty("longitude", packet.has("longitude") ? packet.get("longitude").getAsDouble() : 0);
                confirm.addProperty("statusCode", 200);
                confirm.addProperty("status", "OK");
                confirm.addProperty("referenceId", "SE-" + (++references));
                send(confirm);
                break;
            case "MR1":
                send(ack(transId, "MR1", "success", 200));
                JsonObject media = signed("MR2", transId);
                media.addProperty("statusCode", 200);
                media.addProperty("status", "OK");
                JsonArray medias = new JsonArray();
                long now = System.currentTimeMillis() / 1000;
                for (int camera = 1; camera <= 3; camera++) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("cameraId", camera);
                    picture.addProperty("contentType", "image/jpeg");
                    picture.addProperty("mediaId", "c" + camera + "_" + now + ".jpg");
                    picture.addProperty("mediaBytes", Base64.getEncoder().encodeToString(picture(camera)));
                    medias.add(picture);
                }
                media.add("medias", medias);
                send(media);
                break;
            default:
                break;
        }
    }

    private JsonObject packet(String type, String transId) {
        JsonObject packet = new JsonObject();
        packet.addProperty("epochTime", System.currentTimeMillis() / 1000);
        packet.addProperty("transId", transId);
        packet.addProperty("type", type);
        return packet;
    }

    private JsonObject signed(String type, String transId) {
        JsonObject packet = packet(type, transId);
        packet.addProperty("authKey", key());
        return packet;
    }

    private JsonObject ack(String transId, String inResponseOf, String action, int statusCode) {
        JsonObject ack = signed("ACK", transId);
        ack.addProperty("statusCode", statusCode);
        ack.addProperty("status", statusCode == 200 ? "OK" : statusCode == 100 ? "KEEP ALIVE" : "INVALID TOKEN");
        ack.addProperty("inResponseOf", inResponseOf);
        ack.addProperty("action", action);
        return ack;
    }

    /** AuthKey's key for the tablet the gateway is talking to. */
    private String key() {
        return AuthKey.generate(wrongKey ? tabletId + "-other" : tabletId);
    }

    private void send(JsonObject packet) {
        Link current = link;
        if (current != null && answering) {
            current.queue.add(packet);
        }
    }

    private static String newTransactionId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    private static String string(JsonObject packet, String name) {
        JsonElement value = packet.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A small JPEG as camera c{camera} takes it. */
    private static byte[] picture(int camera) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(40 * camera, 90, 200 - 40 * camera));
        graphics.fillRect(0, 0, 160, 120);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(20, 70, 120, 30);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return jpeg.toByteArray();
    }

    /** One connection of the app's: a thread reading what the app writes, one writing to it. */
    private final class Link {
        private final ShadowUsbDeviceConnection connection;
        private final BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        private volatile boolean open = true;

        Link(ShadowUsbDeviceConnection connection) {
            this.connection = connection;
        }

        void start() {
            Thread reader = new Thread(this::read, "Gateway stand-in reader");
            Thread writer = new Thread(this::write, "Gateway stand-in writer");
            reader.setDaemon(true);
            writer.setDaemon(true);
            reader.start();
            writer.start();
        }

        /** Splits the app's stream into its JSON packets, by their braces. */
        private void read() {
            InputStream in = connection.getOutgoingDataStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false;
            boolean escaped = false;
            try {
                for (int b; open && (b = in.read()) >= 0; ) {
                    if (depth == 0 && b != '{') {
                        continue;
                    }
                    text.write(b);
                    if (inString) {
                        if (escaped) {
                            escaped = false;
                        } else if (b == '\\') {
                            escaped = true;
                        } else if (b == '"') {
                            inString = false;
                        }
                    } else if (b == '"') {
                        inString = true;
                    } else if (b == '{') {
                        depth++;
                    } else if (b == '}' && --depth == 0) {
                        handle(JsonParser.parseString(new String(text.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject());
                        text.reset();
                    }
                }
            } catch (IOException e) {
                // the app has closed the connection
            } finally {
                open = false;
            }
        }

        /** Sends the queued packets, and the heartbeats once authenticated. */
        private void write() {
            long nextHeartbeat = System.currentTimeMillis() + HEARTBEAT_INTERVAL * 1000L;
            try {
                while (open) {
                    JsonObject packet = queue.poll(100, TimeUnit.MILLISECONDS);
                    if (packet != null) {
                        write(packet);
                    }
                    if (!authenticated || !answering) {
                        nextHeartbeat = System.currentTimeMillis() + HEARTBEAT_INTERVAL * 1000L;
                    } else if (System.currentTimeMillis() >= nextHeartbeat) {
                        write(signed("HB1", newTransactionId()));
                        nextHeartbeat += HEARTBEAT_INTERVAL * 1000L;
                    }
                }
            } catch (InterruptedException | IllegalStateException e) {
                // the app has closed the connection (its request is gone)
            } finally {
                open = false;
            }
        }

        private void write(JsonObject packet) {
            byte[] json = packet.toString().getBytes(StandardCharsets.UTF_8);
            connection.writeIncomingData(Arrays.copyOf(json, (json.length / PACKET_SIZE + 1) * PACKET_SIZE));
        }
    }
}
