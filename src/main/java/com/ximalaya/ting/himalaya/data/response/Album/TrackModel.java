/*
 * Holds an episode as parsed from the server and converts it into the player SDK's Track or the
 * app's TrackM. Both converters create a new object and hand it to fill, which copies the shared
 * fields one by one. A field added here reaches the player only if fill copies it too. The album
 * and uploader ids are wrapped in a SubordinatedAlbum and an Announcer, because Track takes them
 * as those objects.
 */
package com.ximalaya.ting.himalaya.data.response.Album;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.TrackM;

/**
 * An episode as the server sends it. processState is the transcoding state of an uploaded
 * episode (0 and 1: still processing).
 */
public class TrackModel {

    private long trackId;
    private long albumId;
    private long uid;
    private String title;
    private String coverSmall;
    private String coverMiddle;
    private String coverLarge;
    private int duration;
    private int playtimes;
    private int comments;
    private int thumbUpCounts;
    private String intro;
    private String richIntro;
    private int thumb;
    private int processState;
    private boolean like;
    private boolean earlyAccess;
    private boolean paid;
    private boolean isPublic;
    /**
     * There are three play addresses, but only the 32 and 64 ones have size fields. fill copies
     * all three addresses and both sizes, so the M4A address goes to the track without a size.
     */
    private String playUrl32;
    private String playUrl64;
    private String playUrl64M4a;
    private int playSize32;
    private int playSize64;
    private String downloadUrl;
    private long downloadSize;
    private int orderNum;
    private long createdAt;
    /**
     * isFree and isAuthorized are public fields and also have accessors, so code can skip the
     * setters. fill copies both into the track either way.
     */
    public boolean isFree;
    public boolean isAuthorized;
    /** Download address and size of the episode's AAC file, when the download reply has one. */
    public String downloadAacUrl;
    public long downloadAacSize;

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverSmall() {
        return coverSmall;
    }

    public void setCoverSmall(String coverSmall) {
        this.coverSmall = coverSmall;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getThumbUpCounts() {
        return thumbUpCounts;
    }

    public void setThumbUpCounts(int thumbUpCounts) {
        this.thumbUpCounts = thumbUpCounts;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRichIntro() {
        return richIntro;
    }

    public void setRichIntro(String richIntro) {
        this.richIntro = richIntro;
    }

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isEarlyAccess() {
        return earlyAccess;
    }

    public void setEarlyAccess(boolean earlyAccess) {
        this.earlyAccess = earlyAccess;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public void setPlayUrl64M4a(String playUrl64M4a) {
        this.playUrl64M4a = playUrl64M4a;
    }

    public int getPlaySize32() {
        return playSize32;
    }

    public void setPlaySize32(int playSize32) {
        this.playSize32 = playSize32;
    }

    public int getPlaySize64() {
        return playSize64;
    }

    public void setPlaySize64(int playSize64) {
        this.playSize64 = playSize64;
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

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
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

    /** The player's track for this episode, with its album id and uploader id filled in. */
    public Track convertToTrack() {
        // A new Track is built on every call, so editing it leaves this model as it was.
        Track track = new Track();
        // fill does all the copying, which keeps both converters in step.
        fill(track);
        return track;
    }

    /**
     * This makes the same copy as convertToTrack, but into the app's TrackM. Passing it to
     * fill(Track) compiles only because TrackM is a subclass of Track.
     */
    public TrackM convertToTrackM() {
        TrackM track = new TrackM();
        fill(track);
        return track;
    }

    /**
     * Copies field by field. processState, richIntro, thumb, isPublic and the AAC download pair
     * are not copied, so a converted track does not carry them.
     */
    private void fill(Track track) {
        // The episode's trackId goes into the Track's data id.
        track.setDataId(trackId);
        track.setTrackTitle(title);
        track.setTrackIntro(intro);
        track.setCoverUrlSmall(coverSmall);
        track.setCoverUrlMiddle(coverMiddle);
        track.setCoverUrlLarge(coverLarge);
        // duration is copied as the int the server sent, with no unit conversion here.
        track.setDuration(duration);
        track.setPlayCount(playtimes);
        track.setCommentCount(comments);
        track.setThumbUpCounts(thumbUpCounts);
        // like, earlyAccess, paid, isFree and isAuthorized are copied as they are. A model parsed
        // without those keys therefore gives a track with all five false.
        track.setLike(like);
        track.setEarlyAccess(earlyAccess);
        track.setPaid(paid);
        track.setFree(isFree);
        track.setAuthorized(isAuthorized);
        // uid is used twice: on the track here and as the Announcer's id below. For example, uid
        // 42 is passed both to setUid and to setAnnouncerId.
        track.setUid(uid);
        track.setPlayUrl32(playUrl32);
        track.setPlayUrl64(playUrl64);
        track.setPlayUrl64M4a(playUrl64M4a);
        track.setPlaySize32(playSize32);
        track.setPlaySize64(playSize64);
        track.setDownloadUrl(downloadUrl);
        track.setDownloadSize(downloadSize);
        track.setOrderNum(orderNum);
        // createdAt is passed on as the same long, with no time conversion here.
        track.setCreatedAt(createdAt);
        // The album object is new on each call and carries only the album id. No title or cover is
        // filled, so the track's album holds just the id.
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(albumId);
        track.setAlbum(album);
        // Likewise, the announcer carries only the uploader's uid.
        Announcer announcer = new Announcer();
        announcer.setAnnouncerId(uid);
        track.setAnnouncer(announcer);
    }
}
