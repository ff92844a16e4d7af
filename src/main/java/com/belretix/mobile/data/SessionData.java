/*
 * Holds the identity of one route session (company, route, driver, vehicle and route date) and
 * formats that date as text. equals compares the route date as a display-formatted day and ignores
 * the id and vehicle type; hashCode reuses toString.
 */
package com.belretix.mobile.data;

import com.belretix.mobile.services.network.PacketBuilder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressWarnings("UnusedDeclaration")
public class SessionData {
    /**
     * Used by getRouteDate() and therefore by equals, so two sessions whose dates fall on the same
     * day compare equal whatever their time of day.
     */
    public static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormat.forPattern("MM/dd/yyyy");
    private long id;
    private String company;
    private String route;
    private String driver;
    private String vehicle;
    private char vehicleType;
    private DateTime dRouteDate;

    /**
     * routeDate is milliseconds since the epoch; vehicleType is not set here and stays the zero
     * char until setVehicleType is called.
     */
    public SessionData(long id, long routeDate, String company, String driver, String vehicle, String route) {
        super();

        setId(id);
        setRouteDate(routeDate);
        setCompany(company);
        setDriver(driver);
        setVehicle(vehicle);
        setRoute(route);
    }

    public long getId() {
        return id;
    }

    public String getRouteDate() {
        return DISPLAY_FORMAT.print(getRouteDateTime());
    }

    public String getRouteDate(DateTimeFormatter formatter) {
        return formatter.print(getRouteDateTime());
    }

    public DateTime getRouteDateTime() {
        return dRouteDate;
    }

    public String getCompany() {
        return company;
    }

    public String getRoute() {
        return route;
    }

    public String getDriver() {
        return driver;
    }

    public String getVehicle() {
        return vehicle;
    }

    public char getVehicleType() {
        return vehicleType;
    }

    private void setId(long id) {
        this.id = id;
    }

    /**
     * Joda's DateTime(long) uses the default time zone, so the day shown depends on the device
     * zone.
     */
    private void setRouteDate(long routeDate) {
        dRouteDate = new DateTime(routeDate);
    }

    /**
     * Truncates both the current time and the route date to midnight and compares those instants,
     * so only the calendar day counts: a route date of 23:30 yesterday is not today.
     */
    public boolean isRouteDateToday() {
        final DateTime now = new DateTime();
        return (now.toDateMidnight()).isEqual(getRouteDateTime().toDateMidnight());
    }

    private void setCompany(String company) {
        this.company = company;
    }

    private void setRoute(String route) {
        this.route = route;
    }

    private void setDriver(String driver) {
        this.driver = driver;
    }

    private void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setVehicleType(char vehicle) {
        this.vehicleType = vehicle;
    }

    public boolean equals(Object rhs) {
        boolean status = false;

        if (rhs instanceof SessionData) {
            SessionData cursor = (SessionData) rhs;
            status = getRouteDate().equals(cursor.getRouteDate()) && getCompany().equals(cursor.getCompany()) && getDriver().equals(cursor.getDriver()) && getVehicle().equals(cursor.getVehicle()) && getRoute().equals(cursor.getRoute());
        }

        return status;
    }

    @Override
    public int hashCode() {
        // Hashes the pipe-joined text of toString, which holds the same five fields that equals
        // compares.
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        return getCompany() + '|' + getRoute() + '|' + getRouteDate(PacketBuilder.format_CYMD) + '|' + getVehicle() + '|' + getDriver();
    }
}
