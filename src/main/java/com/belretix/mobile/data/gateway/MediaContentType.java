/*
 * Lists the media content types with their MIME strings, and uses @JsonAdapter so Gson writes and
 * reads the MIME string rather than the constant name.
 */
package com.belretix.mobile.data.gateway;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

@JsonAdapter(MediaContentType.Serializer.class)
public enum MediaContentType {
    IMAGE("image/jpeg"),
    VIDEO("video/mp4");
    private String value;
    MediaContentType(String action) { this.value = action; }
    /**
     * Unknown or null strings fall back to IMAGE; the match is case sensitive, so "video/MP4" also
     * gives IMAGE.
     */
    static MediaContentType getMediaContentType(String value) {
        for (MediaContentType contentType : MediaContentType.values()) {
            if (contentType.value.equals(value)) {
                return contentType;
            }
        }
        return MediaContentType.IMAGE;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changing the string mutates the shared constant, which changes serialization and lookup
     * everywhere it is used.
     */
    public void setValue(String value) {
        this.value = value;
    }

    static class Serializer implements JsonSerializer<MediaContentType>, JsonDeserializer<MediaContentType> {
        @Override
        public JsonElement serialize(MediaContentType src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src.value);
        }

        @Override
        public MediaContentType deserialize(JsonElement src, Type typeOfT, JsonDeserializationContext context) {
            // Only JsonParseException is caught here; unknown strings already fall back to IMAGE
            // in the lookup.
            try {
                return MediaContentType.getMediaContentType(src.getAsString());
            } catch (JsonParseException e) {
                return MediaContentType.IMAGE;
            }
        }
    }
}
