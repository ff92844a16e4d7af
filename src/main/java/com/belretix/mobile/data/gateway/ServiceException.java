package com.belretix.mobile.data.gateway;

import java.util.List;

/**
 * The type is always SERVICE_EXCEPTION. Like the other requests this side starts, the constructor
 * sets no status code. Only the transaction id, authKey and reason are set by the constructor; the
 * stop, position and media details stay null until their setters are called, and Gson then leaves
 * them out of the JSON.
 */
public class ServiceException extends Packet {
    private final String authKey;
    /**
     * The exception code the driver picked.
     */
    private final String reason;
    private String stopId;
    private String stopNumber;
    private String stopName;
    private StopAddress stopAddress;
    /**
     * Boxed, so a position that was never supplied stays null and is not written.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Ids of the gateway photos attached to the exception, as returned by a media request.
     */
    private List<String> requestedMediaIds;

    public ServiceException(String transId, String authKey, String reason) {
        super(transId);
        this.authKey = authKey;
        this.reason = reason;
        setType(PacketType.SERVICE_EXCEPTION);
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getReason() {
        return reason;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(String stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public StopAddress getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(StopAddress stopAddress) {
        this.stopAddress = stopAddress;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The list is stored by reference, so later changes made by the caller show up here.
     */
    public List<String> getRequestedMediaIds() {
        return requestedMediaIds;
    }

    public void setRequestedMediaIds(List<String> requestedMediaIds) {
        this.requestedMediaIds = requestedMediaIds;
    }
}
