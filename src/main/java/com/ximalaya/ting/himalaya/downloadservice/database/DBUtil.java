package com.ximalaya.ting.himalaya.downloadservice.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.AlbumModel.RewardInfo;
import com.evbevo.ting.datatrack.AlbumModel.TagInfo;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.ximalaya.ting.himalaya.contentprovider.ColumnSchema;

public class DBUtil {


    /**
     * Reads the cursor's current row into a new Track, so the caller must have moved the cursor
     * onto a row first. getColumnIndex gives -1 for a column the query did not select. Boolean
     * flags are stored as integers, and only a value of exactly 1 reads as true.
     */
    public static Track createTrackFromDB(Cursor cs) {
        Track track = new Track();

        track.setPlaySize32(cs.getInt(cs.getColumnIndex("playsize32")));
        track.setDownloadSize(cs.getLong(cs.getColumnIndex("downloadsize")));
        track.setDownloadUrl(cs.getString(cs.getColumnIndex("downloadurl")));
        track.setCoverUrlLarge(cs.getString(cs.getColumnIndex("trackcoverurllarge")));
        track.setCoverUrlMiddle(cs.getString(cs.getColumnIndex("trackcoverurlmiddle")));
        track.setPlayUrl32(cs.getString(cs.getColumnIndex("playurl32")));
        track.setDownloadedSaveFilePath(cs.getString(cs.getColumnIndex("downloadedsavefilepath")));
        track.setDownloadStatus(cs.getInt(cs.getColumnIndex("downloadstatus")));
        track.setAutoDownload(cs.getInt(cs.getColumnIndex("autodownload")) == 1);
        track.setTrackIntro(cs.getString(cs.getColumnIndex("trackintro")));
        track.setPlayUrl64(cs.getString(cs.getColumnIndex("playurl64")));
        track.setDownloadCount(cs.getInt(cs.getColumnIndex("downloadcount")));
        track.setPlayUrl64M4a(cs.getString(cs.getColumnIndex("playurl64m4a")));
        track.setOrderNum(cs.getInt(cs.getColumnIndex("ordernum")));
        track.setPlaySize64(cs.getInt(cs.getColumnIndex("playsize64")));
        track.setLastPlayedMills(cs.getInt(cs.getColumnIndex("lastplayedmills")));
        track.setAutoPaused(cs.getInt(cs.getColumnIndex("isautopaused")) == 1);
        track.setPlayCount(cs.getInt(cs.getColumnIndex("playcount")));
        track.setLike(cs.getInt(cs.getColumnIndex("islike")) == 1);
        track.setSequenceId(cs.getString(cs.getColumnIndex("sequenceid")));
        track.setTrackTitle(cs.getString(cs.getColumnIndex("tracktitle")));
        track.setCoverUrlSmall(cs.getString(cs.getColumnIndex("trackcoverurlsmall")));
        // Tags are optional. A null or empty tracktags value leaves the tag list unset, and
        // malformed JSON is logged and also leaves it unset, so the rest of the row still loads.
        String tagJson = cs.getString(cs.getColumnIndex("tracktags"));
        if (!TextUtils.isEmpty(tagJson)) {
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<TagInfo> type, so Gson
                // builds TagInfo elements rather than generic maps.
                Type type = new TypeToken<List<TagInfo>>() {
                }.getType();
                List<TagInfo> tagBeanList = gson.fromJson(tagJson, type);
                track.setTagList(tagBeanList);
            } catch (JsonSyntaxException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        track.setPlaySource(cs.getInt(cs.getColumnIndex("playsource")));
        track.setCreatedAt(cs.getLong(cs.getColumnIndex("createdat")));
        track.setDownloadTime(cs.getLong(cs.getColumnIndex("downloadtime")));
        track.setPlaySize64m4a(cs.getString(cs.getColumnIndex("playsize64m4a")));
        track.setDownloadedSize(cs.getInt(cs.getColumnIndex("downloadedsize")));
        track.setDataId(cs.getLong(cs.getColumnIndex("dataid")));
        track.setCommentCount(cs.getInt(cs.getColumnIndex("commentcount")));
        track.setUpdatedAt(cs.getLong(cs.getColumnIndex("updatedat")));
        track.setDuration(cs.getInt(cs.getColumnIndex("duration")));
        track.setPlayUrl24M4a(cs.getString(cs.getColumnIndex("playurl24m4a")));
        track.setSource(cs.getInt(cs.getColumnIndex("source")));
        track.setFavoriteCount(cs.getInt(cs.getColumnIndex("favoritecount")));
        track.setPlaySize24M4a(cs.getString(cs.getColumnIndex("playsize24m4a")));
        track.setUid(cs.getLong(cs.getColumnIndex("uid")));
        track.setPrice(cs.getDouble(cs.getColumnIndex("price")));
        track.setDiscountedPrice(cs.getDouble(cs.getColumnIndex("discountedprice")));
        track.setFree(cs.getInt(cs.getColumnIndex("free")) == 1);
        track.setAuthorized(cs.getInt(cs.getColumnIndex("authorized"))==1);
        track.setPaid(cs.getInt(cs.getColumnIndex("ispaid"))==1);
        track.setDownloadCreated(cs.getLong(cs.getColumnIndex("downloadcreated")));

        track.setPlayPathHq(cs.getString(cs.getColumnIndex("playpathhq")));
        track.setOrderPositon(cs.getInt(cs.getColumnIndex("orderpositon")));
        track.setOrderPositionInAlbum(cs.getInt(cs.getColumnIndex("orderpositioninalbum")));
        track.setThumb(cs.getInt(cs.getColumnIndex("thumb")));
        // Announcer and album fields share the flat track row, so a new Announcer and
        // SubordinatedAlbum are attached every time, even when the row holds only nulls and zeros
        // for them.
        Announcer announcer = new Announcer();
        announcer.setNickname(cs.getString(cs.getColumnIndex("nickname")));
        announcer.setVerified(cs.getInt(cs.getColumnIndex("verified")) == 1);
        announcer.setAvatarUrl(cs.getString(cs.getColumnIndex("avatarurl")));
        announcer.setFollowerCount(cs.getLong(cs.getColumnIndex("followercount")));
        announcer.setAnnouncerId(cs.getLong(cs.getColumnIndex("announcerid")));
        track.setAnnouncer(announcer);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setUptoDateTime(cs.getLong(cs.getColumnIndex("uptodatetime")));
        album.setCoverUrlLarge(cs.getString(cs.getColumnIndex("albumcoverurllarge")));
        album.setCoverUrlMiddle(cs.getString(cs.getColumnIndex("albumcoverurlmiddle")));
        album.setAlbumTitle(cs.getString(cs.getColumnIndex("albumtitle")));
        album.setCoverUrlSmall(cs.getString(cs.getColumnIndex("albumcoverurlsmall")));
        album.setAlbumId(cs.getLong(cs.getColumnIndex("albumid")));
        album.setSerializeStatus(cs.getInt(cs.getColumnIndex("serializestatus")));
        track.setAlbum(album);

        return track;
    }

    /**
     * Builds an AlbumModel from the current row. The album id is read from the id column as an
     * int. The nickname column fills the display name, while the write side stores getNickname
     * under that column.
     */
    public static AlbumModel createAlbumFromDB(Cursor cs) {
        AlbumModel model = new AlbumModel();
        model.setAlbumId(cs.getInt(cs.getColumnIndex("id")));
        model.setTitle(cs.getString(cs.getColumnIndex("albumtitle")));
        model.setCoverLarge(cs.getString(cs.getColumnIndex("albumcoverurllarge")));
        model.setCoverMiddle(cs.getString(cs.getColumnIndex("albumcoverurlmiddle")));
        model.setCoverSmall(cs.getString(cs.getColumnIndex("albumcoverurlsmall")));
        model.setDisplayName(cs.getString(cs.getColumnIndex("nickname")));
        model.setUid(cs.getLong(cs.getColumnIndex("announcerid")));
        model.setVerifyType(cs.getInt(cs.getColumnIndex("verifytype")));
        model.setSubscribeCount(cs.getLong(cs.getColumnIndex("followercount")));
        model.setPlayTimes(cs.getLong(cs.getColumnIndex("playcount")));
        // raiseamount also serves as the fan-support flag. A non-empty value turns support on and
        // becomes the reward total. A null or empty value leaves both unset, which matches the
        // empty string parseAlbumToContentValues writes when support is off.
        String amount = cs.getString(cs.getColumnIndex("raiseamount"));
        if(!TextUtils.isEmpty(amount)){
            model.setFanSupportOn(true);
            RewardInfo rewardInfo  = new RewardInfo();
            rewardInfo.setTotalAmount(amount);
            model.setRewardInfo(rewardInfo);
        }
        model.setCategoryId(cs.getLong(cs.getColumnIndex("categoryid")));
        model.setCategoryName(cs.getString(cs.getColumnIndex("categoryname")));
        model.setIntro(cs.getString(cs.getColumnIndex("longintro")));
        model.setIntroRich(cs.getString(cs.getColumnIndex("richintro")));
        return model;
    }

    /**
     * Fills values with the track's fields under the same column names createTrackFromDB reads,
     * and a null track or values is a no-op. Booleans are put as Boolean, which SQLite stores as 1
     * or 0 and which the == 1 checks on read expect. Announcer and album columns are put only when
     * those objects exist, so an update through these values leaves their existing columns
     * unchanged.
     */
    public static void parseTrackToContentValues(Track track, ContentValues values) {
        if (track == null || values == null) {
            return;
        }

        values.put("tracktitle", track.getTrackTitle());
        // tracktags is written only when the track has at least one tag, so a null or empty list
        // keeps whatever tags an updated row already holds.
        if(track.getTagList() != null && !track.getTagList().isEmpty()){
            // Works on a copy, so the Track's own tag list keeps its id-2 tag.
            List<TagInfo> temp = new ArrayList<>(track.getTagList());
            // Example: tags with ids [2, 5, 2] are stored as the tags with ids 5 and 2.
            for(int i = 0 ; i < temp.size(); i++){
                TagInfo bean = temp.get(i);
                // only the first tag with id 2 is left out of the stored list
                if(bean.getId() == 2){
                    temp.remove(i);
                    // Stopping right after the removal also means the loop never runs on past the
                    // element that shifted into index i.
                    break;
                }
            }
            Gson gson = new Gson();
            Type type = new TypeToken<List<TagInfo>>(){}.getType();
            // If the only tag has id 2, the stored value is the JSON empty list [], not null.
            String str = gson.toJson(temp, type);
            values.put("tracktags", str);
        }

        values.put("trackintro", track.getTrackIntro());
        values.put("sequenceid", track.getSequenceId());
        values.put("trackcoverurllarge", track.getCoverUrlLarge());
        values.put("trackcoverurlmiddle", track.getCoverUrlMiddle());
        values.put("trackcoverurlsmall", track.getCoverUrlSmall());
        values.put("playurl64m4a", track.getPlayUrl64M4a());
        values.put("playurl64", track.getPlayUrl64());
        values.put("playurl32", track.getPlayUrl32());
        values.put("downloadurl", track.getDownloadUrl());
        values.put("downloadedsavefilepath", track.getDownloadedSaveFilePath());
        values.put("playurl24m4a", track.getPlayUrl24M4a());
        values.put("playsize64m4a", track.getPlaySize64m4a());
        values.put("playsize24m4a", track.getPlaySize24M4a());
        values.put("playpathhq", track.getPlayPathHq());
        values.put("updatedat", track.getUpdatedAt());
        values.put("uid", track.getUid());
        values.put("createdat", track.getCreatedAt());
        values.put("discountedprice", track.getDiscountedPrice());
        values.put("downloadcreated", track.getDownloadCreated());
        values.put("price", track.getPrice());
        // downloadsize holds the total size, while downloadedsize below holds the bytes fetched
        // so far.
        values.put("downloadsize", track.getDownloadSize());
        values.put("downloadtime", track.getDownloadTime());
        values.put("downloadedsize", track.getDownloadedSize());
        values.put("playsource", track.getPlaySource());
        values.put("downloadstatus", track.getDownloadStatus());
        values.put("autodownload", track.isAutoDownload());
        values.put("duration", track.getDuration());
        values.put("playsize64", track.getPlaySize64());
        values.put("playsize32", track.getPlaySize32());
        values.put("favoritecount", track.getFavoriteCount());
        values.put("free", track.isFree());
        values.put("downloadcount", track.getDownloadCount());
        values.put("playcount", track.getPlayCount());
        values.put("orderpositon", track.getOrderPositon());
        values.put("orderpositioninalbum", track.getOrderPositionInAlbum());
        values.put("commentcount", track.getCommentCount());
        values.put("ordernum", track.getOrderNum());
        values.put("source", track.getSource());
        values.put("ispaid", track.isPaid());
        values.put("authorized", track.isAuthorized());
        values.put("islike", track.isLike());
        values.put("isautopaused", track.isAutoPaused());
        values.put("lastplayedmills", track.getLastPlayedMills());
        values.put("dataid", track.getDataId());
        values.put("thumb", track.getThumb());

        Announcer announcer = track.getAnnouncer();
        if (announcer != null) {
            values.put("avatarurl", announcer.getAvatarUrl());
            values.put("nickname", announcer.getNickname());
            values.put("followercount", announcer.getFollowerCount());
            values.put("announcerid", announcer.getAnnouncerId());
            values.put("verified", announcer.isVerified());
        }

        SubordinatedAlbum album = track.getAlbum();
        if (album != null) {
            values.put("albumtitle", album.getAlbumTitle());
            values.put("albumcoverurllarge", album.getCoverUrlLarge());
            values.put("albumcoverurlmiddle", album.getCoverUrlMiddle());
            values.put("albumcoverurlsmall", album.getCoverUrlSmall());
            values.put("albumid", album.getAlbumId());
            values.put("uptodatetime", album.getUptoDateTime());
            values.put("serializestatus", album.getSerializeStatus());
        }

    }

    /**
     * Writes the columns that createAlbumFromDB reads, except id. A null model or values is a
     * no-op.
     */
    public static void parseAlbumToContentValues(AlbumModel model, ContentValues values) {
        if (model == null || values == null) {
            return;
        }

        values.put("albumtitle", model.getTitle());
        values.put("albumcoverurllarge", model.getCoverLarge());
        values.put("albumcoverurlmiddle", model.getCoverMiddle());
        values.put("albumcoverurlsmall", model.getCoverSmall());
        values.put("nickname", model.getNickname());
        values.put("announcerid", model.getUid());
        values.put("verifytype", model.getVerifyType());
        values.put("followercount", model.getSubscribeCount());
        values.put("playcount", model.getPlayTimes());
        // raiseamount is always written. An empty string is used when support is off or no reward
        // info is set, so a stale amount from an earlier write is overwritten and the row reads
        // back with support off.
        if(model.isFanSupportOn() && model.getRewardInfo() != null){
            values.put("raiseamount", model.getRewardInfo().getTotalAmount());
        }else{
            values.put("raiseamount", "");
        }


        values.put("categoryid", model.getCategoryId());
        values.put("categoryname", model.getCategoryName());
        values.put("longintro", model.getIntro());
        values.put("richintro", model.getIntroRich());
    }


    /**
     * Counts the sqlite_master entries of type table with the given name. A null name returns
     * false without a query, and any error from the query, such as one on a closed database, is
     * logged and also gives false.
     */
    public static boolean tableIsExist(final String tableName, SQLiteDatabase db) {

        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        boolean isExist = false;
        try {
            String sql = "select count(*) as c from sqlite_master  where type ='table' and name =? ";
            // The name is trimmed and passed as a bound argument, so it is matched as text and
            // never spliced into the SQL.
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return isExist;
    }


    /**
     * 根据新定义的字段，更新数据库表
     */
    public static void updateTableColumn(SQLiteDatabase db) {
        Cursor cursor = null;
        LogUtils.debug("DatabaseUtils", "updateTableColumn:begin");
        try {
            List<String> columnList = new LinkedList<>();
            cursor = db.rawQuery("PRAGMA table_info(newtrack)", null);
            String columnName;
            while (cursor.moveToNext()) {
                columnName = cursor.getString(1);
                columnList.add(columnName);
            }

            LogUtils.debug("DatabaseUtils", "updateTableColumn:columnList" + columnList.toString());

            for (Map.Entry<String, Integer> entry : ColumnSchema.COLUMN_TYPES.entrySet()) {
                if (!columnList.contains(entry.getKey())
                        && (entry.getValue() == ColumnSchema.TYPE_INTEGER || entry.getValue() == ColumnSchema.TYPE_TEXT || entry.getValue() == ColumnSchema.TYPE_REAL)) {
                    // Example: an integer entry named thumb with a default value 0 would give
                    // "thumb integer default 0", and with no default just "thumb integer".
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append(' ');
                    if (entry.getValue() == ColumnSchema.TYPE_INTEGER) {
                        stringBuilder.append("integer");
                    } else if (entry.getValue() == ColumnSchema.TYPE_TEXT) {
                        stringBuilder.append("text");
                    } else if (entry.getValue() == ColumnSchema.TYPE_REAL) {
                        stringBuilder.append("real");
                    }
                    // The default's string form is appended verbatim as SQL, so a text default
                    // must already include any quoting SQLite needs.
                    if (ColumnSchema.DEFAULT_VALUES.containsKey(entry.getKey())) {
                        stringBuilder.append(" default ");
                        stringBuilder.append(ColumnSchema.DEFAULT_VALUES.get(entry.getKey()));
                    }
                    // The whole definition, default included, is lower-cased with Locale.US, so
                    // the output does not depend on the device locale (for example the Turkish
                    // dotless i).
                    db.execSQL("alter table newtrack add column " + stringBuilder.toString().toLowerCase(Locale.US));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
