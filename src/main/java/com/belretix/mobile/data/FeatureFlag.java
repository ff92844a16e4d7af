/*
 * Immutable named on/off flag; Gson maps the enabled state under the JSON name "value", while the
 * identifier keeps its field name, flag.
 */
package com.belretix.mobile.data;

import com.google.gson.annotations.SerializedName;

/**
 * Feature Flag object
 */
public class FeatureFlag {

    private final String flag;

    @SerializedName("value")
    private final boolean enabled;

    public FeatureFlag(String flag, boolean enabled) {
        this.flag = flag;
        this.enabled = enabled;
    }

    /** Feature flag identifier */
    public String getFlag() {
        return flag;
    }

    /** Status of flag */
    public boolean isEnabled() {
        return enabled;
    }
}
