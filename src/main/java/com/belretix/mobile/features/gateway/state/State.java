/*
 * Base for protocol conversations. Each subclass builds an ordered list of Transactions bracketed
 * by INIT and COMPLETE, plus a queue of incoming packets, and a driver walks the list through
 * init(), next(), retry() and abort(). transactionIndex points at the current step and timestamp
 * records when it began, which isTimedOut and isKeepAliveAllowed compare with that step's timeout
 * in milliseconds. init() must run first, since it moves past the INIT step at index 0 and marks
 * the state initialized.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.Acknowledgement;
import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketStatusCode;
import com.belretix.mobile.data.gateway.PacketType;
import com.belretix.mobile.features.gateway.KeepAliveStatus;

import java.util.LinkedList;
import java.util.UUID;

public abstract class State {

    private final LinkedList<Transaction> transactions;
    private final LinkedList<Packet> incomingPackets;
    /**
     * A random 20-character id unless setTransactionId replaces it with the id of a received
     * packet.
     */
    private String transactionId;
    /**
     * Time in milliseconds at which the current step began, or at which resetTimeout last ran.
     */
    private long timestamp;
    private int transactionIndex;
    private StateType stateType;
    private boolean isInitialized;
    private KeepAliveStatus keepAliveStatus;
    private int keepAliveCount;
    private int maxKeepAliveRetry;

    public State() {
        this.transactions = new LinkedList<>();
        this.incomingPackets = new LinkedList<>();
        this.transactionId = this.generateTransactionId();
        this.timestamp = System.currentTimeMillis();
        this.isInitialized = false;
        this.keepAliveStatus = KeepAliveStatus.DISABLED;
        // Counting starts at 1, so resetTimeout calls are measured against maxKeepAliveRetry from
        // there.
        this.keepAliveCount = 1;
        this.maxKeepAliveRetry = 5;
    }

    protected void addTransaction(Transaction transaction) {
        this.transactions.add(transaction);
    }

    public void addIncomingPacket(Packet packet) {
        this.incomingPackets.add(packet);
    }

    protected void setType(StateType type) {
        this.stateType = type;
    }

    protected void setMaxKeepAliveRetry(int maxKeepAliveRetry) {
        this.maxKeepAliveRetry = maxKeepAliveRetry;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Each call moves one step forward without a bounds check. The first call goes from index 0 to
     * 1 and returns the first real step.
     */
    public Transaction init() {

        this.isInitialized = true;

        this.transactionIndex ++;
        this.timestamp = System.currentTimeMillis();

        return this.transactions.get(this.transactionIndex);

    }

    /**
     * Same as next(), but the status code is stored on the step it moves to. At the end it returns
     * null.
     */
    public Transaction next(PacketStatusCode statusCode) {

        Transaction transaction = this.next();

        if (transaction != null) {
            transaction.setStatusCode(statusCode);
        }

        return transaction;

    }

    public Transaction next() {

        // Stays put and returns null when the current step is the last one, for example at index 2
        // of three steps.
        if (this.transactions.size() <= this.transactionIndex + 1) {
            return null;
        }

        this.transactionIndex ++;
        this.timestamp = System.currentTimeMillis();

        return this.transactions.get(this.transactionIndex);

    }

    /**
     * Counts an attempt on the current step and moves back one, so the driver's next next()
     * returns that same step again. At index 0 nothing changes.
     */
    public void retry() {

        if (this.transactionIndex <= 0) {
            return;
        }

        this.transactions.get(this.transactionIndex).retry();
        this.transactionIndex --;
        this.timestamp = System.currentTimeMillis();

    }

    /**
     * Goes back to the INIT step, clears every step's status and attempts and drops queued
     * packets. isInitialized stays true, so ServiceVerificationState keeps filtering after an
     * abort.
     */
    public void abort() {

        this.transactionIndex = 0;

        for (Transaction transaction : this.transactions) {
            transaction.reset();
        }

        // flush incoming packets
        this.incomingPackets.clear();

        this.timestamp = System.currentTimeMillis();

    }

    /**
     * Restarts the current step's timer and counts one keep-alive.
     */
    public void resetTimeout() {

        this.timestamp = System.currentTimeMillis();
        this.keepAliveCount++;

    }

    public void enableKeepAlive() {

        this.keepAliveStatus = KeepAliveStatus.ENABLED;

    }

    public void completeKeepAlive() {

        this.keepAliveStatus = KeepAliveStatus.COMPLETED;

    }

    public void cancelKeepAlive() {

        // The current step is marked INVALID_TRANSID before keep-alive is cancelled.
        this.get().setStatusCode(PacketStatusCode.INVALID_TRANSID);
        this.keepAliveStatus = KeepAliveStatus.CANCELLED;

    }

    public KeepAliveStatus getKeepAliveStatus() {

        return this.keepAliveStatus;

    }

    public boolean isKeepAliveAllowed() {

        // True only when the current step is a keep-alive step, the count is within the cap, and
        // the step's deadline is at most 500 ms away or already past. For example, a 10000 ms step
        // that began at t=0 qualifies from t=9500.
        return this.get().isKeepAlive() && this.maxKeepAliveRetry >= this.keepAliveCount &&
            this.getTimestamp() + (this.get().getTimeout()) <=
            (System.currentTimeMillis() + 500);

    }

    /**
     * With the default cap of 5, this is true once four resetTimeout calls bring the count to 5,
     * while isKeepAliveAllowed still passes at 5 and fails at 6.
     */
    public boolean isMaxKeepAliveReached() {

        return this.maxKeepAliveRetry <= this.keepAliveCount;

    }

    public Transaction get() {

        return this.transactions.get(this.transactionIndex);

    }

    public Packet pollIncomingPacket() {

        return this.incomingPackets.poll();

    }

    public StateType getStateType() {

        return this.stateType;

    }

    public boolean isPacketValid(Packet packet) {

        // An acknowledgement is judged by the type it answers, through a cast to Acknowledgement.
        // So an ACKNOWLEDGEMENT for HANDSHAKE3 is valid for HandshakeState.
        PacketType packetType = packet.getType() == PacketType.ACKNOWLEDGEMENT ?
            PacketType.from(((Acknowledgement) packet).getInResponseOf()) :
            packet.getType();

        return this.getStateType() == StateType.from(packetType);

    }

    public PacketType getPreviousPacketType() {

        // Returns UNKNOWN at index 0. At index 1 the previous step is INIT, whose packet type is
        // null, so null is returned instead.
        if (this.transactionIndex - 1 < 0) {
            return PacketType.UNKNOWN;
        }

        Transaction transaction = this.transactions.get(this.transactionIndex - 1);

        if (transaction != null) {
            return transaction.getPacketType();
        } else {
            return PacketType.UNKNOWN;
        }

    }

    public boolean isTimedOut() {

        // INIT and COMPLETE steps keep the timeout -1 and never time out.
        if (this.get().getTimeout() < 0) {
            return false;
        }

        return (this.getTimestamp() + this.get().getTimeout() <= System.currentTimeMillis());

    }

    public boolean isIncomingPacketAvailable() {

        return this.incomingPackets.size() > 0;

    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isInitialized() {
        return this.isInitialized;
    }

    private String generateTransactionId() {

        // A UUID without dashes has 32 hex characters, and the first 20 are kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);

    }

}
