/*
 * Carries a service verification request. It holds auth key, timestamp, position and reference id,
 * all fixed at construction, and the type is set to SERVICE_VERIFICATION. Unlike the confirm
 * packets, it sets no status code here. The timestamp is kept as the string given, not parsed.
 */
package com.belretix.mobile.data.gateway;

public class ServiceVerification extends Packet {
    private final String authKey;
    private final String timeStamp;
    private final double latitude;
    private final double longitude;
    private final String referenceId;

    public ServiceVerification(String transId, String authKey, String timeStamp, double latitude, double longitude, String referenceId) {
        super(transId);
        this.authKey = authKey;
        this.timeStamp = timeStamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.referenceId = referenceId;
        setType(PacketType.SERVICE_VERIFICATION);
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
