/*
 * The presenter gets a Context from the view and pushes the count of unseen followed shows to it.
 */
package com.ximalaya.ting.himalaya.contract;

import android.content.Context;

/**
 * The main screen, as its presenter sees it.
 */
public interface IMainView {
    Context getContext();

    /**
     * @param subscribeNum how many followed shows have episodes the user has not seen
     */
    void onSubscribeNumUpdate(int subscribeNum);
}
