/*
 * Extracts a weight from a LoadMan text line, taking the text between the word LOAD and the unit
 * KG or LB. The unit decides which pattern is used, and the first match is parsed as a float and
 * rounded to a whole number. A line with no unit returns "-2", and a missing or unreadable value
 * returns "-1". Both parse as integers in ScaleBluetoothClient.sendIntent, so they are broadcast
 * as a weight rather than as an exception.
 */
package com.belretix.mobile.services.scale;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class LoadManScale extends Scale {

    @Override
    public String getScaleName() {
        return "Loadman LM200";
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
        Pattern p;
        // KG is checked first, so a line that contains both units is read as kilograms.
        if (message.toLowerCase().contains("kg"))
            p = Pattern.compile("(?s)(?<=LOAD).*?(?=KG)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        else if (message.toLowerCase().contains("lb"))
            p = Pattern.compile("(?s)(?<=LOAD).*?(?=LB)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        else
            return "-2";
        Matcher m = p.matcher(message);
        List<String> matches = new ArrayList<>();
        // Every match is collected, but only the first is used below.
        while (m.find()) {
            matches.add(m.group(0));
        }
        if (matches.size() >= 1) {
            float weight;
            try {
                weight = Float.parseFloat(matches.get(0).trim());
            } catch (NumberFormatException e) {
                Timber.w(e, "Unreadable weight [%s]", matches.get(0));
                return "-1";
            }
            Timber.v("Weight: %s", weight);
            // Math.round on a float returns an int, so "LOAD 1234.6 KG" gives " 1234.6 ", then
            // 1234.6, then "1235".
            return String.valueOf(Math.round(weight));
        }
        else
            return "-1";
    }

}
