/*
 * Builds a numeric device id by putting random digits in front of the current epoch milliseconds
 * until the decimal string has DEVICE_ID_LENGTH digits, then parsing it as a long.
 */
package com.belretix.mobile.features.core;

import java.util.Random;

/**
 * Class that handles ids for devices
 */
public class DeviceId {

    private static int DEVICE_ID_LENGTH = 16;

    public static long generateDeviceId() {

        long currentTimeInMilli = System.currentTimeMillis();
        String currentTimeMilliString = String.valueOf(currentTimeInMilli);

        // With a 13-digit clock value, 16 - 13 = 3 random digits are added. The bounds 100 and 999
        // make nextInt(899) + 100 give 100..998, so the id has 16 digits.
        int randomDigitsToAdd = Math.max(DEVICE_ID_LENGTH - currentTimeMilliString.length(), 0);
        int maxNumberOfDigits = (int) (Math.pow(10, randomDigitsToAdd) - 1);
        int minNumberOfDigits = (int) Math.pow(10, randomDigitsToAdd - 1);

        int rand = new Random().nextInt((maxNumberOfDigits - minNumberOfDigits)) + minNumberOfDigits;

        String deviceIdStr = String.format(
                "%s%s",
                randomDigitsToAdd == 0 ? 0 : rand,
                currentTimeInMilli
        );

        return Long.parseLong(deviceIdStr);
    }
}
