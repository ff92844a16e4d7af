/*
 * Validates one load-pad frame and sums its weights. The frame must start with 0xAA 0xFF 0x55,
 * give a packet count at byte 3, carry 8 bytes per packet and end with 0x0D 0x0A. Any mismatch, a
 * short frame or a bad packet checksum throws IOException. Each packet holds an ID byte, a
 * big-endian 32-bit weight, a unit character, a status byte and a checksum. Only packets whose
 * status byte is 0 add to the total.
 */
package com.belretix.mobile.services.scale;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

class CleralLoadPadData {

    private static final String TAG = CleralLoadPadData.class.getName();
    private long totalNetWeight = 0;

    CleralLoadPadData(byte[] bytes) throws IOException {
        Log.d(TAG, "processing bluetooth data: " + Arrays.toString(bytes));
        int byte1 = translateByte(bytes[0]), byte2 = translateByte(bytes[1]), byte3 = translateByte(bytes[2]);
        if (byte1 != 0xAA || byte2 != 0xFF || byte3 != 0x55) {
            throw new IOException(String.format("The first 3 values need to be 0xAA, 0xFF, 0x55, they were %x, %x, %x", byte1, byte2, byte3));
        }

        int numPackets = translateByte(bytes[3]);
        // For example, 2 packets need 4 + 16 + 2 = 22 bytes. Bytes beyond the trailer, such as
        // unused buffer space, are ignored.
        if (bytes.length < 4 + (numPackets * 8) + 2) {
            throw new IOException(String.format("Expected %d packets but only %d bytes were received", numPackets, bytes.length));
        }
        for (int x = 0; x < numPackets; x++) {
            int value;
            int weightId = translateByte(bytes[4 + (x * 8)]);
            // The weight is big-endian: bytes 00 00 04 B0 give 4 * 256 + 176 = 1200.
            value = translateByte(bytes[5 + (x * 8)]) * 0x1000000;
            value += translateByte(bytes[6 + (x * 8)]) * 0x10000;
            value += translateByte(bytes[7 + (x * 8)]) * 0x100;
            value += translateByte(bytes[8 + (x * 8)]);
            long weightInKg = value;
            char weightUnits = (char) bytes[9 + (x * 8)];
            int weightSign = translateByte(bytes[10 + (x * 8)]);

            // Sum bytes 4 through 10 of the packet; the low byte of the sum must match the checksum byte.
            int calculatedChecksum = 0;
            // The sum uses signed bytes, but only its low 8 bits are compared, and those equal the
            // unsigned sum's low byte. For example, 0xF0 + 0x20 gives -16 + 32 = 16, which matches
            // 0x110 & 0xFF = 0x10.
            for (int y = 0; y < 7; y++) {
                calculatedChecksum += (bytes[4 + (x * 8) + y]);
            }

            int checkSum = translateByte(bytes[11 + (x * 8)]);
            if (checkSum != (calculatedChecksum & 0xff)) {
                throw new IOException(String.format("Calculated checkum (%d) and retrieved checksum (%d) don't match", calculatedChecksum, checkSum));
            }

            Log.d(TAG, "weight: " + weightInKg + ", weight ID: " + weightId + ", uom: " + weightUnits + ", status: " + weightSign + ", checksum: " + checkSum + ", calculated checksum: " + calculatedChecksum);
            // Packets with a non-zero status byte are still checked but are left out of the total.
            if (weightSign == 0) {
                totalNetWeight += weightInKg;
            }
        }

        // The trailer follows the last packet; with 2 packets it sits at indexes 20 and 21.
        int baseIndex = 4 + (numPackets * 8);
        byte lastValue1 = bytes[baseIndex];
        byte lastValue2 = bytes[baseIndex + 1];
        if (lastValue1 != 0x0D || lastValue2 != 0x0A) {
            throw new IOException(String.format("last 2 values should be 0x0D and 0x0A, they were %x, %x", lastValue1, lastValue2));
        }
    }

    long getTotalNetWeight() {
        return totalNetWeight;
    }

    /**
     * Masks to the range 0–255; for example, -86 becomes 170 (0xAA).
     */
    private static int translateByte(int b) {
        return b & 0x000000FF;
    }

}
