/*
 * Groups the tracks of one album in the downloads and derives the album's figures from them.
 * Title, covers and author are copied once from the first tracks that carry them. The counts,
 * finished bytes and newest creation time are worked out by walking the list on every call, so
 * they follow status changes made to the tracks after they were added.
 */
package com.ximalaya.ting.himalaya.downloadservice;

import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * An album as seen in the downloads: its details, taken from its episodes, and the episodes that
 * are queued or downloaded.
 */
public class DownloadAlbum {
    private long albumId;
    private String albumTitle;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private String albumAuthor;
    /**
     * Holds the caller's Track objects in the order added; nothing filters duplicates, so a track
     * added twice is counted twice.
     */
    private final List<Track> tracks = new ArrayList<>();

    public DownloadAlbum(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Adds an episode; the first one with album details fills them in.
     */
    public void addTrack(Track track) {
        tracks.add(track);
        // The null title doubles as the not-yet-filled mark: a track whose album has no title
        // leaves the details open for the next track.
        if (albumTitle == null && track.getAlbum() != null) {
            albumTitle = track.getAlbum().getAlbumTitle();
            coverUrlSmall = track.getAlbum().getCoverUrlSmall();
            coverUrlMiddle = track.getAlbum().getCoverUrlMiddle();
            coverUrlLarge = track.getAlbum().getCoverUrlLarge();
        }
        // Checked apart from the album, so the author may come from a different track than the
        // title.
        if (albumAuthor == null && track.getAnnouncer() != null) {
            albumAuthor = track.getAnnouncer().getNickname();
        }
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getAlbumAuthor() {
        return albumAuthor;
    }

    /** The album's episodes in the downloads, finished or not. */
    public List<Track> getTracks() {
        return tracks;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public int getDownloadedCount() {
        int count = 0;
        for (Track track : tracks) {
            if (track.getDownloadStatus() == IDownloadStatus.DOWNLOAD_FINISH) {
                count++;
            }
        }
        return count;
    }

    /** Bytes of the finished episodes. */
    public long getDownloadedSize() {
        long size = 0;
        for (Track track : tracks) {
            if (track.getDownloadStatus() == IDownloadStatus.DOWNLOAD_FINISH) {
                size += track.getDownloadedSize();
            }
        }
        return size;
    }

    /** When the newest of its episodes was added to the downloads. */
    public long getLastDownloadCreated() {
        // Starts at 0, so an empty album reports 0; DownloadTaskManager sorts albums on this
        // value.
        long latest = 0;
        for (Track track : tracks) {
            latest = Math.max(latest, track.getDownloadCreated());
        }
        return latest;
    }
}
