package com.belretix.mobile.services.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.LogDataRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Keeps one Bluetooth device connected over an RFCOMM socket (the serial port profile,
 * BluetoothService.MY_UUID) and hands what the connection thread reads to the subclass. It starts
 * connecting on creation; a lost link, or a failed attempt, is connected again through restart(),
 * until stop() ends the client for good.
 */
public abstract class BluetoothClient {

    /**
     * The socket is the secure (authenticated) RFCOMM form; its type is passed on to the
     * connection thread.
     */
    private static final String SOCKET_TYPE = "Secure";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile BluetoothDevice device;
    private volatile BluetoothConnectionState state = BluetoothConnectionState.NONE;
    private ConnectThread connectThread;
    private BluetoothConnectionThread connectionThread;
    private boolean stopped;

    /**
     * The first attempt is posted to the main looper rather than started here, so it runs only
     * after the subclass constructor has set up what newConnectionThread needs.
     */
    public BluetoothClient(Context context, String deviceAddress) {
        this.context = context;
        setBluetoothDevice(deviceAddress);
        setState(BluetoothConnectionState.CONNECTING);
        handler.post(this::connect);
    }

    /**
     * Builds the thread that reads the connected socket; it decides how the device's data is
     * split into messages.
     */
    protected abstract BluetoothConnectionThread newConnectionThread(BluetoothSocket socket, String type);

    /**
     * Called once the socket is connected and its thread runs; the state is CONNECTED.
     */
    public abstract void onConnected();

    /**
     * Called when a connection attempt fails, the link is lost or the client is restarted or
     * stopped. The state is still the one before the disconnection, so CONNECTED means a link
     * that was up has just gone down.
     */
    public abstract void onDisconnected();

    /**
     * Called on the connection thread with each message read from the device.
     */
    public abstract void onMessageReceived(String message);

    public Context getContext() {
        return context;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothConnectionState getState() {
        return state;
    }

    protected void setState(BluetoothConnectionState state) {
        Timber.d("Bluetooth state %s -> %s", this.state, state);
        this.state = state;
    }

    /**
     * Points the client at another address; the next connection attempt uses it.
     */
    protected void setBluetoothDevice(String address) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * Sends the text to the device. While no link is up the message is dropped, as the device
     * couldn't answer it anyway.
     */
    public void sendMessage(String message) {
        BluetoothConnectionThread thread;
        synchronized (this) {
            thread = connectionThread;
        }
        if (state != BluetoothConnectionState.CONNECTED || thread == null) {
            Timber.w("Not connected, message not sent: %s", message);
            return;
        }
        thread.write(message.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Drops the current socket and connects again. Connection threads call this when a read
     * fails; a thread that was already cancelled fails on its closed socket too, and its call is
     * ignored, as is any call after stop().
     */
    public void restart() {
        synchronized (this) {
            if (stopped) return;
            Thread caller = Thread.currentThread();
            if (caller instanceof BluetoothConnectionThread && caller != connectionThread) return;
            closeConnection();
        }
        onDisconnected();
        connect();
    }

    /**
     * Ends the client: pending attempts are dropped, the socket is closed and the state becomes
     * NONE. A stopped client never connects again.
     */
    public void stop() {
        synchronized (this) {
            stopped = true;
            handler.removeCallbacksAndMessages(null);
            closeConnection();
        }
        onDisconnected();
        setState(BluetoothConnectionState.NONE);
    }

    protected void log(String message) {
        Timber.d(message);
        MobilePakTools.log(context, message, "SCL", LogDataRequest.LogLevel.TRACE);
    }

    /**
     * Starts a new connection attempt in place of any pending one.
     */
    private synchronized void connect() {
        if (stopped) return;
        handler.removeCallbacksAndMessages(null);
        closeConnection();
        setState(BluetoothConnectionState.CONNECTING);
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    /**
     * Cancels the attempt or the link in progress. Callers hold the lock.
     */
    private void closeConnection() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectionThread != null) {
            connectionThread.cancel();
            connectionThread = null;
        }
    }

    /**
     * Hands a connected socket to a new connection thread, unless the attempt was cancelled
     * meanwhile. The state is CONNECTED before the thread starts, as some threads read only
     * while it is.
     */
    private void connected(ConnectThread attempt, BluetoothSocket socket) {
        synchronized (this) {
            if (attempt != connectThread) {
                close(socket);
                return;
            }
            connectThread = null;
            connectionThread = newConnectionThread(socket, SOCKET_TYPE);
            setState(BluetoothConnectionState.CONNECTED);
            connectionThread.start();
        }
        log("Connected to " + attempt.target.getAddress());
        onConnected();
    }

    /**
     * Reports a failed attempt; the client then has no link (NONE) until restart().
     */
    private void connectionFailed(ConnectThread attempt) {
        synchronized (this) {
            if (attempt != connectThread) return;
            connectThread = null;
        }
        onDisconnected();
        setState(BluetoothConnectionState.NONE);
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Timber.e(e, "Couldn't close the socket");
        }
    }

    /**
     * Connects one socket to the device off the main thread, as connect() blocks until the device
     * answers or the attempt fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice target;
        private volatile BluetoothSocket socket;
        private volatile boolean cancelled;

        ConnectThread(BluetoothDevice target) {
            super("Bluetooth connect " + target.getAddress());
            this.target = target;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            try {
                socket = target.createRfcommSocketToServiceRecord(BluetoothService.MY_UUID);
                // A cancel that came before the socket existed had nothing to close.
                if (cancelled) throw new IOException("Connection cancelled");
                socket.connect();
            } catch (IOException | SecurityException e) {
                // Without the BLUETOOTH_CONNECT permission the calls above throw SecurityException.
                Timber.e(e, "Couldn't connect to %s", target.getAddress());
                if (socket != null) close(socket);
                connectionFailed(this);
                return;
            }
            connected(this, socket);
        }

        /**
         * Closing the socket ends a blocked connect() with an IOException.
         */
        void cancel() {
            cancelled = true;
            if (socket != null) close(socket);
        }
    }
}
