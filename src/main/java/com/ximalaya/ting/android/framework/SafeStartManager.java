/*
 * Implements crash-loop recovery around a counter kept in SharedPreferences. crash() raises the
 * count when a crash comes within 10 seconds of BaseApplication.startTime, and resetCrashTimes()
 * zeroes it once the app has run longer than that. clearCache(), called from
 * BaseApplication.onCreate on each start, wipes more local state as the stored count grows. Level
 * one removes ad, push-setting and pending-post keys, a recommendation preferences file, the
 * SD-card image cache, skin data and one cached response file. Level two removes login keys and
 * play history. Level three empties the whole preferences store but restores the counter.
 */
package com.ximalaya.ting.android.framework;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.OtherSharedPreferencesUtil;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.routeservice.service.history.MainHistoryManager;
import com.ximalaya.ting.android.routeservice.ServiceRouter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SafeStartManager {

    private static SafeStartManager instance;
    private static final String CRASH_TIMES = "crash_times_in_ten";
    private static final String LOADING_AD = "loadingAd_list";
    private static final String HOME_AD = "home_bottom_ad";
    private static final String HOME_AD_POP = "home_pop";
    private static final String FINEST_AD_POP = "jingpin_pop";
    private static final String PUSH_ALL_SP_KEY = "is_push_all";
    private static final String PUSH_IS_PUSH_SP_KEY = "isPush";
    private static final String PUSH_EDITOR_SP_KEY = "editorPush";
    private static final String PUSH_SUBSCRIBE_SP_KEY = "pushSubscribe";
    private static final String PUSH_QURA_SP_KEY = "pushQura";
    private static final String PUSH_LIVE_SP_KEY = "pushLive";
    private static final String PUSH_COMMENT_SP_KEY = "pushComment";
    private static final String DYNAMIC_CACHE = "will_post_dynamic_list";
    private static final String SINA_TOKEN = "sina_access_token";
    private static final String RECOMMEND_FLOW_CACHE = "recommend_flow_data";
    private static final String LOGGER_TAG = "SafeStartManager___";
    private static final String CRASH_TAG = "SafeStartManager___crash ";
    private static final String SEPERATOR_TAG = "SafeStartManager_________________________________________________";

    /**
     * Lazily creates the single shared instance on first call and returns it afterwards.
     */
    public static SafeStartManager newInstance() {
        if (null == instance) {
            synchronized (SafeStartManager.class) {
                instance = new SafeStartManager();
            }
        }
        return instance;
    }

    /**
     * 应用crash时执行
     */
    public void crash(Context context) {
        // Worked example: a crash 8,000 ms after start gives diff 8000, which is within 10000, so
        // a stored 1 becomes 2 and the next launch runs clearLevelTwo. A crash at 15 s leaves the
        // count unchanged.
        long diff = System.currentTimeMillis() - BaseApplication.startTime;
        Logger.log(CRASH_TAG + "diff" + diff/1000 + "s");
        if (diff <= 10000) {
            int level = level(context);
            int newLevel = ++level;
            Logger.log(CRASH_TAG + "第" + newLevel + "次");
            Logger.log(SEPERATOR_TAG);
            SharedPreferencesUtil.getInstance(context).saveInt(CRASH_TIMES, newLevel);
        }
    }

    /**
     * 启动运行超过10秒
     */
    public void resetCrashTimes(Context context) {
        long diff = System.currentTimeMillis() - BaseApplication.startTime;
        // Called earlier than 10 s after start, this does nothing, so the count from recent
        // crashes survives.
        if (diff > 10000) {
            Logger.log(LOGGER_TAG + "resetCrashTimes");
            SharedPreferencesUtil.getInstance(context).saveInt(CRASH_TIMES, 0);
        }
    }


    public void clearCache(Context context) {
        int level = level(context);
        Logger.log(LOGGER_TAG + "clear cache level" + level);
        // Levels are not cumulative: 2 runs only clearLevelTwo and 3 only clearLevelThree. A count
        // of 4 or more, or a negative one, falls to default and runs all three in order.
        switch (level) {
            case 0://之前无crash
                break;
            case 1:
                clearLevelOne(context);
                break;
            case 2:
                clearLevelTwo(context);
                break;
            case 3:
                clearLevelThree(context);
                break;
            default:
                //清除所有
                clearLevelOne(context);
                clearLevelTwo(context);
                clearLevelThree(context);
                break;
        }
    }

    public int level(Context context) {
        // Reads 0 when no crash has ever been recorded, which clearCache treats as nothing to
        // clear.
        return SharedPreferencesUtil.getInstance(context).getInt(CRASH_TIMES, 0);
    }

    private void clearLevelOne(Context context) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        util.removeByKey(LOADING_AD);
        util.removeByKey(HOME_AD);
        util.removeByKey(HOME_AD_POP);
        util.removeByKey(FINEST_AD_POP);
        Logger.log(LOGGER_TAG + "广告缓存");

        util.removeByKey(PUSH_ALL_SP_KEY);
        util.removeByKey(PUSH_IS_PUSH_SP_KEY);
        util.removeByKey(PUSH_EDITOR_SP_KEY);
        util.removeByKey(PUSH_SUBSCRIBE_SP_KEY);
        util.removeByKey(PUSH_QURA_SP_KEY);
        util.removeByKey(PUSH_LIVE_SP_KEY);
        util.removeByKey(PUSH_COMMENT_SP_KEY);
        Logger.log(LOGGER_TAG + "推送设置");

        SharedPreferencesUtil.getInstance(context).removeByKey(DYNAMIC_CACHE);
        SharedPreferencesUtil.getInstance(context).removeByKey(SINA_TOKEN);
        Logger.log(LOGGER_TAG + "清除听友圈发布动态的缓存");

        // The recommendation cache lives in its own named preferences file, which is emptied
        // completely rather than key by key.
        OtherSharedPreferencesUtil recommendSpUtil = new OtherSharedPreferencesUtil(context, RECOMMEND_FLOW_CACHE);
        recommendSpUtil.clear();
        Logger.log(LOGGER_TAG + "推荐流缓存清除");

        ImageManager.clearSDCardCache();
        Logger.log(LOGGER_TAG + "图片缓存");

        // If this reflective clearing fails, it is reported and swallowed, and the rest of level
        // one continues.
        clearSkin(context);

        // The cached response file is named by the MD5 hash of a fixed request URL under the app
        // cache directory, so deleting it needs that same hash.
        File file = new File(context.getCacheDir(), MD5.md5("http://api.example/mobile/discovery/v4/recommend"));
        FileUtil.deleteDir(file);
    }

    private void clearLevelTwo(Context context) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        //清除登录信息
        util.removeByKey("loginforesult");
        util.removeByKey("account");
        util.removeByKey("password");
        util.removeByKey("timeline");
        Logger.log(LOGGER_TAG + "用户信息");

        // The history manager may not be registered with ServiceRouter yet. In that case local
        // history clearing is skipped, but the history keys below are still removed.
        MainHistoryManager historyManager = ServiceRouter.getInstance().getService(MainHistoryManager.class);
        if (null != historyManager){
            historyManager.clearAllLocalHistory();
        }
        Logger.log(LOGGER_TAG + "清除声音的播放记录");

        util.removeByKey("history_radio_track_data");
        util.removeByKey("history_listener_data");
        Logger.log(LOGGER_TAG + "清除播放历史");
    }

    private void clearLevelThree(Context context) {
        //保留crash数量，清除其余所有缓存
        int crashLevel = level(context);
        SharedPreferencesUtil.getInstance(context).clear();
        SharedPreferencesUtil.getInstance(context).saveInt(CRASH_TIMES, crashLevel);
        Logger.log(LOGGER_TAG + "剩下的所有缓存");
    }

    /**
     * 通过反射调用方法, 清空皮肤
     */
    private void clearSkin(Context context) {
        // The skin manager and skin info are reached by reflection. Any class lookup, method
        // lookup or invocation failure is reported to CrashReport and ends the method. A failure
        // on the skin manager therefore also skips the SkinInfo clear.
        try {
            Class SkinClass = Class.forName("cn.feng.skin.manager.loader.SkinManager");
            Method skinMethod = SkinClass.getMethod("getInstance");
            Object obj = skinMethod.invoke(null);
            Method clearMethod = SkinClass.getMethod("clearSkin", Context.class);
            clearMethod.invoke(obj, context);
            //清除皮肤信息
            Class SkinInfoClass = Class.forName("com.ximalaya.ting.android.data.model.setting.SkinInfo");
            Method clearInfoMethod = SkinInfoClass.getMethod("clear",Context.class);
            clearInfoMethod.invoke(null, context);
            return;
        } catch (ClassNotFoundException e) {
            CrashReport.postCatchedException(e);
            return;
        } catch (NoSuchMethodException e) {
            CrashReport.postCatchedException(e);
            return;
        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(e);
            return;
        } catch (InvocationTargetException e) {
            CrashReport.postCatchedException(e);
            return;
        }
    }
}
