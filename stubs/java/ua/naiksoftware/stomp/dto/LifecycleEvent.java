/* Stand-in for StompProtocolAndroid (not served anywhere reachable): only the members Mobile-Pak calls. */
package ua.naiksoftware.stomp.dto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One change of the connection state, emitted by StompClient.lifecycle(). OPENED follows the
 * server's CONNECTED frame, ERROR carries the failure, and CLOSED follows every end of the
 * connection (after an ERROR too).
 */
public class LifecycleEvent {

    public enum Type {
        OPENED,
        ERROR,
        CLOSED
    }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(@NonNull Type type) {
        this(type, null);
    }

    public LifecycleEvent(@NonNull Type type, @Nullable Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * Set for ERROR events, null otherwise.
     */
    @Nullable
    public Exception getException() {
        return exception;
    }

    @NonNull
    @Override
    public String toString() {
        return "LifecycleEvent{" + type + (exception != null ? ", " + exception : "") + "}";
    }
}
