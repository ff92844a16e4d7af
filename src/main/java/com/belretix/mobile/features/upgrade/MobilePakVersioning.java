package com.belretix.mobile.features.upgrade;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class defines each of the MobilePak database versions, their corresponding first build versions,
 * and any extra actions that should be performed for all consequential database versions to upgrade
 * in.
 */

public class MobilePakVersioning {
    //the latest database version
    public final static int DATABASE_VERSION = 42;

    //map each database version to a new MobilePakVersion object
    private final SparseArray<MobilePakVersion> versions;


    public MobilePakVersioning() {
        versions = new SparseArray<MobilePakVersion>();

        //register new versions in this manner --------------------------------------------------|

        versions.append(37, new MobilePakVersion( "E", 7007,
                new UpgradeAction(UpgradeActionType.REMOVE, "context"),
                new UpgradeAction(UpgradeActionType.RUN_FUNCTION, "convertOldPreferences")
                ));

        // SparseArray.append is optimized for keys larger than all existing ones, so new versions
        // go in ascending order. A version with no actions still records its build.
        versions.append(38, new MobilePakVersion( "E", 7021));

        versions.append(39, new MobilePakVersion( "F", 8000));

        versions.append(40, new MobilePakVersion( "G", 9000));

        versions.append(41, new MobilePakVersion( "G", 9006));

        versions.append(42, new MobilePakVersion( "H", 10000));

    }


    /**
     * Return all of the necessary UpgradeActions that will be required for a DatabaseUpgrade.
     * @param oldVersion the initial database version that is being upgraded from
     * @param newVersion the final database version that is being updated to
     * @return a list of all consequent UpgradeActions
     */
    public ArrayList<UpgradeAction> getUpgradeActions(int oldVersion, int newVersion) {
        ArrayList<UpgradeAction> actions = new ArrayList<UpgradeAction>();

        // Both ends are inclusive, so the actions of oldVersion itself are collected. For example,
        // 37 to 42 picks up both actions of version 37. Numbers with no entry add nothing, and
        // oldVersion > newVersion gives an empty list.
        while(oldVersion <= newVersion) {
            MobilePakVersion version = versions.get(oldVersion);

            if (version != null) {
                actions.addAll(version.upgradeActions);
            }

            ++oldVersion;
        }

        return actions;
    }


    /**
     * One registered database version: its letter, its first build and the actions collected when
     * the upgrade range covers it.
     */
    private class MobilePakVersion {
        private String mobilePakVersion;
        private int firstBuildVersion;
        private ArrayList<UpgradeAction> upgradeActions;


        MobilePakVersion(String mobilePakVersion, int firstBuildVersion, UpgradeAction... upgradeActions) {
            this.mobilePakVersion = mobilePakVersion;
            this.firstBuildVersion = firstBuildVersion;

            this.upgradeActions = new ArrayList<UpgradeAction>();

            // With no actions passed, varargs gives an empty array, not null. This check only
            // guards an explicit null.
            if (upgradeActions != null) {
                Collections.addAll(this.upgradeActions, upgradeActions);
            }
        }

    }
}
