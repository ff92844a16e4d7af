package com.belretix.mobile.features.gateway;

/**
 * What is known about the connected gateway: its link status and the identity and timing values it
 * announces in HANDSHAKE2. Until that packet arrives the timing values hold defaults, so the first
 * handshake still has a usable timeout and retry limit.
 */
public class GatewayDevice {

    /**
     * Seconds each step of a state waits before timing out, until the gateway gives its own.
     */
    private static final int DEFAULT_MESSAGE_TIMEOUT = 5;

    /**
     * Same as a State's own default keep-alive limit.
     */
    private static final int DEFAULT_MAX_RETRIES = 5;

    /**
     * A new device is DISCONNECTED; opening a connection moves it to CONNECTED or WAITING.
     */
    private GatewayStatus status = GatewayStatus.DISCONNECTED;
    private String manufacturer;
    private String model;
    private String id;
    /**
     * Null until the gateway announces it.
     */
    private GatewayVersion supportedAPI;
    private String version;
    /**
     * In seconds, as the gateway sends it.
     */
    private int messageTimeout = DEFAULT_MESSAGE_TIMEOUT;
    private int maxRetries = DEFAULT_MAX_RETRIES;
    /**
     * In seconds; 0 means the gateway sends no heartbeats.
     */
    private int heartbeatInterval;

    public GatewayStatus getStatus() {
        return status;
    }

    public void setStatus(GatewayStatus status) {
        this.status = status;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GatewayVersion getSupportedAPI() {
        return supportedAPI;
    }

    public void setSupportedAPI(GatewayVersion supportedAPI) {
        this.supportedAPI = supportedAPI;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMessageTimeout() {
        return messageTimeout;
    }

    public void setMessageTimeout(int messageTimeout) {
        this.messageTimeout = messageTimeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }
}
