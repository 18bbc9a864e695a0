/*
 * Holds one playlist from the server together with list-screen flags, and can be passed between
 * Android components as a Parcelable. Server fields arrive through a JSON reader or the setters.
 * The three transient flags are skipped by Gson but written to the parcel, so they survive a
 * parcel round trip. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. Android uses CREATOR to rebuild instances.
 */
package com.ximalaya.ting.himalaya.data.response.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist. create, collected, last and checked are local list state: made by the user,
 * collected by the user, last row of its section, ticked in the edit list.
 */
public class PlaylistModel implements Parcelable {

    private long playlistId;
    private String title;
    private String cover;
    /**
     * Fallback covers. setDefaultCovers stores its own copy, but getDefaultCovers hands out that
     * stored list, so a caller that edits the returned list edits this model.
     */
    private List<String> defaultCovers;
    private int trackCount;
    private long uid;
    private String nickname;
    private boolean isDeleted;
    private boolean isCollected;
    /**
     * Gson ignores create, last and checked because they are transient, so after parsing they are
     * false until a screen sets them. The parcel still carries them.
     */
    private transient boolean create;
    private transient boolean last;
    private transient boolean checked;

    public PlaylistModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side misaligns every read after it. Each boolean is read from one byte,
     * and any non-zero byte means true.
     */
    protected PlaylistModel(Parcel in) {
        playlistId = in.readLong();
        title = in.readString();
        cover = in.readString();
        // A list written as null comes back as null, so a missing defaultCovers stays null instead
        // of becoming empty.
        defaultCovers = in.createStringArrayList();
        trackCount = in.readInt();
        uid = in.readLong();
        nickname = in.readString();
        isDeleted = in.readByte() != 0;
        isCollected = in.readByte() != 0;
        create = in.readByte() != 0;
        last = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(playlistId);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeStringList(defaultCovers);
        dest.writeInt(trackCount);
        dest.writeLong(uid);
        dest.writeString(nickname);
        // Each flag is written as one byte, 1 or 0, which matches the non-zero test in the Parcel
        // constructor.
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isCollected ? 1 : 0));
        dest.writeByte((byte) (create ? 1 : 0));
        dest.writeByte((byte) (last ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor, so no content flags apply.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances from a parcel, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<PlaylistModel> CREATOR = new Creator<PlaylistModel>() {
        @Override
        public PlaylistModel createFromParcel(Parcel in) {
            return new PlaylistModel(in);
        }

        @Override
        public PlaylistModel[] newArray(int size) {
            return new PlaylistModel[size];
        }
    };

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<String> getDefaultCovers() {
        return defaultCovers;
    }

    public void setDefaultCovers(List<String> defaultCovers) {
        // Copies the given list, so later changes to the caller's list do not reach this model. A
        // null argument is kept as null.
        this.defaultCovers = defaultCovers == null ? null : new ArrayList<>(defaultCovers);
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
