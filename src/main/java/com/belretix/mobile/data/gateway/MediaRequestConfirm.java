/*
 * Reply packet to a media request, carrying the auth key, a status code and the returned Media
 * list, kept as the caller's reference.
 */
package com.belretix.mobile.data.gateway;

import java.util.List;

public class MediaRequestConfirm extends Packet {

    private final String authKey;

    private final List<Media> medias;

    public MediaRequestConfirm(String transactionId, String authKey, PacketStatusCode status, List<Media> medias) {
        super(transactionId);
        this.authKey = authKey;
        this.medias = medias;
        setStatusCode(status);
        setType(PacketType.MEDIA_REQUEST_CONFIRM);
    }

    public String getAuthKey() {
        return authKey;
    }

    public List<Media> getMedias() {
        return medias;
    }
}
