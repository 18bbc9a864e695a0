/*
 * Wraps one page of followed shows in the ret and msg envelope, under data.subscribeAlbumResult.
 * That field is raw, so Gson alone would not know the item type. The JsonAdapter annotation sends
 * it through AlbumListAdapter, which reads and writes it as a ListModel of
 * response.Album.AlbumModel using its own plain Gson instance.
 */
package com.ximalaya.ting.himalaya.data.response.subscribe;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.ListModel;

import java.io.IOException;

/**
 * One page of the user's followed shows.
 */
public class SubscribedModel extends BaseModel {

    public DataModel data;

    public DataModel getData() {
        return data;
    }

    public static class DataModel {
        /**
         * Read by callers both as a list of the app's album model and of the older
         * response.Album.AlbumModel, so it is declared raw; its items are always read as
         * response.Album.AlbumModel, which is a subclass of the former.
         */
        @JsonAdapter(AlbumListAdapter.class)
        public ListModel subscribeAlbumResult;
    }

    static class AlbumListAdapter extends TypeAdapter<ListModel> {
        /**
         * A separate Gson with default settings. Custom adapters or naming rules registered on any
         * other Gson instance do not apply inside this list.
         */
        private static final Gson GSON = new Gson();
        private static final TypeToken<ListModel<AlbumModel>> TYPE = new TypeToken<ListModel<AlbumModel>>() {
        };

        @Override
        public void write(JsonWriter out, ListModel value) throws IOException {
            GSON.getAdapter(TYPE).write(out, value);
        }

        @Override
        public ListModel read(JsonReader in) throws IOException {
            return GSON.getAdapter(TYPE).read(in);
        }
    }
}
