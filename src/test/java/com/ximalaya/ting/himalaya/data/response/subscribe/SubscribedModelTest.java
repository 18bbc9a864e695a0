/*
 * Parses a followed-albums page with Gson and checks that list elements, read through the shared
 * AlbumModel type, come out as Album.AlbumModel with their id and subscribed flag. The unchecked
 * warning is suppressed because subscribeAlbumResult is read as a ListModel of that type.
 */
package com.ximalaya.ting.himalaya.data.response.subscribe;

import com.evbevo.ting.datatrack.AlbumModel;
import com.google.gson.Gson;
import com.ximalaya.ting.himalaya.data.response.ListModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubscribedModelTest {

    @Test
    public void followedAlbumsParseAsAlbumModelsForBothGenerations() {
        String json = "{\"ret\":0,\"data\":{\"subscribeAlbumResult\":{\"pageId\":1,\"maxPageId\":2,"
                + "\"totalCount\":3,\"list\":[{\"albumId\":9,\"title\":\"Morning news\",\"subscribed\":true}]}}}";
        SubscribedModel model = new Gson().fromJson(json, SubscribedModel.class);

        @SuppressWarnings("unchecked")
        ListModel<AlbumModel> page = model.getData().subscribeAlbumResult;
        assertEquals(2, page.maxPageId);
        AlbumModel album = page.list.get(0);
        assertTrue(album instanceof com.ximalaya.ting.himalaya.data.response.Album.AlbumModel);
        assertEquals(9L, album.getAlbumId());
        assertTrue(album.isSubscribed());
    }
}
