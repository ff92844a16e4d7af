/*
 * Lists the origins of an automatic completion; GATEWAY is the only one.
 */
package com.belretix.mobile.features.workflow;

public enum AutoCompleteOrigin {
    GATEWAY
}
