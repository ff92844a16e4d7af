package com.belretix.mobile.data.socket;

/**
 * A chat message sent to the messaging server on "app/chat". Gson serializes it field by field, so
 * the field names are the JSON keys the server reads: keyPrefix, deviceId, user and text.
 */
public class Message {

    /**
     * The first two letters of the customer key, in lowercase, naming the customer the tablet
     * belongs to.
     */
    private final String keyPrefix;

    private final String deviceId;

    /**
     * The messaging user the socket client signed in as.
     */
    private final String user;

    private final String text;

    public Message(String keyPrefix, String deviceId, String user, String text) {
        this.keyPrefix = keyPrefix;
        this.deviceId = deviceId;
        this.user = user;
        this.text = text;
    }
}
