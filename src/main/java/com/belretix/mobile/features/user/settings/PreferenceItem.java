/*
 * Immutable record of one preference key. isInTemplates tells whether clear() removes it and
 * whether locked screens disable it. isInSettings false makes the screens skip it entirely.
 */
package com.belretix.mobile.features.user.settings;

public class PreferenceItem {

    private final String key;
    private final boolean isInTemplates;
    private final boolean isInSettings;

    /**
     * Defaults isInSettings to true. Only the three-argument form can exclude an item from the
     * screens' locking loop.
     */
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
        return this.key;
    }

    public boolean isInTemplates() {
        return this.isInTemplates;
    }

    public boolean isInSettings() {
        return this.isInSettings;
    }
}
