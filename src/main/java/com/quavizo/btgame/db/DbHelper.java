/*
 * Creates the message and search history tables on first open and, when DB_VERSION rises, drops
 * and recreates both, so an upgrade empties them. insertMessage writes a MessageBean row keyed by
 * mid and then notifies the ConfigManager observers, while loadMessages rebuilds beans from every
 * row, newest first. The read column holds 0 or 1: clearMessages turns each 0 into 1 and
 * getUnreadCount counts the 0 rows. SearchHistoryDao reaches the same database through getDatabase
 * and the table names, while getDownloadCount asks the download manager and never reads the
 * database.
 */
package com.quavizo.btgame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okserver.download.DownloadService;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.model.ConfigManager;

import java.util.ArrayList;

/**
 * The app's SQLite database: the received messages (with their read state) and the search
 * history. The static methods work on one shared helper over the application context.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "btgame.db";
    /**
     * Raising this runs onUpgrade on the next open, which discards every stored message and search
     * history entry.
     */
    private static final int DB_VERSION = 1;

    /**
     * Package-private so that SearchHistoryDao, in the same package, can name the tables.
     */
    static final String TABLE_MESSAGE = "message";
    static final String TABLE_SEARCH_HISTORY = "search_history";

    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creates the helper on first use under the class lock, so all threads share one instance;
     * getWritableDatabase opens the file and runs onCreate when the database does not exist yet.
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            instance = new DbHelper(AppApplication.getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mid as the primary key is what lets insertMessage replace a message that has the same
        // mid.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                + "mid TEXT PRIMARY KEY, add_time INTEGER, msg TEXT, title TEXT, read INTEGER, "
                + "page_type INTEGER, gameid TEXT, newsid TEXT, comment_id INTEGER, "
                + "verify_status INTEGER, extendsX TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SEARCH_HISTORY + " ("
                + "title TEXT PRIMARY KEY, time INTEGER, soft_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
        onCreate(db);
    }

    /**
     * Stores a received message (a message with the same mid is replaced) and tells the
     * ConfigManager observers about it with action 1.
     */
    public static void insertMessage(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("mid", bean.getMid());
        values.put("add_time", bean.getAdd_time());
        values.put("msg", bean.getMsg());
        values.put("title", bean.getTitle());
        values.put("read", bean.getRead());
        values.put("page_type", bean.getPage_type());
        values.put("gameid", bean.getGameid());
        values.put("newsid", bean.getNewsid());
        values.put("comment_id", bean.getComment_id());
        values.put("verify_status", bean.getVerify_status());
        values.put("extendsX", bean.getExtendsX());
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so every column, read
        // included, takes the bean's values.
        getDatabase().insertWithOnConflict(TABLE_MESSAGE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The action is set just before notifying, so observers that read getAction see 1 for this
        // bean.
        bean.setAction(1);
        ConfigManager.getInstance().notifyMessage(bean);
    }

    /**
     * All stored messages, the newest first.
     */
    public static ArrayList<MessageBean> loadMessages() {
        ArrayList<MessageBean> messages = new ArrayList<>();
        Cursor cursor = getDatabase().query(TABLE_MESSAGE, null, null, null, null, null, "add_time DESC");
        try {
            while (cursor.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setMid(cursor.getString(cursor.getColumnIndexOrThrow("mid")));
                bean.setAdd_time(cursor.getLong(cursor.getColumnIndexOrThrow("add_time")));
                bean.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("msg")));
                bean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                bean.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")));
                bean.setPage_type(cursor.getInt(cursor.getColumnIndexOrThrow("page_type")));
                bean.setGameid(cursor.getString(cursor.getColumnIndexOrThrow("gameid")));
                bean.setNewsid(cursor.getString(cursor.getColumnIndexOrThrow("newsid")));
                bean.setComment_id(cursor.getInt(cursor.getColumnIndexOrThrow("comment_id")));
                bean.setVerify_status(cursor.getInt(cursor.getColumnIndexOrThrow("verify_status")));
                bean.setExtendsX(cursor.getString(cursor.getColumnIndexOrThrow("extendsX")));
                messages.add(bean);
            }
        } finally {
            // The finally block closes the cursor even when a getColumnIndexOrThrow call throws
            // for a missing column.
            cursor.close();
        }
        return messages;
    }

    public static void deleteMessage(String mid) {
        // Unlike insertMessage, this tells no observer; an unknown mid deletes nothing.
        getDatabase().delete(TABLE_MESSAGE, "mid = ?", new String[]{mid});
    }

    /**
     * Marks every stored message as read.
     */
    public static void clearMessages() {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // The text argument "0" matches the integer 0 because the column has INTEGER affinity;
        // rows that already hold 1 are left as they are.
        getDatabase().update(TABLE_MESSAGE, values, "read = ?", new String[]{"0"});
    }

    /**
     * The number of stored messages not read yet.
     */
    public static int getUnreadCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE_MESSAGE, "read = ?", new String[]{"0"});
    }

    /**
     * The number of game downloads the download manager keeps (running, paused or finished).
     */
    public static int getDownloadCount() {
        // Counts every task the download manager holds; the database is not read.
        return DownloadService.getDownloadManager().getAllTask().size();
    }
}
