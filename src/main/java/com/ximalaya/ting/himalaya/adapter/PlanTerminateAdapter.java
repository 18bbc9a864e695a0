/*
 * Keeps the PlanTerminateAdapter2 rows unchanged under this name. It only passes its constructor
 * arguments through and adds no behaviour of its own.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;

import com.ximalaya.ting.himalaya.data.item.PlanTerminateModel;

import java.util.List;

/**
 * The sleep-timer choices of the player's timer sheet; rows as in the settings screen's list.
 */
public class PlanTerminateAdapter extends PlanTerminateAdapter2 {

    public PlanTerminateAdapter(Context context, List<PlanTerminateModel> data) {
        super(context, data);
    }
}
