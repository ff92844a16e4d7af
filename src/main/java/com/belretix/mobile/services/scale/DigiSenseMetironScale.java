/*
 * Extracts every unsigned number from a printout line and returns the seventh, rounded to a whole
 * number, as the load. For example, a seventh match of "250.4" gives "250". With seven or fewer
 * numbers the result is "-1".
 */
package com.belretix.mobile.services.scale;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DigiSenseMetironScale extends Scale {
    @Override
    public String getScaleName() {
        return "Digi Sense (Metiron printout)";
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
        Pattern p = Pattern.compile("\\d{1,9}(\\.\\d+)?");
        Matcher m = p.matcher(data);
        List<String> splitData = new ArrayList<>();
        // Signs and other characters are skipped, so "-12" contributes 12 and "12,5" counts as two
        // numbers.
        while (m.find()) {
            splitData.add(m.group(0));
        }

        String value = "-1";
        Timber.v("LOAD [" + data + "]");
        if (splitData.size() > 6) {
            float load = Float.parseFloat(splitData.get(6));
            value = String.valueOf(Math.round(load));
        }
        return value;
    }
}
