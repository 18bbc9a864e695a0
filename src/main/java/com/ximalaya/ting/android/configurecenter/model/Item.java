/*
 * Plain holder for one setting: the full constructor sets part, key and text value together, and
 * afterwards only the value can change, through setValue.
 */
package com.ximalaya.ting.android.configurecenter.model;

/**
 * One setting of the configure center: its part (group), its key and its value as text.
 */
public class Item {

    private String partName;
    private String name;
    private String value;

    /**
     * Leaves all three fields null until set.
     */
    public Item() {
    }

    public Item(String partName, String name, String value) {
        this.partName = partName;
        this.name = name;
        this.value = value;
    }

    public String getPartName() {
        return partName;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
