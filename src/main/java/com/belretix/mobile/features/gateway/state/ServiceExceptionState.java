/*
 * Outgoing service exception that carries the stop, reason, position and requested media ids to
 * report. Its steps send SERVICE_EXCEPTION, wait for the acknowledgement and for
 * SERVICE_EXCEPTION_CONFIRM, then acknowledge the confirmation. The new coordinates are not
 * constructor arguments and are filled in later through the setters.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.gateway.PacketType;

import java.util.ArrayList;

public class ServiceExceptionState extends State {

    private final RouteStop routeStop;
    private final String reason;
    /**
     * Boxed, so these may be null as passed in.
     */
    private final Double latitude;
    private final Double longitude;
    /**
     * Boxed and unset at construction, so getNewLatitude and getNewLongitude return null until a
     * setter runs, unlike the primitive fields of ServiceVerificationState, which read 0.0.
     */
    private Double newLatitude;
    private Double newLongitude;
    /**
     * The caller's list is stored by reference, so later changes to it show through
     * getRequestedMediaIds.
     */
    private final ArrayList<String> requestedMediaIds;

    public ServiceExceptionState
    (
        RouteStop routeStop,
        String reason,
        Double latitude,
        Double longitude,
        ArrayList<String> requestedMediaIds,
        int timeout,
        int maxKeepAliveRetry
    ) {

        this.routeStop = routeStop;
        this.reason = reason;
        this.latitude = latitude;
        this.longitude = longitude;
        this.requestedMediaIds = requestedMediaIds;

        this.setType(StateType.SERVICE_EXCEPTION);
        this.setMaxKeepAliveRetry(maxKeepAliveRetry);

        this.addTransaction(new Transaction(TransactionAction.INIT));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.SERVICE_EXCEPTION, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.SERVICE_EXCEPTION_CONFIRM, timeout));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

    public RouteStop getRouteStop() {
        return routeStop;
    }

    public String getReason() {
        return reason;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getNewLatitude() {
        return newLatitude;
    }

    public Double getNewLongitude() {
        return newLongitude;
    }

    public ArrayList<String> getRequestedMediaIds() {
        return requestedMediaIds;
    }

    /**
     * Takes a primitive that is autoboxed, so once set a coordinate cannot be put back to null.
     */
    public void setNewLatitude(double newLatitude) {
        this.newLatitude = newLatitude;
    }

    public void setNewLongitude(double newLongitude) {
        this.newLongitude = newLongitude;
    }
}
