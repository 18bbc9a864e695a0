/*
 * Collects analytics events and hands them to an IErrorReporter looked up from ServiceRouter,
 * either at once or after buffering them on disk. Error reports and iting events are each wrapped
 * in a one-event XdcsRecord and passed straight on, the iting path on a background pool. Offline
 * events go through produceEvent, which stamps a persisted sequence number, appends to the shared
 * events list and rewrites the whole list to the offline_data preferences. statOfflineEvent later
 * reloads that list if memory is empty, posts it as one JSON record and clears both copies. The
 * static mContext set by getInstanse(Context) must be in place before any preference-backed method
 * runs.
 */
package com.ximalaya.ting.android.framework.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.util.SerialInfo;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.xdcs.IErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Xdcs数据采集
 */
public class XDCSCollectUtil {
    /**
     * String constants that callers can pass as appName, serviceId or other event values. Several
     * share one value: SERVICE_COLLECT and SERVICE_SUBSCRIBE are both subscribe, and SERVICE_ALBUM
     * equals APP_NAME_ALBUM. Events tagged with either constant of such a pair carry identical
     * strings once sent.
     */
    public static final String SEARVICE_SEARCH = "search";

    public static final String XDCS_ID = "focus_id";
    public static final String XDCS_FOCUSFROM = "focusfrom";
    public static final String XDCS_SEARCHPAGE = "searchpage";
    /**应用名*/
    public static final String APP_NAME_H5_JUMP = "h5_jump";
    public static final String APP_NAME_DOWNLOAD = "download";
    public static final String APP_NAME_SUBSCRIBE = "subscribe";

    public static final String APP_NAME_PAY_PLAY = "pay_play";
    public static final String APP_NAME_FREETRAFFIC = "freetraffic";
    public static final String APP_NAME_DISCOVERY = "discovery";
    public static final String APP_NAME_EVENT = "event";
    public static final String APP_NAME_DASHANG = "shang";
    public static final String APP_NAME_HEADCONTENT ="head_content";

    /**相当于服务位ID*/
    public static final String SERVICE_HEADCONTENT ="head_content";

    public static final String APP_NAME_MAIN_TAB ="maintab";
    public static final String APP_NAME_ITING ="iting";

    //服务ID:iting
    public static final String SERVICE_ITING = "iting";
    //服务ID:各种点击操作
    public static final String SERVICE_CLICK = "click";

    //服务ID:查看
    public static final String SERVICE_VIEW_ITEM = "viewItem";
    /**
     * Differs from SERVICE_VIEW_ITEM only in letter case; the two strings are unequal, so they are
     * separate service IDs.
     */
    public static final String SERVICE_VIEW_ITEM2 = "viewitem";

    //服务ID:曝光
    public static final String SERVICE_IMPRESS = "impress";

    //服务ID:订阅
    public static final String SERVICE_SUBSCRIBE = "subscribe";

    //服务ID:取消订阅
    public static final String SERVICE_UNCOLLECT = "unsubscribe";

    //服务ID:分享
    public static final String SERVICE_SHARE = "share";
    public static final String SERVICE_SHARE_NOW = "shareNow";

    //服务ID:喜欢
    public static final String SERVICE_LIKE = "like";

    //服务ID:取消喜欢
    public static final String SERVICE_UNLIKE = "unlike";

    //服务ID:评论
    public static final String SERVICE_COMMENT = "comment";

    public static final String SERVICE_RELAY = "relay";

    //服务ID:暂停
    public static final String SERVICE_PAUSE = "pause";

    public static final String SERVICE_COMPLETE_RECORD = "completeRecord";

    //服务ID:开始下载
    public static final String SERVICE_START_DOWNLOAD = "startDownload";

    //服务ID:下载中
    public static final String SERVICE_DOWNLOADING = "downloading";

    //服务ID:付费购买漏斗
    public static final String SERVICE_PAY_TRACK = "pay_track";

    //服务ID:立即支付
    public static final String SERVICE_PAY_NOW = "pay_now";

    //页面跳转
    public static final String SERVICE_PAGE_VIEW = "pageview";

    //自由分享：声音详情页“更多”按钮
    public static final String SERVICE_SHOW_MORE = "selectTrackOption";

    //自由分享：选择分享渠道
    public static final String SERVICE_SHOW_SHARE_PLATFORM = "selectSharePlatform";

    //自由分享：分享后提示
    public static final String SERVICE_SHOW_SHARE_TOAST = "showShareToast";

    //关注
    public static final String SERVICE_FOCUS = "focus";

    public static final String SERVICE_START_READ = "startRead";
    public static final String SERVICE_USERLIST = "userlist";
    public static final String SERVICE_RADIOLIST = "radiolist";
    //排行榜
    public static final String SERVICE_RANKLIST = "ranklist";
    public static final String SERVICE_CATEGORY = "category";
    public static final String SERVICE_DISCOVERY = "discovery";
    public static final String SERVICE_TRACK = "track";

    //ANCHOR 后台管理
    public static final String SERVICE_ANCHOR_BACKEND = "content_management";

    public static final String SERVICE_START_COMPLIANT = "startComplaint";
    public static final String SERVICE_SHOW_INTRO = "showTrackEntireIntro";
    public static final String SERVICE_VIEW_INTRO = "viewTrackEntireIntro";


    //充值服务
    public static final String SERVICE_STARTRECHARGE = "startRecharge";
    public static final String SERVICE_RECHARGEPAY = "rechargePay";
    public static final String SERVICE_COMPLETERECHARGE = "completeRecharge";
    public static final String SERVICE_RECHARGE = "recharge";
    public static final String SERVICE_RECHARGE_CONFIRM = "recharge_confirm";
    public static final String SERVICE_RECHARGE_POPUP = "recharge_popup";

    //我的
    public static final String SERVICE_MY = "my";
    //我的关注
    public static final String SERVICE_FOLLOW = "follow";
    public static final String SERVICE_UNFOLLOW = "unfollow";
    //历史
    public static final String SERVICE_HISTORY = "history";
    public static final String SERVICE_MONEY = "money";
    public static final String SERVICE_SHOP = "shop";
    public static final String SERVICE_GAMECENTER = "gamecenter";
    //设置
    public static final String SERVICE_SET = "set";


    //头部
    public static final String XDCS_TITLE = "title";
    public static final String XDCS_POSITION= "position";
    public static final String XDCS_DATA_BUNDLE= "xdcs_data_bundle";

    public static final String SERVICE_COOL_RING = "cool_ring";
    public static final String SERVICE_LETTER = "letter";
    //关注
    public static final String SERVICE_FOLLOWING = "following";
    //粉丝
    public static final String SERVICE_FOLLOWER = "follower";
    //车载
    public static final String SERVICE_CHEZAI = "chezai";
    public static final String APP_NAME_ANCHOR="anchor";


    //车载连接方式
    public static final String CAR_LINK_BLUETOOTH="bluetooth";
    public static final String CAR_LINK_USB="usb";
    public static final String CAR_LINK_CAR_LIFE="carLife";
    public static final String CAR_LINK_MY_SPIN="mySpin";

    public static final String SERVICE_COPYWRITE = "copyWrite";

    public static final String APP_NAME_ALBUM = "album";

    public static final String SERVICE_BIND_ACCOUNT = "bind_account";

    //开关
    public static final String SERVICE_ON = "on";
    public static final String SERVICE_OFF = "off";
    public static final String SERVICE_SET_CLOCK= "setClock";
    public static final String SERVICE_SET_RINGCALL= "setBell";

    /**下载 */
    public static final String SERVICE_DOWNLOAD= "download";

    public static final String SERVICE_DOWNLOAD_NOW = "download_now";
    public static final String SERVICE_DOWNLOAD_LATER = "download_later";
    public static final String SERVICE_DOWNLOAD_BATCH = "batchDownload";

    public static final String SERVICE_ALBUM= "album";
    public static final String SERVICE_ALBUMCOMMENT_MORE = "showAlbumCommentMore";


    //服务ID:收藏
    public static final String SERVICE_COLLECT = "subscribe";

    public static final String SERVICE_STARTCHAT="startChat";
    public static final String SERVICE_CHAT="chat";
    public static final String SERVICE_CHAT_ALBUMCOMMENT ="chatAlbumComment";

    //邀请试听
    public static final String SERVICE_INVITE_LISTEN = "inviteAudition";
    public static final String SERVICE_INVITE_AUDITION_SHARE = "inviteAuditionShare";
    public static final String SERVICE_GIFT_LISTEN_POP = "popupShareFreeTrack";


    //会员购买
    public static final String SERVICE_COMPLETECHECKOUTMEMBER ="startCheckOutMember";
    public static final String SERVICE_STARTPURCHASEMEMBER ="startPurchaseMember";
    public static final String SERVICE_SELECTMEMBERPAYCATEGORY ="selectMemberPayCategory";
    public static final String SERVICE_STARTCHECKOUT ="startCheckout";
    public static final String SERVICE_COMPLETEPURCHASEMEMBER ="completePurchaseMember";
    public static final String SERVICE_SELECTSINGLEPAYCATEGORY ="selectSinglePayCategory";
    public static final String SERVICE_SELECTSINGLEPAYCONTENT ="selectSinglePayContent";

    public static final String SERVICE_HARDWARE="hardware";

    //留言
    public static final String SERVICE_REPLY_ALBUMCOMMENT ="replyAlbumComment";
    public static final String SERVICE_ASK_ANCHOR ="askAnchor";



    //我的
    public static final String SERVICE_NEWS="news";
    public static final String SERVICE_TOLOGIN="toLogin";
    public static final String SERVICE_RECORD="record";
    public static final String SERVICE_PURCHASED_HELP="purchasedHelp";

    //专辑页下载
    public static final String SERVICE_DOWNLOAD_AUTO="download_auto";


    public static final String SERVICE_REC= "rec";
    public static final String SERVICE_MY_MOVES= "myMoves";
    public static final String SERVICE_UPDATE_MY_MOVES= "updateMyMoves";

    public static final String SERVICE_FIND_FRIENDS = "find_friends";
    public static final String SERVICE_FORWARD ="fastForward";
    public static final String SERVICE_BACKWARD="fastReverse";
    public static final String SERVICE_NEXTWRITE ="nextWrite";
    //付费购买漏斗
    public static final String SERVICE_PAY_ALBUM ="pay_album";
    public static final String SERVICE_PAY_SELECTED ="pay_selected";
    public static final String SERVICE_RECHARGE_NOW ="recharge_now";
    public static final String SERVICE_EDIT_PROFILE="editProfile";
    public static final String SERVICE_PAY_BATCH ="pay_batch";
    public static final String SERVICE_NEW_LIFE_SHOP ="new_life_shop";
    public static final String SERVICE_RECOMMEND ="recommend";
    public static final String SERVICE_MY_ALBUMS = "my_albums";
    public static final String SERVICE_MY_TRACKS = "my_tracks";
    public static final String SERVICE_DOWNLOAD_PAIED_TRACK ="download_paied_track";
    public static final String SERVICE_PAIED_TRACKS ="paied_tracks";
    public static final String SERVICE_FIND_MORE_PAY ="find_more_pay";
    public static final String SERVICE_MY_COUPON ="my_coupon";
    public static final String SERVICE_MY_ORDER ="my_order";
    public static final String SERVICE_MY_SCORES = "my_scores";
    public static final String SERVICE_MY_ADVISE ="my_advise";
    public static final String SERVICE_MY_LIKE ="my_like";


    //打赏曝光
    public static final String SERVICE_DASHANG_SHOW="show_dashang";
    //打赏点击
    public static final String SERVICE_DASHANG_CLICK="click_dashang";
    public static final String SERVICE_REWARD = "startreward";
    public static final String SERVICE_REWARD_SHOW = "rewardShow";
     //专辑评论
    public static final String SERVICE_FILTER_ALBUM_COMMENT ="filterAlbumComment";
    public static final String SERVICE_ORDER_ALBUM_COMMENT ="orderAlbumComment";
    public static final String SERVICE_TOP_ALBUMCOMMENT ="topAlbumComment";

    //付费引导弹窗
    public static final String SERVICE_PAY_GUIDE_POPUP = "guide_pay_popup";
    //评论引导弹窗
    public static final String SERVICE_PAY_COMMENT_ALBUM_POPUP = "guide_comment_album_popup";
    //评论引导页
    public static final String SERVICE_PAY_COMMENT_ALBUM = "guide_comment_album";
    //免费试听结束弹窗
    public static final String SERVICE_PAY_FREE_END_POPUP = "pay_free_end_popup";
    //播放到最后一集弹窗
    public static final String SERVICE_PAY_NEXT_TRACK_POPUP = "pay_next_track_popup";
    //免流弹窗曝光
    public static final String SERVICE_POPUP_FREETRAFFIC = "popup_freetraffic";
    public static final String SERVICE_FREE_TRAFFIC = "free_traffic";
    public static final String SERVICE_POPUP_SECRETARY = "popupSecretary";

    public static final String SERVICE_POPUP_SHARE = "popup_share";

    public static final String SERVICE_COMPLETE_RECODE_PAGE = "recordComplete";


    public static final String SERVICE_OPEN_ANCHOR_ACTION= "openAnchorOption";
    public static final String SERVICE_CLOSE_DANMU = "closeBullet";//关闭弹幕
    public static final String SERVICE_OPEN_DANMU = "openBullet";//开启弹幕
    public static final String SERVICE_TIME_CLOSE = "setTimeClose";//设置定时关闭
    public static final String SERVICE_UPLOAD_RECORD = "uploadRecord";//上传语音
    public static final String SERVICE_START_RECORD = "startRecord";//开始录音
    public static final String SERVICE_RECORD_UPLOAD = "recordUpload";//上传录音
    public static final String SERVICE_CAR_MEDIA_CONNECT = "carMediaConnect";//车载连接
    public static final String SERVICE_OPEN_PLAYLIST = "openPlayList";//打开播放列表
    public static final String SERVICE_SWITCH_PLAYMODE = "switchPlayMode";//切换播放模式
    public static final String SERVICE_COMPLETEPURCHASE = "completePurchase";//完成购买
    public static final String SERVICE_STARTPURCHASE = "startPurchase";//开始购买

    public static final String SERVICE_SCREEN_SHOT="screenShot";

    public static final String SERVICE_OPENPUSH= "openPush";
    public static final String SERVICE_SCREEN_VIEW="srceenview";


    /**
     * Double-checked lazy creation: the unsynchronized null test skips locking once the instance
     * exists. The second test inside the lock stops two threads that both saw null from creating
     * two instances. This overload leaves mContext unchanged, so it is only enough after
     * getInstanse(Context) has run at least once.
     */
    public static XDCSCollectUtil getInstanse() {
        if (singleton == null) {
            synchronized (XDCSCollectUtil.class) {
                if (singleton == null) {
                    singleton = new XDCSCollectUtil();
                }
            }
        }
        return singleton;
    }
    /**
     * Context used by every instance method that touches preferences; it is static, so the latest
     * value passed to getInstanse(Context) applies to all callers.
     */
    private static Context mContext;
    /**
     * Replaces mContext on every call, even when the singleton already exists, then returns the
     * same shared instance as getInstanse().
     */
    public static XDCSCollectUtil getInstanse(Context context) {
        mContext=context;
        if (singleton == null) {
            synchronized (XDCSCollectUtil.class) {
                if (singleton == null) {
                    singleton = new XDCSCollectUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * Builds a single ERROR event and posts it right away on the caller's thread, bypassing the
     * events buffer and sequence numbers. If ServiceRouter returns no IErrorReporter, the event is
     * dropped.
     */
    public static void statErrorToXDCS(String module,String exceptionReason){
        XdcsEvent event=new XdcsEvent();
        final Map<String,String> props=new HashMap<>();
        props.put("module",module);
        // The ts prop and the event timestamp set below are read from the clock separately, so
        // they can differ by a millisecond or more.
        props.put("ts",System.currentTimeMillis()+"");
        props.put("type","ERROR");
        // When the application context is available, the version name is prepended with no
        // separator: version 1.0 and reason timeout give VersionName=1.0timeout.
        if (BaseApplication.getMyApplicationContext() != null) {
            props.put("exceptionReason","VersionName="+ SerialInfo.getVersionName(BaseApplication.getMyApplicationContext())+exceptionReason);
        }else{
            props.put("exceptionReason",exceptionReason);
        }
        event.props = props;
        event.setType("ERROR");
        event.setTs(System.currentTimeMillis());
        ArrayList<XdcsEvent> events=new ArrayList<>();
        events.add(event);
        IErrorReporter iErrorReporter = ServiceRouter.getInstance().getService(IErrorReporter.class);
        if (iErrorReporter != null) {
            iErrorReporter.postError(XdcsRecord.createXdcsRecord(events));
        }
    }

    private XDCSCollectUtil() {
    }

    public static void bindXDCSDataToView(String xdcsData, View viewGroup) {

    }

    public static void bindXDCSDataToView(Map<String,List<String>> dataMap, View viewGroup) {

    }

    public static String getXDCSDataFromView(View view) {
        return null;
    }

    /**
     * Sends one iting event on the pool instead of through the offline buffer, so it carries no
     * sequence number and is not stored if no reporter is registered. Empty appName or serviceId
     * are left out of the props.
     */
    public void statIting(final String appName,final String serviceId,final Map<String,String> params){
        pool.submit(new Runnable() {
            @Override
            public void run() {
                XdcsEvent event=new XdcsEvent();
                if (!TextUtils.isEmpty(appName)) {
                    event.getProps().put("appName", appName);
                }
                if (!TextUtils.isEmpty(serviceId)) {
                    event.getProps().put("serviceId", serviceId);
                }
                // Params are copied after appName and serviceId, so a param using either key
                // overwrites them. Entries whose value is null or empty are skipped, so a param
                // can never blank out a field.
                if(params!=null){
                    Iterator<Map.Entry<String,String>> paramIterator=params.entrySet().iterator();
                    while(paramIterator.hasNext()){
                        Map.Entry<String,String> paramEntry=paramIterator.next();
                        if(!TextUtils.isEmpty(paramEntry.getValue())){
                            event.getProps().put(paramEntry.getKey(), paramEntry.getValue());
                        }
                    }
                }
                event.setTs(System.currentTimeMillis());
                List<XdcsEvent> eventList=new ArrayList<>();
                eventList.add(event);
                XdcsRecord xdcsRecord = XdcsRecord.createXdcsRecord(eventList);
                Gson gson=new Gson();
                String json=gson.toJson(xdcsRecord);
                Logger.e("","Iting stat body ="+json);
                // The reporter is looked up on the pool thread at send time, not when statIting
                // was called.
                IErrorReporter iErrorReporter = ServiceRouter.getInstance().getService(IErrorReporter.class);
                if (iErrorReporter != null) {
                    iErrorReporter.postIting(json);
                }
            }
        });
    }

    /**
     * Last sequence number handed out. A value of 0 means not yet loaded; produceEvent then reads
     * xdcs_seqid from preferences, so numbering continues across restarts.
     */
    private int seqId=0;//事件上传的序号 从1开始递加
    /**
     * Pending offline events, guarded by the instance lock in produceEvent, saveEvents and the
     * statOfflineEvent task. readEventsFromPrefs may replace this list with the one parsed from
     * preferences.
     */
    private List<XdcsEvent> events=new ArrayList<>();
    /**
     * Cached pool shared by statIting and statOfflineEvent: idle threads are reused and new ones
     * are created on demand, so submitted tasks can run concurrently and in no set order.
     */
    private ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Stamps the event with the next sequence number and persists the whole buffer. Example: if
     * xdcs_seqid holds 41, the first event after launch gets 42 and 42 is saved. With nothing
     * stored, the first event gets 1.
     */
    public synchronized void produceEvent(XdcsEvent event){
        if(seqId<=0) {
            seqId = SharedPreferencesUtil.getInstance(mContext).getInt("xdcs_seqid", 0);
        }
        seqId=seqId+1;
        event.setSeqId(seqId);
        events.add(event);
        // Each call rewrites the full serialized list, so the cost of the write grows with the
        // number of unsent events.
        saveEvents();
    }

    /**
     * Flushes buffered events in one record. The emptiness checks and the load from preferences
     * run on the caller's thread without the lock; serialization and clearing happen later on the
     * pool.
     */
    public void statOfflineEvent(){
        if(events==null||events.size()==0) {
            // Restores events saved by an earlier run when the in-memory list is empty.
            readEventsFromPrefs();
        }
        // Still empty after loading means there is nothing to send, so no task is submitted.
        if(events==null||events.size()==0) {
            return;
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                // The runnable reads and then clears the shared events list while holding the
                // instance lock, so produceEvent and saveEvents on other threads cannot interleave.
                String json;
                synchronized (XDCSCollectUtil.this) {
                    XdcsRecord xdcsRecord = XdcsRecord.createXdcsRecord(events);
                    Gson gson=new Gson();
                    json=gson.toJson(xdcsRecord);
                    Logger.d("AdCollectData", "AdCollectData=" + json);
                    // Clearing and then saving removes the xdcs_event_record key, because
                    // saveEvents stores nothing for an empty list. Events produced after this
                    // point start a new buffer.
                    events.clear();
                    saveEvents();
                }
                // The post happens after the lock is released, so produceEvent is not held up
                // while the reporter runs. The buffer is already cleared at this point, so nothing
                // is kept for a later flush when no reporter is registered.
                IErrorReporter iErrorReporter = ServiceRouter.getInstance().getService(IErrorReporter.class);
                if (iErrorReporter != null) {
                    iErrorReporter.postOfflineData(json);
                }
            }
        });
    }

    /**
     * Writes the buffer to the offline_data preferences as one JSON record, then writes the
     * sequence number. Any exception, including one from a null mContext, is swallowed, so a
     * failed save leaves only the in-memory copy.
     */
    public synchronized void saveEvents(){
        try {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("offline_data", SharedPreferencesUtil.SHARE_MODEL).edit();
            // A null or empty list removes the stored record instead of writing an empty one, so
            // readEventsFromPrefs finds nothing to restore.
            if (events == null || events.size() == 0) {
                apply(editor.remove("xdcs_event_record"));
            } else {
                XdcsRecord xdcsRecord = XdcsRecord.createXdcsRecord(events);
                Gson gson = new Gson();
                String json = gson.toJson(xdcsRecord);
                Logger.d("saveEvents", "saveEvents=" + json);
                apply(editor.putString("xdcs_event_record", json));
            }
            // Runs on both branches, so the sequence number is persisted even when the buffer was
            // just cleared.
            saveSequenceId();
        }catch (Exception e){

        }
    }

    /**
     * apply writes asynchronously and exists from API 9 (GINGERBREAD); older systems fall back to
     * the blocking commit. The lint suppression covers the apply call behind that level check.
     */
    @SuppressLint("NewApi")
    private void apply(SharedPreferences.Editor editor) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.GINGERBREAD){
            editor.apply();
        }else{
            editor.commit();
        }
    }

    private void saveSequenceId() {
        // A seqId of zero means nothing has been numbered yet, so the stored value is not
        // overwritten with 0.
        if (seqId > 0) {
            SharedPreferencesUtil.getInstance(mContext).saveInt("xdcs_seqid", seqId);
        }
    }

    /**
     * Loads the saved record only when the in-memory list is null or empty, so pending events in
     * memory are never replaced. Returns true only when a record was parsed. A missing or blank
     * string, bad JSON or a null parse result all return false and leave events unchanged.
     */
    public boolean readEventsFromPrefs() {
        if(events==null||events.size()<=0) {
            SharedPreferences sp = mContext.getSharedPreferences("offline_data", SharedPreferencesUtil.SHARE_MODEL);
            String eventsRecord = sp.getString("xdcs_event_record", "");
            Logger.d("XDCSCollectUtil", "eventsRecord=" + eventsRecord);
            // getString defaults to an empty string, so trim is never called on null here.
            if (!TextUtils.isEmpty(eventsRecord.trim())) {
                try {
                    XdcsRecord xdcsRecord = new Gson().fromJson(eventsRecord, XdcsRecord.class);
                    if (xdcsRecord != null) {
                        // The parsed list becomes the live buffer that produceEvent appends to and
                        // statOfflineEvent sends.
                        events = xdcsRecord.events;
                        return true;
                    }
                } catch (Exception e) {
                    Logger.d("XDCSCollectUtil", "exception=" + e.getMessage());
                }
            }
        }
        return false;
    }
    /**
     * Created lazily by either getInstanse overload and never reset afterwards.
     */
    private static XDCSCollectUtil singleton=null;
}
