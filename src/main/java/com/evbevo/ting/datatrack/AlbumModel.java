/*
 * Data holder filled from JSON by field name, plus a few derived reads: the best cover for a size,
 * a subtitle fallback and the donation amount as a number. The nested types match the JSON's
 * nested objects. To parcel itself it writes its runtime class name and its whole JSON form, and
 * CREATOR reads both back, so a subclass comes back with its own fields and no field is written by
 * hand.
 */
package com.evbevo.ting.datatrack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * An album (show) as the server sends it, with the listener's state of it (subscribed, authorized,
 * unread counts, notification switch). Parcelled as its JSON form, so every field travels.
 */
public class AlbumModel implements Parcelable {

    /**
     * Field names double as JSON keys in the parcel form, which uses a default Gson. Renaming a
     * field changes its key unless a SerializedName keeps the old one.
     */
    private long albumId;
    private String title;
    private String subtitle;
    private String highlightTitle;
    private String customSubTitle;
    private String coverSmall;
    private String coverMiddle;
    private String coverLarge;
    private String coverOrigin;
    private String country;
    /** Language id; the server names it "languageId" in album replies. */
    @SerializedName(value = "language", alternate = "languageId")
    private long language;
    private long uid;
    private String nickname;
    private String displayName;
    private int verifyType;
    private long subscribeCount;
    private long playTimes;
    private int tracks;
    private long categoryId;
    private String categoryName;
    private String intro;
    private String introRich;
    private String shortIntro;
    private boolean subscribed;
    private boolean paid;
    private boolean authorized;
    private boolean earlyAccess;
    /**
     * Its JSON key is isPublic, the field name, while the accessors are isPublic and setPublic.
     */
    private boolean isPublic;
    private int status;
    private boolean recordsDesc;
    private boolean fanSupportOn;
    private RewardInfo rewardInfo;
    private AlbumProduct albumProduct;
    private boolean continuousSubscribed;
    private int continuousSubscribeStatus;
    /**
     * Set to epoch milliseconds by setNextBillingDate(String). Gson fills the field directly, not
     * through that setter, so a JSON value is kept as the number sent.
     */
    private long nextBillingDate;
    private long productExpireTime;
    private boolean newEpisodeAlertOn;
    private Category firstCategory;
    private Category secondCategory;
    private int unreadNum;
    private int defaultUnread;
    private int freeUnread;
    private int memberUnread;
    private String recSrc;
    private String recTrack;
    /**
     * Public, unlike the other fields, so callers can also change it directly; the getter returns
     * this same list.
     */
    public List<TagInfo> tagList;

    public AlbumModel() {
    }

    /**
     * For callers that know only the id, title and owner. Every other field keeps its default of
     * 0, false or null.
     */
    public AlbumModel(long albumId, String title, long uid) {
        this.albumId = albumId;
        this.title = title;
        this.uid = uid;
    }

    public AlbumModel(long albumId, String title, long uid, boolean paid, boolean authorized) {
        // Chains to the three-argument constructor first, then sets the purchase state.
        this(albumId, title, uid);
        this.paid = paid;
        this.authorized = authorized;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * Setters change only this object; nothing here stores or announces the change.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHighlightTitle() {
        return highlightTitle;
    }

    public void setHighlightTitle(String highlightTitle) {
        this.highlightTitle = highlightTitle;
    }

    public String getCustomSubTitle() {
        return customSubTitle;
    }

    public void setCustomSubTitle(String customSubTitle) {
        this.customSubTitle = customSubTitle;
    }

    public String getCoverSmall() {
        return coverSmall;
    }

    public void setCoverSmall(String coverSmall) {
        this.coverSmall = coverSmall;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public String getCoverOrigin() {
        return coverOrigin;
    }

    public void setCoverOrigin(String coverOrigin) {
        this.coverOrigin = coverOrigin;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getLanguage() {
        return language;
    }

    public void setLanguage(long language) {
        this.language = language;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public long getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(long subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public long getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(long playTimes) {
        this.playTimes = playTimes;
    }

    public int getTracks() {
        return tracks;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntroRich() {
        return introRich;
    }

    public void setIntroRich(String introRich) {
        this.introRich = introRich;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isEarlyAccess() {
        return earlyAccess;
    }

    public void setEarlyAccess(boolean earlyAccess) {
        this.earlyAccess = earlyAccess;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRecordsDesc() {
        return recordsDesc;
    }

    public void setRecordsDesc(boolean recordsDesc) {
        this.recordsDesc = recordsDesc;
    }

    public boolean isFanSupportOn() {
        return fanSupportOn;
    }

    public void setFanSupportOn(boolean fanSupportOn) {
        this.fanSupportOn = fanSupportOn;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(RewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public AlbumProduct getAlbumProduct() {
        return albumProduct;
    }

    public void setAlbumProduct(AlbumProduct albumProduct) {
        this.albumProduct = albumProduct;
    }

    public boolean isContinuousSubscribed() {
        return continuousSubscribed;
    }

    public void setContinuousSubscribed(boolean continuousSubscribed) {
        this.continuousSubscribed = continuousSubscribed;
    }

    public int getContinuousSubscribeStatus() {
        return continuousSubscribeStatus;
    }

    public void setContinuousSubscribeStatus(int continuousSubscribeStatus) {
        this.continuousSubscribeStatus = continuousSubscribeStatus;
    }

    public long getNextBillingDate() {
        return nextBillingDate;
    }

    public void setNextBillingDate(long nextBillingDate) {
        this.nextBillingDate = nextBillingDate;
    }

    public long getProductExpireTime() {
        return productExpireTime;
    }

    public void setProductExpireTime(long productExpireTime) {
        this.productExpireTime = productExpireTime;
    }

    public boolean isNewEpisodeAlertOn() {
        return newEpisodeAlertOn;
    }

    public void setNewEpisodeAlertOn(boolean newEpisodeAlertOn) {
        this.newEpisodeAlertOn = newEpisodeAlertOn;
    }

    public Category getFirstCategory() {
        return firstCategory;
    }

    public void setFirstCategory(Category firstCategory) {
        this.firstCategory = firstCategory;
    }

    public Category getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(Category secondCategory) {
        this.secondCategory = secondCategory;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getDefaultUnread() {
        return defaultUnread;
    }

    public void setDefaultUnread(int defaultUnread) {
        this.defaultUnread = defaultUnread;
    }

    public int getFreeUnread() {
        return freeUnread;
    }

    public void setFreeUnread(int freeUnread) {
        this.freeUnread = freeUnread;
    }

    public int getMemberUnread() {
        return memberUnread;
    }

    public void setMemberUnread(int memberUnread) {
        this.memberUnread = memberUnread;
    }

    public String getRecSrc() {
        return recSrc;
    }

    public void setRecSrc(String recSrc) {
        this.recSrc = recSrc;
    }

    public String getRecTrack() {
        return recTrack;
    }

    public void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    public List<TagInfo> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagInfo> tagList) {
        // Stores the list it is given, not a copy, so later changes by the caller show through.
        this.tagList = tagList;
    }

    /** Sets the next billing date from a "yyyy-MM-dd" day; an unreadable day leaves it as it was. */
    public void setNextBillingDate(String day) {
        // Null or empty text returns before parsing, keeping the date already held.
        if (TextUtils.isEmpty(day)) {
            return;
        }
        try {
            // Parsed with Locale.US in the device's default time zone, so the result is that day's
            // local midnight in epoch milliseconds. parse(String) stops at the end of the pattern
            // and ignores trailing text. A new formatter is made on each call, so no
            // SimpleDateFormat, which is not thread-safe, is shared.
            nextBillingDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
        } catch (ParseException e) {
            // keep the previous date
        }
    }

    /** The largest cover there is. */
    public String getValidCover() {
        // The order is large, middle, origin, then small, and each is taken only when non-empty.
        // For example, with only coverMiddle and coverSmall set, coverMiddle is returned. If all
        // are empty, coverSmall is returned as it is, which may be null or empty.
        if (!TextUtils.isEmpty(coverLarge)) {
            return coverLarge;
        }
        if (!TextUtils.isEmpty(coverMiddle)) {
            return coverMiddle;
        }
        if (!TextUtils.isEmpty(coverOrigin)) {
            return coverOrigin;
        }
        return coverSmall;
    }

    /** The smallest cover there is. */
    public String getValidSmallCover() {
        // The order is small, middle, then large, and coverOrigin is never used here. An album
        // with only an origin cover therefore gets coverLarge back, which is null or empty.
        if (!TextUtils.isEmpty(coverSmall)) {
            return coverSmall;
        }
        if (!TextUtils.isEmpty(coverMiddle)) {
            return coverMiddle;
        }
        return coverLarge;
    }

    /** The subtitle, else the short intro. */
    public String getValidSubTitle() {
        // An empty subtitle falls back as well as a null one. The short intro is returned as it is
        // and may itself be null.
        return !TextUtils.isEmpty(subtitle) ? subtitle : shortIntro;
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings, so there are no file descriptors to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name is written first, and CREATOR reads the two strings back in the same
        // order; changing one side alone breaks reading.
        dest.writeString(getClass().getName());
        // toJson(Object) serialises by the runtime class, so a subclass's own fields are included,
        // and Gson leaves out static fields such as CREATOR.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * The platform finds the creator through a public static field with exactly this name.
     */
    public static final Creator<AlbumModel> CREATOR = new Creator<AlbumModel>() {
        @Override
        public AlbumModel createFromParcel(Parcel in) {
            String className = in.readString();
            String json = in.readString();
            Class<? extends AlbumModel> type = AlbumModel.class;
            try {
                // Loads the written class so the JSON comes back as the same subclass. An unknown
                // name, or a class outside AlbumModel's hierarchy, falls back to AlbumModel, which
                // reads only the base fields and skips the rest of the JSON.
                type = Class.forName(className).asSubclass(AlbumModel.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                // fall back to the base class
            }
            // Each write and each read builds its own Gson with default settings.
            return new Gson().fromJson(json, type);
        }

        @Override
        public AlbumModel[] newArray(int size) {
            return new AlbumModel[size];
        }
    };

    /** A tag shown on the album or episode page. */
    public static class TagInfo {
        /**
         * Filled only from JSON; there are no setters.
         */
        private long id;
        private String title;
        private String coverPath;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverPath() {
            return coverPath;
        }
    }

    /** Donations the album has raised, as the server formats the amount. */
    public static class RewardInfo {
        private String totalAmount;

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        /** The amount as a number, 0 when missing or unreadable. */
        public double getBdTotalAmount() {
            // Null, empty and unreadable amounts all read as 0, the same as a real zero.
            if (TextUtils.isEmpty(totalAmount)) {
                return 0;
            }
            try {
                // The text is trimmed first, because BigDecimal rejects surrounding spaces. For
                // example, " 12.50 " gives 12.5, while "1,000" throws NumberFormatException and
                // reads as 0.
                return new BigDecimal(totalAmount.trim()).doubleValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** What membership of a paid album costs and gives. */
    public static class AlbumProduct {
        /**
         * There are getters only, so these fields are set only by the JSON parser.
         */
        private long productId;
        private String description;
        private String fanDescription;
        /** Months of access one purchase gives; -1 is for good. */
        private int permissionPeriodMonth;
        private String permissionPeriodMonthDesc;
        /** 2: the membership ends and is not renewed. */
        private int status;
        private List<RetailSaleModes> retailSaleModes;
        /** What a monthly membership gives, shown on the unlock screen. */
        private String continuousPermissionDesc;

        public long getProductId() {
            return productId;
        }

        public String getDescription() {
            return description;
        }

        public String getFanDescription() {
            return fanDescription;
        }

        public int getPermissionPeriodMonth() {
            return permissionPeriodMonth;
        }

        public String getPermissionPeriodMonthDesc() {
            return permissionPeriodMonthDesc;
        }

        public int getStatus() {
            return status;
        }

        public List<RetailSaleModes> getRetailSaleModes() {
            return retailSaleModes;
        }

        public String getContinuousPermissionDesc() {
            return continuousPermissionDesc;
        }
    }

    /** One way to buy a product, at a price in points. */
    public static class RetailSaleModes {
        private long id;
        /**
         * BigDecimal keeps the decimal digits exactly as sent, with no rounding to binary floating
         * point.
         */
        private BigDecimal price;
        /** Monthly membership: the currency's display name and the price per month. */
        private String continuousSubscribeCurrencyTypeName;
        private BigDecimal continuousSubscribePrice;

        public long getId() {
            return id;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public String getContinuousSubscribeCurrencyTypeName() {
            return continuousSubscribeCurrencyTypeName;
        }

        public BigDecimal getContinuousSubscribePrice() {
            return continuousSubscribePrice;
        }
    }

    /** The album's first- or second-level category. */
    public static class Category {
        /**
         * Public fields with no accessors, read and written directly.
         */
        public long id;
        public String title;
        /** On a first-level category: 1 when only the second level is shown. */
        public int displaySecondCategoryCount;
    }
}
