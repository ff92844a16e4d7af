/*
 * Third handshake packet, which carries an auth key and a status code along with the application
 * id, version code, version name, unique id and supported API.
 */
package com.belretix.mobile.data.gateway;

public class Handshake3 extends Packet {

    private final String authKey;

    private final String applicationId;

    private final String versionCode;

    private final String versionName;

    private final String uniqueId;

    private final String supportedAPI;

    public Handshake3(String transactionId, String authKey, PacketStatusCode status, String applicationId, String versionCode, String versionName, String uniqueId, String supportedAPI) {
        super(transactionId);
        this.authKey = authKey;
        this.applicationId = applicationId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.uniqueId = uniqueId;
        this.supportedAPI = supportedAPI;
        // The status code is set before the type; a null status fails inside setStatusCode.
        setStatusCode(status);
        setType(PacketType.HANDSHAKE3);
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getSupportedAPI() {
        return supportedAPI;
    }
}
