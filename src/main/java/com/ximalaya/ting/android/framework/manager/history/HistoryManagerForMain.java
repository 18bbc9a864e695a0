/*
 * Gives the app's main process access to the listening history, radio history, per-album sort
 * values and play-list clearing that the player manager keeps. The context stored by init is read
 * by every later call, both for the process check and to obtain the XmPlayerManager instance, so
 * init must run before any other method. The process is checked again on each call rather than
 * once and cached.
 */
package com.ximalaya.ting.android.framework.manager.history;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.routeservice.a.a.IHistoryManagerForMain;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.util.List;

/**
 * Implements IHistoryManagerForMain by forwarding every call to XmPlayerManager, but only in the
 * main process; in any other process each call does nothing and returns null or 0.
 */
public class HistoryManagerForMain implements IHistoryManagerForMain {

    /**
     * Set only by init and null until then; it is passed as-is to BaseUtil.isMainProcess and
     * XmPlayerManager.getInstance.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        // The context is stored without any process check, so init takes effect in every process.
        mContext = context;
    }

    @Override
    public void markAllHistoryDeleted(boolean markAll) {
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).markAllHistoryDeleted(markAll);
        }
    }

    @Override
    public void deleteRadioHistory(Radio radio) {
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).deleteRadioHistory(radio);
        }
    }

    @Override
    public Track getTrackByHistory(long trackId){
        // Stays null outside the main process, so callers cannot tell a skipped lookup from a
        // track that is not found.
        Track historyTrack = null;
        if (BaseUtil.isMainProcess(mContext)) {
            historyTrack = XmPlayerManager.getInstance(mContext).getTrackByHistory(trackId);
        }
        return historyTrack;
    }

    @Override
    public Radio getHistoryInfoByRadioID(long radioId) {
        Radio radio = null;
        if (BaseUtil.isMainProcess(mContext)) {
            radio = XmPlayerManager.getInstance(mContext).getHistoryInfoByRadioID(radioId);
        }
        return radio;
    }

    @Override
    public List<HistoryModel> getTrackList() {
        // Outside the main process this stays null rather than becoming an empty list, so callers
        // must check for null before iterating.
        List<HistoryModel> historyModelList = null;
        if (BaseUtil.isMainProcess(mContext)) {
            historyModelList = XmPlayerManager.getInstance(mContext).getTrackList();
        }
        return historyModelList;
    }

    @Override
    public int getHistoryTrackListSize() {
        if (BaseUtil.isMainProcess(mContext)) {
            return XmPlayerManager.getInstance(mContext).getHistoryTrackListSize();
        } else {
            // Returning 0 here makes a call from another process look exactly like an empty
            // history.
            return 0;
        }
    }

    @Override
    public List<Radio> getHisRadioList() {
        List<Radio> radios = null ;
        if (BaseUtil.isMainProcess(mContext)) {
            radios = XmPlayerManager.getInstance(mContext).getHisRadioList();
        }
        return radios;

    }

    @Override
    public void registerOnHistoryUpdateListener(IXmDataChangedCallback historyUpdateCallback) {
        // Outside the main process the callback is silently not added, so it is never notified of
        // history changes.
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).addHistoryChangedCallback(historyUpdateCallback);
        }
    }

    @Override
    public void unRegisterOnHistoryUpdateListener(IXmDataChangedCallback historyUpdateCallback) {
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).removeHistoryChangedCallback(historyUpdateCallback);
        }
    }

    @Override
    public int getAlbumSortByAlbumId(long albumId) {
        if (BaseUtil.isMainProcess(mContext)) {
            return XmPlayerManager.getInstance(mContext).getAlbumSortByAlbumId(albumId);
        }
        // An album whose stored sort is 0 and a call from another process both produce 0.
        return 0;
    }

    @Override
    public void putAlbumSortByAlbumId(long albumId, int sort) {
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).putAlbumSortByAlbumId(albumId, sort);
        }
    }

    @Override
    public void clearPlayList() {
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).clearPlayList();
        }
    }

    @Override
    public void clearAllLocalHistory() {
        if (BaseUtil.isMainProcess(mContext)) {
            XmPlayerManager.getInstance(mContext).clearAllLocalHistory();
        }
    }

    /**
     * With the constructor private, other classes cannot create instances with new.
     */
    private HistoryManagerForMain() {
    }
}
