/*
 * Immutable description of one template-managed preference key: whether a template sets it
 * (isInTemplates) and whether the settings screens should look it up (isInSettings). The
 * two-argument constructor treats the key as looked up.
 */
package com.belretix.mobile.features.settings;

public class PreferenceItem {
    private final String key;
    private final boolean isInTemplates;
    private final boolean isInSettings;

    public PreferenceItem(String key, boolean isInTemplates) {
        this.key = key;
        this.isInTemplates = isInTemplates;
        this.isInSettings = true;
    }

    public PreferenceItem(String key, boolean isInTemplates, boolean isInSettings) {
        this.key = key;
        this.isInTemplates = isInTemplates;
        this.isInSettings = isInSettings;
    }

    public String getKey() {
        return key;
    }

    public boolean isInTemplates() {
        return isInTemplates;
    }

    public boolean isInSettings() {
        return isInSettings;
    }
}
