/*
 * A static initializer fills the column catalogue once, at class load, in the order listed, and
 * then derives each column's default text from its type. The cursor needs its column names before
 * MatrixCursor is built, so the constructor first gets them from the static columnsOf. It then
 * reads the same preferences file again to fill its single row. Each cursor holds a copy of the
 * preferences taken at construction, so later edits to the file do not reach it.
 */
package com.ximalaya.ting.himalaya.contentprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two things under one name: the column list of the download database's newtrack table (names,
 * SQL types and defaults, read by DBUtil.updateTableColumn), and the cursor that
 * SharedDataContentProvider answers with: one row holding the values of a preferences file,
 * one column per asked key (all keys, sorted, when none are asked).
 */
public class ColumnSchema extends MatrixCursor {
    /**
     * These are type codes, stored as the values of COLUMN_TYPES and used below to pick defaults;
     * the code shown depends only on the three being distinct.
     */
    public static final int TYPE_INTEGER = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_REAL = 3;

    /** Column name to type, in table order. */
    public static final Map<String, Integer> COLUMN_TYPES;
    /** SQL default text of the columns that have one. */
    public static final Map<String, String> DEFAULT_VALUES;

    static {
        // A LinkedHashMap keeps insertion order, so iterating COLUMN_TYPES gives the columns in
        // the order listed here. A repeated key would keep its first position but take the later
        // type.
        Map<String, Integer> types = new LinkedHashMap<>();
        // the track
        types.put("dataid", TYPE_INTEGER);
        types.put("tracktitle", TYPE_TEXT);
        types.put("tracktags", TYPE_TEXT);
        types.put("trackintro", TYPE_TEXT);
        types.put("longintro", TYPE_TEXT);
        types.put("richintro", TYPE_TEXT);
        types.put("sequenceid", TYPE_TEXT);
        types.put("trackcoverurllarge", TYPE_TEXT);
        types.put("trackcoverurlmiddle", TYPE_TEXT);
        types.put("trackcoverurlsmall", TYPE_TEXT);
        types.put("playurl32", TYPE_TEXT);
        types.put("playurl64", TYPE_TEXT);
        types.put("playurl64m4a", TYPE_TEXT);
        types.put("playurl24m4a", TYPE_TEXT);
        types.put("playpathhq", TYPE_TEXT);
        types.put("playsize32", TYPE_INTEGER);
        types.put("playsize64", TYPE_INTEGER);
        types.put("playsize64m4a", TYPE_TEXT);
        types.put("playsize24m4a", TYPE_TEXT);
        types.put("duration", TYPE_INTEGER);
        types.put("playcount", TYPE_INTEGER);
        types.put("favoritecount", TYPE_INTEGER);
        types.put("commentcount", TYPE_INTEGER);
        types.put("downloadcount", TYPE_INTEGER);
        types.put("ordernum", TYPE_INTEGER);
        types.put("orderpositon", TYPE_INTEGER);
        types.put("orderpositioninalbum", TYPE_INTEGER);
        types.put("source", TYPE_INTEGER);
        types.put("playsource", TYPE_INTEGER);
        types.put("uid", TYPE_INTEGER);
        types.put("createdat", TYPE_INTEGER);
        types.put("updatedat", TYPE_INTEGER);
        types.put("price", TYPE_REAL);
        types.put("discountedprice", TYPE_REAL);
        types.put("free", TYPE_INTEGER);
        types.put("ispaid", TYPE_INTEGER);
        types.put("authorized", TYPE_INTEGER);
        types.put("islike", TYPE_INTEGER);
        types.put("thumb", TYPE_INTEGER);
        types.put("lastplayedmills", TYPE_INTEGER);
        types.put("isautopaused", TYPE_INTEGER);
        // the download
        types.put("downloadurl", TYPE_TEXT);
        types.put("downloadedsavefilepath", TYPE_TEXT);
        types.put("downloadsize", TYPE_INTEGER);
        types.put("downloadedsize", TYPE_INTEGER);
        types.put("downloadstatus", TYPE_INTEGER);
        types.put("downloadtime", TYPE_INTEGER);
        types.put("downloadcreated", TYPE_INTEGER);
        types.put("autodownload", TYPE_INTEGER);
        // the announcer
        types.put("announcerid", TYPE_INTEGER);
        types.put("nickname", TYPE_TEXT);
        types.put("avatarurl", TYPE_TEXT);
        types.put("followercount", TYPE_INTEGER);
        types.put("verified", TYPE_INTEGER);
        // the album
        types.put("albumid", TYPE_INTEGER);
        types.put("albumtitle", TYPE_TEXT);
        types.put("albumcoverurllarge", TYPE_TEXT);
        types.put("albumcoverurlmiddle", TYPE_TEXT);
        types.put("albumcoverurlsmall", TYPE_TEXT);
        types.put("uptodatetime", TYPE_INTEGER);
        types.put("serializestatus", TYPE_INTEGER);
        COLUMN_TYPES = Collections.unmodifiableMap(types);

        // Defaults come from the types: every INTEGER or REAL column gets "0" and TEXT columns get
        // no entry. For example, "price" maps to "0", while "tracktitle" has no default.
        Map<String, String> defaults = new HashMap<>();
        for (Map.Entry<String, Integer> entry : types.entrySet()) {
            if (entry.getValue() == TYPE_INTEGER) {
                defaults.put(entry.getKey(), "0");
            } else if (entry.getValue() == TYPE_REAL) {
                defaults.put(entry.getKey(), "0");
            }
        }
        // This runs after the loop so that it replaces the "0" the loop gave this INTEGER column;
        // swapping the order would leave downloadstatus at "0".
        defaults.put("downloadstatus", "-1");
        DEFAULT_VALUES = Collections.unmodifiableMap(defaults);
    }

    /**
     * Builds a cursor with exactly one row; a null projection means every key in the preferences
     * file.
     */
    public ColumnSchema(Context context, String preferencesName, String[] projection) {
        // columnsOf is static because nothing of this instance can be used before the super call.
        super(columnsOf(context, preferencesName, projection));
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        // The names are read back from the cursor, so the explicit case and the sorted-keys case
        // fill the row the same way.
        String[] columns = getColumnNames();
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Object value = all.get(columns[i]);
            // Each present value becomes text through String.valueOf, so an int 5 becomes "5" and
            // a boolean true becomes "true". A key the file lacks, including a projected name with
            // no entry, gives a null cell.
            row[i] = value == null ? null : String.valueOf(value);
        }
        // With no keys and no projection there are zero columns, and this adds one empty row.
        addRow(row);
    }

    private static String[] columnsOf(Context context, String preferencesName, String[] projection) {
        // An explicit projection is used as given: in its order, with duplicates included.
        if (projection != null) {
            return projection;
        }
        List<String> keys = new ArrayList<>(context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE).getAll().keySet());
        // getAll has no defined key order, so the keys are sorted in String's natural,
        // case-sensitive order ("Z" before "a") to keep the column order repeatable.
        Collections.sort(keys);
        return keys.toArray(new String[0]);
    }
}
