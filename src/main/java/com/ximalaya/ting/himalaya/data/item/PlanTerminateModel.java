/*
 * Mutable bean for one termination option holding a name, a selected flag and a remaining time.
 * The two argument constructors both set name and selection, and only the longer one also sets the
 * time.
 */
package com.ximalaya.ting.himalaya.data.item;

/**
 * 计划终止选项
 */
public class PlanTerminateModel {

    /*
     * 终止条件名称
     */
    private String name = null;
    /*
     * 是否被选中
     */
    private boolean isSelected = false;
    /*
     * 剩余时间
     */
    private long timeLeft = 0;

    public PlanTerminateModel() {}

    /**
     * isPlag becomes the selected flag, and timeLeft keeps its default of 0.
     */
    public PlanTerminateModel(String name, int type, boolean isPlag, boolean isIndeterminate) {
        this.name = name;
        this.isSelected = isPlag;
    }

    /**
     * The int timeLeft is widened into the long field, so values above Integer.MAX_VALUE can only
     * arrive through setTimeLeft.
     */
    public PlanTerminateModel(String name, int mode, boolean isPlag, boolean isIndeterminate,
                              int timeLeft) {
        this.name = name;
        this.isSelected = isPlag;
        this.timeLeft = timeLeft;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
