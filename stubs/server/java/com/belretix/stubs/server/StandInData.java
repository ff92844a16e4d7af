/* Stand-in for the company's servers: the data file (data.json) read from the class path, and the records made from it. */
package com.belretix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's data: customers with their keys, companies with drivers, vehicles, routes and
 * stops, the master codes, settings templates, serial numbers and the geocoder's addresses. It
 * also makes the records the app reads, in the form the app's parsers expect: master records
 * (COM, DRV, RTE, VEH, DLY, TAC for a company; SVC, CHG, NTE, DSP, MAT, YRD for a vehicle), stop
 * records (ADD) and route list entries (XRF).
 */
final class StandInData {

    /** Month letters of an xref's date: 1-9, then O, N, D for October to December. */
    private static final String XREF_MONTHS = "123456789OND";

    private final JsonObject root;

    private StandInData(JsonObject root) {
        this.root = root;
    }

    /** Reads data.json from the class path (the comment lines at its top are allowed: lenient). */
    static StandInData load() {
        try (InputStream in = StandInData.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("data.json is not on the class path next to StandInData");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new StandInData(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read data.json", e);
        }
    }

    // ---------------------------------------------------------------- look-ups

    /** The customer with this key (letters compared without case), or null. */
    JsonObject customer(String key) {
        if (key == null) {
            return null;
        }
        for (JsonElement customer : root.getAsJsonArray("customers")) {
            if (customer.getAsJsonObject().get("key").getAsString().equalsIgnoreCase(key.trim())) {
                return customer.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer whose context (the path under the server) is this one, or null. */
    JsonObject customerByContext(String context) {
        for (JsonElement customer : root.getAsJsonArray("customers")) {
            if (customer.getAsJsonObject().get("context").getAsString().equals(context)) {
                return customer.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the customer has this company. */
    static boolean hasCompany(JsonObject customer, String company) {
        for (JsonElement code : customer.getAsJsonArray("companies")) {
            if (code.getAsString().equals(company)) {
                return true;
            }
        }
        return false;
    }

    /** The company with this code, or null. */
    JsonObject company(String code) {
        return find(root.getAsJsonArray("companies"), "code", code);
    }

    /** The company's route with this code, or null. */
    JsonObject route(String company, String route) {
        JsonObject owner = company(company);
        return owner == null ? null : find(owner.getAsJsonArray("routes"), "code", route);
    }

    /** The company's vehicle with this code, or null. */
    JsonObject vehicle(String company, String vehicle) {
        JsonObject owner = company(company);
        return owner == null ? null : find(owner.getAsJsonArray("vehicles"), "code", vehicle);
    }

    /** The vehicle's type ('1' residential, '2' commercial, '3' roll-off), or ' ' if unknown. */
    char vehicleType(String company, String vehicle) {
        JsonObject found = vehicle(company, vehicle);
        return found == null ? ' ' : found.get("type").getAsString().charAt(0);
    }

    /** The settings template for a company and vehicle: the vehicle's own, else the company's; or null. */
    JsonObject template(String company, String vehicle) {
        JsonObject owner = company(company);
        if (owner == null) {
            return null;
        }
        JsonObject byVehicle = owner.getAsJsonObject("vehicleTemplates");
        if (byVehicle != null && vehicle != null && byVehicle.has(vehicle)) {
            return byVehicle.getAsJsonObject(vehicle);
        }
        return owner.getAsJsonObject("template");
    }

    /** The serial numbers the live serial search offers for a company's equipment code. */
    List<String> serialNumbers(String company, String equipmentCode) {
        List<String> out = new ArrayList<>();
        JsonObject owner = company(company);
        if (owner == null || !owner.has("serialNumbers") || equipmentCode == null) {
            return out;
        }
        JsonArray serials = owner.getAsJsonObject("serialNumbers").getAsJsonArray(equipmentCode);
        if (serials != null) {
            serials.forEach(serial -> out.add(serial.getAsString()));
        }
        return out;
    }

    // ---------------------------------------------------------------- master data

    /**
     * The company-level master records: every company of the customer (so the company picker can
     * list them), the asked company's drivers, routes and vehicles, the delay codes and its terms.
     */
    JsonArray companyMaster(JsonObject customer, String company) {
        JsonArray out = new JsonArray();
        for (JsonElement code : customer.getAsJsonArray("companies")) {
            JsonObject each = company(code.getAsString());
            if (each != null) {
                out.add(record("COM", "company", each.get("code").getAsString(), "name", each.get("name").getAsString()));
            }
        }
        JsonObject owner = company(company);
        for (JsonElement driver : owner.getAsJsonArray("drivers")) {
            JsonObject d = driver.getAsJsonObject();
            out.add(record("DRV", "company", company, "driver", str(d, "name"), "code", str(d, "code")));
        }
        for (JsonElement route : owner.getAsJsonArray("routes")) {
            JsonObject r = route.getAsJsonObject();
            out.add(record("RTE", "company", company, "code", str(r, "code"), "description", str(r, "description")));
        }
        for (JsonElement vehicle : owner.getAsJsonArray("vehicles")) {
            JsonObject v = vehicle.getAsJsonObject();
            out.add(record("VEH", "company", company, "vehicle", str(v, "code"), "description", str(v, "description"),
                    "license", str(v, "license"), "vehicleType", str(v, "type")));
        }
        for (JsonElement delay : shared().getAsJsonArray("delayCodes")) {
            JsonObject d = delay.getAsJsonObject();
            out.add(record("DLY", "code", str(d, "code"), "description", str(d, "description")));
        }
        if (owner.has("terms") && owner.getAsJsonArray("terms").size() > 0) {
            out.add(record("TAC", "company", company, "terms", owner.getAsJsonArray("terms").toString()));
        }
        return out;
    }

    /**
     * The vehicle-level master records for a company's vehicle: service codes (completion, skip
     * and hold) for its vehicle type and for all ('A'), its company's charge codes for that type,
     * note codes, facilities and materials (the company's and the shared "**" ones) and yards.
     */
    JsonArray vehicleMaster(String company, String vehicle) {
        JsonArray out = new JsonArray();
        JsonObject owner = company(company);
        String type = String.valueOf(vehicleType(company, vehicle));
        int sequence = 0;
        for (JsonElement code : shared().getAsJsonArray("serviceCodes")) {
            JsonObject c = code.getAsJsonObject();
            String codeType = str(c, "vehicleType");
            if (codeType.equals("A") || codeType.equals(type)) {
                out.add(record("SVC", "sequence", ++sequence, "code", str(c, "code"), "description", str(c, "description"),
                        "vehicleType", codeType, "complete", str(c, "complete"), "remove", str(c, "remove")));
            }
        }
        sequence = 0;
        for (JsonElement charge : owner.getAsJsonArray("charges")) {
            JsonObject c = charge.getAsJsonObject();
            if (str(c, "vehicleType").equals(type)) {
                out.add(record("CHG", "sequence", ++sequence, "company", company, "sizeCode", str(c, "sizeCode"),
                        "chargeCode", str(c, "chargeCode"), "description", str(c, "description"), "vehicleType", type));
            }
        }
        sequence = 0;
        for (JsonElement note : owner.getAsJsonArray("noteCodes")) {
            JsonObject n = note.getAsJsonObject();
            out.add(record("NTE", "sequence", ++sequence, "company", company, "code", str(n, "code"),
                    "description", str(n, "description")));
        }
        sequence = 0;
        for (JsonObject facility : withShared(owner, "facilities", company)) {
            out.add(record("DSP", "sequence", ++sequence, "company", str(facility, "company"), "code", str(facility, "code"),
                    "description", str(facility, "description")));
        }
        sequence = 0;
        for (JsonObject material : withShared(owner, "materials", company)) {
            JsonObject value = new JsonObject();
            value.addProperty("company", str(material, "company"));
            value.addProperty("code", str(material, "code"));
            value.addProperty("sequence", ++sequence);
            value.addProperty("description", str(material, "description"));
            value.addProperty("materialType", str(material, "materialType"));
            value.addProperty("leedMethod", str(material, "leedMethod"));
            value.addProperty("allocationType", str(material, "allocationType"));
            JsonObject record = record("MAT");
            record.add("material", value);
            out.add(record);
        }
        for (JsonElement yard : shared().getAsJsonArray("yards")) {
            JsonObject y = yard.getAsJsonObject();
            out.add(record("YRD", "id", str(y, "id"), "description", str(y, "description")));
        }
        return out;
    }

    // ---------------------------------------------------------------- stops

    /** The route's stops sent at log-on. */
    List<JsonObject> stops(String company, String route) {
        return list(route(company, route), "stops");
    }

    /** The route's stops the server adds later (see StandInServer.addStop). */
    List<JsonObject> laterStops(String company, String route) {
        return list(route(company, route), "laterStops");
    }

    /** The company whose routes include this route code, or null. */
    String companyOfRoute(String route) {
        for (JsonElement company : root.getAsJsonArray("companies")) {
            String code = company.getAsJsonObject().get("code").getAsString();
            if (route(code, route) != null) {
                return code;
            }
        }
        return null;
    }

    /**
     * The stop's xref, as the app's XREF parses it: date (year letter from 2010, month letter,
     * day), customer company, vehicle type, account (7), then "B" + bin (4) + quantity (3) or "W" +
     * work order (7), then the route.
     */
    static String xref(JsonObject stop, Session session, char vehicleType) {
        int year = session.routeDate / 10000;
        int month = session.routeDate / 100 % 100;
        int day = session.routeDate % 100;
        StringBuilder xref = new StringBuilder()
                .append((char) ('A' + year - 2010))
                .append(XREF_MONTHS.charAt(month - 1))
                .append(String.format(Locale.ROOT, "%02d", day))
                .append(customerCompany(stop, session))
                .append(vehicleType)
                .append(String.format(Locale.ROOT, "%07d", stop.get("account").getAsInt()));
        if (stop.has("workOrder")) {
            xref.append('W').append(String.format(Locale.ROOT, "%07d", stop.get("workOrder").getAsInt()));
        } else {
            xref.append('B').append(String.format(Locale.ROOT, "%04d", intOr(stop, "bin", 1)))
                    .append(String.format(Locale.ROOT, "%03d", intOr(stop, "quantity", 1)));
        }
        return xref.append(session.route).toString();
    }

    /**
     * The ADD record for a stop in a session: routeCompany, vehicle, route, routeDate and driver are
     * the session's own, so the app's isInSession takes it.
     */
    static JsonObject add(JsonObject stop, Session session, char vehicleType, int sequence) {
        JsonObject add = record("ADD");
        add.addProperty("xref", xref(stop, session, vehicleType));
        add.addProperty("thirdEyeStopId", str(stop, "thirdEyeStopId"));
        add.addProperty("routeCompany", session.company);
        add.addProperty("customerCompany", customerCompany(stop, session));
        add.addProperty("account", stop.get("account").getAsInt());
        add.addProperty("routeDate", session.routeDate);
        add.addProperty("serviceName", str(stop, "name"));
        add.addProperty("serviceDescription", str(stop, "description"));
        add.add("serviceAddress", serviceAddress(stop.getAsJsonObject("address")));
        add.addProperty("quantity", intOr(stop, "quantity", 1));
        JsonArray notes = new JsonArray();
        if (stop.has("notes")) {
            stop.getAsJsonArray("notes").forEach(notes::add);
        }
        add.add("notes", notes);
        JsonArray details = new JsonArray();
        if (stop.has("lifts")) {
            for (JsonElement lift : stop.getAsJsonArray("lifts")) {
                JsonObject l = lift.getAsJsonObject();
                JsonObject detail = new JsonObject();
                detail.addProperty("liftId", l.get("liftId").getAsInt());
                detail.addProperty("serial", str(l, "serial"));
                detail.addProperty("rfid", str(l, "rfid"));
                details.add(detail);
            }
        }
        add.add("details", details);
        add.addProperty("sequence", sequence);
        add.addProperty("schedule", str(stop, "schedule"));
        add.addProperty("route", session.route);
        add.addProperty("vehicle", session.vehicle);
        add.addProperty("driver", session.driver);
        add.addProperty("rdtlId", stop.get("account").getAsInt() * 100 + (stop.has("workOrder") ? 99 : intOr(stop, "bin", 1)));
        add.addProperty("VIP", stop.has("vip") ? str(stop, "vip") : "N");
        add.addProperty("serialNumberRequired", stop.has("serialRequired") ? str(stop, "serialRequired") : "N");
        add.addProperty("serialNumberType", str(stop, "serialType"));
        add.addProperty("workOrder", intOr(stop, "workOrder", 0));
        add.addProperty("workOrderServiceType", str(stop, "serviceType"));
        add.addProperty("workOrderUser1Description", str(stop, "user1Description"));
        add.addProperty("workOrderUser2Description", str(stop, "user2Description"));
        add.addProperty("workOrderUser1", str(stop, "user1"));
        add.addProperty("workOrderUser2", str(stop, "user2"));
        add.addProperty("priorityCode", str(stop, "priorityCode"));
        add.addProperty("priorityDescription", str(stop, "priorityDescription"));
        add.addProperty("equipmentCode", str(stop, "equipmentCode"));
        add.addProperty("actionCode", str(stop, "actionCode"));
        add.addProperty("material", str(stop, "material"));
        add.addProperty("leedType", str(stop, "leedType"));
        // A stop without coordinates in the data goes out as 0, 0: the app then asks the geocoder.
        add.addProperty("latitude", stop.has("lat") ? stop.get("lat").getAsDouble() : 0d);
        add.addProperty("longitude", stop.has("lng") ? stop.get("lng").getAsDouble() : 0d);
        return add;
    }

    /** The route list entry (XRF) for an xref, as validate_route lists the route. */
    static JsonObject routeListEntry(String xref) {
        return record("XRF", "xref", xref);
    }

    // ---------------------------------------------------------------- geocoding

    /**
     * The coordinates the geocoder knows for an address as the app asks it ("street line" then
     * "city, state zip"): every stop that has coordinates, and the data's "geocoder" list. Null
     * for an address it does not know.
     */
    double[] geocode(String address) {
        String wanted = normalize(address);
        for (JsonElement entry : root.getAsJsonArray("geocoder")) {
            JsonObject e = entry.getAsJsonObject();
            if (normalize(str(e, "address")).equals(wanted)) {
                return new double[] {e.get("lat").getAsDouble(), e.get("lng").getAsDouble()};
            }
        }
        for (JsonElement company : root.getAsJsonArray("companies")) {
            for (JsonElement route : company.getAsJsonObject().getAsJsonArray("routes")) {
                List<JsonObject> all = list(route.getAsJsonObject(), "stops");
                all.addAll(list(route.getAsJsonObject(), "laterStops"));
                for (JsonObject stop : all) {
                    if (stop.has("lat") && normalize(fullAddress(stop.getAsJsonObject("address"))).equals(wanted)) {
                        return new double[] {stop.get("lat").getAsDouble(), stop.get("lng").getAsDouble()};
                    }
                }
            }
        }
        return null;
    }

    /** An address written out as the app writes it for the geocoder. */
    static String fullAddress(JsonObject address) {
        return addressOne(address) + " " + str(address, "city") + ", " + str(address, "state") + " " + str(address, "zip");
    }

    // ---------------------------------------------------------------- helpers

    /** A record of the given type with the given members (name, value, name, value...). */
    static JsonObject record(String type, Object... members) {
        JsonObject record = new JsonObject();
        record.addProperty("type", type);
        for (int i = 0; i < members.length; i += 2) {
            Object value = members[i + 1];
            if (value instanceof Number) {
                record.addProperty((String) members[i], (Number) value);
            } else {
                record.addProperty((String) members[i], String.valueOf(value));
            }
        }
        return record;
    }

    /** A member as text, "" when absent. */
    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intOr(JsonObject object, String name, int fallback) {
        return object.has(name) ? object.get(name).getAsInt() : fallback;
    }

    private static String customerCompany(JsonObject stop, Session session) {
        return stop.has("customerCompany") ? str(stop, "customerCompany") : session.company;
    }

    /** The postal address in the app's form (PostalAddress: all keys present, blanks allowed). */
    private static JsonObject serviceAddress(JsonObject address) {
        JsonObject out = new JsonObject();
        out.addProperty("primaryNumber", str(address, "number"));
        out.addProperty("preDirection", str(address, "preDirection"));
        out.addProperty("streetName", str(address, "street"));
        out.addProperty("streetSuffix", str(address, "suffix"));
        out.addProperty("postDirection", str(address, "postDirection"));
        out.addProperty("secondary", str(address, "secondary"));
        out.addProperty("city", str(address, "city"));
        out.addProperty("state", str(address, "state"));
        out.addProperty("postalCode", str(address, "zip"));
        out.addProperty("address2", str(address, "address2"));
        return out;
    }

    /** The street line as PostalAddress.getAddressOne makes it (blank parts left out). */
    private static String addressOne(JsonObject address) {
        StringBuilder line = new StringBuilder(str(address, "number"));
        for (String part : new String[] {"preDirection", "street", "suffix", "postDirection", "secondary"}) {
            if (!str(address, part).isBlank()) {
                line.append(' ').append(str(address, part));
            }
        }
        return line.toString();
    }

    /** Upper case, punctuation to spaces, single spaces: "120 Maple St Springfield, IL" matches "120 MAPLE ST SPRINGFIELD IL". */
    private static String normalize(String address) {
        return address.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", " ").trim();
    }

    private JsonObject shared() {
        return root.getAsJsonObject("shared");
    }

    /** The company's entries of a list, then the shared ones marked with company "**". */
    private List<JsonObject> withShared(JsonObject owner, String list, String company) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject entry : list(owner, list)) {
            JsonObject copy = entry.deepCopy();
            copy.addProperty("company", company);
            out.add(copy);
        }
        for (JsonObject entry : list(shared(), list)) {
            JsonObject copy = entry.deepCopy();
            copy.addProperty("company", "**");
            out.add(copy);
        }
        return out;
    }

    private static List<JsonObject> list(JsonObject owner, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (owner != null && owner.has(name)) {
            owner.getAsJsonArray(name).forEach(entry -> out.add(entry.getAsJsonObject()));
        }
        return out;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonElement entry : array) {
            if (entry.getAsJsonObject().get(key).getAsString().equals(value)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The session a packet belongs to, from its data: company, route, route date (yyyyMMdd),
     * vehicle and driver, as the app's packets carry them.
     */
    static final class Session {
        final String company;
        final String route;
        final int routeDate;
        final String vehicle;
        final String driver;

        Session(String company, String route, int routeDate, String vehicle, String driver) {
            this.company = company;
            this.route = route;
            this.routeDate = routeDate;
            this.vehicle = vehicle;
            this.driver = driver;
        }

        /** The session of a packet's "data" object ("routeCompany", "route", "routeDate", ...), or null. */
        static Session of(JsonObject data) {
            if (data == null || !data.has("routeCompany") || !data.has("route") || !data.has("routeDate")) {
                return null;
            }
            return new Session(str(data, "routeCompany"), str(data, "route"), data.get("routeDate").getAsInt(),
                    str(data, "vehicle"), str(data, "driver"));
        }
    }
}
