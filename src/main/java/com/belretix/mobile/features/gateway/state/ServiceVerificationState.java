/*
 * Answers a service verification from the peer. The packet that starts it is queued and its
 * transaction id adopted, the request is acknowledged, then SERVICE_VERIFICATION_CONFIRM is sent
 * and must itself be acknowledged. Keep-alive is enabled from construction.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketType;

public class ServiceVerificationState extends State {

    private final RouteStop routeStop;
    /**
     * Primitives, so they read 0.0 until set.
     */
    private double newLatitude;
    private double newLongitude;

    public ServiceVerificationState
    (
        Packet packet,
        RouteStop routeStop,
        int timeout,
        int maxKeepAliveRetry
    ) {

        this.routeStop = routeStop;
        this.setType(StateType.SERVICE_VERIFICATION);
        this.setMaxKeepAliveRetry(maxKeepAliveRetry);
        this.enableKeepAlive();
        this.setTransactionId(packet.getTransactionId());

        // add packet
        this.addIncomingPacket(packet);

        this.addTransaction(new Transaction(TransactionAction.INIT));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.SERVICE_VERIFICATION, timeout));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.ACKNOWLEDGEMENT, timeout));
        // The true flag makes this SEND the only keep-alive step, which isKeepAliveAllowed in
        // State checks.
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.SERVICE_VERIFICATION_CONFIRM, timeout, true));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

    @Override
    public void addIncomingPacket(Packet packet) {

        // Before init() every packet is queued, including the one that started the state. After
        // that, further SERVICE_VERIFICATION packets are dropped and other types, such as
        // acknowledgements, still queue.
        if (!this.isInitialized() || packet.getType() != PacketType.SERVICE_VERIFICATION) {
            super.addIncomingPacket(packet);
        }

    }

    public RouteStop getRouteStop() {

        return this.routeStop;

    }

    public double getNewLatitude() {

        return this.newLatitude;

    }

    public void setNewLatitude(double newLatitude) {

        this.newLatitude = newLatitude;

    }

    public double getNewLongitude() {

        return this.newLongitude;

    }

    public void setNewLongitude(double newLongitude) {

        this.newLongitude = newLongitude;

    }
}
