/* Stand-in for StompProtocolAndroid (not served anywhere reachable): only the members Mobile-Pak calls. */
package ua.naiksoftware.stomp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * STOMP 1.2 client over an OkHttp WebSocket.
 *
 * connect() opens the socket and sends CONNECT; OPENED is emitted once CONNECTED arrives. A socket
 * failure emits ERROR and then CLOSED, a normal close emits CLOSED. topic() streams are kept across
 * a closed connection: a later connect() subscribes them again. Heart-beats: a newline is sent every
 * max(client interval, interval the server asks for) while connected, and the connection is failed
 * when the server, having promised heart-beats, is silent for three of its intervals.
 */
public class StompClient {

    private static final long SERVER_HEARTBEAT_TOLERANCE = 3;

    private static OkHttpClient sharedHttpClient;

    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycleProcessor =
            BehaviorProcessor.<LifecycleEvent>create().toSerialized();
    private final Map<String, TopicSubscription> subscriptions = new ConcurrentHashMap<>();
    private final Object lock = new Object();

    private volatile int clientHeartbeat;
    private volatile int serverHeartbeat;

    // Guarded by lock.
    private WebSocket webSocket;
    private boolean stompConnected;
    private Disposable clientHeartbeatTask;
    private Disposable serverHeartbeatCheck;

    private volatile long lastReceivedAt;

    StompClient(@NonNull String uri) {
        this.uri = uri;
    }

    /**
     * @param ms interval this client offers to send heart-beats at, 0 for none
     */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = Math.max(0, ms);
        return this;
    }

    /**
     * @param ms interval this client wants to receive heart-beats at, 0 for none
     */
    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = Math.max(0, ms);
        return this;
    }

    /**
     * Connection events. A new subscriber first gets the latest event, if any, so one that
     * subscribes on another thread just after connect() cannot miss a quick OPENED, ERROR or
     * CLOSED.
     */
    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycleProcessor.onBackpressureBuffer();
    }

    /**
     * Opens the WebSocket and sends CONNECT. Does nothing while a connection is open or opening.
     */
    public void connect() {
        synchronized (lock) {
            if (webSocket != null) {
                return;
            }
            Request request;
            try {
                request = new Request.Builder().url(uri).build();
            } catch (IllegalArgumentException e) {
                lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, e));
                lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
                return;
            }
            webSocket = httpClient().newWebSocket(request, new Listener());
        }
    }

    /**
     * Closes the connection, if any, and emits CLOSED. topic() streams stay for a later connect().
     */
    public void disconnect() {
        WebSocket socket;
        synchronized (lock) {
            socket = webSocket;
        }
        if (socket != null && closed(socket, null)) {
            socket.close(1000, null);
        }
    }

    /**
     * Subscribes to the destination for as long as the returned stream is subscribed: SUBSCRIBE is
     * sent on subscription (or once connected), UNSUBSCRIBE on dispose. MESSAGE frames are routed
     * by their subscription id, or by destination when the server sends no id.
     */
    public Flowable<StompMessage> topic(@NonNull String destinationPath) {
        return Flowable.create(emitter -> {
            String id = UUID.randomUUID().toString();
            TopicSubscription subscription = new TopicSubscription(id, destinationPath, emitter.serialize());
            emitter.setCancellable(() -> {
                synchronized (lock) {
                    subscriptions.remove(id);
                    sendIfConnected(unsubscribeFrame(id));
                }
            });
            synchronized (lock) {
                subscriptions.put(id, subscription);
                sendIfConnected(subscribeFrame(subscription));
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Sends a SEND frame when subscribed. Fails with IllegalStateException when not connected and
     * with IOException when the socket refuses the frame (closing or closed).
     */
    public Completable send(@NonNull String destination, @Nullable String data) {
        return Completable.fromAction(() -> {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("destination", destination);
            String body = data != null ? data : "";
            headers.put("content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length));
            String frame = new StompFrame(StompFrame.SEND, headers, body).compile();

            WebSocket socket;
            synchronized (lock) {
                socket = stompConnected ? webSocket : null;
            }
            if (socket == null) {
                throw new IllegalStateException("STOMP client is not connected to " + uri);
            }
            if (!socket.send(frame)) {
                throw new IOException("WebSocket refused the SEND frame (closing or closed)");
            }
        });
    }

    private static synchronized OkHttpClient httpClient() {
        if (sharedHttpClient == null) {
            sharedHttpClient = new OkHttpClient.Builder().build();
        }
        return sharedHttpClient;
    }

    // Call with lock held.
    private void sendIfConnected(StompFrame frame) {
        if (stompConnected && webSocket != null) {
            webSocket.send(frame.compile());
        }
    }

    private static StompFrame subscribeFrame(TopicSubscription subscription) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", subscription.id);
        headers.put("destination", subscription.destination);
        headers.put("ack", "auto");
        return new StompFrame(StompFrame.SUBSCRIBE, headers, null);
    }

    private static StompFrame unsubscribeFrame(String id) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        return new StompFrame(StompFrame.UNSUBSCRIBE, headers, null);
    }

    private void onConnected(WebSocket socket, StompFrame frame) {
        synchronized (lock) {
            if (socket != webSocket) {
                return;
            }
            stompConnected = true;
            startHeartbeats(socket, frame.headers.get("heart-beat"));
            for (TopicSubscription subscription : subscriptions.values()) {
                socket.send(subscribeFrame(subscription).compile());
            }
        }
        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
    }

    private void onMessageFrame(StompFrame frame) {
        StompMessage message = new StompMessage(frame.command, frame.headers, frame.body);
        String id = frame.headers.get("subscription");
        TopicSubscription target = id != null ? subscriptions.get(id) : null;
        if (target != null) {
            target.emitter.onNext(message);
            return;
        }
        String destination = frame.headers.get("destination");
        if (destination == null) {
            return;
        }
        for (TopicSubscription subscription : subscriptions.values()) {
            if (destination.equals(subscription.destination)) {
                subscription.emitter.onNext(message);
            }
        }
    }

    // Call with lock held. serverHeader is the CONNECTED "heart-beat" value "sx,sy".
    private void startHeartbeats(WebSocket socket, @Nullable String serverHeader) {
        long serverSends = 0;
        long serverWants = 0;
        if (serverHeader != null) {
            String[] parts = serverHeader.split(",");
            if (parts.length == 2) {
                serverSends = Math.max(0, StompFrame.parseInt(parts[0], 0));
                serverWants = Math.max(0, StompFrame.parseInt(parts[1], 0));
            }
        }

        if (clientHeartbeat > 0) {
            long interval = Math.max(clientHeartbeat, serverWants);
            clientHeartbeatTask = Flowable.interval(interval, interval, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(tick -> socket.send("\n"));
        }

        if (serverHeartbeat > 0 && serverSends > 0) {
            long interval = Math.max(serverHeartbeat, serverSends);
            long limit = interval * SERVER_HEARTBEAT_TOLERANCE;
            serverHeartbeatCheck = Flowable.interval(interval, interval, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(tick -> {
                        if (System.currentTimeMillis() - lastReceivedAt > limit) {
                            if (closed(socket, new IOException("No server heart-beat for " + limit + " ms"))) {
                                socket.cancel();
                            }
                        }
                    });
        }
    }

    // Call with lock held.
    private void stopHeartbeats() {
        if (clientHeartbeatTask != null) {
            clientHeartbeatTask.dispose();
            clientHeartbeatTask = null;
        }
        if (serverHeartbeatCheck != null) {
            serverHeartbeatCheck.dispose();
            serverHeartbeatCheck = null;
        }
    }

    /**
     * Ends the state of the given socket and emits ERROR (when failure is set) and CLOSED. Returns
     * false, emitting nothing, when the socket is no longer the current one.
     */
    private boolean closed(WebSocket socket, @Nullable Throwable failure) {
        synchronized (lock) {
            if (socket != webSocket) {
                return false;
            }
            webSocket = null;
            stompConnected = false;
            stopHeartbeats();
        }
        if (failure != null) {
            Exception exception = failure instanceof Exception ? (Exception) failure : new Exception(failure);
            lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, exception));
        }
        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
        return true;
    }

    private static final class TopicSubscription {
        final String id;
        final String destination;
        final FlowableEmitter<StompMessage> emitter;

        TopicSubscription(String id, String destination, FlowableEmitter<StompMessage> emitter) {
            this.id = id;
            this.destination = destination;
            this.emitter = emitter;
        }
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onOpen(@NonNull WebSocket socket, @NonNull Response response) {
            lastReceivedAt = System.currentTimeMillis();
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("accept-version", "1.2");
            headers.put("heart-beat", clientHeartbeat + "," + serverHeartbeat);
            socket.send(new StompFrame(StompFrame.CONNECT, headers, null).compile());
        }

        @Override
        public void onMessage(@NonNull WebSocket socket, @NonNull String text) {
            lastReceivedAt = System.currentTimeMillis();
            for (StompFrame frame : StompFrame.parseAll(text)) {
                switch (frame.command) {
                    case StompFrame.CONNECTED:
                        onConnected(socket, frame);
                        break;
                    case StompFrame.MESSAGE:
                        onMessageFrame(frame);
                        break;
                    case StompFrame.ERROR:
                        // The server closes the connection after an ERROR frame; close our side too.
                        String reason = frame.headers.get("message");
                        String detail = frame.body != null && !frame.body.trim().isEmpty() ? ": " + frame.body.trim() : "";
                        if (closed(socket, new IOException("STOMP ERROR " + (reason != null ? reason : "") + detail))) {
                            socket.close(1000, null);
                        }
                        break;
                    default:
                        // RECEIPT and anything else is not used.
                        break;
                }
            }
        }

        @Override
        public void onMessage(@NonNull WebSocket socket, @NonNull ByteString bytes) {
            onMessage(socket, bytes.utf8());
        }

        @Override
        public void onClosing(@NonNull WebSocket socket, int code, @NonNull String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(@NonNull WebSocket socket, int code, @NonNull String reason) {
            closed(socket, null);
        }

        @Override
        public void onFailure(@NonNull WebSocket socket, @NonNull Throwable t, @Nullable Response response) {
            closed(socket, t);
        }
    }
}
