/*
 * Picks whether the container screen runs before or after the service.
 */
package com.belretix.mobile.features.serial;

public enum ContainerMode {
    PRE_CONTAINER, POST_CONTAINER
}
