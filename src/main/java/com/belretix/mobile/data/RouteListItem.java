/*
 * Holds a read-only subset of a route stop's fields, filled either from a cursor row or from a
 * full RouteStop. Every field is final and has only a getter, so an item never changes after
 * construction. Showing new data requires building a new item.
 */
package com.belretix.mobile.data;

import android.database.Cursor;

/**
 * Slim version of route stop
 */
public class RouteListItem {

    private final String serviceName;
    private final String address;
    private final String description;
    private final int sequence;
    private final String workOrder;
    private final String actionCode;
    private final int status;
    private final int quantity;
    private final String vip;
    private final int sentFlag;

    /**
     * Expects the cursor to be positioned on a row with the columns name, address1, desc,
     * sequence, workOrder, actionCode, status, quantity, vip and sentFlag. A missing column throws
     * IllegalArgumentException.
     */
    public RouteListItem(Cursor item) {
        serviceName = item.getString(item.getColumnIndexOrThrow("name"));
        address = item.getString(item.getColumnIndexOrThrow("address1"));
        description = item.getString(item.getColumnIndexOrThrow("desc"));
        sequence = item.getInt(item.getColumnIndexOrThrow("sequence"));
        workOrder = item.getString(item.getColumnIndexOrThrow("workOrder"));
        actionCode = item.getString(item.getColumnIndexOrThrow("actionCode"));
        status = item.getInt(item.getColumnIndexOrThrow("status"));
        quantity = item.getInt(item.getColumnIndexOrThrow("quantity"));
        vip = item.getString(item.getColumnIndexOrThrow("vip"));
        sentFlag = item.getInt(item.getColumnIndexOrThrow("sentFlag"));
    }

    /**
     * Copies the same ten values from the stop. The address comes from getAddress, which
     * corresponds to the cursor's address1 column, so only the first address line is kept.
     */
    public RouteListItem(RouteStop stop) {
        serviceName = stop.getServiceName();
        address = stop.getAddress();
        description = stop.getDescription();
        sequence = stop.getSequence();
        workOrder = stop.getWorkOrder();
        actionCode = stop.getActionCode();
        status = stop.getStatus();
        quantity = stop.getQuantity();
        vip = stop.getVIP();
        sentFlag = stop.getSentFlag();
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public int getSequence() {
        return sequence;
    }

    public String getWorkOrder() {
        return workOrder;
    }

    public String getActionCode() {
        return actionCode;
    }

    public int getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getVIP() {
        return vip;
    }

    public int getSentFlag() {
        return sentFlag;
    }
}
