package com.belretix.mobile.features.serial;

import com.belretix.mobile.data.RouteStop;

/**
 * Snapshot of a route stop's serial fields. Every string is used with isEmpty(), so the route stop
 * must not supply null.
 */
public class WorkOrderService {
    private String serial, inSerial, outSerial, equipmentCode;
    private WorkOrderServiceType workOrderServiceType;
    private boolean isRequired;

    public WorkOrderService(RouteStop routeStop) {
        update(routeStop);
    }

    /**
     * Refreshes the serial numbers and service details from the route stop.
     */
    public void update(RouteStop routeStop) {
        serial = routeStop.getSerial();
        inSerial = routeStop.getInSerial();
        outSerial = routeStop.getOutSerial();
        workOrderServiceType = routeStop.getWorkOrderServiceType();
        equipmentCode = routeStop.getEquipmentCode();
        isRequired = routeStop.getSerialNumberRequired();
    }

    public WorkOrderServiceType getWorkOrderServiceType() {
        return workOrderServiceType;
    }

    /**
     * An empty code is invalid. A null code throws.
     */
    public boolean isEquipmentCodeValid() {
        return !equipmentCode.isEmpty();
    }

    /**
     * Only RELOCATE is read-only. UNKNOWN is editable.
     */
    public boolean isEditable() {
        switch (getWorkOrderServiceType()) {
            case DELIVERY:
            case EXCHANGE:
            case REMOVAL:
            case EMPTY_AND_RETURN:
            case UNKNOWN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Delivery needs the in serial, removal the out serial, exchange and empty-and-return both.
     * RELOCATE and UNKNOWN always count as completed.
     */
    public boolean isCompleted() {
        switch (getWorkOrderServiceType()) {
            case DELIVERY:
                return !inSerial.isEmpty();
            case EXCHANGE:
            case EMPTY_AND_RETURN:
                return !inSerial.isEmpty() && !outSerial.isEmpty();
            case REMOVAL:
                return !outSerial.isEmpty();
            default:
                return true;
        }
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isAllowedToComplete() {
        // A work order service of this type must have its serial numbers
        // completed in order to complete the work order service when required
        if (workOrderServiceType == WorkOrderServiceType.DELIVERY ||
                workOrderServiceType == WorkOrderServiceType.EXCHANGE ||
                workOrderServiceType == WorkOrderServiceType.REMOVAL ||
                workOrderServiceType == WorkOrderServiceType.EMPTY_AND_RETURN) {
            if (isRequired && !isCompleted()) {
                return false;
            }
        }

        // Either the work order service doesn't need serial numbers,
        // or they are already completed, so it is safe to complete it
        return true;
    }

    @Override
    public String toString() {
        // Returns the primary serial number of the work order service: the "IN" or "OUT"
        // serial number depending on the service type, falling back to "serial".

        String eventualSerial = "";

        // Example: EXCHANGE with inSerial "" and outSerial "B7" gives "B7". With both empty it
        // gives serial.
        switch (getWorkOrderServiceType()) {
            case EXCHANGE:
            case EMPTY_AND_RETURN:
            case UNKNOWN:
                // Use the "IN" serial number if it's been set. If it's not set, then check if
                // the "OUT" serial number is set. If it's not set, then we'll default to returning
                // the "serial" property of the class
                if (inSerial.isEmpty() && outSerial.isEmpty()) {
                    eventualSerial = serial;
                } else {
                    eventualSerial = inSerial.isEmpty() ? outSerial : inSerial;
                }

                break;
            case REMOVAL:
                eventualSerial = outSerial.isEmpty() ? serial : outSerial;
                break;
            case DELIVERY:
                eventualSerial = inSerial.isEmpty() ? serial : inSerial;
                break;
            default:
                eventualSerial = serial;
                break;
        }

        return eventualSerial;
    }

    public String getSerial() {
        return serial;
    }

    public String getInSerial() {
        return inSerial;
    }

    public String getOutSerial() {
        return outSerial;
    }
}
