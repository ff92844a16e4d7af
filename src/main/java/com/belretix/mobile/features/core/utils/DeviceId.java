package com.belretix.mobile.features.core.utils;

import java.util.Random;

public class DeviceId {
    private static int DEVICE_ID_LENGTH = 16;

    /**
     * Builds a 16-digit id by putting random digits in front of the epoch milliseconds.
     */
    public static long generateDeviceId() {

        long currentTime = System.currentTimeMillis();

        // first we need to know how many random digits we'd need.
        // if the current time has less than DEVICE_ID_LENGTH digits then we need to fill the remaining digits with random
        int remainingDigits = Math.max(DEVICE_ID_LENGTH - String.valueOf(currentTime).length(), 0);

        // we need by how many digits to generate the random number
        int digits = (int) (Math.pow(10, remainingDigits) - 1);
        //minimum number for the above range we do the same thing -1
        int min =(int) Math.pow(10,remainingDigits - 1);

        // With a 13-digit time: remainingDigits is 3, the range is 100..998, so the result has
        // exactly 16 digits.
        int randomNumber = (new Random().nextInt(digits-min)+min);

        String currentTimeString = String.valueOf(currentTime);
        // Let's make sure we have a NUMBER with 16 digits
        String intToString = String.format("%s%s",remainingDigits == 0 ? 0 : randomNumber, currentTimeString);
        return Long.parseLong(intToString);
        }
}
