/*
 * Parses a fixed-position reference string into a route date, a company code, a vehicle type, an
 * account, either a bin and quantity or a work order, and a trailing route. The constructor picks
 * a layout, and each failing parse falls back to a narrower one. The wider layout ends numbers at
 * index 24, the narrower at 22, and the oldest layout has no vehicle type and ends at 20. Only a
 * failure in the oldest layout escapes from the constructor. toString returns the stored string,
 * which equals and hashCode compare.
 */
package com.belretix.values;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class XREF {
    private int account = 0;
    private int bin = 0;
    private int quantity = 0;
    private int workOrder = 0;
    private boolean isWorkOrder = false;
    private DateTime routeDate;
    private String route;
    private String company;
    private String vehicleType;
    private String xref;

    public XREF(String xref) {
        // Accepted lengths are 20 through 28 characters; anything else is rejected before parsing
        // starts.
        if (xref.length() < 20) {
            throw new IllegalArgumentException("XREF must be at least 20 in length");
        } else if (xref.length() > 28) {
            throw new IllegalArgumentException("XREF cannot be longer than 26 in length");
        }
        // The wider layout is tried for strings of 27 or more characters, or when index 14 holds
        // 'W'; all others start with the narrower layout.
        if (xref.length() >= 27 || xref.charAt(14) == 'W') {
            parseWithBiggerWorkOrder(xref);
        } else {
            parseWithSmallerWorkOrder(xref);
        }
    }

    /**
     * The first character indexes the year letters from 2010 (A is 2010, C is 2012). The second
     * indexes the month characters, 1 to 9 then O, N, D for months 10 to 12. The next two
     * characters are the day. For example, "CO15" gives 2012-10-15 at midnight. An unknown month
     * character gives month 0, which DateTime rejects with an exception that the layout fallbacks
     * catch.
     */
    private DateTime extractRouteDate(String routeDate) {
        char[] monthChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', 'O', 'N', 'D'};
        char[] yearChars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int routeYear = (String.valueOf(yearChars).indexOf(routeDate.substring(0, 1))) + 2010;
        int routeMonth = (String.valueOf(monthChars).indexOf(routeDate.substring(1, 2))) + 1;
        int routeDay = Integer.parseInt(routeDate.substring(2, 4));
        return new DateTime(routeYear, routeMonth, routeDay, 0, 0);
    }

    /**
     * In the oldest layout index 6 is skipped. When indexes 14 and 15 are "00", the bin is taken
     * from 14 to 16 and the quantity from 17 to 19; for example, "007" gives bin 7. Otherwise
     * indexes 14 to 19 form the work order, and the route is everything from index 20. There is no
     * catch here, so a bad number propagates out of the constructor.
     */
    private void parseOldFields(String xref) {
        //Older layout, which has no vehicle type.
        this.xref = xref;
        this.routeDate = extractRouteDate(xref.substring(0, 4));
        this.company = xref.substring(4, 6);
        this.account = Integer.parseInt(xref.substring(7, 14).trim());
        if (xref.substring(14, 16).equals("00")) {
            this.bin = Integer.parseInt(xref.substring(14, 17).trim());
            this.quantity = Integer.parseInt(xref.substring(17, 20).trim());
        } else {
            this.setWorkOrder(true);
            this.workOrder = Integer.parseInt(xref.substring(14, 20).trim());
        }
        this.route = xref.substring(20);
    }

    private void parseWithBiggerWorkOrder(String xref) {
        // Read before the try; the length check guarantees index 14 exists.
        String binOrWorkOrder = xref.substring(14, 15);
        try {
            this.xref = xref.trim();
            this.routeDate = extractRouteDate(xref.substring(0, 4));
            this.company = xref.substring(4, 6);
            this.vehicleType = xref.substring(6, 7);
            this.account = Integer.parseInt(xref.substring(7, 14).trim());
            // 'B' means a 4-digit bin (15 to 18) and a 5-digit quantity (19 to 23); any other
            // letter means a work order in indexes 15 to 23.
            if (binOrWorkOrder.equals("B")) {
                this.bin = Integer.parseInt(xref.substring(15, 19).trim());
                this.quantity = Integer.parseInt(xref.substring(19, 24).trim());
            } else {
                this.setWorkOrder(true);
                this.workOrder = Integer.parseInt(xref.substring(15, 24).trim());
            }
            this.route = xref.substring(24);
        } catch (Exception exception) {
            // On any failure, the work-order flag and the numeric bin, quantity and work-order
            // fields are reset before the retry, so values from the failed attempt do not carry
            // over.
            this.setWorkOrder(false);
            this.bin = 0;
            this.quantity = 0;
            this.workOrder = 0;
            parseWithSmallerWorkOrder(xref);
        }
    }

    private void parseWithSmallerWorkOrder(String xref) {
        String binOrWorkOrder = xref.substring(14, 15);
        // Only 'B' or 'W' at index 14 marks this layout; any other character goes straight to the
        // oldest layout.
        if (binOrWorkOrder.equals("B") || binOrWorkOrder.equals("W")) {
            try {
                this.xref = xref.trim();
                this.routeDate = extractRouteDate(xref.substring(0, 4));
                this.company = xref.substring(4, 6);
                this.vehicleType = xref.substring(6, 7);
                this.account = Integer.parseInt(xref.substring(7, 14).trim());
                if (binOrWorkOrder.equals("B")) {
                    this.bin = Integer.parseInt(xref.substring(15, 19).trim());
                    // In this layout the quantity spans 19 to 21, a work order spans 15 to 21, and
                    // the route starts at 22.
                    this.quantity = Integer.parseInt(xref.substring(19, 22).trim());
                } else {
                    this.workOrder = Integer.parseInt(xref.substring(15, 22).trim());
                    this.setWorkOrder(true);
                }
                this.route = xref.substring(22);
            } catch (Exception exception) {
                // Any parse failure in this layout falls back to the oldest layout.
                parseOldFields(xref);
            }
        } else {
            parseOldFields(xref);
        }
    }

    public String getCustomerCompany() {
        return company;
    }

    public int getAccount() {
        return this.account;
    }

    public int getBinNumber() {
        return this.bin;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getWorkOrder() {
        return this.workOrder;
    }

    public boolean isWorkOrder() {
        return this.isWorkOrder;
    }

    public String getRoute() {
        return this.route;
    }

    public DateTime getRouteDate() {
        return this.routeDate;
    }

    public String getRouteDate(DateTimeFormatter formatter) {
        // Formats the parsed route date with the caller's formatter.
        return formatter.print(this.getRouteDate());
    }

    public String getVehicleType() {
        return this.vehicleType;
    }

    public void setWorkOrder(boolean workOrder) {
        this.isWorkOrder = workOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof XREF) {
            XREF xref = (XREF) o;
            // Compares the stored strings, which the newer layouts store trimmed, rather than the
            // parsed fields.
            return toString().equals(xref.toString());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return xref;
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
}
