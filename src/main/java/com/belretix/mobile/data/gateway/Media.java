/*
 * One media item with a camera id, content type, id and its bytes held as a String; with no
 * setters or constructor arguments, values reach its fields only through reflection, as when Gson
 * builds it from JSON.
 */
package com.belretix.mobile.data.gateway;

public class Media {

    private int cameraId;

    private MediaContentType contentType;

    private String mediaId;

    private String mediaBytes;

    public int getCameraId() {
        return cameraId;
    }

    public MediaContentType getContentType() {
        return contentType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaBytes() {
        return mediaBytes;
    }


}
