/*
 * Reports a start or stop event for a device service (SCALE, NETWORK, LOCATION or THIRD_EYE),
 * together with an optional free-form JSON payload. Parsing reads the service and event codes
 * through the nested enums' fromString methods, which fall back to UNKNOWN, so any text gives a
 * value. toJSONObject writes the codes back and adds "data" only when it is set. equals compares
 * the header, service and event.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class StatusRequest extends AbstractRequestData {

    public static final String JSON_SERVICE = "service";
    public static final String JSON_EVENT = "event";
    public static final String JSON_DATA = "data";

    private ServiceType service;
    private ServiceEvent event;

    private JSONObject data;

    @SneakyThrows
    public StatusRequest(JSONObject obj) {
        super(obj);
        // getString throws when "service" or "event" is missing; a code that is present but not
        // recognised becomes UNKNOWN instead.
        setService(ServiceType.fromString(obj.getString(JSON_SERVICE)));
        setEvent(ServiceEvent.fromString(obj.getString(JSON_EVENT)));
        // optJSONObject gives null when "data" is absent or is not an object, and putOpt later
        // skips that null.
        setData(obj.optJSONObject(JSON_DATA));
    }

    public StatusRequest(int routeDate, String company, String driver, String vehicle, String route) {
        super(PacketType.STATUS, routeDate, company, driver, vehicle, route);
    }

    /**
     * @return the service
     */
    public ServiceType getService() {
        return service;
    }

    /**
     * @return the event
     */
    public ServiceEvent getEvent() {
        return event;
    }

    /**
     * @return the data
     */
    public JSONObject getData() {
        return data;
    }

    public void setService(ServiceType service) {
        this.service = service;
    }

    public void setEvent(ServiceEvent event) {
        this.event = event;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
    
    @Override
    public boolean equals(Object object) {
        if (object instanceof StatusRequest) {
            StatusRequest that = (StatusRequest) object;
            // The data payload is not compared, so two statuses that differ only in data are
            // equal.
            return super.equals(that)
                    && getService().equals(that.getService())
                    && (getEvent().equals(that.getEvent()));
        }
        return false;
    }

    @Override
    @SneakyThrows
    public JSONObject toJSONObject() {
        final JSONObject obj = super.toJSONObject();
        // Services are written as their three-letter codes, for example SCALE as "SCL".
        obj.put(JSON_SERVICE, getService().toString());
        obj.put(JSON_EVENT, getEvent().toString());
        obj.putOpt(JSON_DATA, getData());
        return obj;
    }

    public enum ServiceType {
        SCALE("SCL"),
        NETWORK("NET"),
        LOCATION("LOC"),
        THIRD_EYE("TDE"),
        UNKNOWN("UNK");

        private String value;

        /**
         * Matching is case-insensitive against each code, so "scl" and "SCL" both give SCALE; null
         * or unknown text gives UNKNOWN.
         */
        public static ServiceType fromString(String str) {
            if (str != null) {
                for (ServiceType entry : ServiceType.values()) {
                    if (str.equalsIgnoreCase(entry.toString())) {
                        return entry;
                    }
                }
            }
            return UNKNOWN;
        }

        private ServiceType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum ServiceEvent {
        START("start"),
        STOP("stop"),
        UNKNOWN("unknown");

        private String value;

        /**
         * Uses the same lookup as ServiceType: "START" maps to START, and anything unmatched,
         * including null, maps to UNKNOWN.
         */
        public static ServiceEvent fromString(String str) {
            if (str != null) {
                for (ServiceEvent entry : ServiceEvent.values()) {
                    if (str.equalsIgnoreCase(entry.toString())) {
                        return entry;
                    }
                }
            }
            return UNKNOWN;
        }

        private ServiceEvent(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

}
