/*
 * Uploads imported podcast subscription data as OPML to the server and reports the outcome.
 * uploadOpml strips a trailing uuid from the JSON array, posts the rest, then hands the result to
 * the given OpmlCallBack or, when none is given, to a LibraryFragment at the top of MainActivity.
 * Each outcome is also recorded as a "Performance" analytics event tagged with that uuid, and
 * sUploading stays true from the start of a call until the request's onFinal runs.
 */
package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.helper.LifecycleHelper;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.data.response.opml.OpmlDataModel;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.listener.OpmlCallBack;
import com.ximalaya.ting.oneactivity.AbstractFragment;

import java.util.HashMap;
import java.util.Map;

public class OpmlUtils {
    public static final String PODCASTS = "com.google.android.apps.podcasts";
    public static final String CASTBOX = "fm.castbox.audiobook.radio.podcast";
    public static final String POCKETCASTS = "au.com.shiftyjelly.pocketcasts";
    public static final String PODCAST_PLAYER = "com.podcast.podcasts";
    /**
     * Maps a third-party podcast app's package name to the name shown for it.
     */
    public static final Map<String, String> THIRD_PODCAST = new HashMap<String, String>() {{
        put(POCKETCASTS, "Pocket Cast");
        put(PODCAST_PLAYER, "Podcast Player");
        put(CASTBOX, "Castbox");
        put(PODCASTS, "Podcasts");
    }};

    /**
     * Set when an upload starts and cleared in onFinal; callers can read it to see whether an
     * import is in flight.
     */
    public static boolean sUploading = false;

    public static void uploadOpml(JsonArray contentUris, OpmlCallBack opmlCallBack, View bottomView) {
        // A null array returns at once and leaves sUploading unchanged.
        if (contentUris == null) return;

        sUploading = true;

        //最后一个index存储的uuid
        String uuid = contentUris.get(contentUris.size() - 1).getAsString();
        // The array must hold at least one element, with the uuid last; removing it changes the
        // caller's array in place. Example: ["a","b","id"] sends ["a","b"] as the body, uses "id"
        // as itemId and reports upload_volume 2 on failure.
        contentUris.remove(contentUris.size() - 1);

        // The callback object is the request tag, so cancelling by that tag drops this upload.
        ApiClient.getInstance().tag(opmlCallBack).post("imobile/opml/importOpml")
                .lifecycle(LifecycleHelper.getLifecycle())
                .body(contentUris.toString()).execute(new ApiCallback<OpmlDataModel>() {
            @Override
            protected void onSuccess(OpmlDataModel opmlDataModel) {
                // A null model skips both the callback and the analytics event.
                if (opmlDataModel != null) {
                    // Without a callback, the result goes to the top fragment only if the current
                    // activity is MainActivity and that fragment is a LibraryFragment; otherwise
                    // it is dropped.
                    if (opmlCallBack == null) {
                        Activity activity = AppConfig.currentActivity.get();
                        if (activity instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) activity;
                            if (mainActivity.getTopFragment() != null) {
                                AbstractFragment libraryFragment = mainActivity.getTopFragment();
                                if (libraryFragment instanceof LibraryFragment) {
                                    ((LibraryFragment) libraryFragment).onImportSuccess(opmlDataModel);
                                }
                            }
                        }
                    } else {
                        opmlCallBack.onImportSuccess(opmlDataModel);
                    }

                    // The event's item is the uuid, so import events can be matched to the upload
                    // that produced them.
                    ViewDataModel viewDataModel = new ViewDataModel("opml and apple import", "");
                    viewDataModel.itemType = "import finished";
                    viewDataModel.sectionType = "opml and apple import";
                    viewDataModel.itemId = uuid;
                    viewDataModel.properties.put("import_type", "opml");
                    viewDataModel.properties.put("import_result", "true");
                    // Uploaded and succeeded counts come from the server's data, not from the
                    // local array.
                    viewDataModel.properties.put("upload_volume", String.valueOf(opmlDataModel.getData().getTotalCount()));
                    viewDataModel.properties.put("success_volume", String.valueOf(opmlDataModel.getData().getSucceedCount()));

                    new DataTrack.Builder().event("Performance")
                            .viewDataModel(viewDataModel)
                            .build();

                }

            }

            @Override
            protected void onFailure(BaseResponse response) {
                // Same routing as success, passing the response's ret code together with the
                // response.
                if (opmlCallBack == null) {
                    Activity activity = AppConfig.currentActivity.get();
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        if (mainActivity.getTopFragment() != null) {
                            AbstractFragment libraryFragment = mainActivity.getTopFragment();
                            if (libraryFragment instanceof LibraryFragment) {
                                ((LibraryFragment) libraryFragment).onImportFailure(response.getRet(), response);
                            }
                        }
                    }
                } else {
                    opmlCallBack.onImportFailure(response.getRet(), response);
                }

                ViewDataModel viewDataModel = new ViewDataModel("opml and apple import", "");
                viewDataModel.itemType = "import finished";
                viewDataModel.sectionType = "opml and apple import";
                viewDataModel.itemId = uuid;
                viewDataModel.properties.put("import_type", "opml");
                viewDataModel.properties.put("import_result", "false");
                // error_code holds the response message text; success_volume is fixed at 0 and
                // upload_volume is the array size after the uuid was removed.
                viewDataModel.properties.put("error_code", response.getMsg());
                viewDataModel.properties.put("upload_volume", String.valueOf(contentUris.size()));
                viewDataModel.properties.put("success_volume", "0");
                new DataTrack.Builder().event("Performance").viewDataModel(viewDataModel).build();

            }

            // The exception goes to the same targets as a failure, and its message becomes
            // error_code.
            protected void onError(int code, Exception exception) {
                if (opmlCallBack == null) {
                    Activity activity = AppConfig.currentActivity.get();
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        if (mainActivity.getTopFragment() != null) {
                            AbstractFragment libraryFragment = mainActivity.getTopFragment();
                            if (libraryFragment instanceof LibraryFragment) {
                                ((LibraryFragment) libraryFragment).onImportError(exception);
                            }
                        }
                    }
                } else {
                    opmlCallBack.onImportError(exception);
                }

                ViewDataModel viewDataModel = new ViewDataModel("opml and apple import", "");
                viewDataModel.itemType = "import finished";
                viewDataModel.sectionType = "opml and apple import";
                viewDataModel.itemId = uuid;
                viewDataModel.properties.put("import_type", "opml");
                viewDataModel.properties.put("import_result", "false");
                viewDataModel.properties.put("error_code", exception.getMessage());
                viewDataModel.properties.put("upload_volume", String.valueOf(contentUris.size()));
                viewDataModel.properties.put("success_volume", "0");
                new DataTrack.Builder().event("Performance").viewDataModel(viewDataModel).build();

            }

            @Override
            protected void onFinal() {
                // Clears the flag and removes bottomView from the bottom snackbar with animation
                // before the base class handles the end of the request.
                sUploading = false;
                BottomSnackBarUtils.dismissView(bottomView, true);
                super.onFinal();
            }
        });
    }
}
