/*
 * Reads the unfinished download tasks on an IO thread and hands them to the view on the main
 * thread. init subscribes to episode-change events on the bus, and each event triggers a new read.
 * Every subscription is stored through addSubscription, so onDestroy ends the listener and any
 * read still running.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.callback.DownloadingView;
import com.ximalaya.ting.himalaya.data.event.TrackInfoChangeEvent;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.utils.DownloadTools;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Reads the unfinished downloads from the download engine off the main thread.
 */
public class DownloadingPresenter extends BasePresenter<DownloadingView> {

    public DownloadingPresenter(Context context, DownloadingView view) {
        super(context, view);
    }

    /** An edited episode title shows in the list: the list is read again then. */
    public void init() {
        // Each call adds another listener, so calling init twice would read the list twice for
        // every event.
        addSubscription(RxBus.getInstance().toObservable(TrackInfoChangeEvent.class)
                .subscribe(new Action1<TrackInfoChangeEvent>() {
                    @Override
                    public void call(TrackInfoChangeEvent event) {
                        loadDownloadingTracks();
                    }
                }));
    }

    public void loadDownloadingTracks() {
        // Each load is a new subscription added to the set. Earlier loads are not cancelled, so
        // several can finish, each in turn updating the view.
        addSubscription(Observable.fromCallable(new Callable<List<Track>>() {
                    @Override
                    public List<Track> call() {
                        return DownloadTools.getUnfinishedTasks();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Track>>() {
                    @Override
                    public void call(List<Track> tracks) {
                        // Checked because the result arrives on the main thread after the read,
                        // possibly after onDestroy.
                        if (mView != null) {
                            mView.onDownloadingTracksLoaded(tracks);
                        }
                    }
                }));
    }
}
