package com.belretix.mobile.services.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Reads a connected socket and hands each message to the client. By default a message is one
 * line of text: the scales read with this thread send printouts whose parsers take a single
 * line (fixed columns, comma-separated fields or numbers "in the line") ended by CR, LF or CR LF.
 * Devices with binary frames override run() and read getInputStream() themselves.
 */
public class BluetoothConnectionThread extends Thread {

    private final BluetoothClient bluetoothClient;
    private final BluetoothSocket bluetoothSocket;
    private final String socketType;

    public BluetoothConnectionThread(BluetoothClient bluetoothClient, BluetoothSocket bluetoothSocket, String socketType) {
        super("Bluetooth " + socketType + " connection");
        this.bluetoothClient = bluetoothClient;
        this.bluetoothSocket = bluetoothSocket;
        this.socketType = socketType;
    }

    protected BluetoothClient getBluetoothClient() {
        return bluetoothClient;
    }

    protected InputStream getInputStream() throws IOException {
        return bluetoothSocket.getInputStream();
    }

    /**
     * Sends each non-blank line, without its line break, until the stream ends or a read fails;
     * then the client is restarted and the thread ends. ISO-8859-1 maps every byte to one
     * character, so no byte the device sends is lost in decoding.
     */
    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.ISO_8859_1));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines between printouts carry no reading and would only replace the saved
                // message with one no parser accepts.
                if (line.trim().isEmpty()) continue;
                try {
                    bluetoothClient.onMessageReceived(line);
                } catch (RuntimeException e) {
                    // Some parsers throw on a line they can't read (e.g. a short Vulcan line). One
                    // bad line must not end the thread while the link is still up.
                    Timber.e(e, "Couldn't handle the message [%s]", line);
                }
            }
            throw new IOException("The " + socketType + " socket's stream has ended");
        } catch (IOException e) {
            Timber.e(e, "disconnected");
            bluetoothClient.restart();
        }
    }

    /**
     * Writes the bytes to the device. A failed write is only logged: the reader notices a broken
     * link and restarts the client.
     */
    public void write(byte[] buffer) {
        try {
            bluetoothSocket.getOutputStream().write(buffer);
            bluetoothSocket.getOutputStream().flush();
        } catch (IOException e) {
            Timber.e(e, "Couldn't write to the %s socket", socketType);
        }
    }

    /**
     * Closes the socket, which ends a blocked read with an IOException. The thread is interrupted
     * too, for streams that only wake up that way (Robolectric's piped socket streams); a thread
     * cancelling itself from its own restart is not, so the restart it runs isn't interrupted.
     */
    void cancel() {
        try {
            bluetoothSocket.close();
        } catch (IOException e) {
            Timber.e(e, "Couldn't close the %s socket", socketType);
        }
        if (Thread.currentThread() != this) {
            interrupt();
        }
    }
}
