/*
 * Groups endpoints by the backend service type each one belongs to.
 */
package com.belretix.mobile.services.network;

public class Service {
    public interface Endpoint {
        ServiceType getService();
    }

    public enum ServiceType {
        MOBILE_PAK,
        UPDATE,
        NAVIGATION
    }
}
