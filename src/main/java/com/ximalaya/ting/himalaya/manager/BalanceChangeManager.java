/*
 * Static registry of balance listeners. add and remove are synchronized and ignore nulls and
 * duplicates. notifyBalanceChanged copies the list under the class lock and then hands the same
 * model to each listener outside it.
 */
package com.ximalaya.ting.himalaya.manager;

import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.listener.BalanceChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen when the points balance changes.
 */
public class BalanceChangeManager {

    private static final List<BalanceChangeListener> sListeners = new ArrayList<>();

    public static synchronized void addBalanceChangeListener(BalanceChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeBalanceChangeListener(BalanceChangeListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyBalanceChanged(BalanceModel balanceModel) {
        List<BalanceChangeListener> listeners;
        synchronized (BalanceChangeManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (BalanceChangeListener listener : listeners) {
            listener.onBalanceChanged(balanceModel);
        }
    }
}
