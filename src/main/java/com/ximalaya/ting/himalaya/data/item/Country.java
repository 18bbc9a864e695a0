/*
 * A plain holder for a served country: its ids, display name, calling code, flag image path and a
 * status, plus a selected flag for the list. Getters return what setters stored, without checks.
 */
package com.ximalaya.ting.himalaya.data.item;

/**
 * A country the app serves; selected marks the user's choice in the country list.
 */
public class Country {

    private String id;
    private String displayName;
    private String shortName;
    private String callNum;
    private String nationalFlagPath;
    /**
     * status is kept as a raw int, and no values for it are defined in this class.
     */
    private int status;
    /**
     * Nothing here keeps a single country selected. Selecting one country does not clear another,
     * so the list must clear the old choice itself.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getCallNum() {
        return callNum;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public String getNationalFlagPath() {
        return nationalFlagPath;
    }

    public void setNationalFlagPath(String nationalFlagPath) {
        this.nationalFlagPath = nationalFlagPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
