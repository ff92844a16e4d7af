/*
 * Workflow.isUsingGateway returns true only when its mode is GATEWAY.
 */
package com.belretix.mobile.features.workflow;

public enum WorkflowMode {
    MANUAL, GATEWAY
}
