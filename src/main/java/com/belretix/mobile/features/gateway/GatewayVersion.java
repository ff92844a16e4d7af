package com.belretix.mobile.features.gateway;

/**
 * A dotted API version announced by the gateway, such as "1.6.1.0". Versions compare number by
 * number from the left, and missing trailing numbers count as 0, so "1.6" equals "1.6.0.0".
 */
public class GatewayVersion {

    /**
     * The text as the gateway sent it, trimmed; null becomes "".
     */
    private final String version;

    /**
     * Each dotted part read as its leading digits; a part without any reads as 0.
     */
    private final int[] numbers;

    public GatewayVersion(String version) {
        this.version = version == null ? "" : version.trim();
        this.numbers = parse(this.version);
    }

    /**
     * True when this version is the same as or newer than the given one, e.g. "1.6.1.0" against
     * "1.6.0.0" gives true and "1.5.9" against "1.6" gives false.
     */
    public boolean isGreaterOrEqualTo(String version) {
        return compareTo(new GatewayVersion(version)) >= 0;
    }

    /**
     * Negative, zero or positive as this version is older than, the same as or newer than the
     * other.
     */
    private int compareTo(GatewayVersion other) {
        int length = Math.max(numbers.length, other.numbers.length);

        for (int i = 0; i < length; i++) {
            int mine = i < numbers.length ? numbers[i] : 0;
            int theirs = i < other.numbers.length ? other.numbers[i] : 0;

            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }

        return 0;
    }

    private static int[] parse(String version) {
        String[] parts = version.split("\\.");
        int[] numbers = new int[parts.length];

        for (int i = 0; i < parts.length; i++) {
            numbers[i] = leadingNumber(parts[i].trim());
        }

        return numbers;
    }

    /**
     * Reads the digits a part starts with, so "0-beta" gives 0 and "12rc" gives 12; a value too
     * large for an int stops at Integer.MAX_VALUE.
     */
    private static int leadingNumber(String part) {
        long value = 0;

        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = Math.min(value * 10 + Character.digit(part.charAt(i), 10), Integer.MAX_VALUE);
        }

        return (int) value;
    }

    /**
     * The version text as given, which is what is logged and reported to the server.
     */
    @Override
    public String toString() {
        return version;
    }
}
