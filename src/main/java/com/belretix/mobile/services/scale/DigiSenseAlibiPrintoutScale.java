/*
 * Parses comma-separated printout lines from a scale that declares no request message. Field 3
 * holds the load and field 5 the status. An OK status yields the load rounded to a whole number,
 * and a known error code yields its description; other cases give "-1". The nested enum maps three
 * error codes, plus UNKNOWN, to descriptions.
 */
package com.belretix.mobile.services.scale;

import java.util.regex.Pattern;

import timber.log.Timber;

public class DigiSenseAlibiPrintoutScale extends Scale {

    enum Exception {
        WEIGHT_NOT_VALID("ERR", "Weight not valid"),
        WEIGHT_OVERLOAD("OVL", "Weight above maximum load"),
        WEIGHT_MINIMUM("MIN", "Weight too low for load"),
        UNKNOWN("UNKNOWN", "Can not determine the cause of error");

        /**
         * Matching ignores case. An unknown id throws IllegalArgumentException, which parseMessage
         * catches, leaving "-1".
         */
        public static Exception getEnum(String messageId) {
            for (Exception value : values()) {
                if (value.getMessageId().equalsIgnoreCase(messageId)) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }

        private final String messageId;
        private String description;

        Exception(String messageId, String description) {
            this.messageId = messageId;
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        public String getMessageId() {
            return this.messageId;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    @Override
    public String getScaleName() {
        return "Digi Sense (Alibi printout)";
    }

    @Override
    public String getRequestMessage() {
        return null;
    }

    @Override
    public boolean hasRequestMessage() {
        return false;
    }

    @Override
    public String parseMessage(String data) {
        String value = "-1";
        String[] receivedData = data.split(",");
        String loadString = "UNKNOWN";
        if (receivedData.length > 3 && receivedData[3] != null) {
            loadString = receivedData[3].trim();
        }
        Timber.v("LOAD [" + loadString + "]");

        try {
            // When field 5 is missing, the status stays "UNKNOWN". That contains no "OK", so it
            // resolves to the UNKNOWN description.
            String status = "UNKNOWN";
            if (receivedData.length > 5 && receivedData[5] != null) {
                // The status is uppercased but not trimmed, so " OK" still matches below, while "
                // OVL" finds no error code and the result stays "-1".
                status = receivedData[5].toUpperCase();
            }
            if (status.contains("OK")) {
                // A load that is not plain digits with an optional decimal part, such as "-3" or
                // "12.5kg", becomes -1. A valid load such as "1234.6" rounds to 1235.
                if (!Pattern.matches("\\d{1,9}(\\.\\d+)?", loadString)) {
                    loadString = "-1";
                }
                float load = Float.parseFloat(loadString);
                value = String.valueOf(Math.round(load));
            } else {
                Exception exception = Exception.getEnum(status.toUpperCase());
                Timber.e(exception.getDescription());
                value = exception.getDescription();
            }
        } catch (IllegalArgumentException e) {
            Timber.e(e);
        }
        return value;
    }
}
