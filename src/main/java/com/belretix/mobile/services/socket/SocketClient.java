/*
 * Keeps one STOMP-over-WebSocket connection for the app and runs socket work through a priority
 * queue drained on the main thread. Public subscribe and send only queue SocketTask objects; a
 * repeating check runs at most one queued task about every three seconds while connected. A CLOSED
 * lifecycle event while still connected queues a RECONNECT, and the OPENED event after a reconnect
 * re-queues every remembered topic. Queued tasks run only after connect has started the loop, and
 * disconnect stops it and forgets topics.
 */
package com.belretix.mobile.services.socket;

import com.belretix.mobile.data.SocketTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompMessage;

public class SocketClient {
    private StompClient stompClient;
    private static SocketClient client;
    private Disposable taskDisposable;
    private String messagingUser;
    private final AtomicBoolean isConnected = new AtomicBoolean();
    private final AtomicBoolean isReconnecting = new AtomicBoolean();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Ordered by SocketTask.compareTo, so tasks run in that order rather than by arrival; 10 is
     * only the initial capacity.
     */
    private final PriorityQueue<SocketTask> queuedTasks = new PriorityQueue<>(10, SocketTask::compareTo);
    /**
     * Topics to replay after a reconnect, one consumer per topic; subscribing again to a topic
     * replaces its consumer.
     */
    private final HashMap<String, Consumer<StompMessage>> subscribedTopics = new HashMap<>();

    public static SocketClient getInstance() {
        if (SocketClient.client == null) {
            Timber.d("Created new instance of SocketClient");
            SocketClient.client = new SocketClient();
        }
        return client;
    }

    public void connect() {
        // Set before listening to the lifecycle so that a CLOSED event counts as unexpected and
        // queues a reconnect.
        isConnected.set(true);

        stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "wss://messaging.example/ws/tablet");
        stompClient.withClientHeartbeat(1000).withServerHeartbeat(1000);

        Disposable dispLifecycle = stompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            Timber.d("Stomp connection opened");
                            if (isReconnecting.get()) {
                                reconnectTopics();
                            }
                            break;
                        case ERROR:
                            Timber.e(lifecycleEvent.getException());
                            break;
                        case CLOSED:
                            Timber.d("Stomp connection closed");
                            if (isConnected.get()) {
                                queuedTasks.add(new SocketTask(SocketTask.Type.RECONNECT));
                            }
                            break;
                    }
                });

        // Replaces any task loop left from a previous connection.
        setUpBackgroundTask();

        disposables.add(dispLifecycle);
        stompClient.connect();
    }

    private void setUpBackgroundTask(){
        if (taskDisposable != null) {
            taskDisposable.dispose();
        }
        // Each cycle checks the queue on an io thread, waits three seconds, then on the main
        // thread polls one task if the check was true. The check can be stale, so poll may return
        // null, which doTask ignores. repeatUntil ends the loop once isConnected is false.
        taskDisposable = Observable
                .fromCallable(() -> !queuedTasks.isEmpty())
                .subscribeOn(Schedulers.io())
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .repeatUntil(() -> !isConnected.get())
                .subscribe(b -> {
                    if (b){
                        doTask(queuedTasks.poll());
                    }
                });
    }

    private void doTask(SocketTask task){
        if (task == null) return;

        switch (task.getType()){
            case RECONNECT:
                reconnect();
                break;
            case LISTEN_TOPIC:
                subscribe(task);
                break;
            case SEND_MESSAGE:
                send(task);
                break;
        }
    }

    /**
     * Drops lifecycle, topic and send subscriptions before connect builds a new client; the flag
     * makes the next OPENED event replay subscribedTopics.
     */
    private void reconnect(){
        isReconnecting.set(true);
        dispose();
        connect();
    }

    private void reconnectTopics(){
        isReconnecting.set(false);
        // Goes through the public subscribe, so each topic is queued again and re-put under the
        // same key instead of being duplicated.
        for (Map.Entry<String, Consumer<StompMessage>> entry : subscribedTopics.entrySet()) {
            subscribe(entry.getKey(), entry.getValue());
        }
    }

    public void subscribe(String topic, Consumer<StompMessage> consumer) {
        SocketTask task = new SocketTask(SocketTask.Type.LISTEN_TOPIC, topic, consumer);
        queuedTasks.add(task);
        subscribedTopics.put(topic, consumer);
    }

    private void subscribe(SocketTask task) {
        Disposable dispTopic = stompClient.topic(task.getTopic())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task.getConsumer(), throwable -> {
                    Timber.e(throwable, "Error on subscribe topic");
                });

        disposables.add(dispTopic);
    }

    /**
     * Only stops the topic from being replayed after a reconnect; a subscription already made
     * lasts until the next dispose, and a queued LISTEN_TOPIC task still runs.
     */
    public void unsubscribe(String topic) {
        subscribedTopics.remove(topic);
    }

    public void send(String topic, String confirmServiceRequest) {
        queuedTasks.add(new SocketTask(SocketTask.Type.SEND_MESSAGE, topic, confirmServiceRequest));
    }

    private void send(SocketTask task) {
        Disposable dispSend = stompClient
                .send(task.getTopic(), task.getMessage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Timber.d("STOMP echo send successfully"),
                        throwable -> Timber.e(throwable, "Error send STOMP echo"));

        disposables.add(dispSend);
    }

    public void disconnect() {
        // Cleared first so the CLOSED event from stompClient.disconnect queues no reconnect and
        // the task loop ends. Tasks still queued stay and run after the next connect.
        isConnected.set(false);
        dispose();
        if (stompClient != null) {
            stompClient.disconnect();
        }
        if (taskDisposable != null) {
            taskDisposable.dispose();
        }
        subscribedTopics.clear();
    }

    private void dispose(){
        if (disposables != null)
            disposables.dispose();
        // A disposed CompositeDisposable disposes anything added later, so the next connection
        // needs a fresh one.
        disposables = new CompositeDisposable();
    }

    public String getMessagingUser() {
        return messagingUser;
    }

    public void setMessagingUser(String messagingUser) {
        this.messagingUser = messagingUser;
    }
}
