/*
 * Identifies which detail view a fragment is; the empty-stops view reports EMPTY.
 */
package com.belretix.mobile.features.core.views;

public enum ViewType {
    NONE,
    EMPTY,
    INFO,
    HISTORY,
    MAP,
    NAVIGATION,
    PHOTOS
}
