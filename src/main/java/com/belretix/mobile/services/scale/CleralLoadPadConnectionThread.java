/*
 * Reads variable-length frames from a load pad over Bluetooth and forwards the summed net weight
 * of each parsed frame as text. A frame is a 3-byte header, a packet count, 8 bytes per packet and
 * 2 trailing bytes. This reader assembles the frame into one array and leaves validation to the
 * data class. The loop ends on the first IOException, which restarts the client. A write drops the
 * stored previous frame before the command is sent.
 */
package com.belretix.mobile.services.scale;

import android.bluetooth.BluetoothSocket;

import com.belretix.mobile.services.bluetooth.BluetoothClient;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionThread;

import java.io.IOException;
import java.util.Arrays;

import timber.log.Timber;

public class CleralLoadPadConnectionThread extends BluetoothConnectionThread {

    private CleralLoadPadData previousData;

    public CleralLoadPadConnectionThread(BluetoothClient bluetoothClient, BluetoothSocket bluetoothSocket, String socketType) {
        super(bluetoothClient, bluetoothSocket, socketType);
    }

    private CleralLoadPadData readCleralSocket() throws IOException {
        byte[] bytes = new byte[128];
        // The first header byte is read on its own. If the stream has ended, -1 becomes 0xFF and
        // the header check in the data class then rejects the frame.
        bytes[0] = (byte) getInputStream().read();
        byte[] header = new byte[2];
        int numRead = 0;
        // The loop is needed because read may return fewer bytes than requested; it stops early
        // only at end of stream.
        while (numRead < header.length) {
            int n = getInputStream().read(header, numRead, header.length - numRead);
            if (n < 0) {
                break;
            }
            numRead += n;
        }
        if (numRead != header.length) {
            throw new IOException("Couldn't read the first 3 bytes.  The data seems to be corrupt or misaligned.  Data: " + Arrays.toString(header));
        }
        System.arraycopy(header, 0, bytes, 1, numRead);

        int numPacketsByte = getInputStream().read();
        if (numPacketsByte < 0) {
            throw new IOException("Couldn't read the packet count.  The stream has ended.");
        }
        bytes[1 + numRead] = (byte) numPacketsByte;
        // This counts the separately read first byte and the count byte, so numRead becomes 4, the
        // index where packet data starts.
        numRead += 2;
        numPacketsByte *= 8;
        // For example, a count of 3 gives 3 * 8 + 2 = 26 more bytes. Counts up to 15 fit in the
        // 128-byte buffer, and larger counts grow the array.
        int totalBytesToRead = numPacketsByte + 2;
        if (numRead + totalBytesToRead > bytes.length) {
            bytes = Arrays.copyOf(bytes, numRead + totalBytesToRead);
        }
        for (int i = 0; i < totalBytesToRead; i++) {
            bytes[numRead] = (byte) (getInputStream().read() & 0xff);
            ++numRead;
        }
        return new CleralLoadPadData(bytes);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("Cleral Bluetooth Socket Reader");
        // The loop does not check the connection state. It ends only when a read or the frame
        // parser throws IOException, so a corrupt frame also restarts the client.
        while (true) {
            try {
                CleralLoadPadData data = readCleralSocket();
                if (!data.equals(this.previousData)) {
                    previousData = data;
                    getBluetoothClient().onMessageReceived(String.valueOf(data.getTotalNetWeight()));
                }
            } catch (IOException e) {
                Timber.e(e, "disconnected");
                getBluetoothClient().restart();
                break;
            }
        }
    }

    @Override
    public void write(byte[] buffer) {
        // Drops the stored frame so that the comparison in run starts fresh after a command is
        // sent.
        previousData = null;
        super.write(buffer);
    }
}
