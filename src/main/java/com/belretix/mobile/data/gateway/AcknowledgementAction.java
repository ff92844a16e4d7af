/*
 * Lists the acknowledgement actions with their lowercase wire strings, and hooks into Gson through
 * @JsonAdapter so each constant is written and read as that string instead of its name.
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

@JsonAdapter(AcknowledgementAction.Serializer.class)
public enum AcknowledgementAction {
    SUCCESS("success"),
    RETRY("retry"),
    ABORT("abort");
    private String value;
    AcknowledgementAction(String action) { this.value = action; }
    /**
     * Linear match against each constant's string; anything unmatched, including null, maps to
     * ABORT. The match is case sensitive, so "Retry" also gives ABORT.
     */
    static AcknowledgementAction getAcknowledgementAction(String value) {
        for (AcknowledgementAction action : AcknowledgementAction.values()) {
            if (action.value.equals(value)) {
                return action;
            }
        }
        return AcknowledgementAction.ABORT;
    }

    public String getValue() {
        return value;
    }

    /**
     * The string lives on the shared enum constant, so changing it here changes what serialize
     * writes and what getAcknowledgementAction matches, for every user of that constant.
     */
    public void setValue(String value) {
        this.value = value;
    }

    static class Serializer implements JsonSerializer<AcknowledgementAction>, JsonDeserializer<AcknowledgementAction> {
        @Override
        public JsonElement serialize(AcknowledgementAction src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src.value);
        }

        @Override
        public AcknowledgementAction deserialize(JsonElement src, Type typeOfT, JsonDeserializationContext context) {
            // Only a JsonParseException is caught and turned into ABORT; unknown strings already
            // reach ABORT through the lookup.
            try {
                return AcknowledgementAction.getAcknowledgementAction(src.getAsString());
            } catch (JsonParseException e) {
                return AcknowledgementAction.ABORT;
            }
        }
    }
}
