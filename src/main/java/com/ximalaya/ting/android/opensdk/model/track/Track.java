/*
 * Holds one episode's catalogue text, covers, counters, stream URLs and sizes, download
 * bookkeeping, ordering and paid state as plain fields behind getters and setters. getPlayUrl
 * chooses the source the player opens: a downloaded file that still exists, otherwise the first
 * non-empty stream URL in a fixed order. writeToParcel and CREATOR are a pair that must stay in
 * step: the runtime class name goes first and a Gson JSON dump of the whole object second, and the
 * reader resolves the class before handing the JSON to Gson. Gson leaves out fields marked
 * transient, so they never cross a Parcel.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.text.TextUtils;

import com.evbevo.ting.datatrack.AlbumModel.TagInfo;
import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

import java.io.File;
import java.util.List;

/**
 * One episode as the player, the download engine and the lists hold it. Parcelled as JSON so a
 * subclass's fields survive too.
 */
public class Track extends PlayableModel implements com.ximalaya.ting.player.Track {

    /**
     * Every field down to chargeFileSize is non-transient, so each one is a key in the JSON that
     * writeToParcel writes, and renaming a field renames its key.
     */
    private String trackTitle;
    private String trackIntro;
    private List<TagInfo> tagList;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private Announcer announcer;
    private SubordinatedAlbum album;
    /**
     * Seconds, per getDuration; XmPlayerManager.getDuration multiplies this by 1000 when the
     * engine has not yet reported a length, so 180 becomes 180000 ms.
     */
    private int duration;
    private int playCount;
    private int favoriteCount;
    private int commentCount;
    private int downloadCount;
    private long thumbUpCounts;
    private int thumb;
    private long uid;
    private String playUrl32;
    private int playSize32;
    private String playUrl64;
    private int playSize64;
    private String playUrl64M4a;
    /**
     * Held as a String, like playSize24M4a, while playSize32 and playSize64 are int, so these two
     * sizes cannot be added to the int sizes without parsing.
     */
    private String playSize64m4a;
    private String playUrl24M4a;
    private String playSize24M4a;
    private String playPathHq;
    private String downloadUrl;
    private long downloadSize;
    private long downloadedSize;
    private String downloadedSaveFilePath;
    /**
     * Starts at -1 rather than Java's default 0; Gson builds instances through the no-arg
     * constructor, so JSON without this key also leaves -1.
     */
    private int downloadStatus = -1;
    private long downloadCreated;
    private long downloadTime;
    private boolean autoDownload;
    private boolean autoPaused;
    private int source;
    private int playSource;
    private String sequenceId;
    private int orderNum;
    private int orderPositon;
    private int orderPositionInAlbum;
    private long createdAt;
    private long updatedAt;
    private boolean isLike;
    private boolean earlyAccess;
    private boolean isPaid;
    private boolean isFree;
    private boolean isAuthorized;
    private double price;
    private double discountedPrice;
    private int trackStatus;
    /**
     * Defaults to 2, which getProcessState documents as done, so a track whose data carries no
     * processState reads as finished transcoding.
     */
    private int processState = 2;
    private long chargeFileSize;
    /**
     * Both are transient, so Gson skips them in writeToParcel and a Track rebuilt by CREATOR
     * always has extra and checked false.
     */
    private transient boolean extra;
    private transient boolean checked;

    public Track() {
        // Runs for every Track, including those Gson rebuilds in CREATOR through this constructor,
        // so the kind is set before any JSON field is applied.
        setKind(KIND_TRACK);
    }

    @Override
    public String getPlayUrl() {
        // A finished download plays from disk; otherwise the best stream the server gave.
        if (!TextUtils.isEmpty(downloadedSaveFilePath) && new File(downloadedSaveFilePath).isFile()) {
            return downloadedSaveFilePath;
        }
        // The array order is the preference order: with playUrl64M4a empty and both playUrl64 and
        // playUrl32 set, playUrl64 wins; playPathHq is used only when the four others are all
        // empty or null.
        String[] urls = {playUrl64M4a, playUrl64, playUrl24M4a, playUrl32, playPathHq};
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // Null when there is neither a usable file nor a URL; XmPlayerManager.isOnlineSource
        // treats that as not online.
        return null;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    public void setTrackIntro(String trackIntro) {
        this.trackIntro = trackIntro;
    }

    public List<TagInfo> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagInfo> tagList) {
        this.tagList = tagList;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public void setAlbum(SubordinatedAlbum album) {
        this.album = album;
    }

    /** Length in seconds. */
    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public long getThumbUpCounts() {
        return thumbUpCounts;
    }

    public void setThumbUpCounts(long thumbUpCounts) {
        this.thumbUpCounts = thumbUpCounts;
    }

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public int getPlaySize32() {
        return playSize32;
    }

    public void setPlaySize32(int playSize32) {
        this.playSize32 = playSize32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public int getPlaySize64() {
        return playSize64;
    }

    public void setPlaySize64(int playSize64) {
        this.playSize64 = playSize64;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public void setPlayUrl64M4a(String playUrl64M4a) {
        this.playUrl64M4a = playUrl64M4a;
    }

    public String getPlaySize64m4a() {
        return playSize64m4a;
    }

    public void setPlaySize64m4a(String playSize64m4a) {
        this.playSize64m4a = playSize64m4a;
    }

    public String getPlayUrl24M4a() {
        return playUrl24M4a;
    }

    public void setPlayUrl24M4a(String playUrl24M4a) {
        this.playUrl24M4a = playUrl24M4a;
    }

    public String getPlaySize24M4a() {
        return playSize24M4a;
    }

    public void setPlaySize24M4a(String playSize24M4a) {
        this.playSize24M4a = playSize24M4a;
    }

    public String getPlayPathHq() {
        return playPathHq;
    }

    public void setPlayPathHq(String playPathHq) {
        this.playPathHq = playPathHq;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getDownloadedSaveFilePath() {
        return downloadedSaveFilePath;
    }

    public void setDownloadedSaveFilePath(String downloadedSaveFilePath) {
        this.downloadedSaveFilePath = downloadedSaveFilePath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadCreated() {
        return downloadCreated;
    }

    public void setDownloadCreated(long downloadCreated) {
        this.downloadCreated = downloadCreated;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isAutoPaused() {
        return autoPaused;
    }

    public void setAutoPaused(boolean autoPaused) {
        this.autoPaused = autoPaused;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPlaySource() {
        return playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderPositon() {
        return orderPositon;
    }

    public void setOrderPositon(int orderPositon) {
        this.orderPositon = orderPositon;
    }

    public int getOrderPositionInAlbum() {
        return orderPositionInAlbum;
    }

    public void setOrderPositionInAlbum(int orderPositionInAlbum) {
        this.orderPositionInAlbum = orderPositionInAlbum;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isEarlyAccess() {
        return earlyAccess;
    }

    public void setEarlyAccess(boolean earlyAccess) {
        this.earlyAccess = earlyAccess;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public void setAuthorized(boolean authorized) {
        isAuthorized = authorized;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    /** First non-empty of the large, middle and small covers. */
    public String getValidCover() {
        if (!TextUtils.isEmpty(coverUrlLarge)) {
            return coverUrlLarge;
        }
        if (!TextUtils.isEmpty(coverUrlMiddle)) {
            return coverUrlMiddle;
        }
        // Returned without a check, so the result is null or empty only when all three covers are.
        return coverUrlSmall;
    }

    /** 2 when the track was taken down. */
    public int getTrackStatus() {
        // No code in this class assigns trackStatus, processState or chargeFileSize; they get
        // their values through reflective deserialization such as the Gson call in CREATOR.
        return trackStatus;
    }

    /** Transcoding state of an uploaded track: 0/1 in progress, 2 done, 3 failed. */
    public int getProcessState() {
        return processState;
    }

    /** Size of a paid track's protected file, as older downloads stored it. */
    public long getChargeFileSize() {
        return chargeFileSize;
    }

    /** The size the download server reports for the file. */
    public void setDownloadSizeForDownload(long size) {
        // Writes the same downloadSize field as setDownloadSize, so whichever of the two runs last
        // wins.
        this.downloadSize = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** List-local selection mark (batch select); not persisted. */
    public boolean getExtra() {
        return extra;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name must be written before the JSON, because createFromParcel reads two
        // strings in that order and uses the first to pick the type.
        dest.writeString(getClass().getName());
        // toJson(Object) serializes by the runtime class, so a subclass's own fields are included;
        // a new Gson is built on every call.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            // Read order mirrors writeToParcel: class name first, then JSON.
            String className = source.readString();
            String json = source.readString();
            Class<? extends Track> type = Track.class;
            try {
                // forName fails for an unknown name and asSubclass fails for a class that is not a
                // Track; either way type stays Track.class, and Gson then ignores the JSON keys
                // that only the subclass had.
                type = Class.forName(className).asSubclass(Track.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                // falls back to the base class
            }
            // The JSON carries every non-null, non-transient field as it was written, so the
            // sender's values replace field initializers such as downloadStatus and processState.
            return new Gson().fromJson(json, type);
        }

        @Override
        public Track[] newArray(int size) {
            // Parcelable needs this to build typed arrays; the slots start null.
            return new Track[size];
        }
    };
}
