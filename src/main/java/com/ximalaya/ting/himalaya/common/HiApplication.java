/*
 * Sets up crash reporting, analytics, billing, push, downloads and the media player in each
 * process the app runs in. attachBaseContext installs multidex and initialises AppConfig before
 * onCreate runs. onCreate returns early in the LeakCanary analyzer process and the messenger
 * process. It then runs shared setup, branches on whether this is the main or the player process,
 * and runs a second shared block for the player, leak watching and history. Last, it registers
 * that process's MessengerManager handler. In the main process, a lifecycle callback keeps
 * AppConfig.isForeground and AppConfig.currentActivity current and sends the one-time App Open
 * event.
 */
package com.ximalaya.ting.himalaya.common;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.evbevo.ting.abtest.ABTestHelper;
import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.DataTrackManager;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.evbevo.ting.player.notification.PlayerNotificationManager;
import com.evbevo.ting.router.api.RouterService;
import com.evbevo.ting.router.model.UserInfo;
import com.evbevo.ting.xbugly.CrashReporter;
import com.segment.analytics.Analytics;
import com.squareup.leakcanary.AndroidExcludedRefs;
import com.squareup.leakcanary.ExcludedRefs;
import com.squareup.leakcanary.LeakCanary;
import com.twitter.sdk.android.core.Twitter;
import com.umeng.commonsdk.UMConfigure;
import com.ximalaya.ting.amessenger.MessengerManager;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.statistics.StatisticsSdk;
import com.ximalaya.ting.himalaya.AppSettings;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.RouterServiceImpl;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.data.CountryInfoModel;
import com.ximalaya.ting.himalaya.db.dao.UserInfoDao;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadServiceKey;
import com.ximalaya.ting.himalaya.manager.ConfigureSignatureFactory;
import com.ximalaya.ting.himalaya.manager.download.DownloadService;
import com.ximalaya.ting.himalaya.player.PlayerEventHandler;
import com.ximalaya.ting.himalaya.player.PlayerInitializer;
import com.ximalaya.ting.himalaya.player.PlayerListenerManager;
import com.ximalaya.ting.himalaya.player.PlayerService;
import com.ximalaya.ting.himalaya.player.TrackUrlSource;
import com.ximalaya.ting.himalaya.player.XMediaSessionCallback;
import com.ximalaya.ting.himalaya.service.MainMessengerHandler;
import com.ximalaya.ting.himalaya.service.PlayerMessengerHandler;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.image.ImageLoaderConfig;
import com.ximalaya.ting.media.data.MediaDataConfig;
import com.ximalaya.ting.media.data.MediaDataManager;
import com.ximalaya.ting.player.Player;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.services.ServiceManager;
import com.ximalaya.ting.utils.LogUtils;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.utils.PreferenceHelper;
import com.ximalaya.ting.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HiApplication extends MainApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can load. AppConfig is initialised right after, so later setup can read it.
        MultiDex.install(this);
        AppConfig.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        // The messenger process also skips all setup below, including the MessengerManager
        // registration at the end.
        if (MessengerManager.isMessengerProcess(this)) {
            return;
        }
        FacebookSdk.sdkInitialize(this);
        PreferenceUtils.init(this);
        PreferenceHelper.getInstance().init(this, "ting_international_data");

        // A missing device token counts as a first install. The flag is captured now and later
        // combined with key_is_first_launch in startTracking2.
        final String token = PreferenceUtils.getString("key_device_token", null);
        final boolean isFirstInstall = token == null;

        // Crashlytics is started only in release builds.
        if (!AppSettings.DEBUG_MODE) {
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        }
        // The router service is stored in AppConfig and also registered with ServiceManager under
        // the RouterService key.
        AppConfig.routerService = new RouterServiceImpl();
        ServiceManager.addService(RouterService.class, AppConfig.routerService);
        initBugly();
        // The disk cache limit is 200 * 1024 * 1024 = 209,715,200 bytes.
        ImageLoader.getInstance().init(new ImageLoaderConfig.Builder(this, "ImageLoader")
                .setDiskCacheSize(200L * 1024 * 1024).build());
        // The test-environment switch is honoured only in debug builds; release builds always pass
        // false, whatever the preference holds.
        Utils.setEnvironment(AppSettings.DEBUG_MODE ?
                PreferenceHelper.getInstance().getBoolean("is_test_environment", false)
                : false);
        createNotificationChannels();
        DownloadService downloadService = new DownloadService(AppConfig.application);
        ServiceManager.addService(DownloadServiceKey.class, downloadService);

        // Setup for the main process only: night mode, analytics tagged main, billing, remote
        // config, statistics, push and activity tracking.
        if (Utils.isMainProcess(this)) {
            Utils.switchNightMode(
                    PreferenceUtils.getBoolean("key_is_night_mode"));
            if (LoginManager.getInstance().isLoggedIn()) {
                PreferenceUtils.putBoolean("Iterable Registered", true);
            }
            // Any stored deferred schema link is discarded each time the main process starts.
            PreferenceUtils.remove("key_defer_schema_link");
            String segmentAppKey = AppSettings.DEBUG_MODE
                    ? "YOUR_SEGMENT_WRITE_KEY_MAIN_DEBUG" : "YOUR_SEGMENT_WRITE_KEY_MAIN";
            initAnalytics(segmentAppKey, "main");
            initAppsFlyer();
            initDataTrack();

            IabHelper.getInstance().init(HiApplication.this,
                    "YOUR_GOOGLE_PLAY_LICENSE_KEY");

            initConfigureCenter();
            initStatistics();

            initUmeng();

            initIterable();

            // The callback counts started activities minus stopped ones to tell when the app is in
            // the foreground. It also sends App Open once.
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                // Number of activities currently between onStart and onStop.
                int startedActivityCount;
                // Set once startTracking2 has run, so App Open and the AppsFlyer start happen only
                // once per process.
                boolean hasStartedTracking;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The first activity created triggers tracking. Later activities skip it
                    // because hasStartedTracking is already set.
                    if (!hasStartedTracking && Utils.isMainProcess(activity)) {
                        startTracking2();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    AppConfig.isForeground = true;
                    // A count of 0 means no activity was visible before this one. So User Engage,
                    // and the no-network toast, happen each time the app returns to the
                    // foreground, not on every screen change.
                    if (startedActivityCount == 0) {
                        new DataTrack.Builder()
                            .event("User Engage")
                            .statImmediately(true)
                            .build();
                        if (NetworkUtils.getNetworkType(AppConfig.application) == NetworkUtils.NetworkType.NETWORK_TYPE_INVALID) {
                            SnackbarUtils.showToast(AppConfig.application, R.string.net_no_network);
                        }
                    }
                    startedActivityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The weak reference is replaced only when a different activity resumes. A
                    // reference whose activity was cleared also fails the comparison and is
                    // replaced.
                    if (AppConfig.currentActivity == null || activity != AppConfig.currentActivity.get()) {
                        AppConfig.currentActivity = new WeakReference<>(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The foreground flag is cleared when the count drops below 1, for example
                    // after the last visible activity stops.
                    startedActivityCount--;
                    if (startedActivityCount < 1) {
                        AppConfig.isForeground = false;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                private void startTracking2() {
                    hasStartedTracking = true;
                    AppsFlyerLib.getInstance().startTracking(HiApplication.this);
                    LogUtils.log("AppsFlyer", "AppsFlyer.getInstance().startTracking");
                    requestCountry();
                    ViewDataModel model = new ViewDataModel();
                    final boolean isFirstLaunch = PreferenceUtils.getBoolean("key_is_first_launch",
                            true);
                    // first_launch is true only when key_is_first_launch was still unset or true
                    // and no device token existed at onCreate. The preference is then cleared, so
                    // later launches report false.
                    model.addProperties("first_launch", String.valueOf(isFirstLaunch && isFirstInstall));
                    if (isFirstLaunch) {
                        PreferenceUtils.putBoolean("key_is_first_launch", false);
                    }
                    new DataTrack.Builder()
                        .event("App Open")
                        .viewDataModel(model)
                        .statImmediately(true)
                        .build();
                }
            });

        } else if (Utils.isPlayerProcess(this)) {
            // Player-process setup uses its own Segment key and the player tag. It requests the
            // country right away, registers no activity callbacks and does not call startTracking.
            String segmentAppKey = AppSettings.DEBUG_MODE
                    ? "YOUR_SEGMENT_WRITE_KEY_PLAYER_DEBUG" : "YOUR_SEGMENT_WRITE_KEY_PLAYER";
            initAnalytics(segmentAppKey, "player");
            initAppsFlyer();
            initDataTrack();
            requestCountry();
            initPlayerOnly();
        }

        // From here on, setup runs in every process that got past the early returns, main and
        // player alike.
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo != null) {
            UserInfoDao.initForUser(userInfo.getUid());
        }
        initMediaPlayer();
        initLeakCanary();
        Twitter.initialize(this);
        PlayerInitializer.getInstance().init(this);
        PlayerListenerManager.getInstance().init(this);
        ListenHistoryManager.getInstance();
        enableStrictMode();

        // Each process registers its own handler with MessengerManager: the main process takes
        // code 3 and the player process takes 1, 2 and 4.
        if (Utils.isMainProcess(this)) {
            MessengerManager.getInstance().init(this);
            MessengerManager.getInstance().register(new MainMessengerHandler(), 3);
        } else if (Utils.isPlayerProcess(this)) {
            MessengerManager.getInstance().init(this);
            MessengerManager.getInstance().register(new PlayerMessengerHandler(), 1, 2, 4);
        }
    }

    private void initPlayerOnly() {
        // Intentionally left empty.
    }

    private void initBugly() {
        // The crash reporter is tagged with the logged-in uid when there is one; otherwise no user
        // id is set.
        CrashReporter.init(this, "YOUR_BUGLY_APP_ID");
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String userId = String.valueOf(userInfo.getUid());
            CrashReporter.setUserId(userId);
        }
    }

    private void initLeakCanary() {
        // The field val$operation of Analytics$4 is excluded, so references held through it are
        // not reported as leaks.
        ExcludedRefs excludedRefs = AndroidExcludedRefs.createAppDefaults()
            .instanceField("com.segment.analytics.Analytics$4", "val$operation").build();
        // The watcher is stored in AppConfig.refWatcher.
        AppConfig.refWatcher = LeakCanary.refWatcher(this).excludedRefs(excludedRefs).buildAndInstall();
    }

    private void initMediaPlayer() {
        // Only the player process builds a MediaDataManager; every other process passes null to
        // PlayerManager.
        MediaDataManager dataSourceProvider = null;
        if (Utils.isPlayerProcess(this)) {
            // The disk cache is enabled with up to 10 retries, and the timeout value works out to
            // 1,800,000 ms.
            MediaDataConfig factory = new MediaDataConfig.Builder(this)
                .setName("MediaPlayer")
                .setUserAgent(Utils.getUserAgentForPlayer())
                .setBufferSize(10L * 1024 * 1024) // 10m
                .setMaxCacheSize(1024L * 1024 * 1024) // 1g
                .setCacheEnabled(true)
                .setRetryCount(10)
                .setTimeout(30 * 60 * 1000) // 30m
                .setServiceClass(PlayerService.class)
                .build();
            dataSourceProvider = new MediaDataManager(factory);
        }
        PlayerManager.getInstance().init(this, dataSourceProvider, new PlayerEventHandler(), new XMediaSessionCallback());
        // The player resolves track URLs through TrackUrlSource, and player notifications are
        // initialised with MainActivity.
        Player.getInstance().setUrlSource(new TrackUrlSource());
        PlayerNotificationManager.getInstance().init(this, MainActivity.class);
    }

    private void requestCountry() {
        // On success, the country id is cached under ip_country_id. Only onSuccess is overridden
        // here.
        ApiClient.getInstance()
            .get("ilocation/get/country/id")
            .execute(new ApiCallback<ApiResponse<CountryInfoModel>>() {
                @Override
                protected void onSuccess(ApiResponse<CountryInfoModel> response) {
                    // A null response or null data leaves the cached country untouched.
                    if (response == null || response.getData() == null) {
                        return;
                    }
                    String countryId = response.getData().getCountryId();
                    String lastCountryId = PreferenceHelper.getInstance()
                            .getString("ip_country_id", "");
                    // Utils.identify runs only when the id differs from the cached one. For
                    // example, on a first run the stored "" differs from the new id, so identify
                    // runs once; the same id on the next launch returns here.
                    if (TextUtils.equals(countryId, lastCountryId)) {
                        return;
                    }
                    PreferenceHelper.getInstance().putString("ip_country_id", countryId);
                    Utils.identify();
                }
            });

    }

    private void initDataTrack() {
        // Each getter reads LoginManager, network or location state at the moment it is called.
        // This lets DataTrackManager see login and network changes without being set up again.
        DataTrackManager.UserManager userManager = new DataTrackManager.UserManager() {
            @Override
            public boolean hasLogin() {
                return LoginManager.getInstance().isLoggedIn();
            }

            @Override
            public long getUserId() {
                return LoginManager.getInstance().getUserId();
            }

            @Override
            public String getUserAgent() {
                return DensityUtils.getUserAgent();
            }

            @Override
            public String getCookie() {
                return LoginManager.getInstance().getCookie();
            }

            @Override
            public boolean isGuestMode() {
                return LoginManager.getInstance().isGuestMode();
            }

            @Override
            public String getNetworkMode() {
                return NetworkUtils.getNetworkType(HiApplication.this).getName();
            }

            @Override
            public String getContentCountry() {
                Locale locale = LocationUtils.getLocale(getContentCountryId());
                // Falls back to "unknown" when the content country id maps to no Locale.
                return locale != null ? locale.getCountry() : "unknown";
            }

            @Override
            public int getContentCountryId() {
                return LocationUtils.getContentCountryId();
            }
        };
        DataTrackManager.getInstance().init(this, userManager);
    }

    private void initAppsFlyer() {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().setAndroidIdData(DensityUtils.getAndroidId());
        // The AppsFlyer keystore is switched off through its properties.
        AppsFlyerProperties.getInstance().set("keyPropDisableAFKeystore", true);
        String userIdForAnalytics = DensityUtils.getUserIdForAnalytics();
        // A null or empty analytics id becomes "unknown", so a customer user id is always set.
        if (TextUtils.isEmpty(userIdForAnalytics)) {
            userIdForAnalytics = "unknown";
        }
        AppsFlyerLib.getInstance().setCustomerUserId(userIdForAnalytics);
    }

    private void createNotificationChannels() {
        // Notification channels exist only on API 26 (O) and later; earlier versions return
        // without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Both channels, with ids player and download, use low importance and have no lights,
        // vibration, badge or sound.
        NotificationChannel playerChannel = new NotificationChannel("player",
                "Player", NotificationManager.IMPORTANCE_LOW);
        playerChannel.enableLights(false);
        playerChannel.enableVibration(false);
        playerChannel.setShowBadge(false);
        playerChannel.setSound(null, null);

        NotificationChannel downloadChannel = new NotificationChannel("download",
                "Download", NotificationManager.IMPORTANCE_LOW);
        downloadChannel.enableLights(false);
        downloadChannel.enableVibration(false);
        downloadChannel.setShowBadge(false);
        downloadChannel.setSound(null, null);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels are created only when the system service is available.
        if (manager != null) {
            manager.createNotificationChannels(Arrays.asList(playerChannel, downloadChannel));
        }
    }

    private void initConfigureCenter() {
        ABTestHelper.init(this, new ConfigureSignatureFactory());
        // The callback handles only the first config fetch. On success it passes the current A/B
        // bucket ids to data tracking, and on error it clears them with null. Either way it then
        // unregisters itself.
        ConfigureCenter.getInstance().registerConfigFetchCallback(new IConfigureCenter.ConfigFetchCallback() {
            @Override
            public void onUpdateSuccess() {
                DataTrackHelper.updateABTestBucketIds(ABTestHelper.getBucketIds(HiApplication.this));
                ConfigureCenter.getInstance().unRegisterConfigFetchCallback(this);
            }

            @Override
            public void onRequestError() {
                DataTrackHelper.updateABTestBucketIds(null);
                ConfigureCenter.getInstance().unRegisterConfigFetchCallback(this);
            }
        });
    }

    private void initStatistics() {
        // Skipped entirely unless ENABLE_SDK_INIT is on. Any exception from init is printed and
        // swallowed, so startup carries on.
        if (!AppSettings.ENABLE_SDK_INIT) {
            return;
        }
        try {
            StatisticsSdk.init("YOUR_STATISTICS_APP_KEY", this, 2);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                "GooglePlay", UMConfigure.DEVICE_TYPE_PHONE, null);
        // SDK logging follows the debug flag, while encryption is always on.
        UMConfigure.setLogEnabled(AppSettings.DEBUG_MODE);
        UMConfigure.setEncryptEnabled(true);
    }

    private void initAnalytics(String segmentAppKey, String proc) {
        // The Segment client is tagged with the process name passed in and tracks application
        // lifecycle events. Logging is verbose in debug builds and off in release.
        Analytics.Builder builder = new Analytics.Builder(HiApplication.this, segmentAppKey)
            .tag(proc)
            .trackApplicationLifecycleEvents();
        if (AppSettings.DEBUG_MODE) {
            builder.logLevel(Analytics.LogLevel.VERBOSE);
        } else {
            builder.logLevel(Analytics.LogLevel.NONE);
        }
        // The client is installed as the process-wide singleton before Utils.identify runs.
        // requestCountry calls identify again when the country changes.
        Analytics.setSingletonInstance(builder.build());

        Utils.identify();
    }

    private void initIterable() {
        String iterableApiKey = "YOUR_ITERABLE_API_KEY";
        // Debug builds use the debug Iterable key instead.
        if (AppSettings.DEBUG_MODE) {
            iterableApiKey = "YOUR_ITERABLE_API_KEY_DEBUG";
        }
        com.iterable.iterableapi.IterableApi.initialize(this, iterableApiKey,
                new com.iterable.iterableapi.IterableConfig.Builder()
                .setPushIntegrationName("Himalaya")
                .setActionHandler(new com.iterable.iterableapi.IterableActionHandler() {
                    @Override
                    public boolean handlePushOpen(Intent intent) {
                        // Opening a push always starts MainActivity. When the push carries extras,
                        // its extra string is forwarded as key_push_message and
                        // key_is_notification is set.
                        final Intent appIntent = new Intent(HiApplication.this, MainActivity.class);
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            String extraValue = bundle.getString("extra");
                            appIntent.putExtra("key_is_notification", true);
                            appIntent.putExtra("key_push_message", extraValue);
                        }
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the Application context, not from an Activity.
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HiApplication.this.startActivity(appIntent);
                        // Returning true marks the open as handled; custom actions return false
                        // and are left unhandled here.
                        return true;
                    }

                    @Override
                    public boolean handleIterableCustomAction(com.iterable.iterableapi.IterableAction action) {
                        return false;
                    }
                })
                .build());

        // API 21 and later use the small notification icon; older versions use the normal one.
        String iconName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? "ic_notification_small" : "ic_notification_normal";
        com.iterable.iterableapi.IterableApi.getInstance().setNotificationIcon(iconName);
        Utils.registerIterablePush();
    }

    private static void enableStrictMode() {
        // Installs a VM policy built with no detection options, which replaces whatever VM policy
        // was set before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

}
