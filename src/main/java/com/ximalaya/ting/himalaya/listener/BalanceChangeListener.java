/*
 * Callback through which each listener receives the new balance model.
 */
package com.ximalaya.ting.himalaya.listener;

import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;

/**
 * Told when the user's points balance changes (recharge, purchase).
 */
public interface BalanceChangeListener {
    void onBalanceChanged(BalanceModel balanceModel);
}
