/*
 * Declares, as a Retrofit service interface, the HTTP requests for albums, tracks, search,
 * downloads, sign-in, account recovery, subscriptions, favourites and editing a user's own albums
 * and tracks. No method carries a path. Each takes its full endpoint through the first @Url
 * argument, so the caller builds the address and Retrofit only adds query, form or multipart data.
 * Each method returns an unexecuted Call that sends nothing until execute or enqueue runs, and
 * whose body the configured converter turns into the declared model. Calls are single-use, so a
 * retry needs clone().
 */
package com.ximalaya.ting.himalaya.http;

import com.ximalaya.ting.himalaya.data.UpdateInfo;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.data.response.LanguageModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryCountryLanguageModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.data.response.category.KeywordsData;
import com.ximalaya.ting.himalaya.data.response.favorite.FavoriteItemResult;
import com.ximalaya.ting.himalaya.data.response.home.Home;
import com.ximalaya.ting.himalaya.data.response.home.RankTitleModel;
import com.ximalaya.ting.himalaya.data.response.search.SearchedAlbumResult;
import com.ximalaya.ting.himalaya.data.response.search.SearchedTrackResult;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.data.response.track.AlbumNewTracksModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackOrderModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.data.response.ugc.AlbumCoverUploadResult;
import com.ximalaya.ting.himalaya.data.response.ugc.TrackCoverUploadResult;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.data.response.user.PictureVerifyCodeModel;
import com.ximalaya.ting.himalaya.data.response.user.VerifyCodeModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The final class only holds the nested interface; a Retrofit instance's create(NetService.class)
 * is what turns that interface into a working client.
 */
public final class NetManager {
    public interface NetService {
        /**
         * A null countryId is left out of the query string, while the int paging values are always
         * sent; for example (url, null, 1, 20) produces ?pageId=1&pageSize=20.
         */
        @GET
        Call<BaseListModel<AlbumModel>> getAlbumsYouLike(@Url String url, @Query("countryId") String countryId,
                                                         @Query("pageId") int pageId, @Query("pageSize") int pageSize);

        @GET
        Call<BaseListModel<CategoryMainItem>> getCategories(@Url String url, @Query("countryId") String countryId);

        @GET
        Call<KeywordsData> getKeywords(

                @Url String url, @Query("categoryId") long categoryId, @Query("countryId") String countryId);

        /**
         * rankListId is a primitive long, so it is always sent, and 0 goes out as rankListId=0
         * rather than being dropped.
         */
        @GET
        Call<BaseListModel<AlbumModel>> getRankAlbums(@Url String url, @Query("rankListId") long rankListId,
                                                      @Query("pageId") int pageId, @Query("pageSize") int pageSize);

        /**
         * Parsed into the same AlbumDetailModel as selectEpisodes and getSimpleAlbumInfo, so
         * callers read the same fields whichever request produced it.
         */
        @GET
        Call<AlbumDetailModel> getAlbumDetail(@Url String url, @Query("albumId") long albumId,
                                              @Query("pageId") int pageId, @Query("pageSize") int pageSize);

        /**
         * The Java argument orderDefault goes out under the query name defaultOrder, written as
         * the string true or false.
         */
        @GET
        Call<AlbumDetailModel> selectEpisodes(@Url String url, @Query("albumId") long albumId,
                                              @Query("defaultOrder") boolean orderDefault, @Query("pageId") int pageId,
                                              @Query("pageSize") int pageSize);

        @GET
        Call<BaseListModel<AlbumModel>> getRecommendAlbumList(@Url String url, @Query("albumId") long albumId,
                                                              @Query("pageId") int pageId,
                                                              @Query("pageSize") int pageSize,
                                                              @Query("countryId") String countryId);

        @GET
        Call<BaseListModel<AlbumModel>> getAlbumsOfCategory(@Url String url, @Query("categoryId") long categoryId,
                                                            @Query("countryId") String countryId,
                                                            @Query("device") String device, @Query("pageId") int pageId,
                                                            @Query("pageSize") int pageSize);

        @GET
        Call<BaseListModel<AlbumModel>> getAlbumsOfHotword(@Url String url, @Query("categoryId") long categoryId,
                                                           @Query("keywordId") long keywordId,
                                                           @Query("countryId") String countryId,
                                                           @Query("device") String device, @Query("pageId") int pageId,
                                                           @Query("pageSize") int pageSize);

        /**
         * Sends only albumId with no paging, yet parses into the same AlbumDetailModel as
         * getAlbumDetail.
         */
        @GET
        Call<AlbumDetailModel> getSimpleAlbumInfo(@Url String url, @Query("albumId") long albumId);

        /**
         * The argument id is sent as albumId and asc as true or false; trackId is always sent, so
         * 0 goes out as trackId=0.
         */
        @GET
        Call<AlbumNewTracksModel> getAlbumNewTrackList(@Url String url, @Query("albumId") long id,
                                                       @Query("asc") boolean asc, @Query("trackId") long trackId);

        @GET
        Call<TrackDetailModel> getCurTrackInfo(@Url String url, @Query("trackId") long trackId);

        /**
         * The Java argument page is sent as pageId. The keyword is URL-encoded, so text with
         * spaces or non-ASCII characters can be passed as typed.
         */
        @GET
        Call<BaseListModel<SearchedAlbumResult>> searchAlbums(@Url String url, @Query("keyword") String keyword,
                                                              @Query("core") String core,
                                                              @Query("countryId") String countryId,
                                                              @Query("pageId") int page,
                                                              @Query("pageSize") int pageSize);

        /**
         * Uses the same query names and encoding as searchAlbums, but parses into
         * SearchedTrackResult entries.
         */
        @GET
        Call<BaseListModel<SearchedTrackResult>> searchTracks(@Url String url, @Query("keyword") String keyword,
                                                              @Query("core") String core,
                                                              @Query("countryId") String countryId,
                                                              @Query("pageId") int page,
                                                              @Query("pageSize") int pageSize);

        /**
         * Takes no query arguments, so anything the server needs must already be in url.
         */
        @GET
        Call<DownloadTrackOrderModel> getDownloadedTrackOrder(@Url String url);

        @GET
        Call<DownloadTrackModel> getDownloadUrl(@Url String url);

        @GET
        Call<Home> getHome(@Url String url, @QueryMap Map<String, String> options);

        @GET
        Call<UpdateInfo> processCheckUpdate(@Url String url, @QueryMap Map<String, String> options);

        @FormUrlEncoded
        @POST
        Call<BaseModel> trackCountStatistics(@Url String url, @FieldMap Map<String, String> options);

        /**
         * Uses the same body shape as trackCountStatistics; only url and the map contents tell the
         * two apart.
         */
        @FormUrlEncoded
        @POST
        Call<BaseModel> addTrackCount(@Url String url, @FieldMap Map<String, String> options);

        @GET
        Call<TrackDetailModel> getTrackBaseInfo(@Url String url, @Query("trackId") long trackId);

        /**
         * ip is a plain string, and a null omits it from the query.
         */
        @GET
        Call<BaseDataObjModel<CallNumModel>> processLocationCallNum(@Url String url, @Query("ip") String ip);

        @GET
        Call<BaseListModel<RankTitleModel>> getRankList(@Url String url, @Query("countryId") String countryId);

        /**
         * code goes into a form body; a null code is skipped, which leaves the body empty.
         */
        @FormUrlEncoded
        @POST
        Call<LoginModel> processTwitterLogin(@Url String url, @Field("code") String code);

        @FormUrlEncoded
        @POST
        Call<LoginModel> processFacebookLogin(@Url String url, @Field("code") String code);

        /**
         * Sends three form fields, with the Java names uuid and verifyCode going out as checkUUID
         * and checkCode.
         */
        @FormUrlEncoded
        @POST
        Call<LoginModel> processMobileLogin(@Url String url, @Field("code") String code,
                                            @Field("checkUUID") String uuid, @Field("checkCode") String verifyCode);

        @FormUrlEncoded
        @POST
        Call<LoginModel> processLineLogin(@Url String url, @Field("code") String code);

        @POST
        Call<PictureVerifyCodeModel> registerPhone(@Url String url, @Query("mPhone") String phoneNumber,
                                                   @Query("checkUUID") String uuid, @Query("checkCode") String captcha);

        @POST
        Call<PictureVerifyCodeModel> resetPhone(@Url String url, @Query("mPhone") String phoneNumber,
                                                @Query("checkUUID") String uuid, @Query("checkCode") String captcha);

        /**
         * Works like resetPhone but is keyed by email instead of mPhone.
         */
        @POST
        Call<PictureVerifyCodeModel> resetEmail(@Url String url, @Query("email") String email,
                                                @Query("checkUUID") String uuid, @Query("checkCode") String captcha);

        /**
         * Unlike registerPhone, there is no checkUUID here; only mPhone and checkCode are sent.
         */
        @POST
        Call<VerifyCodeModel> registerVerifyCode(@Url String url, @Query("mPhone") String phoneNumber,
                                                 @Query("checkCode") String verifyCode);

        @POST
        Call<VerifyCodeModel> resetVerifyCode(@Url String url, @Query("mPhone") String phoneNumber,
                                              @Query("checkCode") String verifyCode);

        @POST
        Call<VerifyCodeModel> resetEmailVerifyCode(@Url String url, @Query("email") String email,
                                                   @Query("checkCode") String verifyCode);

        /**
         * msgType is an int and always sent, while the three string values are dropped when null.
         */
        @POST
        Call<BaseModel> sendVerifyCode(@Url String url, @Query("mPhone") String phoneNumber,
                                       @Query("msgType") int msgType, @Query("checkUUID") String uuid,
                                       @Query("checkCode") String verifyCode);

        /**
         * Returns a LoginModel, whereas registerPassword returns only a BaseModel.
         */
        @POST
        Call<LoginModel> registerNickname(@Url String url, @Query("uuid") String uuid,
                                          @Query("nickname") String nickname);

        @POST
        Call<BaseModel> registerPassword(@Url String url, @Query("uuid") String uuid,
                                         @Query("password") String password);

        /**
         * The Java argument password is sent under the name newPassword, as in resetEmailPassword.
         */
        @POST
        Call<BaseModel> resetPassword(@Url String url, @Query("uuid") String uuid,
                                      @Query("newPassword") String password);

        @POST
        Call<BaseModel> resetEmailPassword(@Url String url, @Query("uuid") String uuid,
                                           @Query("newPassword") String password);

        /**
         * Takes paging only, with no countryId or device.
         */
        @GET
        Call<BaseListModel<FavoriteItemResult>> getFavoriteList(@Url String url, @Query("pageId") int pageId,
                                                                @Query("pageSize") int pageSize);

        @GET
        Call<SubscribedModel> getSubscribedAlbums(@Url String url, @Query("pageId") int pageId,
                                                  @Query("pageSize") int pageSize);

        /**
         * Retrofit reads the generic return type from the method signature, so the converter can
         * build List<Country> despite erasure.
         */
        @GET
        Call<BaseDataObjModel<List<Country>>> getCountries(@Url String url);
        @GET
        Call<BaseDataObjModel<List<LanguageModel>>> getLanguages(@Url String url);

        @GET
        Call<DownloadTrackModel> getBatchDownloadTracks(@Url String url);

        /**
         * Combines the caller's url with a query map; a null key or value in options makes
         * Retrofit throw.
         */
        @GET
        Call<DownloadTrackModel> getTrackDownloadInfo(@Url String url,
                                                      @QueryMap Map<String, String> options);

        /**
         * Returns the raw OkHttp ResponseBody with no conversion, so the caller reads it and must
         * close it to release the connection.
         */
        @GET
        Call<ResponseBody> processNonce(@Url String url);

        /**
         * Only the url is sent; no token or id argument is passed here.
         */
        @GET
        Call<BaseModel> checkTokenStatus(@Url String url);


        /**
         * countryIds is a single string, so several countries must be joined by the caller before
         * the call.
         */
        @POST
        Call<BaseDataObjModel<CategoryCountryLanguageModel>> listCategories(@Url String url,
                                                                            @Query("languageId") long languageId,
                                                                            @Query("countryIds") String countries);

        /**
         * Pages with pageIndex rather than the pageId used by the browsing methods.
         */
        @POST
        Call<BaseListModel<AlbumModel>> listAlbumByUid(@Url String url,
                                                       @Query("pageIndex") int pageIndex,
                                                       @Query("pageSize") int pageSize);

        @POST
        Call<BaseDataObjModel<AlbumModel>> getAlbumById(@Url String url,
                                                       @Query("albumId") long albumId);

        /**
         * The part name embeds extra header text, so the Content-Disposition becomes name="file";
         * filename="image.png" and gives the server a file name without a MultipartBody.Part. The
         * RequestBody's own media type becomes the part's Content-Type.
         */
        @Multipart
        @POST
        Call<BaseDataObjModel<AlbumCoverUploadResult>> uploadAlbumCover(@Url String url,@Part("file\"; filename=\"image.png") RequestBody file);

        /**
         * All ten values go in the query string, including richIntro, so long text lengthens the
         * URL. The booleans and long ids are always sent, while null strings are omitted.
         */
        @POST
        Call<BaseModel> updateAlbumInfo(@Url String url,
                                                        @Query("albumId") long albumId,@Query("title") String title,@Query("customSubTitle") String customSubTitle,
                                                        @Query("richIntro") String richIntro,@Query("coverPath") String coverPath,
                                                        @Query("language") long language,@Query("country") String country,@Query("categoryId") long categoryId,
                                                        @Query("isPublic") boolean isPublic,@Query("isRecordsDesc") boolean isRecordsDesc);

        /**
         * Uses pageIndex and isDefaultOrder, whereas selectEpisodes uses pageId and defaultOrder.
         */
        @POST
        Call<AlbumDetailModel> getMyAlbumDetail(@Url String url,
                                                @Query("albumId") long albumId,@Query("pageIndex") int pageIndex,
                                                @Query("pageSize") int pageSize,@Query("isDefaultOrder") boolean isDefaultOrder);

        /**
         * Uses the same query names as getMyAlbumDetail, but parses into a list of TrackModel.
         */
        @POST
        Call<BaseListModel<TrackModel>> listTrackByAlbumId(@Url String url,
                                                 @Query("albumId") long albumId,@Query("pageIndex") int pageIndex,
                                                 @Query("pageSize") int pageSize,@Query("isDefaultOrder") boolean isDefaultOrder);

        /**
         * Builds the part name the same way as uploadAlbumCover; the result is parsed as
         * TrackCoverUploadResult.
         */
        @Multipart
        @POST
        Call<BaseDataObjModel<TrackCoverUploadResult>> uploadTrackCover(@Url String url,@Part("file\"; filename=\"image.png") RequestBody file);

        /**
         * imageId is a string and is omitted when null, while both long ids are always sent.
         */
        @POST
        Call<BaseModel> updateTrackInfo(@Url String url,
                                              @Query("trackId") long trackId,@Query("albumId") long albumId,@Query("imageId") String imageId,
                                              @Query("title") String title);

        @POST
        Call<BaseModel> deleteAlbum(@Url String url,@Query("albumId") long albumId);

        @POST
        Call<BaseModel> deleteTrack(@Url String url,@Query("trackId") long trackId);

        /**
         * Shares its query names with unsubscribeAlbum; only url differs.
         */
        @POST
        Call<BaseModel> subscribeAlbum(@Url String url, @Query("albumId") long albumId,
                                       @Query("device") String device);

        @POST
        Call<BaseModel> unsubscribeAlbum(@Url String url, @Query("albumId") long albumId,
                                         @Query("device") String device);

        /**
         * albumIds is one string, joined by the caller in whatever form the server reads.
         */
        @POST
        Call<BaseModel> batchSubscribe(@Url String url, @Query("albumIds") String albumIds,
                                       @Query("device") String device);

        /**
         * Uses GET, unlike batchFavorite; favorite is an int and is always sent, even when 0.
         */
        @GET
        Call<BaseModel> processFavorite(@Url String url, @Query("trackId") long trackId,
                                        @Query("favorite") int favorite, @Query("device") String device);

        /**
         * trackIds is one string joined by the caller, like albumIds in batchSubscribe.
         */
        @POST
        Call<BaseModel> batchFavorite(@Url String url, @Query("trackIds") String trackIds,
                                      @Query("device") String device);

        /**
         * The RequestBody is sent unchanged, with its own media type, as the whole POST body.
         */
        @POST
        Call<BaseModel> postXDCSDataTracks(@Url String url, @Body RequestBody body);

        /**
         * Takes no arguments beyond url, and the reply is read only as a BaseModel.
         */
        @GET
        Call<BaseModel> processLogout(@Url String url);
    }

}
