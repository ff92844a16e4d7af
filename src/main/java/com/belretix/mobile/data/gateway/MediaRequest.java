/*
 * Packet asking for media of one content type, optionally limited to a list of camera ids.
 */
package com.belretix.mobile.data.gateway;

import java.util.List;

public class MediaRequest extends Packet {

    private final String authKey;

    private final MediaContentType contentType;

    private List<Integer> requestedCameras;


    /**
     * Delegates to the three-argument constructor, then keeps the caller's list reference as
     * passed.
     */
    public MediaRequest(String transactionId, String authKey, MediaContentType contentType, List<Integer> requestedCameras) {
        this(transactionId, authKey, contentType);
        this.requestedCameras = requestedCameras;
    }

    /**
     * Leaves requestedCameras null until setRequestedCameras is called.
     */
    public MediaRequest(String transactionId, String authKey, MediaContentType contentType) {
        super(transactionId);
        this.authKey = authKey;
        this.contentType = contentType;
        setType(PacketType.MEDIA_REQUEST);
    }

    public String getAuthKey() {
        return authKey;
    }

    public MediaContentType getContentType() {
        return contentType;
    }

    public List<Integer> getRequestedCameras() {
        return requestedCameras;
    }

    public void setRequestedCameras(List<Integer> requestedCameras) {
        this.requestedCameras = requestedCameras;
    }
}
