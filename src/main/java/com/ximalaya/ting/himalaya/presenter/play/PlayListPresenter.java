/*
 * Adds nothing to TrackListPresenter; PlayListView is accepted where a RefreshCallback is
 * expected, so the same paging reports to the queue sheet.
 */
package com.ximalaya.ting.himalaya.presenter.play;

import android.content.Context;

import com.ximalaya.ting.himalaya.callback.play.PlayListView;

/**
 * The legacy player's queue sheet: extends the queue through the album the same way the
 * episode list pages.
 */
public class PlayListPresenter extends TrackListPresenter {

    public PlayListPresenter(Context context, PlayListView view) {
        super(context, view);
    }
}
