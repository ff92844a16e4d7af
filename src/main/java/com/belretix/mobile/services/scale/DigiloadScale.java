/*
 * Turns one Digiload text line into either a weight string or an error description. The line is
 * split by fixed character positions. A line starting with LBFF56 carries a three-character code
 * at positions 13 to 15, which the nested enum maps to readable text. Any other line carries the
 * weight at positions 18 to 23. Any failure returns "Error". ScaleBluetoothClient.sendIntent
 * broadcasts integer results as a weight and everything else, including these descriptions and
 * "Error", as an exception text.
 */
package com.belretix.mobile.services.scale;

import timber.log.Timber;

public class DigiloadScale extends Scale {

    @Override
    public String getScaleName() {
        return "Digiload";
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
    public String parseMessage(String message) {
        Timber.v("LOAD [" + message  + "]");
        try {
            // Only this prefix marks a code line; every other line is read as a weight line, with
            // no check on its shape.
            if (message.startsWith("LBFF56")) {
                // substring(13, 16) takes exactly three characters, matching the three-digit ids
                // below; an unknown id makes getEnum throw, which falls through to "Error".
                Exception exception = Exception.getEnum(message.substring(13, 16));
                Timber.e(exception.getDescription());
                return exception.getDescription();
            }
            else {
                // Parsing and reformatting drops padding and leading zeros, so a field of "  0420"
                // becomes "420".
                return String.valueOf(Integer.parseInt(message.substring(18, 24).trim()));
            }
        }
        catch (java.lang.Exception exception) {
            // Lines too short for the substring, non-numeric weight fields, unknown codes and a
            // null message all end here.
            Timber.e(exception);
            return "Error";
        }
    }

    enum Exception {
        WEIGHT_NOT_VALID("100", "Weight not valid"),
        DUMP_PAYLOAD("101", "Dump payload error"),
        DAMAGED_CONTAINER("001", "Damaged container"),
        LOCKED_CONTAINER("002", "Locked container"),
        BLOCKED_ACCESS("003", "Blocked access"),
        EMPTY_CONTAINER("004", "Empty container"),
        OVERFILLED_CONTAINER("005", "Overfilled container"),
        EXTRA_CHARGE("006", "Extra charge"),
        DAMAGED_RFID_TAG("007", "Damaged RFID tag"),
        EXCEPTION_8("008", "Exception 8"),
        EXCEPTION_9("009", "Exception 9"),
        EXCEPTION_10("010", "Exception 10"),
        EXCEPTION_11("011", "Exception 11"),
        EXCEPTION_12("012", "Exception 12");

        // The only mandatory field is the enum message id. Fill the enum with extra fields as needed.
        private final String messageId;
        private String description = null;

        /**
         * Compares ids without regard to case and returns the first match; with no match it throws
         * instead of returning null, so callers must catch.
         */
        public static Exception getEnum(String messageId) {
            for (Exception e : Exception.values()) {
                if (e.getMessageId().equalsIgnoreCase(messageId)) {
                    return e;
                }
            }
            throw new IllegalArgumentException();
        }

        Exception(String messageId, String description) {
            this.messageId = messageId;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getMessageId() {
            return messageId;
        }

        /**
         * Enum constants are single shared instances, so this changes the text that parseMessage
         * returns for that code for the rest of the process.
         */
        public void setDescription(String description) {
            this.description = description;
        }
    }

}
