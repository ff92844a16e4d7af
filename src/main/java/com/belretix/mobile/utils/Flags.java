/*
 * String constants for a navigation shortcut option and a trace-log debugging option.
 */
package com.belretix.mobile.utils;

public final class Flags {
    private Flags() {}

    //-- MapShortCuts
    public static final String TURN_BY_TURN = "navigation";

    //-- Debugging
    public static final String TRACE_LOGS = "traceLogs";
}
