/* Stand-in for StompProtocolAndroid (not served anywhere reachable): only the members Mobile-Pak calls. */
package ua.naiksoftware.stomp;

/**
 * Entry point: {@link #over(ConnectionProvider, String)} builds a client for a STOMP-over-WebSocket
 * endpoint. Nothing is opened until {@link StompClient#connect()}.
 */
public final class Stomp {

    /**
     * Transport used for the WebSocket. The stand-in only has OkHttp.
     */
    public enum ConnectionProvider {
        OKHTTP
    }

    private Stomp() {
    }

    /**
     * @param connectionProvider must be {@link ConnectionProvider#OKHTTP}
     * @param uri                ws:// or wss:// URL of the STOMP endpoint
     */
    public static StompClient over(ConnectionProvider connectionProvider, String uri) {
        if (connectionProvider != ConnectionProvider.OKHTTP) {
            throw new IllegalArgumentException("Unsupported connection provider: " + connectionProvider);
        }
        if (uri == null) {
            throw new IllegalArgumentException("uri == null");
        }
        return new StompClient(uri);
    }
}
