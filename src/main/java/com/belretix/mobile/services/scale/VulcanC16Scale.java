/*
 * Vulcan C16 scale that answers the request command "R" with a line whose six characters at
 * positions 3 to 8 hold the weight. parseMessage turns those characters into a whole number. There
 * is no catch here, so a short line or a non-numeric field throws to the caller.
 */
package com.belretix.mobile.services.scale;

import timber.log.Timber;

public class VulcanC16Scale extends Scale {

    @Override
    public String getScaleName() {
        return "Vulcan C16.x";
    }

    @Override
    public String getRequestMessage() {
        return "R";
    }

    @Override
    public boolean hasRequestMessage() {
        return true;
    }

    @Override
    public String parseMessage(String message) {
        Timber.v("LOAD [" + message  + "]");
        // parseInt does not trim, so the six characters must be digits with an optional sign; for
        // example "001250" becomes "1250".
        return String.valueOf(Integer.parseInt(message.substring(3, 9)));
    }

}
