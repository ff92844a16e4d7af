/*
 * Describes one socket job as a Type plus, depending on the constructor, a topic with an outgoing
 * message text or a topic with a Consumer for incoming StompMessage values. All fields are final,
 * and any field the chosen constructor doesn't take stays null, so getters for the other case
 * return null.
 */
package com.belretix.mobile.data;

import io.reactivex.functions.Consumer;

import ua.naiksoftware.stomp.dto.StompMessage;

public class SocketTask {

    public enum Type {
        RECONNECT,
        LISTEN_TOPIC,
        SEND_MESSAGE,
        UNKNOWN
    }

    private final Type type;
    private final String topic;
    private final String message;
    private final Consumer<StompMessage> consumer;

    public SocketTask(Type type) {
        this.type     = type;
        this.topic    = null;
        this.message  = null;
        this.consumer = null;
    }

    public SocketTask(Type type, String topic, String message) {
        this.type     = type;
        this.topic    = topic;
        this.message  = message;
        this.consumer = null;
    }

    public SocketTask(Type type, String topic, Consumer<StompMessage> consumer) {
        this.type     = type;
        this.topic    = topic;
        this.message  = null;
        this.consumer = consumer;
    }

    public Type getType() {
        return type;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }

    public Consumer<StompMessage> getConsumer() {
        return consumer;
    }

    /**
     * Orders tasks by the declaration order of Type, so a RECONNECT task compares below a
     * SEND_MESSAGE one; a null argument throws NullPointerException.
     */
    public int compareTo(SocketTask task) {
        return getType().compareTo(task.getType());
    }
}
