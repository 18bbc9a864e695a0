/*
 * Lists the player's playlist as plain strings, marking the current track with a play sign.
 * initViews builds an ArrayAdapter whose positions follow the playlist order. A tap therefore
 * plays the track at that same index and redraws the list. prepareForPlay also redraws it.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: the player's tracks with the playing one marked; a tap plays that track.
 */
public class PlayQueueFragment extends BaseFragment<IPresenter> {

    private ListView mListView;
    /**
     * Row i holds playlist entry i, which is what lets a tap position go straight to playAtIndex.
     */
    private ArrayAdapter<String> mAdapter;

    public static void show(BaseFragment from, Bundle args) {
        FragmentIntent intent = new FragmentIntent(from, PlayQueueFragment.class);
        intent.setArguments(args);
        from.startFragment(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_queue;
    }

    @Override
    protected void initViews() {
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerManager.getInstance().playAtIndex(position);
                // Redraws right away so the play sign moves to the chosen track.
                refreshQueue();
            }
        });
        refreshQueue();
    }

    @Override
    public void prepareForPlay() {
        // Rebuilds the list whenever the base class calls this hook.
        refreshQueue();
    }

    private void refreshQueue() {
        // Null until initViews runs, so an early call does nothing.
        if (mAdapter == null) {
            return;
        }
        List<Track> tracks = PlayerManager.getInstance().getPlaylist();
        Track current = PlayerManager.getInstance().getCurrentTrack();
        mAdapter.clear();
        for (Track track : tracks) {
            // Matching is by data id, so every entry sharing the current track's id gets the sign.
            boolean playing = current != null && current.getDataId() == track.getDataId();
            // Open-SDK tracks show their title; any other Track shows its data id as a number.
            String title = track instanceof com.ximalaya.ting.android.opensdk.model.track.Track
                    ? ((com.ximalaya.ting.android.opensdk.model.track.Track) track).getTrackTitle() : String.valueOf(track.getDataId());
            // Playing rows get a play-triangle prefix.
            mAdapter.add((playing ? "\u25B6 " : "") + title);
        }
        mAdapter.notifyDataSetChanged();
    }
}
