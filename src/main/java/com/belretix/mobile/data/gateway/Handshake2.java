/*
 * Second handshake packet, describing the device by manufacturer, model, version and unique id,
 * with the supported API and three settings for message timeout, retry count and heartbeat
 * interval. Every value is stored as given, with no range checks.
 */
package com.belretix.mobile.data.gateway;

public class Handshake2 extends Packet {

    private final String manufacturer;

    private final String modelName;

    private final String version;

    private final String uniqueId;

    private final String supportedAPI;

    private final int msgTimeout;

    private final int maxRetry;

    private final int heartbeatInterval;

    public Handshake2(String transactionId, String manufacturer, String modelName, String version, String uniqueId, String supportedAPI, int msgTimeout, int maxRetry, int heartbeatInterval) {
        super(transactionId);
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.version = version;
        this.uniqueId = uniqueId;
        this.supportedAPI = supportedAPI;
        this.msgTimeout = msgTimeout;
        this.maxRetry = maxRetry;
        this.heartbeatInterval = heartbeatInterval;
        setType(PacketType.HANDSHAKE2);
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public String getVersion() {
        return version;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getSupportedAPI() {
        return supportedAPI;
    }

    /**
     * The getter name differs from the field; JSON mapping by field name, as Gson does by default,
     * uses msgTimeout as the key, so renaming the field changes the wire format.
     */
    public int getMessageTimeout() {
        return msgTimeout;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }
}
