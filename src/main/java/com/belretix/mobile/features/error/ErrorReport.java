/*
 * Static helpers that attach device, customer and route values to the ACRA error reporter as
 * custom data, so they appear in later crash reports. Each call overwrites the previous value
 * stored under the same key.
 */
package com.belretix.mobile.features.error;

import org.acra.ACRA;

public class ErrorReport {
    public static void setDeviceId(long deviceId) {
        // ACRA custom data holds strings, so the numeric id is stored as its decimal text.
        ACRA.getErrorReporter().putCustomData("deviceId", Long.toString(deviceId));
    }

    public static void setCustomerKey(String customerKey) {
        ACRA.getErrorReporter().putCustomData("customerKey", customerKey);
    }

    public static void setRouteData(String companyNumber, String routeNumber, String driverNumber, String truckNumber) {
        ACRA.getErrorReporter().putCustomData("company", companyNumber);
        ACRA.getErrorReporter().putCustomData("route", routeNumber);
        ACRA.getErrorReporter().putCustomData("driver", driverNumber);
        ACRA.getErrorReporter().putCustomData("vehicle", truckNumber);
    }

    /**
     * Overwrites the four route keys with empty strings rather than removing them, so later
     * reports still carry the keys with blank values.
     */
    public static void clearRouteData() {
        ACRA.getErrorReporter().putCustomData("company", "");
        ACRA.getErrorReporter().putCustomData("route", "");
        ACRA.getErrorReporter().putCustomData("driver", "");
        ACRA.getErrorReporter().putCustomData("vehicle", "");
    }
}
