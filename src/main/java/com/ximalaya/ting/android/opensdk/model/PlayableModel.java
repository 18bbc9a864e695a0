/*
 * Base parcelable record of a playable item: its data id, kind string and last-played time.
 * readFromParcel must read the three fields in the order writeToParcel writes them. Equality uses
 * the id and the kind, while the hash uses only the id. That stays consistent, since equal objects
 * share an id.
 */
package com.ximalaya.ting.android.opensdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Anything the player can hold: a track or a radio. Identified by its data id and kind.
 */
public class PlayableModel implements Parcelable {

    public static final String KIND_TRACK = "track";
    public static final String KIND_RADIO = "radio";

    private long dataId;
    private String kind;
    /**
     * Not part of equality, so one item played at different times still compares equal.
     */
    private long lastPlayedMills;

    public PlayableModel() {
    }

    protected PlayableModel(Parcel in) {
        readFromParcel(in);
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public long getLastPlayedMills() {
        return lastPlayedMills;
    }

    public void setLastPlayedMills(long lastPlayedMills) {
        this.lastPlayedMills = lastPlayedMills;
    }

    public void readFromParcel(Parcel in) {
        dataId = in.readLong();
        kind = in.readString();
        lastPlayedMills = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dataId);
        dest.writeString(kind);
        dest.writeLong(lastPlayedMills);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a Radio never equals a plain PlayableModel with
        // the same id and kind.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayableModel other = (PlayableModel) o;
        return dataId == other.dataId && (kind == null ? other.kind == null : kind.equals(other.kind));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its two halves; e.g. id 5 hashes to 5.
        return (int) (dataId ^ (dataId >>> 32));
    }

    /**
     * Required by Parcelable to rebuild instances. It always builds a plain PlayableModel.
     */
    public static final Creator<PlayableModel> CREATOR = new Creator<PlayableModel>() {
        @Override
        public PlayableModel createFromParcel(Parcel source) {
            return new PlayableModel(source);
        }

        @Override
        public PlayableModel[] newArray(int size) {
            return new PlayableModel[size];
        }
    };
}
