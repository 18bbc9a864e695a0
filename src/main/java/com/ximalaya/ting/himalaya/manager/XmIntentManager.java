/*
 * Turns push payloads, deep links, web URLs and OPML share or view intents into navigation inside
 * the main activity. resolveIntent sorts an Intent into one of three paths: a push message whose
 * JSON carries a URL, an OPML import read from a JSON extra or a content stream, or a plain data
 * URI or "url" extra. URL strings go through resolveDataFromUri, which fills a UrlSchemaModel from
 * query parameters. handleIntent then switches on its messageType to open a fragment, a tab or the
 * player. statSchemaEvent builds the tracking model each destination receives and reports push or
 * deep-link opens according to the source code that resolveIntent set.
 */
package com.ximalaya.ting.himalaya.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.http.HttpResult;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.login.MainSplashActivity;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.data.UrlSchemaModel;
import com.ximalaya.ting.himalaya.data.event.BackToHomePageEvent;
import com.ximalaya.ting.himalaya.data.response.comment.CommentModel;
import com.ximalaya.ting.himalaya.fragment.CardChannelDetailFragment;
import com.ximalaya.ting.himalaya.fragment.CardPlaylistDetailFragment;
import com.ximalaya.ting.himalaya.fragment.TopChartFragment;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.category.SecondCategoryDetailFragment;
import com.ximalaya.ting.himalaya.fragment.comment.CommentListFragment;
import com.ximalaya.ting.himalaya.fragment.comment.CommentReplyListFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.fragment.ompl.OpmlImportFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.PlaylistDetailFragment;
import com.ximalaya.ting.himalaya.fragment.recorder.RecorderFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.listener.CommentHttpCallback;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.utils.BottomSnackBarUtils;
import com.ximalaya.ting.himalaya.utils.CommentUtils;
import com.ximalaya.ting.himalaya.utils.FeedControllerUtils;
import com.ximalaya.ting.himalaya.utils.MessageHelper;
import com.ximalaya.ting.himalaya.utils.OpmlUtils;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.utils.PreferenceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * All members are static; the only state shared between calls is sLastIntent.
 */
public class XmIntentManager {

    /**
     * Only the prefix is compared: a string with this prefix is URL-decoded as a whole and parsed
     * as a Uri, while http and https strings are kept unchanged as web URLs.
     */
    private static final String SCHEMA_HIMALAYA = "xmly-intl://";
    private static final String SCHEMA_HTTP = "http://";
    private static final String SCHEMA_HTTPS = "https://";

    /**
     * Holds the last Intent passed to resolveIntent, compared by reference, so a second call with
     * the same object returns false without routing again or starting a second import.
     */
    private static Intent sLastIntent;

    /**
     * Routes a URL string only when the current activity is MainActivity; an empty url or any
     * other activity does nothing. No source code is set here, so statSchemaEvent reports neither
     * a push open nor a deep-link open for these calls.
     */
    public static void resolveAndHandleUri(String url) {
        Activity activity = AppConfig.currentActivity.get();
        if (TextUtils.isEmpty(url) || !(activity instanceof MainActivity)) {
            return;
        }

        UrlSchemaModel urlSchemaModel = resolveDataFromUri(url);
        if (urlSchemaModel == null) {
            return;
        }

        handleIntent((MainActivity) activity, urlSchemaModel);
    }

    /**
     * @return 是否成功处理！
     */
    public static boolean resolveIntent(Intent intent) {
        // Passing null makes the two-argument form fall back to the current activity from
        // AppConfig.
        return resolveIntent(null, intent);
    }


    /**
     * @return 是否成功处理！
     */
    public static boolean resolveIntent(Activity activity, Intent intent) {
        // Returns false before touching sLastIntent when the activity is not MainActivity, the
        // intent is null, or it is the same object as last time; only after these checks is the
        // intent remembered.
        activity = activity == null ? AppConfig.currentActivity.get() : activity;
        if (!(activity instanceof MainActivity) || intent == null || sLastIntent == intent) {
            return false;
        }
        MainActivity mainActivity = (MainActivity) activity;
        sLastIntent = intent;
        UrlSchemaModel urlSchemaModel = null;
        try {
            // push跳转
            if (intent.hasExtra("key_push_message")) {
                // The push extra is a JSON string whose "url" is resolved like any other URL.
                // msgId and pushType are then copied over, and source 256 makes statSchemaEvent
                // send a "Push Open" event. Malformed JSON throws JSONException, which the outer
                // catch turns into a false return.
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("key_push_message"));
                urlSchemaModel = resolveDataFromUri(jsonObject.optString("url"));
                if (urlSchemaModel != null) {
                    urlSchemaModel.msgId = jsonObject.optString("msgId");
                    urlSchemaModel.pushType = jsonObject.optString("pushType");
                    urlSchemaModel.urlSchemaSource = 256;
                    urlSchemaModel.isNotification = true;
                }
            } // OPML导入
            else if (isOPMLAction(intent)) {
                // The timestamp string is the trace id that ties the "import triggered" and
                // "import finished" tracking events together. It is also appended as the last
                // element of the array handed to uploadOpml.
                String traceId = String.valueOf(System.currentTimeMillis());
                RxBus.getDefault().post(new BackToHomePageEvent(R.id.rb_tab_library));
                // 首先切到播客Tab，并清理Library 相关Fragment栈
                mainActivity.clearTask(R.id.rb_tab_library);
                // The stack of whichever tab is current at this point is cleared as well, after
                // the library stack.
                mainActivity.clearTask(mainActivity.getCurrentTaskTag());
                JsonArray opmlJson = null;
                Exception importException = null;
                try {
                    // Marks an upload as in progress before any parsing; within this method the
                    // flag is reset to false only when no OPML items are found.
                    OpmlUtils.sUploading = true;
                    if (intent.hasExtra("key_opml_json")) {
                        String opmlJsonString = intent.getStringExtra("key_opml_json");
                        if (!TextUtils.isEmpty(opmlJsonString)) {
                            // The extra holds a JSON array whose last entry is not a feed. For an
                            // array of three entries, arrayLength is 2, so entries 0 and 1 are
                            // copied key by key into Gson objects, with every value turned into a
                            // string by optString, and entry 2 is appended as a plain string. An
                            // entry that is not an object makes getJSONObject throw, and the
                            // import is reported as failed.
                            JSONArray opmlJsonArray = new JSONArray(opmlJsonString);
                            JsonArray rssJsonArray = new JsonArray();
                            int arrayLength = opmlJsonArray.length() - 1;
                            for (int index = 0; index < arrayLength; index++) {
                                JSONObject jsonObject = opmlJsonArray.getJSONObject(index);
                                JsonObject object = new JsonObject();
                                Iterator<String> keys = jsonObject.keys();
                                String key;
                                while (keys != null && keys.hasNext()) {
                                    key = keys.next();
                                    object.addProperty(key, jsonObject.optString(key));
                                }
                                rssJsonArray.add(object);
                            }
                            rssJsonArray.add(opmlJsonArray.optString(arrayLength));
                            opmlJson = rssJsonArray;
                        }
                    } else { //传文件
                        // The "import triggered" event is tracked only on the stream path; the
                        // JSON-extra path sends no trigger event.
                        ViewDataModel viewDataModel = new ViewDataModel("opml and apple import", "");
                        viewDataModel.itemType = "import triggered";
                        viewDataModel.sectionType = "opml and apple import";
                        viewDataModel.itemId = traceId;
                        viewDataModel.properties.put("import_type", "opml");
                        new DataTrack.Builder().event("Performance").viewDataModel(viewDataModel).build();
                        FeedControllerUtils opmlController = new FeedControllerUtils();

                        // Sources are tried in order: the first clip item's text parsed as a Uri,
                        // then that item's Uri, then the intent's data Uri, then the EXTRA_STREAM
                        // extra. Only the first source found is read. openInputStream can throw
                        // FileNotFoundException, an IOException, which the catch below reports as
                        // a failed import.
                        if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                            if (!TextUtils.isEmpty(intent.getClipData().getItemAt(0).getText())) {
                                opmlJson = opmlController.handleFeed(activity.getContentResolver().openInputStream(Uri.parse(intent.getClipData().getItemAt(0).getText().toString())), traceId);
                            } else if (intent.getClipData().getItemAt(0).getUri() != null) {
                                opmlJson = opmlController.handleFeed(activity.getContentResolver().openInputStream(intent.getClipData().getItemAt(0).getUri()), traceId);
                            }
                        } else if (intent.getData() != null) {
                            opmlJson = opmlController.handleFeed(activity.getContentResolver().openInputStream(intent.getData()), traceId);
                        } else if (intent.getExtras() != null && intent.getExtras().get(Intent.EXTRA_STREAM) != null) {
                            opmlJson = opmlController.handleFeed(activity.getContentResolver().openInputStream((Uri) intent.getExtras().get(Intent.EXTRA_STREAM)), traceId);
                        }
                        // The trace id is appended only after items were found, so an empty result
                        // stays empty and the check below still sees size zero.
                        if (opmlJson != null && opmlJson.size() > 0) {
                            opmlJson.add(traceId);
                        }
                    }

                    // A missing or empty result is reported as a failed import and returns false.
                    // The finally block still runs, but with no exception recorded it sends no
                    // second failure event.
                    if (opmlJson == null || opmlJson.size() <= 0) {
                        OpmlUtils.sUploading = false;
                        ViewDataModel viewDataModel = new ViewDataModel("opml and apple import", "");
                        viewDataModel.itemType = "import finished";
                        viewDataModel.sectionType = "opml and apple import";
                        viewDataModel.itemId = traceId;
                        viewDataModel.properties.put("import_type", "opml");
                        viewDataModel.properties.put("import_result", "false");
                        viewDataModel.properties.put("error_code", "not found opml item,zero item");
                        new DataTrack.Builder().event("Performance").viewDataModel(viewDataModel).build();
                        mainActivity.showImportFailed();
                        return false;
                    } else {
                        // The snackbar view is inflated without a parent and shown with INDEFINITE
                        // duration. Its Lottie animation repeats up to Integer.MAX_VALUE times,
                        // and the same view is handed to uploadOpml.
                        LayoutInflater layoutInflater = LayoutInflater.from(AppConfig.appContext);
                        View view = layoutInflater.inflate(R.layout.item_opml_import, null);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(activity.getString(R.string.opml_import));
                        LottieAnimationView lottieAnimationView = view.findViewById(R.id.animation_view);
                        lottieAnimationView.setRepeatCount(Integer.MAX_VALUE);
                        lottieAnimationView.setVisibility(View.VISIBLE);
                        lottieAnimationView.setAnimation("importing.json");
                        BottomSnackBarUtils.showSnackBarToast(view, BottomSnackBarUtils.BottomSnackbarDuration.INDEFINITE, true);
                        // A missing LibraryFragment is passed on as null; the upload still starts.
                        LibraryFragment libraryFragment = mainActivity.findFragmentByClass(LibraryFragment.class);
                        if (libraryFragment != null) {
                            OpmlUtils.uploadOpml(opmlJson, libraryFragment, view);
                        } else {
                            OpmlUtils.uploadOpml(opmlJson, null, view);
                        }
                    }
                } catch (IOException e) {
                    // Each checked parse or I/O failure is logged and stored so the finally block
                    // can report it once. The generic Exception branch below stores the exception
                    // without logging it.
                    ThrowableExtension.printStackTrace(e);
                    importException = e;
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    importException = e;
                } catch (SAXException e) {
                    ThrowableExtension.printStackTrace(e);
                    importException = e;
                } catch (ParserConfigurationException e) {
                    ThrowableExtension.printStackTrace(e);
                    importException = e;
                } catch (Exception e) {
                    importException = e;
                } finally {
                    // Clearing the action makes isOPMLAction false for this Intent afterwards,
                    // because its VIEW and SEND checks need the action. This runs on success, on
                    // an empty result and on failure alike.
                    intent.setAction(null);
                    // Only a thrown exception triggers this report, so neither a started upload
                    // nor the empty-result case above is reported here.
                    if (importException != null) {
                        ViewDataModel viewDataModel = new ViewDataModel("opml and apple import", "");
                        viewDataModel.itemType = "import finished";
                        viewDataModel.sectionType = "opml and apple import";
                        viewDataModel.itemId = traceId;
                        viewDataModel.properties.put("import_type", "opml");
                        viewDataModel.properties.put("import_result", "false");
                        viewDataModel.properties.put("error_code", "ParserConfigurationException " + importException.getMessage());
                        new DataTrack.Builder().event("Performance").viewDataModel(viewDataModel).build();
                        mainActivity.showImportFailed();
                    }
                }
                // The OPML branch returns false whether or not an upload was started, so the
                // routing step at the end is never reached from here.
                return false;
            } else {
                // Intents that are neither push nor OPML take their URL from the data Uri first
                // and fall back to the "url" string extra. With neither, nothing is routed.
                Uri data = intent.getData();
                String dataString = "";
                if (data != null) {
                    dataString = data.toString();
                } else if (intent.hasExtra("url")) {
                    dataString = intent.getStringExtra("url");
                }
                if (TextUtils.isEmpty(dataString)) {
                    return false;
                }
                urlSchemaModel = resolveDataFromUri(dataString);
                // Source 257 marks a deep link, which statSchemaEvent reports as "Deep Link Open".
                // Both resolveDataFromUri overloads always return a model, never null.
                urlSchemaModel.urlSchemaSource = 257;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        // true is returned once handleIntent has run, whatever handleIntent itself returned.
        if (urlSchemaModel != null && activity instanceof MainActivity) {
            handleIntent((MainActivity) activity, urlSchemaModel);
            return true;
        }
        return false;
    }

    public static UrlSchemaModel resolveDataFromUri(String schema) {
        if (TextUtils.isEmpty(schema)) {
            return new UrlSchemaModel();
        }
        UrlSchemaModel urlSchemaModel = new UrlSchemaModel();

        if (schema.startsWith(SCHEMA_HTTP) || schema.startsWith(SCHEMA_HTTPS)) {
            urlSchemaModel.messageType = 14;
            urlSchemaModel.url = schema;
        } else if (schema.startsWith(SCHEMA_HIMALAYA)) {
            try {
                // The whole string is decoded before parsing, so an encoded %26 becomes a real "&"
                // that splits parameters. If decoding throws UnsupportedEncodingException, the
                // empty model made above is returned.
                urlSchemaModel = resolveDataFromUri(Uri.parse(URLDecoder.decode(schema, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return urlSchemaModel;
    }

    /**
     * Reads every known query parameter regardless of messageType. Numeric values go through
     * parseInt and parseLong, so absent or malformed ones become 0; string values stay null when
     * absent. A null uri yields an empty model.
     */
    public static UrlSchemaModel resolveDataFromUri(Uri uri) {
        UrlSchemaModel urlSchemaModel = new UrlSchemaModel();
        if (uri == null) {
            return urlSchemaModel;
        }

        // 兼容另一种msgId参数名 msg_id
        String msgId = uri.getQueryParameter("msgId");
        // msgId wins; msg_id is read only when msgId is missing or empty.
        if (TextUtils.isEmpty(msgId)) {
            msgId = uri.getQueryParameter("msg_id");
        }
        String msgType = uri.getQueryParameter("msg_type");
        String uid = uri.getQueryParameter("uid");
        String albumId = uri.getQueryParameter("album_id");
        String trackId = uri.getQueryParameter("track_id");
        String categoryId = uri.getQueryParameter("category_id");
        String countryId = uri.getQueryParameter("country_id");
        String categoryName = uri.getQueryParameter("category_name");
        String playlistId = uri.getQueryParameter("playlist_id");
        String cardId = uri.getQueryParameter("card_id");
        String tag = uri.getQueryParameter("tag");
        String rankId = uri.getQueryParameter("rank_id");
        String commentId = uri.getQueryParameter("comment_id");
        String commentType = uri.getQueryParameter("comment_type");
        String trackTitle = uri.getQueryParameter("track_title");
        String playlistTitle = uri.getQueryParameter("playlist_title");
        urlSchemaModel.tag = tag;
        // For example, "?msg_type=11&album_id=7&track_id=42" gives messageType 11, albumId 7,
        // trackId 42 and 0 for every other numeric field. handleIntent then plays track 42 from
        // album 7.
        urlSchemaModel.messageType = parseInt(msgType);
        urlSchemaModel.albumId = parseLong(albumId);
        urlSchemaModel.trackId = parseLong(trackId);
        urlSchemaModel.uid = parseLong(uid);
        urlSchemaModel.categoryId = parseLong(categoryId);
        urlSchemaModel.categoryName = categoryName;
        urlSchemaModel.countryId = countryId;
        urlSchemaModel.msgId = msgId;
        urlSchemaModel.playlistId = parseLong(playlistId);
        urlSchemaModel.cardId = parseInt(cardId);
        urlSchemaModel.rankId = parseLong(rankId);
        // This repeats the uid parse with Long.valueOf, which, unlike parseLong, throws
        // NumberFormatException for a non-numeric uid. resolveIntent's outer catch turns that into
        // a false return; from resolveAndHandleUri it propagates to the caller.
        if (!TextUtils.isEmpty(uid)) {
            urlSchemaModel.uid = Long.valueOf(uid);
        }
        urlSchemaModel.url = uri.getQueryParameter("url");
        // schema keeps the full uri text; handleIntent saves it under key_deep_schema_link when
        // the user is not logged in.
        urlSchemaModel.schema = uri.toString();
        urlSchemaModel.commentId = parseLong(commentId);
        urlSchemaModel.commentType = parseInt(commentType);
        // getQueryParameter has already decoded the value. The titles are decoded once more with
        // the one-argument URLDecoder.decode, which also turns "+" into a space.
        if (!TextUtils.isEmpty(trackTitle)) {
            urlSchemaModel.trackTitle = URLDecoder.decode(trackTitle);
        }
        if (!TextUtils.isEmpty(playlistTitle)) {
            urlSchemaModel.playlistTitle = URLDecoder.decode(playlistTitle);
        }

        return urlSchemaModel;
    }

    public static boolean handleIntent(MainActivity activity, UrlSchemaModel urlModel) {
        // No caller-supplied tracking model is passed, so statSchemaEvent creates one and may
        // report a push or deep-link open.
        return handleIntent(activity, urlModel, null);
    }

    public static boolean handleIntent(MainActivity activity, UrlSchemaModel urlModel, ViewDataModel sentViewModule) {
        // Returns false only for missing arguments. Every other path returns true, including a
        // messageType that matches no case and so does nothing.
        if (activity == null || urlModel == null) {
            return false;
        }

        // When logged out, nothing is routed: the schema is saved, the splash activity is started
        // with key_open_from_schema and FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes itself
        // through finishMy.
        if (!LoginManager.getInstance().isLoggedIn()) {
            if (!TextUtils.isEmpty(urlModel.schema)) {
                // 保存登录前的schema地址
                PreferenceUtils.putString("key_deep_schema_link", urlModel.schema);
            }
            Intent intent = new Intent();
            intent.setClass(activity, MainSplashActivity.class);
            intent.putExtra("key_open_from_schema", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finishMy();
            return true;
        }

        // 关闭所有弹出的dialogFragment
        PopupsManager.getSingleInstance().hideDialogFragmentIfExists(activity.getSupportFragmentManager());

        // Types 11 and 2 start playback and are the only ones that do not hide the player first.
        // Types 13 and 1 open an album, and 14 opens a web page. The tracking model from
        // statSchemaEvent is built as an argument, so its event is sent before the destination
        // opens.
        switch (urlModel.messageType) {
            case 11:
            case 2:
                // The progress dialog is requested with a 100 ms delay and dismissed from onReady
                // once PlayTools signals that the list is ready.
                CommonProgressDialog commonProgressDialog = new CommonProgressDialog(activity);
                commonProgressDialog.delayShow(100L);

                PlayTools.requestListToPlay(urlModel.albumId, null,
                        urlModel.trackId, false, statSchemaEvent(sentViewModule, urlModel, "episode", String.valueOf(urlModel.trackId)), true, new IHandleOk() {
                            @Override
                            public void onReady() {
                                if (commonProgressDialog != null) {
                                    commonProgressDialog.dismiss();
                                }
                            }
                        });
                break;

            case 14:
                PlayTools.hidePlayFragment();
                // The returned tracking model is dropped here. The call only sends tracking, and
                // WebFragment receives just the url.
                statSchemaEvent(sentViewModule, urlModel, "web", urlModel.url);
                WebFragment.start(activity.getTopFragment(), urlModel.url, -1, true, true);
                break;
            case 13:
            case 1:
                // A missing or malformed album_id parses to 0, so this case opens nothing.
                if (urlModel.albumId > 0) {
                    PlayTools.hidePlayFragment();
                    AlbumDetailFragment.startFromAlbum(activity.getTopFragment(), new AlbumModel(urlModel.albumId, null, 0),
                            statSchemaEvent(sentViewModule, urlModel, "channel", String.valueOf(urlModel.albumId)));
                }
                break;
            case 9:
                statSchemaEvent(sentViewModule, urlModel, "open app", null);
                PlayTools.hidePlayFragment();
                // Switches to the discover tab, calls clearTask(0) and shows the tab bar. The
                // library case below switches tabs without clearing any stack.
                activity.checkRadio(R.id.rb_tab_discover, null);
                activity.clearTask(0);
                activity.showTabLayout();
                break;
            case 21:
                statSchemaEvent(sentViewModule, urlModel, "library", null);
                PlayTools.hidePlayFragment();
                activity.checkRadio(R.id.rb_tab_library, null);

                activity.showTabLayout();
                break;
            case 65:
                if (urlModel.categoryId > 0) {
                    PlayTools.hidePlayFragment();
                    SecondCategoryDetailFragment.launch(activity.getTopFragment(), urlModel.categoryId,
                            urlModel.categoryName, statSchemaEvent(sentViewModule, urlModel, "category", String.valueOf(urlModel.categoryId)));
                }
                break;
            case 66:
                PlayTools.hidePlayFragment();
                PlaylistDetailFragment.start(activity.getTopFragment(), statSchemaEvent(sentViewModule, urlModel, "playlist", String.valueOf(urlModel.playlistId))
                        , urlModel.playlistId, urlModel.uid);
                break;
            case 67:
                PlayTools.hidePlayFragment();
                // cardId is boxed by Integer.valueOf. With no guard here, a missing card_id opens
                // card 0.
                CardChannelDetailFragment.start(activity, "", Integer.valueOf(urlModel.cardId), statSchemaEvent(sentViewModule, urlModel, "manual-selection", String.valueOf(urlModel.cardId)));
                break;
            case 68:
                PlayTools.hidePlayFragment();
                RecorderFragment.start(activity.getTopFragment(), urlModel.tag, statSchemaEvent(sentViewModule, urlModel, "record", null));
                break;
            case 71:
                PlayTools.hidePlayFragment();
                // rankId is passed as a decimal string, so 5 becomes "5".
                TopChartFragment.launch(activity.getTopFragment(), "", urlModel.rankId + "",
                        statSchemaEvent(sentViewModule, urlModel, "charts", String.valueOf(urlModel.rankId)));
                break;
            case 72:
                PlayTools.hidePlayFragment();
                CardPlaylistDetailFragment.launch(activity.getTopFragment(), "",
                        Integer.valueOf(urlModel.cardId),
                        statSchemaEvent(sentViewModule, urlModel, "playlist-selection", String.valueOf(urlModel.cardId)));
                break;
            case 73:
                PlayTools.hidePlayFragment();
                SearchFragment.start(activity.getTopFragment(), statSchemaEvent(sentViewModule, urlModel, "search", null));
                break;
            case 69:
                PlayTools.hidePlayFragment();
                OpmlImportFragment.launch(activity.getTopFragment(), statSchemaEvent(sentViewModule, urlModel, "import", null));
                break;
            case 74:
                PlayTools.hidePlayFragment();
                // commentType 0 selects a track and 2 selects a playlist; any other type, or an id
                // of 0, opens nothing. For comment_type=2&playlist_id=5, the list opens for id 5
                // with the track flag false and the playlist title.
                if ((urlModel.commentType == 0 && urlModel.trackId > 0) || (urlModel.commentType == 2 && urlModel.playlistId > 0)) {
                    CommentListFragment.start(activity.getTopFragment(),
                            statSchemaEvent(sentViewModule, urlModel, "comment-list", (urlModel.commentType == 0 ? urlModel.trackId : urlModel.playlistId) + ""), 0,
                            urlModel.commentType == 0 ? urlModel.trackId : urlModel.playlistId,
                            urlModel.commentType == 0, urlModel.commentType == 0 ? urlModel.trackTitle : urlModel.playlistTitle, urlModel.uid);
                }
                break;
            case 75:
                PlayTools.hidePlayFragment();
                // A reply list also needs commentId > 0. The comment is fetched first, and
                // statSchemaEvent runs inside the success callback, so tracking is sent only after
                // the fetch succeeds. A failure just dismisses the dialog.
                if (urlModel.commentId > 0 && ((urlModel.commentType == 0 && urlModel.trackId > 0) || (urlModel.commentType == 2 && urlModel.playlistId > 0))) {
                    final CommonProgressDialog commonProgressDialog1 = new CommonProgressDialog(activity);
                    commonProgressDialog1.delayShow(100L);
                    CommentUtils.requestCommentById(urlModel.commentType == 0 ? urlModel.trackId : urlModel.playlistId, urlModel.commentId,
                            new CommentHttpCallback() {
                                @Override
                                public void onCommentHttpCallback(HttpResult<CommentModel> response) {
                                    commonProgressDialog1.dismiss();
                                    CommentReplyListFragment.start(activity.getTopFragment(), statSchemaEvent(sentViewModule, urlModel, "comment-reply", urlModel.commentId + ""), response.getData(), false, urlModel.commentType == 0 ? urlModel.trackTitle : urlModel.playlistTitle, urlModel.uid);
                                }

                                @Override
                                public void onFailure() {
                                    commonProgressDialog1.dismiss();
                                }
                            }, MessageHelper.tag);
                }
                break;
        }
        return true;
    }

    /**
     * A caller-supplied model is returned untouched, and no tracking is sent. Otherwise a new
     * model gets itemType, plus itemId when it is non-empty. Only source 256 (push) or 257 (deep
     * link) sends an event; any other source returns the model without sending anything.
     */
    private static ViewDataModel statSchemaEvent(ViewDataModel sentViewModule, @NonNull UrlSchemaModel urlModel, String itemType, String itemId) {
        if (sentViewModule == null) {
            sentViewModule = new ViewDataModel();
            sentViewModule.itemType = itemType;
            if (!TextUtils.isEmpty(itemId)) {
                sentViewModule.itemId = itemId;
            }
            // statImmediately is set on every builder, but build() is called only in the two
            // branches below.
            DataTrack.Builder builder = new DataTrack.Builder().statImmediately(true).viewDataModel(sentViewModule);
            if (urlModel.urlSchemaSource == 256) {
                RootViewDataModel pushRootData = RootViewDataModel.getBaseRVDMByType(7);
                sentViewModule.updateRootViewDataModel(pushRootData, null);
                DataTrackHelper.updateRootViewData(pushRootData, null);
                // pushType falls back to "operation" when the payload had none. pushChannel is
                // read from the model but is never set in this class.
                builder.pushId(urlModel.msgId).pushType(!TextUtils.isEmpty(urlModel.pushType) ? urlModel.pushType : "operation").pushChannel(urlModel.pushChannel).event("Push Open").build();
                // The root item fields are filled after the event is built and before
                // replaceCurRootViewData, so the root data that becomes current points at the
                // opened item.
                pushRootData.rootItemId = sentViewModule.itemId;
                pushRootData.rootItemType = sentViewModule.itemType;
                DataTrackHelper.replaceCurRootViewData(pushRootData);
            } else if (urlModel.urlSchemaSource == 257) {
                RootViewDataModel pushRootData = RootViewDataModel.getBaseRVDMByType(9);
                sentViewModule.updateRootViewDataModel(pushRootData, null);
                DataTrackHelper.updateRootViewData(pushRootData, null);
                builder.event("Deep Link Open").build();
                pushRootData.rootItemId = sentViewModule.itemId;
                pushRootData.rootItemType = sentViewModule.itemType;
                DataTrackHelper.replaceCurRootViewData(pushRootData);
            }
        }
        return sentViewModule;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text such as "abc" or
     * "99999999999999999999"; the parse exception is logged, not rethrown. Several routing cases
     * treat 0 as absent.
     */
    private static long parseLong(String uid) {
        try {
            if (!TextUtils.isEmpty(uid)) {
                return Long.parseLong(uid);
            }
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Follows the same rules as parseLong for int, so "3000000000" overflows int and gives 0.
     */
    private static int parseInt(String uid) {
        try {
            if (!TextUtils.isEmpty(uid)) {
                return Integer.parseInt(uid);
            }
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * && binds tighter than ||, so any one of three cases qualifies. The first is a VIEW intent
     * with no push extra, whose scheme is absent or does not start with xmly-intl, carrying a data
     * string or key_opml_json. The second is a SEND intent with EXTRA_STREAM, and the third a SEND
     * intent whose first clip item has a Uri or non-empty text. A VIEW intent for an https link
     * therefore counts. The intent must not be null.
     */
    public static boolean isOPMLAction(Intent intent) {
        return !intent.hasExtra("key_push_message") && (TextUtils.isEmpty(intent.getScheme()) || !intent.getScheme().startsWith("xmly-intl")) && Intent.ACTION_VIEW.equals(intent.getAction()) && (!TextUtils.isEmpty(intent.getDataString()) || intent.hasExtra("key_opml_json"))
                || Intent.ACTION_SEND.equals(intent.getAction()) && intent.getExtras() != null && intent.getExtras().get(Intent.EXTRA_STREAM) != null
                || Intent.ACTION_SEND.equals(intent.getAction()) && intent.getClipData() != null && intent.getClipData().getItemCount() > 0 && intent.getClipData().getItemAt(0) != null && (intent.getClipData().getItemAt(0).getUri() != null || !TextUtils.isEmpty(intent.getClipData().getItemAt(0).getText()));
    }

    /**
     * Fills itemType and itemId on an existing tracking model according to messageType, and
     * returns null when sendModule is null. Types with no case, such as 1, 2 or 9, leave the model
     * unchanged.
     */
    public static ViewDataModel generateViewDataModel(UrlSchemaModel urlModel, ViewDataModel sendModule) {
        if (sendModule == null) {
            return sendModule;
        }
        // A null urlModel is treated as type 14, which keeps the existing itemId, so every other
        // case may dereference urlModel safely.
        switch (urlModel == null ? 14 : urlModel.messageType) {
            case 11:
                sendModule.itemType = "episode";
                sendModule.itemId = String.valueOf(urlModel.trackId);
                break;
            case 14:
                sendModule.itemType = "web";
                sendModule.itemId = urlModel != null ? urlModel.url : sendModule.itemId;
                break;
            case 13:
                sendModule.itemType = "channel";
                sendModule.itemId = String.valueOf(urlModel.albumId);
                break;
            case 65:
                sendModule.itemType = "category";
                sendModule.itemId = String.valueOf(urlModel.categoryId);
                break;
            case 66:
                sendModule.itemType = "playlist";
                sendModule.itemId = String.valueOf(urlModel.playlistId);
                break;
            case 67:
                sendModule.itemType = "manual_selection";
                sendModule.itemId = String.valueOf(urlModel.cardId);
                break;
            case 68:
                sendModule.itemType = "record";
                break;
            case 71:
                sendModule.itemType = "charts";
                sendModule.itemId = String.valueOf(urlModel.rankId);
                break;
            case 72:
                sendModule.itemType = "playlist-selection";
                sendModule.itemId = String.valueOf(urlModel.cardId);
                break;
            case 73:
                sendModule.itemType = "search";
                break;
            case 21:
                sendModule.itemType = "library";
                break;
            case 69:
                sendModule.itemType = "import";
                break;
        }
        return sendModule;
    }
}
