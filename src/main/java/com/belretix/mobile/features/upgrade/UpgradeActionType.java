package com.belretix.mobile.features.upgrade;

/**
 * The type decides how UpgradeAction field and value are read.
 */
public enum UpgradeActionType {
    SET, //add or update a field
    REMOVE, //remove a field
    RUN_FUNCTION //run a custom java function
}
