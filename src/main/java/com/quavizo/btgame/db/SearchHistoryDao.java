/*
 * Stores, lists and deletes search history rows through DbHelper's shared database. Because title
 * is the table's primary key, insert replaces an entry that has the same title, and its newer time
 * puts it first in queryAll.
 */
package com.quavizo.btgame.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the search history table of DbHelper. A title is stored once; searching it
 * again moves it to the top.
 */
public class SearchHistoryDao {

    /**
     * No instances are made: every method is static.
     */
    private SearchHistoryDao() {
    }

    public static void insert(SearchHistory searchHistory) {
        ContentValues values = new ContentValues();
        values.put("title", searchHistory.getTitle());
        values.put("time", searchHistory.getTime());
        values.put("soft_id", searchHistory.getSoft_id());
        // A row with the same title is deleted and the new one inserted, carrying the new time and
        // soft_id.
        DbHelper.getDatabase().insertWithOnConflict(DbHelper.TABLE_SEARCH_HISTORY, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every entry, the most recent first.
     */
    public static List<SearchHistory> queryAll() {
        List<SearchHistory> list = new ArrayList<>();
        Cursor cursor = DbHelper.getDatabase().query(DbHelper.TABLE_SEARCH_HISTORY, null, null, null,
                null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new SearchHistory(cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                        cursor.getString(cursor.getColumnIndexOrThrow("soft_id"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Matches the title exactly; with SQLite's default collation the comparison is case-sensitive.
     */
    public static void delete(String title) {
        DbHelper.getDatabase().delete(DbHelper.TABLE_SEARCH_HISTORY, "title = ?", new String[]{title});
    }

    public static void deleteAll() {
        // A null where clause deletes every row.
        DbHelper.getDatabase().delete(DbHelper.TABLE_SEARCH_HISTORY, null, null);
    }
}
