/*
 * Calls the app's HTTP layer against StandInServer, which is started once for the class, and
 * checks the parsed models that come back. Two clients are exercised: the Retrofit NetService,
 * whose Call run enqueues with an HttpCallback, and ApiClient's fluent request builder, whose
 * answer lands in a Capture. Both paths block in waitFor, which idles the main looper until a
 * result flag is set or 10 s pass, so each test reads as straight-line code. success and api fail
 * the test on a server error, and error and apiFailure fail it on a success. LoginManager's
 * session, cleared after each test, decides whether calls carry an account.
 */
package com.ximalaya.ting.himalaya.http;

import android.app.Application;
import android.os.Looper;

import com.evbevo.ting.base.AppConfig;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.router.model.UserInfo;
import com.google.gson.JsonObject;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.CountryInfoModel;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.data.response.search.SearchedAlbumResult;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.data.response.user.PictureVerifyCodeModel;
import com.ximalaya.ting.himalaya.data.response.user.VerifyCodeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import retrofit2.Call;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's HTTP calls against the stand-in server: each answers with parsed models. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetServiceTest {

    /**
     * Taken from the HttpManager singleton when the test instance is built; every Retrofit call in
     * the tests goes through it.
     */
    private final NetManager.NetService mService = HttpManager.getInstance().getService();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // The plain Application named in @Config does not fill AppConfig, so both context fields
        // are set before each test.
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void logout() {
        // Logging out after each test keeps one test's account from carrying into the next, since
        // LoginManager is shared through getInstance.
        LoginManager.getInstance().logout();
    }

    @Test
    public void startScreensGetCountryCategoriesAndAlbumPages() {
        CallNumModel callNum = success(mService.processLocationCallNum(ApiConstants.getApiLocationCallNum(), "127.0.0.1")).getData();
        assertEquals("1", callNum.getCallNum());
        List<Country> countries = success(mService.getCountries(ApiConstants.getApiCountries())).getData();
        assertEquals(3, countries.size());
        List<CategoryMainItem> categories = success(mService.getCategories(ApiConstants.getApiCategories(), "1")).list;
        assertEquals("Technology", categories.get(0).getTitle());

        // paid album, two episodes a page: the second episode is locked until bought
        AlbumDetailModel.DataModel album = success(mService.getAlbumDetail(ApiConstants.getApiAlbumDetail(), 103, 1, 2)).getData();
        assertEquals("Midnight Mysteries", album.album.getTitle());
        assertEquals(2, album.tracks.list.size());
        // At two episodes a page, the album spans two pages.
        assertEquals(2, album.tracks.maxPageId);
        assertTrue(album.tracks.list.get(0).isAuthorized);
        assertFalse(album.tracks.list.get(1).isAuthorized);

        // the fluent client HiApplication asks for the country of the device's address
        ApiResponse<CountryInfoModel> country = api(ApiClient.getInstance().get("ilocation/get/country/id"),
                new Capture<ApiResponse<CountryInfoModel>>() {});
        assertEquals("1", country.getData().getCountryId());
    }

    @Test
    public void searchAndChartsArePagedFromTheStore() {
        BaseListModel<SearchedAlbumResult> found = success(mService.searchAlbums(ApiConstants.getApiSearchAlbums(),
                "mystery", "album", "1", 1, 20));
        // Exactly one album matches the word, so the total is 1.
        assertEquals(1, found.totalCount);
        assertEquals("Midnight Mysteries", found.list.get(0).album.getTitle());

        // There are six chart albums. The asserted numbers agree with asking for page 2 at 4 a
        // page: two pages, the second holding the last two.
        BaseListModel<AlbumModel> chart = success(mService.getRankAlbums(ApiConstants.getApiRankAlbums(), 1, 2, 4));
        assertEquals(6, chart.totalCount);
        assertEquals(2, chart.maxPageId);
        assertEquals(2, chart.list.size());
    }

    @Test
    public void phoneSignUpLogsInAndSubscriptionsFollowTheAccount() {
        String phone = "1-5550177";
        // Sign-up runs in order: register the number, send a code with the check id from that
        // step, verify the code, then set the password and then the nickname, both keyed by the
        // uuid the verify step returns.
        PictureVerifyCodeModel check = success(mService.registerPhone(ApiConstants.getApiRegisterPhone(), phone, "", ""));
        success(mService.sendVerifyCode(ApiConstants.getApiSendVerifyCode(), phone, 1, check.getCheckUUID(), ""));
        // A wrong code is refused with "1002" before the right one is sent.
        assertEquals("1002", error(mService.registerVerifyCode(ApiConstants.getApiRegisterVerifyCode(), phone, "0")));
        VerifyCodeModel verified = success(mService.registerVerifyCode(ApiConstants.getApiRegisterVerifyCode(), phone,
                StandInServer.lastVerifyCode(phone)));
        success(mService.registerPassword(ApiConstants.getApiRegisterPassword(), verified.getUuid(), "secret99"));
        LoginModel login = success(mService.registerNickname(ApiConstants.getApiRegisterNickname(), verified.getUuid(), "Tester"));
        assertEquals("Tester", login.getNickname());
        assertNotNull(login.getToken());

        // without the account's cookie the server does not know who subscribes
        assertEquals("50", error(mService.subscribeAlbum(ApiConstants.getApiSubscribe(), 101, "android")));
        // Logging in the new account is what gives the later calls its cookie.
        LoginManager.getInstance().login(UserInfo.from(login, "phone"));
        success(mService.subscribeAlbum(ApiConstants.getApiSubscribe(), 101, "android"));
        SubscribedModel subscribed = success(mService.getSubscribedAlbums(ApiConstants.getApiGetSubscribeList(), 1, 20));
        // The album just subscribed comes first in the account's list.
        assertEquals(101, ((AlbumModel) subscribed.data.subscribeAlbumResult.list.get(0)).getAlbumId());

        // the password set during sign-up logs in again
        LoginModel again = success(mService.processMobileLogin(ApiConstants.getApiMobileLogin(), phone + ":secret99", "", ""));
        // The same uid shows that the phone number and password log into the account made at
        // sign-up.
        assertEquals(login.getUid(), again.getUid());
    }

    @Test
    public void pointsBuyAnAlbumOnlyAfterAPaidRecharge() {
        // Logs in through LINE; as the next call shows, this account cannot buy yet.
        LoginModel guest = success(mService.processLineLogin(ApiConstants.getApiLineLogin(), "line-token-1"));
        LoginManager.getInstance().login(UserInfo.from(guest, "line"));

        // Buying before any recharge fails with ret 3002.
        BaseResponse tooLow = apiFailure(ApiClient.getInstance().post(ApiConstants.PATH_BUY_ALBUM).param("albumId", 103));
        assertEquals(3002, tooLow.getRet());

        JsonObject order = api(ApiClient.getInstance().post(ApiConstants.PATH_RECHARGE_PLACE_ORDER).param("productId", "points_50"),
                new Capture<ApiResponse<JsonObject>>() {}).getData();
        JsonObject receipt = new JsonObject();
        // The receipt carries the order number from the placed order and the same product id used
        // for that order and for the billing record below.
        receipt.add("payOrderNo", order.get("payOrderNo"));
        receipt.addProperty("itemId", "points_50");
        receipt.addProperty("transactionId", "GPA.1");
        StandInServer.billingPaid("GPA.1", "points_50"); // what Play billing reports for a paid order
        // Verifying the receipt once the transaction is reported paid lets the album purchase that
        // follows succeed.
        api(ApiClient.getInstance().post(ApiConstants.PATH_RECHARGE_VERIFY).body(receipt.toString()),
                new Capture<ApiResponse<JsonObject>>() {});

        api(ApiClient.getInstance().post(ApiConstants.PATH_BUY_ALBUM).param("albumId", 103), new Capture<ApiResponse<JsonObject>>() {});
        JsonObject balance = api(ApiClient.getInstance().get(ApiConstants.PATH_BALANCE), new Capture<ApiResponse<JsonObject>>() {}).getData();
        // The balance left after buying the album is 20.
        assertEquals(20, balance.get("balanceAmount").getAsInt());
        // At three episodes a page, index 2 is the third episode, now unlocked by the purchase.
        AlbumDetailModel.DataModel album = success(mService.getAlbumDetail(ApiConstants.getApiAlbumDetail(), 103, 1, 3)).getData();
        assertTrue(album.tracks.list.get(2).isAuthorized);
    }

    // ------------------------------------------------------------------ helpers

    /** A callback of the fluent client whose reply type is fixed by the anonymous subclass. */
    abstract static class Capture<T> extends ApiCallback<T> {
        /**
         * Set by onSuccess; stays null when the call failed.
         */
        T result;
        BaseResponse failure;
        /**
         * Set in onFinal; api and apiFailure wait on this flag alone, not on result or failure.
         */
        boolean done;

        @Override
        protected void onSuccess(T response) {
            result = response;
        }

        @Override
        protected void onFailure(BaseResponse response) {
            failure = response;
        }

        @Override
        protected void onFinal() {
            done = true;
        }
    }

    /**
     * Executes the request and waits for the done flag. On a failure it fails the test with the
     * server's ret and message; otherwise it returns the parsed reply.
     */
    private static <T> T api(ApiClient.RequestBuilder request, Capture<T> capture) {
        request.execute(capture);
        waitFor(() -> capture.done);
        if (capture.failure != null) {
            fail("server said " + capture.failure.getRet() + ": " + capture.failure.getMsg());
        }
        return capture.result;
    }

    private static BaseResponse apiFailure(ApiClient.RequestBuilder request) {
        // Typed to BaseResponse only to fit Capture, since the caller reads the failure, not the
        // result.
        Capture<BaseResponse> capture = new Capture<BaseResponse>() {};
        request.execute(capture);
        waitFor(() -> capture.done);
        assertNotNull("expected a failure", capture.failure);
        return capture.failure;
    }

    /**
     * outcome[1] is the error code set by onError; when it is null, the body in outcome[0] is
     * returned, cast back to T.
     */
    private static <T> T success(Call<T> call) {
        Object[] outcome = run(call);
        if (outcome[1] != null) {
            fail("server said " + outcome[1] + ": " + outcome[2]);
        }
        @SuppressWarnings("unchecked") T body = (T) outcome[0];
        return body;
    }

    private static String error(Call<?> call) {
        Object[] outcome = run(call);
        assertNotNull("expected an error", outcome[1]);
        // Returns the server's error code, such as "1002" or "50" in the tests above.
        return (String) outcome[1];
    }

    /** Enqueues through HttpCallback and runs the main looper until it answers. */
    private static <T> Object[] run(Call<T> call) {
        // The slots are 0 for the body, 1 for the error code, 2 for its message and 3 for a done
        // flag that waitFor polls; the array is final so the anonymous callback can write into it.
        final Object[] outcome = new Object[4];
        call.enqueue(new HttpCallback<T>() {
            @Override
            public void onSuccess(T data) {
                outcome[0] = data;
                // The done flag is kept apart from the body because a successful body can itself
                // be null.
                outcome[3] = true;
            }

            @Override
            public void onError(String code, String msg) {
                outcome[1] = code;
                outcome[2] = msg;
                outcome[3] = true;
            }
        });
        waitFor(() -> outcome[3] != null);
        return outcome;
    }

    interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) {
        // Ten seconds of wall time, checked before each idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the server");
            }
            // Idles the main looper so callbacks posted to it run, then sleeps 5 ms so other
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
