/*
 * Copies playlist fields between the stored entity and the server model in both directions. The
 * two mappings match field for field, except updatedAt, which only the entity carries.
 */
package com.ximalaya.ting.himalaya.db.model;

import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;

/**
 * Turns playlist history rows into the server's playlist model and back.
 */
public class PlaylistConverter {

    public static PlaylistModel toModel(PlaylistEntity entity) {
        PlaylistModel model = new PlaylistModel();
        model.setPlaylistId(entity.getPlaylistId());
        model.setTitle(entity.getTitle());
        model.setCover(entity.getCover());
        model.setTrackCount(entity.getTrackCount());
        model.setUid(entity.getUid());
        model.setNickname(entity.getNickname());
        return model;
    }

    public static PlaylistEntity toEntity(PlaylistModel model) {
        PlaylistEntity entity = new PlaylistEntity();
        entity.setPlaylistId(model.getPlaylistId());
        entity.setTitle(model.getTitle());
        entity.setCover(model.getCover());
        entity.setTrackCount(model.getTrackCount());
        entity.setUid(model.getUid());
        entity.setNickname(model.getNickname());
        // Stamps the current time, so converting a model marks the playlist as just played;
        // toModel does not carry this field back.
        entity.setUpdatedAt(System.currentTimeMillis());
        return entity;
    }
}
