/* Stand-in for StompProtocolAndroid (not served anywhere reachable): only the members Mobile-Pak calls. */
package ua.naiksoftware.stomp.dto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A frame received from the server, as handed to topic subscribers (command MESSAGE).
 */
public class StompMessage {

    private final String stompCommand;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(@NonNull String stompCommand, @Nullable Map<String, String> headers, @Nullable String payload) {
        this.stompCommand = stompCommand;
        this.headers = headers == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        this.payload = payload;
    }

    @NonNull
    public String getStompCommand() {
        return stompCommand;
    }

    /**
     * The frame body, or null when the frame had none.
     */
    @Nullable
    public String getPayload() {
        return payload;
    }

    /**
     * Value of the named header (e.g. "destination", "subscription", "message-id"), or null.
     */
    @Nullable
    public String findHeader(@NonNull String key) {
        return headers.get(key);
    }

    @NonNull
    @Override
    public String toString() {
        return "StompMessage{command=" + stompCommand + ", headers=" + headers + ", payload=" + payload + "}";
    }
}
