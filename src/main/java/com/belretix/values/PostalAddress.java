/*
 * Represents a street address, read from and written to JSON. Blank optional street parts are
 * stored as null. That lets getAddressOne skip them, lets toJSONObject leave their keys out
 * through putOpt, and makes reading such JSON back give null again. getAddressOne and
 * getCityStateZip build display lines from the parts. equals and hashCode use the joined first
 * line, secondary, city, state and postal code, so address2 plays no part in equality.
 */
package com.belretix.values;

import org.json.JSONObject;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Postal address composed of a primary number, street name, pre & post direction, suffix, and
 * secondary information. In addition it has city, state, and postalCode which are required for the
 * complete address. Optionally, an address2 value is included.
 */
public class PostalAddress {
    public static final String JSON_PRIMARY_NUMBER = "primaryNumber";
    public static final String JSON_PRE_DIRECTION = "preDirection";
    public static final String JSON_STREET_NAME = "streetName";
    public static final String JSON_STREET_SUFFIX = "streetSuffix";
    public static final String JSON_POST_DIRECTION = "postDirection";
    public static final String JSON_SECONDARY = "secondary";
    public static final String JSON_CITY_NAME = "city";
    public static final String JSON_STATE = "state";
    public static final String JSON_POSTAL_CODE = "postalCode";
    public static final String JSON_ADDRESS_2 = "address2";

    /**
     * Has no default, so it is null until set; getAddressOne passes it to the StringBuilder
     * constructor and needs it set first.
     */
    private String primaryNumber;
    private String preDirection;
    /**
     * The parts that are always written default to empty strings, so getCityStateZip and equals
     * get non-null values after the no-argument constructor.
     */
    private String streetName = "";
    private String suffix;
    private String postDirection;
    private String secondary;
    private String city = "";
    private String state = "";
    private String postalCode = "";
    private String address2 = "";

    public PostalAddress() { }

    @SneakyThrows
    public PostalAddress(JSONObject jsonAddress) {
        this();
        // Required keys use getString and throw when missing (unchecked through SneakyThrows).
        // Optional keys use optString, whose empty default the setters turn into null. address2 is
        // the exception and stays an empty string.
        setPrimaryNumber(jsonAddress.getString(JSON_PRIMARY_NUMBER));
        setPreDirection(jsonAddress.optString(JSON_PRE_DIRECTION));
        setStreetName(jsonAddress.getString(JSON_STREET_NAME));
        setSuffix(jsonAddress.optString(JSON_STREET_SUFFIX));
        setPostDirection(jsonAddress.optString(JSON_POST_DIRECTION));
        setSecondary(jsonAddress.optString(JSON_SECONDARY));
        setCity(jsonAddress.getString(JSON_CITY_NAME));
        setState(jsonAddress.getString(JSON_STATE));
        setPostalCode(jsonAddress.getString(JSON_POSTAL_CODE));
        setAddress2(jsonAddress.optString(JSON_ADDRESS_2));
    }

    /**
     * getAddressOne
     *
     * @return the primary number and street name, joined with the optional pre direction, suffix,
     * post direction and secondary parts, separated by spaces
     */
    public String getAddressOne() {
        // Joins the parts with single spaces, skipping null ones. For example, number "12", pre
        // direction "N", street "Main" and suffix "St" give "12 N Main St".
        StringBuilder builder = new StringBuilder(getPrimaryNumber());
        if (getPreDirection() != null) {
            builder.append(" ").append(getPreDirection());
        }
        // The street name is always appended, so an empty name still adds a trailing space, as in
        // "12 ".
        builder.append(" ").append(getStreetName());
        if (getSuffix() != null) {
            builder.append(" ").append(getSuffix());
        }
        if (getPostDirection() != null) {
            builder.append(" ").append(getPostDirection());
        }
        if (getSecondary() != null) {
            builder.append(" ").append(getSecondary());
        }
        return builder.toString();
    }

    public String getPrimaryNumber() {
        return primaryNumber;
    }

    public String getPreDirection() {
        return preDirection;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPostDirection() {
        return postDirection;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCityStateZip() {
        // For example, city "Springfield", state "IL" and postal code "62701" give "Springfield,
        // IL 62701".
        return new StringBuilder(getCity()).append(", ").append(getState()).append(" ").append(getPostalCode()).toString();
    }

    public String getAddress2() {
        return address2;
    }

    public void setPrimaryNumber(String primaryNumber) {
        this.primaryNumber = primaryNumber;
    }

    public void setPreDirection(String preDirection) {
        // Whitespace-only input counts as absent and becomes null. A kept value is stored
        // untrimmed, so " N" keeps its leading space. The other optional setters below follow the
        // same rule.
        if (preDirection != null && preDirection.trim().length() > 0) {
            this.preDirection = preDirection;
        } else {
            this.preDirection = null;
        }
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setSuffix(String suffix) {
        if (suffix != null && suffix.trim().length() > 0) {
            this.suffix = suffix;
        } else {
            this.suffix = null;
        }
    }

    public void setPostDirection(String postDirection) {
        if (postDirection != null && postDirection.trim().length() > 0) {
            this.postDirection = postDirection;
        } else {
            this.postDirection = null;
        }
    }

    public void setSecondary(String secondary) {
        if (secondary != null && secondary.trim().length() > 0) {
            this.secondary = secondary;
        } else {
            this.secondary = null;
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PostalAddress) {
            PostalAddress postalAddress = (PostalAddress) o;
            // The address line is compared as joined text, so street "Main St" with no suffix
            // equals street "Main" with suffix "St". Secondary is also inside that text, and is
            // compared once more with a null-safe check.
            return getAddressOne().equals(postalAddress.getAddressOne()) &&
                    (getSecondary() == null ? postalAddress.getSecondary() == null : getSecondary().equals(postalAddress.getSecondary())) &&
                    getCity().equals(postalAddress.getCity()) &&
                    getState().equals(postalAddress.getState()) &&
                    getPostalCode().equals(postalAddress.getPostalCode());
        } else {
            return false;
        }
    }

    @SneakyThrows
    public JSONObject toJSONObject() {
        JSONObject address = new JSONObject();
        address.put(JSON_PRIMARY_NUMBER, getPrimaryNumber());
        // putOpt skips null values, so blank optional parts leave no key in the output.
        address.putOpt(JSON_PRE_DIRECTION, getPreDirection());
        address.put(JSON_STREET_NAME, getStreetName());
        address.putOpt(JSON_STREET_SUFFIX, getSuffix());
        address.putOpt(JSON_POST_DIRECTION, getPostDirection());
        address.putOpt(JSON_SECONDARY, getSecondary());
        address.put(JSON_CITY_NAME, getCity());
        address.put(JSON_STATE, getState());
        address.put(JSON_POSTAL_CODE, getPostalCode());
        // address2 is written with put, so an empty value is still written as a key.
        address.put(JSON_ADDRESS_2, getAddress2());
        return address;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same values equals compares, so addresses that are equal also hash alike.
        return Objects.hash(getAddressOne(), getSecondary(), getCity(), getState(), getPostalCode());
    }
}
