/*
 * Copies server album and track models onto new, unsaved entity objects field by field, picking a
 * fallback where two source fields can supply one column. Callers store the result themselves, as
 * FavoriteManager.addFavorite does with toTrackEntity.
 */
package com.ximalaya.ting.himalaya.db.entity;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Turns the server's album and episode models into rows of the user's database.
 */
public class EntityConverter {

    public static AlbumEntity toAlbumEntity(AlbumModel album) {
        AlbumEntity entity = new AlbumEntity();
        entity.setId(album.getAlbumId());
        entity.setTitle(album.getTitle());
        entity.setSubTitle(album.getValidSubTitle());
        entity.setCoverSmall(album.getCoverSmall());
        entity.setCoverMiddle(album.getCoverMiddle());
        entity.setCoverLarge(album.getCoverLarge());
        // A non-null nickname wins even when empty; the display name is used only when the
        // nickname is null.
        entity.setAnnouncer(album.getNickname() != null ? album.getNickname() : album.getDisplayName());
        entity.setPlayCount(album.getPlayTimes());
        entity.setIncludeTrackCount(album.getTracks());
        entity.setIsSubscribed(album.isSubscribed() ? 1 : 0);
        entity.setCountry(album.getCountry());
        // Example: a paid album (isPaid true) is stored with isFree false.
        entity.setFree(!album.isPaid());
        entity.setPaidUntil(album.getProductExpireTime());
        return entity;
    }

    /**
     * Gives the same result as toAlbumEntity.
     */
    public static AlbumEntity toEntity(AlbumModel album) {
        return toAlbumEntity(album);
    }

    /**
     * The argument must not be null; it is dereferenced at once.
     */
    public static TrackEntity toTrackEntity(Track track) {
        TrackEntity entity = new TrackEntity();
        entity.setId(track.getDataId());
        entity.setTitle(track.getTrackTitle());
        entity.setCoverSmall(track.getCoverUrlSmall());
        entity.setCoverMiddle(track.getCoverUrlMiddle());
        entity.setCoverLarge(track.getCoverUrlLarge());
        // Album and announcer are optional on a track; when absent, albumId stays 0 and albumTitle
        // and announcer stay null.
        if (track.getAlbum() != null) {
            entity.setAlbumId(track.getAlbum().getAlbumId());
            entity.setAlbumTitle(track.getAlbum().getAlbumTitle());
        }
        entity.setUid(track.getUid());
        if (track.getAnnouncer() != null) {
            entity.setAnnouncer(track.getAnnouncer().getNickname());
        }
        entity.setDuration(track.getDuration());
        // Falls back to the 32 URL only when the 64 URL is null; an empty 64 URL is still kept.
        entity.setPlayUrl(track.getPlayUrl64() != null ? track.getPlayUrl64() : track.getPlayUrl32());
        entity.setIsLike(track.isLike() ? 1 : 0);
        return entity;
    }
}
