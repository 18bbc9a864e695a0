/*
 * greenDAO data access object that maps AlbumEntity objects to rows of the album table. The
 * Properties ordinals, the column order in createTable, the bind indices in both bindValues
 * overloads and the cursor offsets in both readEntity methods must all describe the same fifteen
 * columns in the same order. A column added or moved in one place must be changed in all of them.
 * An insert binds a possibly null id, SQLite fills it in, and updateKeyAfterInsert copies the new
 * row id back to the entity, where getKey and hasKey read it.
 */
package com.ximalaya.ting.himalaya.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AlbumEntityDao extends AbstractDao<AlbumEntity, Long> {

  public static final String TABLENAME = "album";

  /**
   * Properties of entity AlbumEntity.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * The first constructor argument is the column's ordinal, which is its cursor offset and one
     * less than its bind index; for example, playCount is ordinal 7, is bound at index 8 and is
     * read at offset plus 7.
     */
    public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
    public final static Property titleProperty = new Property(1, String.class, "title", false,
        "TITLE");
    public final static Property subTitleProperty = new Property(2, String.class, "subTitle",
        false, "SUB_TITLE");
    public final static Property coverSmallProperty = new Property(3, String.class, "coverSmall",
        false, "COVER_SMALL");
    public final static Property coverMiddleProperty = new Property(4, String.class, "coverMiddle",
        false, "COVER_MIDDLE");
    public final static Property coverLargeProperty = new Property(5, String.class, "coverLarge",
        false, "COVER_LARGE");
    public final static Property announcerProperty = new Property(6, String.class, "announcer",
        false, "ANNOUNCER");
    /**
     * Primitive-typed properties map to NOT NULL columns, since the entity cannot hold null for
     * them.
     */
    public final static Property playCountProperty = new Property(7, long.class, "playCount",
        false, "PLAY_COUNT");
    public final static Property includeTrackCountProperty = new Property(8, long.class,
        "includeTrackCount", false, "INCLUDE_TRACK_COUNT");
    public final static Property isSubscribedProperty = new Property(9, int.class, "isSubscribed",
        false, "IS_SUBSCRIBED");
    public final static Property countryProperty = new Property(10, String.class, "country",
        false, "COUNTRY");
    public final static Property isLocalTracksReversedProperty = new Property(11, boolean.class,
        "isLocalTracksReversed", false, "IS_LOCAL_TRACKS_REVERSED");
    public final static Property isFreeProperty = new Property(12, boolean.class, "isFree",
        false, "IS_FREE");
    public final static Property paidUntilProperty = new Property(13, long.class, "paidUntil",
        false, "PAID_UNTIL");
    public final static Property filterProperty = new Property(14, int.class, "filter", false,
        "FILTER");
  }


  public AlbumEntityDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
    // existing table does nothing instead of failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so an insert with
    // a null id gets a new id assigned.
    db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\""
        + " (" + //
        "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
        "\"TITLE\" TEXT," + // 1: title
        "\"SUB_TITLE\" TEXT," + // 2: subtitle
        "\"COVER_SMALL\" TEXT," + // 3:cover small
        "\"COVER_MIDDLE\" TEXT," + // 4:cover middle
        "\"COVER_LARGE\" TEXT," + //5:cover large
        "\"ANNOUNCER\" TEXT," + //6:announcer
        "\"PLAY_COUNT\" INTEGER NOT NULL ," + // 7:play_count
        "\"INCLUDE_TRACK_COUNT\" INTEGER NOT NULL ," + // 8:include_track_count
        "\"IS_SUBSCRIBED\" INTEGER NOT NULL ," + //9:is subscribed
        "\"COUNTRY\" TEXT," + // 10:country
        "\"IS_LOCAL_TRACKS_REVERSED\" INTEGER NOT NULL ," +  // 11:is local tracks reversed
        "\"IS_FREE\" INTEGER NOT NULL ," +  // 12:is free
        "\"PAID_UNTIL\" INTEGER NOT NULL ," +// 13:paid until
        "\"FILTER\" INTEGER NOT NULL );"); // 14:filter type
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(Database db, boolean ifExists) {
    // With ifExists false, the statement fails when the table is missing.
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
    db.execSQL(sql);
  }

  /**
   * Bind indices are one-based, so each column binds at its ordinal plus one; this overload and
   * the SQLiteStatement one below must stay identical.
   */
  @Override
  protected final void bindValues(DatabaseStatement stmt, AlbumEntity entity) {
    // Statements can be reused across entities, so bindings are cleared first; a null field that
    // is then skipped stays NULL instead of keeping the previous entity's value.
    stmt.clearBindings();

    // A null id is left unbound, which stores NULL and lets SQLite assign the key on insert.
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(2, title);
    }

    String subtitle = entity.getSubTitle();
    if (subtitle != null) {
      stmt.bindString(3, subtitle);
    }
    String coverSmall = entity.getCoverSmall();
    if (coverSmall != null) {
      stmt.bindString(4, coverSmall);
    }

    String coverMiddle = entity.getCoverMiddle();
    if (coverMiddle != null) {
      stmt.bindString(5, coverMiddle);
    }

    String coverLarge = entity.getCoverLarge();
    if (coverLarge != null) {
      stmt.bindString(6, coverLarge);
    }

    String announcer = entity.getAnnouncer();
    if (announcer != null) {
      stmt.bindString(7, announcer);
    }

    // Counts, subscription state, paid-until and filter are primitives and are always bound,
    // matching their NOT NULL columns.
    stmt.bindLong(8, entity.getPlayCount());
    stmt.bindLong(9, entity.getIncludeTrackCount());
    stmt.bindLong(10, entity.getIsSubscribed());
    String country = entity.getCountry();
    if (country != null) {
      stmt.bindString(11, country);
    }
    // Booleans are stored as 1 for true and 0 for false; readEntity turns any non-zero value back
    // into true.
    stmt.bindLong(12, entity.isLocalTracksReversed() ? 1 : 0);
    stmt.bindLong(13, entity.isFree() ? 1 : 0);
    stmt.bindLong(14, entity.getPaidUntil());
    stmt.bindLong(15, entity.getFilter());

  }

  /**
   * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement type.
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, AlbumEntity entity) {
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(2, title);
    }

    String subtitle = entity.getSubTitle();
    if (subtitle != null) {
      stmt.bindString(3, subtitle);
    }
    String coverSmall = entity.getCoverSmall();
    if (coverSmall != null) {
      stmt.bindString(4, coverSmall);
    }

    String coverMiddle = entity.getCoverMiddle();
    if (coverMiddle != null) {
      stmt.bindString(5, coverMiddle);
    }

    String coverLarge = entity.getCoverLarge();
    if (coverLarge != null) {
      stmt.bindString(6, coverLarge);
    }

    String announcer = entity.getAnnouncer();
    if (announcer != null) {
      stmt.bindString(7, announcer);
    }

    stmt.bindLong(8, entity.getPlayCount());
    stmt.bindLong(9, entity.getIncludeTrackCount());
    stmt.bindLong(10, entity.getIsSubscribed());
    String country = entity.getCountry();
    if (country != null) {
      stmt.bindString(11, country);
    }
    stmt.bindLong(12, entity.isLocalTracksReversed() ? 1 : 0);
    stmt.bindLong(13, entity.isFree() ? 1 : 0);
    stmt.bindLong(14, entity.getPaidUntil());
    stmt.bindLong(15, entity.getFilter());

  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset is the position of this entity's first column in the cursor, so the key is read at
    // offset plus 0, and a NULL id becomes null.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public AlbumEntity readEntity(Cursor cursor, int offset) {
    // Arguments go to the AlbumEntity constructor in column order; nullable text columns are
    // checked with isNull, while NOT NULL columns are read directly.
    AlbumEntity entity = new AlbumEntity( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subtitle
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover_small
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover_middle
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_large
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // announcer
        cursor.getLong(offset + 7), // play_count
        cursor.getLong(offset + 8), // include_track_count
        cursor.getInt(offset + 9), // is_subscribed
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // country
        cursor.getShort(offset + 11) != 0, // is_local_tracks_reversed
        cursor.getShort(offset + 12) != 0, // is_free
        cursor.getLong(offset + 13), // paid_until
        cursor.getInt(offset + 14) //filter
    );
    return entity;
  }

  /**
   * Fills an existing entity in place from the same offsets as the constructor-based readEntity,
   * so the two must change together.
   */
  @Override
  public void readEntity(Cursor cursor, AlbumEntity entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setSubTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setCoverSmall(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setCoverMiddle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setCoverLarge(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setAnnouncer(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setPlayCount(cursor.getLong(offset + 7));
    entity.setIncludeTrackCount(cursor.getLong(offset + 8));
    entity.setIsSubscribed(cursor.getInt(offset + 9));

    entity.setCountry(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    // getShort(...) != 0 reads the stored 0 or 1; a stored 2 would also read as true.
    entity.setLocalTracksReversed(cursor.getShort(offset + 11) != 0);
    entity.setFree(cursor.getShort(offset + 12) != 0);
    entity.setPaidUntil(cursor.getLong(offset + 13));
    entity.setFilter(cursor.getInt(offset + 14));
  }

  /**
   * Called after an insert with SQLite's row id; because _id is an alias of rowid, this is the
   * primary key, and it is written into the entity.
   */
  @Override
  protected final Long updateKeyAfterInsert(AlbumEntity entity, long rowId) {
    entity.setId(rowId);
    return rowId;
  }

  /**
   * Returns null for a null entity instead of throwing.
   */
  @Override
  public Long getKey(AlbumEntity entity) {
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  /**
   * True only when the id is non-null, which holds after an insert through updateKeyAfterInsert or
   * after a read.
   */
  @Override
  public boolean hasKey(AlbumEntity entity) {
    return entity.getId() != null;
  }

  /**
   * Returning true lets greenDAO issue UPDATE statements for these entities.
   */
  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
