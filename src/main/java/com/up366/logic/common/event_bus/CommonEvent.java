/*
 * Holds an int kind that the six constants below name, a success marker with SUCCESS and ERROR as
 * readable values, and an extra int tag. All fields are public and can change after construction.
 */
package com.up366.logic.common.event_bus;

public class CommonEvent {
    public static final boolean SUCCESS = true;
    public static final boolean ERROR = false;

    public static final int HWMARKUPDATE = 1;
    public static final int ACTVOTEUPDATE = 2;
    public static final int ACTSHOWUPDATE = 3;
    public static final int SENDNOTIFICATION = 4;
    public static final int URGED_ALL = 5; //一键督促
    public static final int URGED_SINGLE = 6; //单个督促


    public boolean isSuccess;
    public int eventTag;
    public int tag;

    /**
     * tag stays 0 when this constructor is used.
     */
    public CommonEvent(int eventTag, boolean isSuccess) {
        this.eventTag = eventTag;
        this.isSuccess = isSuccess;
    }

    public CommonEvent(int eventTag, boolean isSuccess, int tag) {
        this.eventTag = eventTag;
        this.isSuccess = isSuccess;
        this.tag = tag;
    }
}
