package com.belretix.mobile.features.core.utils;

/**
 * Contract for components that may consume a back press before default handling.
 */
public interface BackPressListener {
    /** if the listener consumes the back press event it should return true, false otherwise */
    boolean onBackPressed();
}
