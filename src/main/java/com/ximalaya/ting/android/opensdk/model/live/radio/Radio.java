/*
 * Radio item for the player and the history. It is marked with the radio kind when built and adds
 * a name, a schedule id and its own update time.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/** A live radio station as the history keeps it. */
public class Radio extends PlayableModel {

    private String radioName;
    private long scheduleID;
    /**
     * HistoryModel takes this as its update time when it is positive.
     */
    private long updateAt;

    public Radio() {
        setKind(KIND_RADIO);
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public long getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(long scheduleID) {
        this.scheduleID = scheduleID;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }
}
