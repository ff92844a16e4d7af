/*
 * Maps numeric packet status codes to enum constants and back, and has Gson write and read them as
 * bare numbers. On the way out, Serializer writes a constant's int value. On the way in, it
 * resolves a number through getPacketStatusCode, and unmatched numbers become INVALID_MESSAGE.
 * getDescription gives a readable label keyed on the current value. Enum constants are shared
 * singletons, so setValue changes the value seen by every holder of that constant, and with it
 * lookup, serialization and description.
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

/**
 * Makes Gson use Serializer for every field of this type, so the JSON carries the number, for
 * example 401, rather than the constant name.
 */
@JsonAdapter(PacketStatusCode.Serializer.class)
public enum PacketStatusCode {
    KEEP_ALIVE(100),

    OK(200),

    INVALID_MESSAGE(400),
    INVALID_TOKEN(401),
    INVALID_TYPE(402),
    INVALID_SEQUENCE(403),

    UNKNOWN_MESSAGE(500),
    NOT_REGISTERED(501),
    TOO_MANY_RETRIES(502),
    INVALID_TRANSID(504);

    private int value;

    PacketStatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Switches on value rather than on the constant. Any value without a case, including 502 or a
     * number set through setValue, falls to the default label.
     */
    public String getDescription() {
        switch (value) {
            case 100:
                return "KEEP ALIVE";
            case 200:
                return "OK";
            case 400:
                return "INVALID MESSAGE";
            case 401:
                return "INVALID TOKEN";
            case 402:
                return "INVALID TYPE";
            case 403:
                return "INVALID SEQUENCE";
            case 500:
                return "UNKNOWN MESSAGE";
            case 501:
                return "NOT REGISTERED";
            case 504:
                return "INVALID TRANSACTION ID";
            default:
                return "TOO MANY RETRIES";
        }
    }

    /**
     * Scans the constants in declaration order and returns the first whose value matches. An
     * unknown code such as 999 yields INVALID_MESSAGE.
     */
    static PacketStatusCode getPacketStatusCode(int statusCode) {
        for (PacketStatusCode c : values()) {
            if (c.value == statusCode) {
                return c;
            }
        }

        return INVALID_MESSAGE;
    }

    // serializer for this class
    static class Serializer implements JsonSerializer<PacketStatusCode>, JsonDeserializer<PacketStatusCode> {

        @Override
        public JsonElement serialize(PacketStatusCode src, Type typeOfSrc, JsonSerializationContext context) {
            // Emits only the int, so OK becomes 200 in the JSON.
            return context.serialize(src.value);
        }

        @Override
        public PacketStatusCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // Only JsonParseException is caught. That case drops to the INVALID_MESSAGE return
                // below.
                return getPacketStatusCode(json.getAsNumber().intValue());
            } catch (JsonParseException pe) {

            }
            return INVALID_MESSAGE;
        }
    }
}
