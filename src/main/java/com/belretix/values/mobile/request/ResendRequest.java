/*
 * Carries a resend request: the shared header plus one integer packet number under the "packet"
 * key. The JSON constructor reads the header through the superclass and then the number.
 * toJSONObject writes both back, and equals requires the header and the number to match.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ResendRequest extends AbstractRequestData {

    public static final String JSON_PACKET = "packet";

    private int packet;

    @SneakyThrows
    public ResendRequest(JSONObject obj) {
        super(obj);
        // getInt throws when "packet" is missing or not numeric; the five-argument constructor
        // instead leaves the number at 0 until setPacket is called.
        setPacket(obj.getInt(JSON_PACKET));
    }

    public ResendRequest(int routeDate, String company, String driver, String vehicle, String route) {
        super(PacketType.RESEND, routeDate, company, driver, vehicle, route);
    }

    /**
     * @return the packetId
     */
    public int getPacket() {
        return packet;
    }

    /**
     * @param packet the packetId to set
     */
    public void setPacket(int packet) {
        this.packet = packet;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ResendRequest) {
            ResendRequest that = (ResendRequest) object;
            return (super.equals(that) && getPacket() == that.getPacket());
        }
        return false;
    }

    @Override
    @SneakyThrows
    public JSONObject toJSONObject() {
        final JSONObject obj = super.toJSONObject();
        obj.put(JSON_PACKET, getPacket());
        return obj;
    }

}
