package com.belretix.mobile.features.upgrade;

/**
 * There are no setters, so an action keeps the values given at construction.
 */
public class UpgradeAction {
    private UpgradeActionType type;
    //the SQL field to be added, removed, or updated
    //this should be the name of the function you are calling if 'type' is set to RUN_FUNCTION
    private String field;
    //the SQL value to be inserted/updated
    private String value;


    UpgradeAction(UpgradeActionType type, String field, String value) {
        this.type = type;
        this.field = field;
        this.value = value;
    }


    /**
     * value stays null. This form fits REMOVE and RUN_FUNCTION, which only read field.
     */
    UpgradeAction(UpgradeActionType type, String field) {
        this.type = type;
        this.field = field;
    }


    public UpgradeActionType getType() {
        return type;
    }


    public String getField() {
        return field;
    }


    public String getValue() {
        return value;
    }
}
