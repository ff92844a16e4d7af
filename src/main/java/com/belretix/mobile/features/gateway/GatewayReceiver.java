/*
 * Reads raw bytes from a gateway on its own thread, either from an InputStream or by queuing
 * UsbRequests on a USB endpoint, and reassembles them into whole messages. Chunks are appended to
 * a shared buffer until a chunk shorter than the maximum packet size arrives, which ends the
 * message. Each finished message is decoded as UTF-8 JSON into a Packet and passed to the listener
 * with its type, or reported as invalid. close() stops the loop and releases the stream or
 * request, and it can be called from another thread because the running flag is volatile.
 */
package com.belretix.mobile.features.gateway;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import com.google.gson.Gson;
import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketStatusCode;
import com.belretix.mobile.data.gateway.PacketType;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.LogDataRequest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import timber.log.Timber;

public class GatewayReceiver implements Runnable {

    private final Context context;
    private final UsbDeviceConnection usbDeviceConnection;
    private final UsbEndpoint usbEndpoint;
    private final InputStream inputStream;
    private final GatewayReceiver.OnMessageReceivedListener messageReceivedListener;
    private UsbRequest usbRequest;

    /**
     * Volatile so that a close() from another thread ends the loop in run() on its next pass.
     */
    private volatile boolean isRunning = true;

    /**
     * Bytes of the message being assembled across reads; it goes back to an empty array after each
     * processMessage call.
     */
    private byte[] message = new byte[0];

    /**
     * USB constructor: the request is bound to the connection and endpoint here, and inputStream
     * stays null, so read() takes the USB branch.
     */
    public GatewayReceiver
    (
        Context context,
        UsbDeviceConnection usbDeviceConnection,
        UsbEndpoint usbEndpointIn,
        GatewayReceiver.OnMessageReceivedListener messageReceivedListener
    ) {
        this.context = context;
        this.usbDeviceConnection = usbDeviceConnection;
        this.usbEndpoint = usbEndpointIn;
        this.usbRequest = new UsbRequest();
        this.messageReceivedListener = messageReceivedListener;
        this.inputStream = null;
        this.usbRequest.initialize(this.usbDeviceConnection, this.usbEndpoint);
    }

    /**
     * Stream constructor: every USB field is null, so read() takes the stream branch and never
     * touches usbRequest.
     */
    public GatewayReceiver
    (
        Context context,
        InputStream inputStream,
        GatewayReceiver.OnMessageReceivedListener messageReceivedListener
    ) {
        this.context = context;
        this.inputStream = inputStream;
        this.messageReceivedListener = messageReceivedListener;
        this.usbDeviceConnection = null;
        this.usbEndpoint = null;
        this.usbRequest = null;
    }

    @Override
    public void run() {

        Timber.d("Receiver thread started");

        // Each pass does one read. A failed USB queue just returns, so the loop tries again on the
        // next pass.
        while (isRunning) {
            this.read();
        }

        Timber.d("Receiver thread ended");

    }

    private void read() {

        try {

            if (this.inputStream != null) {

                // read buffer
                byte[] data = new byte[Constants.GATEWAY_MAX_PACKET_SIZE];

                // read data from input stream into buffer
                int count = this.inputStream.read(data);

                // isRunning is checked again because read() blocks and close() may have run
                // meanwhile. A count of -1 at end of stream, or 0, adds nothing.
                if (this.isRunning && count > 0) {

                    byte[] trimmed = new byte[count];

                    System.arraycopy(data, 0, trimmed, 0, count);

                    // append received data to data retrieve so far
                    this.message = MobilePakTools.concatArrays(this.message, trimmed);

                    // read is completed when low read bytes
                    if (count < Constants.GATEWAY_MAX_PACKET_SIZE) {
                        // If the maximum were 64, chunks of 64 and then 20 bytes would give one
                        // 84-byte message processed on the second read. A message of exactly 64
                        // bytes waits for a later short chunk.
                        this.processMessage(this.message);
                        this.message = new byte[0];
                    }

                }

            } else if (this.usbDeviceConnection != null) {

                // A new zero-filled buffer is used for each read, so trim can find where the
                // payload ends.
                ByteBuffer buffer = ByteBuffer.wrap(new byte[this.usbEndpoint.getMaxPacketSize()]);

                // On API 26 and later the length comes from the buffer, and older versions need
                // the two-argument queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // usbRequest is null after close(), so reads stop here without touching the
                    // released request.
                    if (this.usbRequest == null || !this.usbRequest.queue(buffer)) {
                        return;
                    }

                } else {

                    if (this.usbRequest == null ||
                        !this.usbRequest.queue(buffer, this.usbEndpoint.getMaxPacketSize())) {
                        return;
                    }

                }

                // wait for completion
                this.usbDeviceConnection.requestWait();

                // trim data
                byte[] data = this.trim(buffer.array());

                // append received data to data retrieve so far
                this.message = MobilePakTools.concatArrays(this.message, data);

                // if size is lower than max package size, we processor message
                if (data.length < this.usbEndpoint.getMaxPacketSize()) {
                    // The comparison uses the trimmed length, so a full packet that ends in zero
                    // bytes, such as 40 non-zero bytes in a 64-byte packet, also ends the message.
                    this.processMessage(this.message);
                    this.message = new byte[0];
                }

            }

        } catch (Exception err) {

            // Only the stream branch shuts down on error. An exception in the USB branch is
            // dropped and the loop keeps reading.
            if (this.inputStream != null) {
                this.close();
            }

        }

    }

    /**
     * Scans back from the end past zero bytes and keeps zeros in the middle, so {7,0,3,0,0}
     * becomes {7,0,3} and an all-zero array becomes empty.
     */
    private byte[] trim(byte[] bytes) {

        int i = bytes.length - 1;

        while (i >= 0 && bytes[i] == 0) {
            --i;
        }

        return Arrays.copyOf(bytes, i + 1);

    }

    /**
     * Null or empty messages are ignored. Any exception while decoding or parsing, such as
     * malformed JSON or a null parse result, is reported as UNKNOWN_MESSAGE.
     */
    private void processMessage(byte[] message) {

        if (message != null && message.length > 0) {

            try {

                String content = new String(message, StandardCharsets.UTF_8);

                Timber.d("** Received");
                Timber.d(content);

                log(content);

                Packet packet = new Gson().fromJson(content, Packet.class);

                // A null type means the JSON parsed but gave no usable packet type, and it is
                // reported as INVALID_TYPE.
                if (packet.getType() == null) {

                    log(content);

                    messageReceivedListener.onInvalidMessageReceived(PacketStatusCode.INVALID_TYPE);
                    return;

                }

                // The listener gets the raw JSON string, not the parsed Packet, and must parse it
                // again to get the concrete packet class.
                messageReceivedListener.onMessageReceived(content, packet.getType());

            } catch (Exception err) {

                Timber.e(err);
                log("Error: Unknown message");
                messageReceivedListener.onInvalidMessageReceived(PacketStatusCode.UNKNOWN_MESSAGE);

            }
        }

    }

    /**
     * The flag is cleared first so read() drops any data still returned. usbRequest is set to
     * null, so a second call does not cancel or close it again.
     */
    public void close() {

        this.isRunning = false;

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.usbRequest != null) {
            // Cancelling before closing aborts a request that may still be queued.
            this.usbRequest.cancel();
            this.usbRequest.close();
            this.usbRequest = null;
        }

    }

    private void log(String content) {

        // Each entry gets the fixed tag "3EGR" and the TRACE level.
        MobilePakTools.log(this.context, content, "3EGR", LogDataRequest.LogLevel.TRACE);

    }

    /**
     * Both callbacks run on the receiver thread that calls run().
     */
    public interface OnMessageReceivedListener {
        void onMessageReceived(String content, PacketType packetType);
        void onInvalidMessageReceived(PacketStatusCode statusCode);
    }

}
