/*
 * Immutable record of an available update: a version number, a file name and whether the update is
 * required.
 */
package com.belretix.mobile.data;

public class UpdateInfo {
    private final int version;
    private final String filename;
    private final boolean required;

    public UpdateInfo(int version, String filename, boolean required) {
        this.version = version;
        this.filename = filename;
        this.required = required;
    }

    public int getVersion() {
        return version;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isRequired() {
        return required;
    }
}
