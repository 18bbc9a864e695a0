/*
 * Static facade over the DataTrackInstance singleton, with two pieces of logic of its own. A flag
 * pair tells a resume that follows a create apart from any other resume. The setTrackViewData
 * overloads copy playback and payment state from a TrackInfo or AlbumModel into a ViewDataModel.
 * The activity hooks are meant to be called in lifecycle order: onActivityCreated, then
 * onActivityResume, then isActivityResuming to read the flag.
 */
package com.evbevo.ting.datatrack;

public class DataTrackHelper {
    private static boolean activityCreate;
    private static boolean activityResuming;
    public static String topPageScreenId = "";
    public static String topPageScreenType = "";


    /**
     * Read-once: a true result clears the flag, so a second call during the same resume returns
     * false.
     */
    public static boolean isActivityResuming() {
        boolean ret = activityResuming;
        if (activityResuming) activityResuming = false;
        return ret;
    }

    public static void onActivityCreated() {
        activityCreate = true;
    }

    /**
     * A resume right after onActivityCreated uses up the create flag and leaves activityResuming
     * false; only a resume with no create before it sets the flag.
     */
    public static void onActivityResume() {
        if (activityCreate) {
            activityCreate = false;
            activityResuming = false;
        } else {
            activityResuming = true;
        }
    }

    /**
     * Ignores a null model or track and any track id of zero or less.
     */
    public static void setTrackViewData(TrackInfo trackInfo, ViewDataModel viewDataModel) {
        if (viewDataModel == null || trackInfo == null || trackInfo.getTrackId() <= 0) return;
        //播放进度,限制在0到1之间
        float progress = 0;
        // getTime is treated as milliseconds and getDuration as seconds: time 90000 with duration
        // 180 gives 90000 / 1000 / 180 = 0.5.
        if (trackInfo.getTime() > 0 && trackInfo.getDuration() != 0)
            progress = trackInfo.getTime() * 1.0f / 1000 / trackInfo.getDuration();
        if (progress < 0) progress = 0;
        if (progress > 1) progress = 1;

        // Following state comes from the track only when it has an album; the (ViewDataModel,
        // TrackInfo) overload never sets it.
        if (!trackInfo.isNullAlbum())
            viewDataModel.channelFollowing = trackInfo.getChannelFollowing();
        viewDataModel.episodeListenLater = String.valueOf(trackInfo.isLike());
        viewDataModel.episodeDownload = trackInfo.getEpisodeDownload();
        viewDataModel.episodeProgress = String.valueOf(progress);
        // episode_premium and channel_membership are added only for paid tracks, so a free track
        // reports just channel_premium.
        viewDataModel.addProperties("channel_premium", String.valueOf(trackInfo.isPaid()));
        if (trackInfo.isPaid()) {
            viewDataModel.addProperties("episode_premium", String.valueOf(!trackInfo.isFree()));
            viewDataModel.addProperties("channel_membership", String.valueOf(trackInfo.isAuthorized()));
        }
    }

    /**
     * Track fields are filled first, then album values override channelFollowing and
     * channel_premium. Album data is still applied when the track is null or has no valid id,
     * because the first call only returns from itself.
     */
    public static void setTrackViewData(AlbumModel albumModel, ViewDataModel viewDataModel, TrackInfo trackInfo) {
        setTrackViewData(viewDataModel, trackInfo);
        if (albumModel == null || viewDataModel == null) return;
        viewDataModel.channelFollowing = String.valueOf(albumModel.isSubscribed());
        viewDataModel.recSrc = albumModel.getRecSrc();
        viewDataModel.recTrack = albumModel.getRecTrack();
        viewDataModel.addProperties("channel_premium", String.valueOf(albumModel.isPaid()));
        // A paid album adds channel_membership but, unlike a paid track, never episode_premium.
        if (albumModel.isPaid()) {
            viewDataModel.addProperties("channel_membership", String.valueOf(albumModel.isAuthorized()));
        }
    }

    /**
     * Same as the (TrackInfo, ViewDataModel) overload, except that it leaves channelFollowing
     * untouched.
     */
    public static void setTrackViewData(ViewDataModel viewDataModel, TrackInfo trackInfo) {
        if (viewDataModel == null || trackInfo == null || trackInfo.getTrackId() <= 0) return;
        float progress = 0;
        if (trackInfo.getTime() > 0 && trackInfo.getDuration() != 0)
            progress = trackInfo.getTime() * 1.0f / 1000 / trackInfo.getDuration();
        if (progress < 0) progress = 0;
        if (progress > 1) progress = 1;

        viewDataModel.episodeListenLater = String.valueOf(trackInfo.isLike());
        viewDataModel.episodeDownload = trackInfo.getEpisodeDownload();
        viewDataModel.episodeProgress = String.valueOf(progress);
        viewDataModel.addProperties("channel_premium", String.valueOf(trackInfo.isPaid()));
        if (trackInfo.isPaid()) {
            viewDataModel.addProperties("episode_premium", String.valueOf(!trackInfo.isFree()));
            viewDataModel.addProperties("channel_membership", String.valueOf(trackInfo.isAuthorized()));
        }
    }

    public static void updateRootViewData(RootViewDataModel currentViewData, RootViewDataModel previousViewData) {
        DataTrackInstance.getSingleInstance().updateRootViewData(currentViewData,previousViewData);
    }

    public static boolean rewritePrevious() {
        return DataTrackInstance.getSingleInstance().rewritePrevious();
    }

    public static void updatePlayerViewData(ViewDataModel viewDataModel) {
        DataTrackInstance.getSingleInstance().updatePlayerViewData(viewDataModel);
    }

    public static ViewDataModel getPlayerDataModel() {
        return DataTrackInstance.getSingleInstance().getPlayerDataModel();
    }

    public static void setRootRec(ViewDataModel viewDataModel, String src, String track) {
        DataTrackInstance.getSingleInstance().setRootRec(viewDataModel, src, track);
    }

    public static void setRootSectionType(ViewDataModel viewDataModel, String sectionType) {
        DataTrackInstance.getSingleInstance().setRootSectionType(viewDataModel, sectionType);
    }

    /**
     * The recorded screen ids are what DataTrackInstance uses to rebuild a missing root snapshot.
     */
    public static void setRootScreenId(int rvdmId) {
        DataTrackInstance.getSingleInstance().setRootScreenId(rvdmId);
    }

    public static boolean isRootChangedBySwitchTab(RootViewDataModel currentViewData){
        return DataTrackInstance.getSingleInstance().isRootChangedBySwitchTab(currentViewData);
    }

    public static String getUUID() {
        return DataTrackInstance.getSingleInstance().getUUID();
    }

    public static int getSelfCount() {
        return DataTrackInstance.getSingleInstance().getSelfCount();
    }

    public static void updateLastTimeStamps() {
        DataTrackInstance.getSingleInstance().updateLastTimeStamps();
    }

    public static void replaceCurRootViewData(RootViewDataModel curRootViewDataModel){
        DataTrackInstance.getSingleInstance().replaceCurRootViewData(curRootViewDataModel);
    }

    public static RootViewDataModel getCurRootViewData(){
        return DataTrackInstance.getSingleInstance().getCurRootDataModel();
    }

    public static RootViewDataModel getPreRootViewData(){
        return DataTrackInstance.getSingleInstance().getPreRootViewData();
    }

    public static String getABTestBucketIds() {
        return DataTrackInstance.getSingleInstance().getAbTestBucketIds();
    }

    public static void updateABTestBucketIds(String abTestBucketIds) {
        DataTrackInstance.getSingleInstance().updateABTestBucketIds(abTestBucketIds);
    }
}
