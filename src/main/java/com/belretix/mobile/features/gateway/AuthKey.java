/*
 * Builds and checks hour-based tokens of the form SHARED_KEY followed by (sum of the id's chars
 * mod 256) times the current epoch hour, so both sides can derive the same token from an id
 * without exchanging it.
 */
package com.belretix.mobile.features.gateway;

public class AuthKey
{
    private final static String SHARED_KEY = "SHARED_KEY_PLACEHOLDER";
    private final static int AUTH_MOD_VALUE = 256;

    /**
     * Accepts a token built for the current hour or for either neighbouring hour, which tolerates
     * clock skew and hour rollovers. token must not be null, because equals is called on it.
     */
    public static boolean isValid(String token, String deviceId)
    {
        String validTokenNow = calculateKey(deviceId, 0);
        String validTokenPastHour = calculateKey(deviceId, -1);
        String validTokenNextHour = calculateKey(deviceId, 1);
        return token.equals(validTokenNow) || token.equals(validTokenPastHour) || token.equals(validTokenNextHour);
    }

    public static String generate(String deviceId)
    {
        // A null or empty id returns a fixed marker string instead of a key, so it never matches a
        // key computed by calculateKey.
        if(deviceId == null || deviceId.length() <= 0)
            return "NO_MAC_RECEIVED";

        return calculateKey(deviceId, 0);
    }

    private static String calculateKey(String id, int hourOffset)
    {
        int asciiSum = calculateASCIISum(id);
        long currentSeconds = System.currentTimeMillis() / 1000L;
        // The offset shifts the time by whole hours before the integer division. For example, 7205
        // seconds gives hour 2, and with an offset of -1 it gives 3605 / 3600 = 1.
        int epochHour = (int)Math.floor(( (currentSeconds + (hourOffset*(60*60)) ) / (60*60)));
        // Example: id "AB" gives 65 + 66 = 131, 131 % 256 = 131, and at epoch hour 1000 the token
        // is 131000.
        int token = (asciiSum % AUTH_MOD_VALUE) * epochHour;

        return SHARED_KEY + token;
    }

    private static int calculateASCIISum(String id)
    {
        int sum = 0;
        for(int i = 0; i < id.length(); i++)
            sum += id.charAt(i);

        return sum;
    }
}
