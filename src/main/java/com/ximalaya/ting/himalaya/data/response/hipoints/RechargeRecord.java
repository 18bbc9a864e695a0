/*
 * Plain holder of one recharge: a name, the points added and the recharge time. The points and
 * time are kept as longs, each with a getter and setter and no checks.
 */
package com.ximalaya.ting.himalaya.data.response.hipoints;

/**
 * One recharge of points.
 */
public class RechargeRecord {

    private String name;
    private long hipointsAmount;
    private long rechargeDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getHipointsAmount() {
        return hipointsAmount;
    }

    public void setHipointsAmount(long hipointsAmount) {
        this.hipointsAmount = hipointsAmount;
    }

    public long getRechargeDate() {
        return rechargeDate;
    }

    public void setRechargeDate(long rechargeDate) {
        this.rechargeDate = rechargeDate;
    }
}
