/*
 * Decodes one 21-byte scale frame into a time, a lift number, a weight, an error code, a version
 * and a unit. Bytes 0–2 hold hours, minutes and seconds. Bytes 3–4 and 5–6 are unsigned 16-bit
 * values, low byte first. Byte 7 is the error code, and bytes 16–18 give the version and unit.
 * Equality and the hash use only the lift number and the weight.
 */
package com.belretix.mobile.services.scale;

public class AirWeighData {

    // definitions
    private final static String fmtHEX = "%02X";
    private byte[] baData;
    private int hours, minutes, seconds;
    private int liftLow, liftHigh, lift;
    private int weightLow, weightHigh, weight;
    private String hxMajor, hxMinor, hxError, hxUOM;

    public AirWeighData(byte[] bBuffer) {
        baData = bBuffer;
        hours = baData[0];
        minutes = baData[1];
        seconds = baData[2];
        liftLow = translateByte(baData[3]);
        liftHigh = translateByte(baData[4]);
        // The low byte comes first: low 0x10 and high 0x02 give 16 + 2 * 256 = 528.
        lift = liftLow + (liftHigh * 256);
        weightLow = translateByte(baData[5]);
        weightHigh = translateByte(baData[6]);
        weight = weightLow + (weightHigh * 256);
        hxError = String.format(fmtHEX, translateByte(baData[7]));
        hxMajor = String.format(fmtHEX, baData[16]);
        hxMinor = String.format(fmtHEX, baData[17]);
        hxUOM = String.format(fmtHEX, baData[18]);
    }

    /**
     * Equality matches hashCode: both use only the lift number and the weight, so frames that
     * differ only in time or error code count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AirWeighData) {
            AirWeighData data = (AirWeighData) obj;
            return getLiftNumber() == data.getLiftNumber() && getLiftWeight() == data.getLiftWeight();
        }
        return false;
    }

    public String getErrorCode() {
        return hxError;
    }

    public int getLiftNumber() {
        return lift;
    }

    public int getLiftWeight() {
        return weight;
    }

    public String getTimePassed() {
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Only a unit byte of 0x01 means kilograms; every other value reports pounds.
     */
    public String getUOM() {
        if (hxUOM.equals("01"))
            return "Kg";
        else
            return "Lb";
    }

    public String getVersion() {
        return this.hxMajor + "." + this.hxMinor;
    }

    @Override
    public int hashCode() {
        return 31 * getLiftNumber() + getLiftWeight();
    }

    /**
     * Any error byte other than 0x00 counts as an error.
     */
    public boolean isError() {
        return (!hxError.equals("00"));
    }

    @Override
    public String toString() {
        // Prints the time and the lift number, then either the error code or the weight and
        // version, for example "01:02:03 528 weight 1200 ver 01.02".
        StringBuilder builder = new StringBuilder(getTimePassed());
        builder.append(" ");
        builder.append(getLiftNumber());
        if (isError()) {
            builder.append(" error code ");
            builder.append(getErrorCode());
        } else {
            builder.append(" weight ");
            builder.append(getLiftWeight());
            builder.append(" ver ");
            builder.append(getVersion());
        }
        return builder.toString();
    }

    /**
     * Maps a signed byte to the range 0–255; for example, (byte) 0xC8, which is -56, becomes 200.
     */
    private int translateByte(byte b) {
        int t = b;
        if (t < 0) t += 256;
        return t;
    }

    public int getChecksum() {
        return 0;
    }

    public int getCRC() {
        return 0;
    }

}
