/*
 * Loads one page of a card's detail through ApiClient and turns it into a CardData for the view.
 * CardPage keeps the card header and the items as raw JSON. toCardData then reads the header
 * fields and parses the items into the model class that the caller's type picks. The request is
 * tagged with this presenter, and onDestroy passes that same key to cancel.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.AlbumModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.PlaylistListView;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of one card's items for the card's own screen. The kind of screen says what the items
 * are: 1 albums, 2 playlists, 3 episodes.
 */
public class CardPlaylistPresenter extends BasePresenter<PlaylistListView> {

    /**
     * These values are passed in by the caller and are not read from the card. They decide only
     * which model class the items are parsed into.
     */
    public static final int TYPE_ALBUMS = 1;
    public static final int TYPE_PLAYLISTS = 2;
    public static final int TYPE_EPISODES = 3;

    public CardPlaylistPresenter(PlaylistListView view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public void loadCardData(final int type, int cardId, int pageId, int pageSize) {
        ApiClient.getInstance().get(ApiConstants.PATH_CARD_DETAIL)
                .tag(this)
                .param("cardId", cardId)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .execute(new ApiCallback<CardPage>() {
                    @Override
                    protected void onSuccess(CardPage page) {
                        if (mView != null) {
                            // The type given to loadCardData, not the card's own "type" field,
                            // decides how the items are parsed.
                            mView.onDataLoaded(page.toCardData(type));
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.onError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }

    /** A page of a card: the card itself and its items from pageId on. */
    static class CardPage extends BaseResponse {
        int totalCount;
        JsonArray list;
        JsonObject card;

        @SuppressWarnings("unchecked")
        CardData toCardData(int type) {
            CardData data = new CardData();
            if (card != null) {
                // A missing id or type becomes 0 and a missing title becomes null. trackingType is
                // set only when the key is present.
                data.setId(card.has("id") ? card.get("id").getAsInt() : 0);
                data.setTitle(card.has("title") ? card.get("title").getAsString() : null);
                data.setType(card.has("type") ? card.get("type").getAsInt() : 0);
                if (card.has("trackingType")) {
                    data.setTrackingType(card.get("trackingType").getAsString());
                }
            }
            data.setTotalCount(totalCount);
            Type itemType;
            // Any type other than 2 or 3 is parsed as albums; for example, 0 or 4 gives a list of
            // AlbumModel.
            switch (type) {
                case TYPE_PLAYLISTS:
                    itemType = new TypeToken<ArrayList<PlaylistModel>>() {}.getType();
                    break;
                case TYPE_EPISODES:
                    itemType = new TypeToken<ArrayList<TrackDetailModel.DataModel>>() {}.getType();
                    break;
                default:
                    itemType = new TypeToken<ArrayList<AlbumModel>>() {}.getType();
                    break;
            }
            // A missing list gives a null content list, not an empty one.
            List items = list == null ? null : (List) new Gson().fromJson(list, itemType);
            data.setContentList(items);
            return data;
        }
    }
}
