package com.belretix.mobile.features.workflow;

//Workflow Flags stored as bits of a single integer
public class WorkflowFlag {
    /**
     * Each flag owns one bit: ODOMETER_ARRIVE 0x1, ODOMETER_DEPART 0x2, PICTURE 0x4,
     * TERMS_AND_CONDITIONS 0x8, WEIGHTS 0x10.
     */
    public enum Flag {
        ODOMETER_ARRIVE, ODOMETER_DEPART, PICTURE, TERMS_AND_CONDITIONS, WEIGHTS
    }

    private int flag;

    public WorkflowFlag() {
        flag = 0x00000000;
    }

    /**
     * Any int is accepted. Bits other than the five flags are kept and returned by toInteger.
     */
    public WorkflowFlag(int flag) {
        this.flag = flag;
    }


    //handle a toggle for a specific workflow flag setting
    //pass in the Flag purpose you desire and it will handle toggling
    public void toggleCompleted(Flag flagPurpose) {

        // XOR flips the bit, so toggling twice clears it again. For example, 0x5 toggled with
        // PICTURE gives 0x1.
        switch(flagPurpose) {
            case ODOMETER_ARRIVE:
                flag = (flag ^ 0x1);
                break;
            case ODOMETER_DEPART:
                flag = (flag ^ 0x2);
                break;
            case PICTURE:
                flag = (flag ^ 0x4);
                break;
            case TERMS_AND_CONDITIONS:
                flag = (flag ^ 0x8);
                break;
            case WEIGHTS:
                flag = (flag ^ 0x10);
                break;
        }

    }


    //fetch the status of whether a stage is completed
    public boolean isCompleted(Flag flagPurpose) {

        switch(flagPurpose) {
            case ODOMETER_ARRIVE:
                // Only the flag's own bit is tested, so other bits never affect the result.
                return ((flag & 0x1) == 0x1);
            case ODOMETER_DEPART:
                return ((flag & 0x2) == 0x2);
            case PICTURE:
                return ((flag & 0x4) == 0x4);
            case TERMS_AND_CONDITIONS:
                return ((flag & 0x8) == 0x8);
            case WEIGHTS:
                return ((flag & 0x10) == 0x10);
            default:
                return false;
        }

    }


    //get the flag back as a plain old INTEGER
    public int toInteger() {
        return flag;
    }
}
