/*
 * Carries a confirmation for a service exception packet. It holds auth key, position and reference
 * id, all fixed at construction. The constructor also stamps the status code and the
 * SERVICE_EXCEPTION_CONFIRM type onto the base Packet.
 */
package com.belretix.mobile.data.gateway;

public class ServiceExceptionConfirm extends Packet {
    private final String authKey;
    private final String referenceId;
    private final double latitude;
    private final double longitude;

    public ServiceExceptionConfirm(String transId, String authKey, double latitude, double longitude, PacketStatusCode statusCode, String referenceId) {
        super(transId);
        this.authKey = authKey;
        this.referenceId = referenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        // Status and type are set through Packet after super(transId), and the type is always
        // SERVICE_EXCEPTION_CONFIRM.
        setStatusCode(statusCode);
        setType(PacketType.SERVICE_EXCEPTION_CONFIRM);
    }

    public String getAuthKey() {
        return authKey;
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
