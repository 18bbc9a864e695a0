/*
 * Turns a card-list response, whose data payload is a raw Gson JsonObject, into a CardDataList of
 * CardData entries. parseCardDataList copies each top-level field only when its key is present,
 * then walks the cardList array and builds one CardData per element in the same way. It also
 * decodes each element's contentList into a typed list, chosen by that card's type code. When a
 * key is absent, its setter is simply not called.
 */
package com.ximalaya.ting.himalaya.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evbevo.ting.base.model.BaseResult;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.home.Banner;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;

import java.util.ArrayList;

public class CardDataResult extends BaseResult<JsonObject> {

    /**
     * Returns null when either the result or its data payload is null; otherwise it returns a new
     * CardDataList, even if the payload holds none of the known keys.
     */
    public static CardDataList parseCardDataList(CardDataResult cardDataResult) {
        if (cardDataResult == null || cardDataResult.data == null) {
            return null;
        }
        CardDataList cardDataList = new CardDataList();
        // has only checks that a key exists; getAsInt and the other getAs calls throw if the value
        // is not of the expected JSON kind, so one present but mistyped field stops the whole
        // parse.
        if(cardDataResult.data.has("id")){
            cardDataList.setId(cardDataResult.data.get("id").getAsInt());
        }

        if(cardDataResult.data.has("title")){
            cardDataList.setTitle(cardDataResult.data.get("title").getAsString());
        }

        if(cardDataResult.data.has("intro")){
            cardDataList.setIntro(cardDataResult.data.get("intro").getAsString());
        }

        if(cardDataResult.data.has("countryIds")){
            cardDataList.setCountryIds(cardDataResult.data.get("countryIds").getAsString());
        }

        if(cardDataResult.data.has("cardIds")){
            cardDataList.setCardIds(cardDataResult.data.get("cardIds").getAsString());
        }

        if(cardDataResult.data.has("position")){
            cardDataList.setPosition(cardDataResult.data.get("position").getAsInt());
        }

        if(cardDataResult.data.has("isDeleted")){
            cardDataList.setDeleted(cardDataResult.data.get("isDeleted").getAsBoolean());
        }

        if(cardDataResult.data.has("createdAt")){
            cardDataList.setCreatedAt(cardDataResult.data.get("createdAt").getAsLong());
        }

        if(cardDataResult.data.has("updatedAt")){
            cardDataList.setUpdatedAt(cardDataResult.data.get("updatedAt").getAsLong());
        }

        if(cardDataResult.data.has("userGroup")){
            cardDataList.setUserGroup(cardDataResult.data.get("userGroup").getAsString());
        }
        // getAsJsonArray throws if cardList is not an array, and an empty array skips setCardList,
        // so the list is set only when there is at least one element.
        if (cardDataResult.data.has("cardList")){
            //卡片列表
            ArrayList<CardData> cardList = new ArrayList<>();
            JsonArray cardDataResultArray = cardDataResult.data.get("cardList").getAsJsonArray();
            if(cardDataResultArray != null && cardDataResultArray.size() > 0){
                for(int i=0;i<cardDataResultArray.size();i++){
                    // Each element is cast directly to JsonObject, so an element that is not an
                    // object throws a ClassCastException.
                    JsonObject obj = (JsonObject) cardDataResultArray.get(i);
                    if(obj != null){
                        CardData data = new CardData();
                        if(obj.has("id")){
                            data.setId(obj.get("id").getAsInt());
                        }

                        if(obj.has("title")){
                            data.setTitle(obj.get("title").getAsString());
                        }

                        if(obj.has("coverPath")){
                            data.setCoverPath(obj.get("coverPath").getAsString());
                        }

                        if(obj.has("intro")){
                            data.setIntro(obj.get("intro").getAsString());
                        }

                        if(obj.has("type")){
                            data.setType(obj.get("type").getAsInt());
                        }

                        if(obj.has("source")){
                            data.setSource(obj.get("source").getAsInt());
                        }

                        if(obj.has("content")){
                            data.setContent(obj.get("content").getAsString());
                        }

                        if(obj.has("firstPageSize")){
                            data.setFirstPageSize(obj.get("firstPageSize").getAsInt());
                        }

                        if(obj.has("createdAt")){
                            data.setCreatedAt(obj.get("createdAt").getAsLong());
                        }

                        if(obj.has("updatedAt")){
                            data.setUpdatedAt(obj.get("updatedAt").getAsLong());
                        }

                        if(obj.has("template")){
                            data.setTemplate(obj.get("template").getAsInt());
                        }

                        if(obj.has("showMore")){
                            data.setShowMore(obj.get("showMore").getAsBoolean());
                        }

                        if(obj.has("isDeleted")){
                            data.setDelete(obj.get("isDeleted").getAsBoolean());
                        }

                        if(obj.has("trackingType")){
                            data.setTrackingType(obj.get("trackingType").getAsString());
                        }

                        if(obj.has("firstCategoryId")){
                            data.setFirstCategoryId(obj.get("firstCategoryId").getAsInt());
                        }

                        if(obj.has("secondCategoryId")){
                            data.setSecondCategoryId(obj.get("secondCategoryId").getAsInt());
                        }

                        if (obj.has("contentList")) {
                            // 按卡片类型解析内容列表
                            ArrayList contentList = null;
                            JsonArray contentListArray = obj.get("contentList").getAsJsonArray();
                            // The switch reads the type set earlier from this same element, so the
                            // type parsing must stay above this block for the right decoder to be
                            // picked. For example, type 2 with three content objects yields a list
                            // of three TrackDetailModel.DataModel; type 1 gives AlbumModel, 5
                            // gives Banner and 7 gives PlaylistModel.
                            switch (data.getType()) {
                                case 1://专辑
                                    // Each case turns the array back into text and parses it with
                                    // a new Gson and a TypeToken, which keeps the generic element
                                    // type that a plain ArrayList.class would lose.
                                    contentList = new Gson().fromJson(contentListArray.toString(), new TypeToken<ArrayList<AlbumModel>>() {}.getType());
                                    break;
                                case 2://声音
                                    contentList = new Gson().fromJson(contentListArray.toString(), new TypeToken<ArrayList<TrackDetailModel.DataModel>>() {}.getType());
                                    break;
                                // Types 3 and 6 both decode their content as nested CardData.
                                case 3:
                                    contentList = new Gson().fromJson(contentListArray.toString(), new TypeToken<ArrayList<CardData>>() {}.getType());
                                    break;
                                case 5://广告
                                    contentList = new Gson().fromJson(contentListArray.toString(), new TypeToken<ArrayList<Banner>>() {}.getType());
                                    break;
                                case 6:
                                    contentList = new Gson().fromJson(contentListArray.toString(), new TypeToken<ArrayList<CardData>>() {}.getType());
                                    break;
                                case 7://精选集
                                    contentList = new Gson().fromJson(contentListArray.toString(), new TypeToken<ArrayList<PlaylistModel>>() {}.getType());
                                    break;
                            }
                            // A raw ArrayList is used because the element class differs by type; a
                            // type with no case, such as 4, leaves contentList null, so
                            // setContentList is not called.
                            if (contentList != null) {
                                data.setContentList(contentList);
                            }
                        }
                        // An element is added even when none of its keys matched, and the cards
                        // keep the array's order.
                        cardList.add(data);
                    }
                }
                cardDataList.setCardList(cardList);
            }


        }
        return cardDataList;
    }

}
