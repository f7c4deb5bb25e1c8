/*
 * Keeps a single SQLite file, explorer.db, behind a lazily created singleton and provides reads
 * and writes on four tables: favourites, the music library, recent entries and playlist
 * memberships. openOrCreateLocalDatabase must run before any other method, because every query
 * goes through mLocalDatabase, which starts null. Queries are built as strings, with single quotes
 * doubled in user values. The track read methods turn each MUSIC row into an ItemModel and delete
 * rows whose file is no longer on disk, so a read can also shrink the table. Grouped queries
 * return summary items that carry a name and a row count instead of tracks.
 */
package com.synelix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.ExplorerUtils;
import com.synelix.utils.KeyUtils;

import java.io.File;
import java.util.ArrayList;

import static com.synelix.utils.KeyUtils.ALBUM;
import static com.synelix.utils.KeyUtils.ARTIST;
import static com.synelix.utils.KeyUtils.DISPLAY_NAME;
import static com.synelix.utils.KeyUtils.DURATION;
import static com.synelix.utils.KeyUtils.FAVOURITE;
import static com.synelix.utils.KeyUtils.FOLDER;
import static com.synelix.utils.KeyUtils.GENRE;
import static com.synelix.utils.KeyUtils.ID;
import static com.synelix.utils.KeyUtils.MUSIC;
import static com.synelix.utils.KeyUtils.NAME;
import static com.synelix.utils.KeyUtils.PATH;
import static com.synelix.utils.KeyUtils.PLAYLISTS;
import static com.synelix.utils.KeyUtils.RECENTS;

public class Database {
    private SQLiteDatabase mLocalDatabase = null;
    private static Database sInstance = null;

    /**
     * Synchronized so two threads cannot each build an instance; the first call creates it and
     * later calls return the same object.
     */
    public static synchronized Database getInstance() {
        if (sInstance == null) {
            sInstance = new Database();
        }
        return sInstance;
    }

    public void openOrCreateLocalDatabase(Context fCon) {
        mLocalDatabase = fCon.openOrCreateDatabase("explorer.db",
                Context.MODE_PRIVATE, null);
    }

    public void closeDatabase() {
        mLocalDatabase.close();
    }

    /**
     * Plain CREATE TABLE statements, so this throws SQLiteException when a table already exists.
     * MUSIC has ID as its first column, which the read loops rely on when they take column 0 as
     * the file path.
     */
    public void createTable() {
        String fsql = "CREATE TABLE " + FAVOURITE + " (" + ID + " INTEGER ,";
        fsql += PATH + " TEXT , ";
        fsql += NAME + " TEXT)";
        mLocalDatabase.execSQL(fsql);

        fsql = "CREATE TABLE " + MUSIC + " (" + ID + " TEXT ,";
        fsql += NAME + " TEXT , ";
        fsql += DISPLAY_NAME + " TEXT , ";
        fsql += ALBUM + " TEXT , ";
        fsql += ARTIST + " TEXT , ";
        fsql += GENRE + " TEXT , ";
        fsql += FOLDER + " TEXT , ";
        fsql += DURATION + " LONG)";
        mLocalDatabase.execSQL(fsql);

        fsql = "CREATE TABLE " + RECENTS + " (" + ID + " TEXT ,";
        fsql += DURATION + " LONG)";
        mLocalDatabase.execSQL(fsql);

        fsql = "CREATE TABLE " + PLAYLISTS + " (" + ID + " TEXT ,";
        fsql += NAME + " TEXT)";
        mLocalDatabase.execSQL(fsql);
    }

    /**
     * Returns true whenever the MUSIC query runs, even on an empty table; a missing table makes
     * rawQuery throw, which leaves the result false.
     */
    public boolean isDataExist() {
        Cursor fCursor = null;
        boolean fTag = false;
        try {
            String fsql = "SELECT * FROM " + MUSIC;
            fCursor = mLocalDatabase.rawQuery(fsql, null);
            fCursor.moveToFirst();
            fCursor.close();
            fTag = true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return fTag;
    }

    /**
     * Paths already stored are skipped; otherwise ids grow from the current maximum, e.g. a
     * maximum of 3 gives the new row id 4.
     */
    public void insertFav(String path, String name) {
        if (!isFavExist(path)) {
            ContentValues fValues = new ContentValues();
            fValues.put(ID, getMaxId(FAVOURITE) + 1);
            fValues.put(PATH, path);
            fValues.put(NAME, name);
            mLocalDatabase.insert(FAVOURITE, null, fValues);
        }
    }

    /**
     * Each PLAYLISTS row links a playlist key in ID to one track id in NAME; this method stores
     * the same pair only once.
     */
    public void insertPlaylist(String path, String name) {
        if (!isPlayListExist(path, name)) {
            ContentValues fValues = new ContentValues();
            fValues.put(ID, path);
            fValues.put(NAME, name);
            mLocalDatabase.insert(PLAYLISTS, null, fValues);
        }
    }

    /**
     * Upserts by path: an existing row only gets its DURATION replaced, so repeated calls keep one
     * row per path.
     */
    public void insertRecent(String path, long duration) {
        ContentValues fValues = new ContentValues();
        fValues.put(DURATION, duration);
        if (!isIdExist(RECENTS, path)) {
            fValues.put(ID, path);
            mLocalDatabase.insert(RECENTS, null, fValues);
        } else {
            // The path is embedded with quotes doubled, e.g. it's becomes 'it''s' inside the WHERE
            // clause.
            mLocalDatabase.update(RECENTS, fValues,
                    ID + " = '" + path.replace("'", "''") + "'", null);
        }
    }

    /**
     * The track path is the row id, and its parent directory fills FOLDER, e.g. /music/a/x.mp3
     * gives /music/a. mTime must parse as a long, or NumberFormatException is thrown before
     * anything is written.
     */
    public void insertMusic(ItemModel fItem) {
        if (!isIdExist(MUSIC, fItem.mDir)) {
            ContentValues fValues = new ContentValues();
            fValues.put(ID, fItem.mDir);
            fValues.put(NAME, fItem.mName);
            fValues.put(DISPLAY_NAME, fItem.mDisplayName);
            fValues.put(ALBUM, fItem.mAlbum);
            fValues.put(ARTIST, fItem.mArtist);
            fValues.put(GENRE, fItem.mGenres);
            fValues.put(FOLDER, new File(fItem.mDir).getParent());
            fValues.put(DURATION, Long.parseLong(fItem.mTime));
            mLocalDatabase.insert(MUSIC, null, fValues);
        }
    }

    /**
     * Returns tracks whose display name contains key, sorted by display name; an empty key matches
     * every row that has a display name. Rows whose file is gone are deleted from MUSIC as the
     * cursor walks on, and they are left out of the result.
     */
    public ArrayList<ItemModel> getMusics(String key) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        Cursor fCursor = null;
        String fKeyword = key.replace("'", "''");
        String fsql = "SELECT * FROM " + MUSIC + " where " + DISPLAY_NAME
                + " like '%" + fKeyword + "%' order by " + DISPLAY_NAME;
        fCursor = mLocalDatabase.rawQuery(fsql, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            String fPath = fCursor.getString(0);
            if (fPath != null) {
                if (new File(fPath).exists()) {
                    fItems.add(ExplorerUtils.getItemsFromCursor(fCursor));
                } else {
                    deleteTable(MUSIC, fPath);
                }
            }
            fCursor.moveToNext();
        }
        fCursor.close();
        return fItems;
    }


    public ArrayList<ItemModel> getRecents(String key) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        Cursor fCursor = null;
        String fKeyword = key.replace("'", "''");
        // Joins RECENTS to MUSIC on ID and orders by the stored RECENTS value, largest first;
        // selecting only m.* keeps column 0 as the track path.
        String fsql = "select m.* from " + RECENTS + " r," + MUSIC
                + " m where r." + ID + "=m." + ID + " and m." + DISPLAY_NAME
                + " like '%" + fKeyword + "%' order by r." + DURATION + " desc";
        fCursor = mLocalDatabase.rawQuery(fsql, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            String fPath = fCursor.getString(0);
            if (fPath != null) {
                if (new File(fPath).exists()) {
                    fItems.add(ExplorerUtils.getItemsFromCursor(fCursor));
                } else {
                    deleteTable(MUSIC, fPath);
                }
            }
            fCursor.moveToNext();
        }
        fCursor.close();

        return fItems;
    }


    public ArrayList<ItemModel> getPlaylists(String key) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        Cursor fCursor = null;
        String fKeyword = key.replace("'", "''");
        // One summary item per playlist key, with the number of member rows in mSize; no file
        // check happens here.
        String fsql = "select " + ID + ", count(" + ID + ")  from " + PLAYLISTS + " where " + ID + " like '%" + fKeyword + "%'"
                + " group by " + ID + " order by " + ID;
        fCursor = mLocalDatabase.rawQuery(fsql, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            ItemModel fItem = new ItemModel();
            fItem.mMusicType = 1;
            fItem.mName = fCursor.getString(0);
            fItem.mDisplayName = fCursor.getString(0);
            fItem.mDir = fItem.mDisplayName;
            fItem.mSize = fCursor.getString(1);
            fItem.mImageId = R.drawable.ic_folder1;
            fItem.mType = KeyUtils.MUSIC;
            fItems.add(fItem);
            fCursor.moveToNext();
        }
        fCursor.close();

        return fItems;
    }


    public ArrayList<ItemModel> getPlaylist(String id, String key) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        Cursor fCursor = null;
        String fKeyword = key.replace("'", "''");
        String fId = id.replace("'", "''");
        // Members of playlist id: the NAME of each PLAYLISTS row is matched against a MUSIC ID.
        String fsql = "select m.* from " + PLAYLISTS + " r," + MUSIC + " m where r." + NAME + "=m." + ID + " and r."
                + ID + " = '" + fId + "' and m." + DISPLAY_NAME + " like '%"
                + fKeyword + "%' order by m." + DISPLAY_NAME;
        fCursor = mLocalDatabase.rawQuery(fsql, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            String fPath = fCursor.getString(0);
            if (fPath != null) {
                if (new File(fPath).exists()) {
                    fItems.add(ExplorerUtils.getItemsFromCursor(fCursor));
                } else {
                    deleteTable(MUSIC, fPath);
                }
            }
            fCursor.moveToNext();
        }
        fCursor.close();
        return fItems;
    }

    /**
     * An empty key scans the whole table. The loop overwrites fItem for each existing file, so the
     * result is the last one in descending display-name order. Any exception is swallowed, and the
     * method returns whatever fItem held, which is null if no existing file was reached.
     */
    public ItemModel getMusic(String key) {
        Cursor fCursor;
        ItemModel fItem = null;
        String fsql = "SELECT * FROM " + MUSIC;
        if (!key.equals("")) {
            fsql += " where " + ID + " = '" + key.replace("'", "''") + "'";
        }
        fsql += " order by " + DISPLAY_NAME + " desc";
        try {
            fCursor = mLocalDatabase.rawQuery(fsql, null);
            fCursor.moveToFirst();
            while (!fCursor.isAfterLast()) {
                String fPath = fCursor.getString(0);
                if (fPath != null) {
                    if (new File(fPath).exists()) {
                        fItem = ExplorerUtils.getItemsFromCursor(fCursor);
                    } else {
                        deleteTable(MUSIC, fPath);
                    }
                }
                fCursor.moveToNext();
            }
            fCursor.close();
        } catch (Exception ignored) {
        }

        return fItem;
    }

    public ArrayList<ItemModel> getMiniTracks(String key) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        Cursor fCursor;
        String fKeyword = key.replace("'", "''");
        // Keeps tracks whose stored DURATION is below 120000 and whose display name contains key.
        String fsql = "SELECT * FROM " + MUSIC + " where " + DURATION
                + " < 120000 and " + DISPLAY_NAME + " like '%" + fKeyword
                + "%' order by " + DISPLAY_NAME;
        fCursor = mLocalDatabase.rawQuery(fsql, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            String fPath = fCursor.getString(0);
            if (fPath != null) {
                if (new File(fPath).exists()) {
                    fItems.add(ExplorerUtils.getItemsFromCursor(fCursor));
                } else {
                    deleteTable(MUSIC, fPath);
                }
            }
            fCursor.moveToNext();
        }
        fCursor.close();
        return fItems;
    }

    /**
     * type names the MUSIC column to match exactly, e.g. ARTIST with key set to one artist's name;
     * word then filters by display name.
     */
    public ArrayList<ItemModel> getItemFromType(String type, String key, String word) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        String fKeyword = word.replace("'", "''");
        String fType = type.replace("'", "''");
        String fKey = key.replace("'", "''");
        Cursor fCursor = mLocalDatabase.rawQuery("select *  from " + MUSIC + " where "
                + fType + "='" + fKey + "' and " + DISPLAY_NAME + " like '%"
                + fKeyword + "%'  order by " + DISPLAY_NAME, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            String fPath = fCursor.getString(0);
            if (fPath != null) {
                if (new File(fPath).exists()) {
                    fItems.add(ExplorerUtils.getItemsFromCursor(fCursor));
                } else {
                    deleteTable(MUSIC, fPath);
                }
            }
            fCursor.moveToNext();
        }
        fCursor.close();
        return fItems;
    }

    public ArrayList<ItemModel> getMusicTypes(String key, String word) {
        String fKeyword = word.replace("'", "''");
        String fType = key.replace("'", "''");
        ArrayList<ItemModel> fItems = new ArrayList<>();
        // Groups MUSIC by the column named in key, giving one item per distinct value with its
        // track count in mSize.
        String fsql = "select " + fType + ", count(" + fType + ")  from " + MUSIC + " where " + fType + " like '%" + fKeyword + "%'"
                + " group by " + fType + " order by " + fType;
        Cursor fCursor = mLocalDatabase.rawQuery(fsql, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            ItemModel fItem = new ItemModel();
            fItem.mMusicType = 1;
            fItem.mName = fCursor.getString(0);
            // For FOLDER the stored value is a full directory path, so only its last segment is
            // shown, e.g. /music/rock shows rock, while mDir keeps the full path.
            if (!fType.equals(FOLDER)) {
                fItem.mDisplayName = fCursor.getString(0);
                fItem.mDir = fItem.mDisplayName;
            } else {
                fItem.mDisplayName = new File(fCursor.getString(0)).getName();
                fItem.mDir = fItem.mName;
            }
            fItem.mSize = fCursor.getString(1);
            fItem.mImageId = R.drawable.ic_folder1;
            fItem.mType = KeyUtils.MUSIC;
            fItems.add(fItem);
            fCursor.moveToNext();
        }
        fCursor.close();
        return fItems;
    }

    public ArrayList<ItemModel> getFav(Context fCon) {
        ArrayList<ItemModel> fItems = new ArrayList<>();
        Cursor fCursor = mLocalDatabase.rawQuery("SELECT * FROM " + FAVOURITE,
                null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            // Column 1 is PATH. Entries for which getItemFromFile returns null are dropped from
            // the result but stay in the table, and mId keeps the stored id for deleteFav.
            ItemModel fItem = ExplorerUtils.getItemFromFile(new File(fCursor
                    .getString(1)));
            if (fItem != null) {
                fItem.mId = fCursor.getString(0);
                fItems.add(fItem);
            }
            fCursor.moveToNext();
        }
        fCursor.close();
        return fItems;
    }

    public int getMaxId(String key) {
        int fId = 0;
        // Reads the single aggregate row; insertFav adds one to this value to form the next
        // favourite id.
        Cursor fCursor = mLocalDatabase.rawQuery("SELECT MAX(Id) FROM " + key, null);
        fCursor.moveToFirst();
        while (!fCursor.isAfterLast()) {
            fId = fCursor.getInt(0);
            fCursor.moveToNext();
        }
        fCursor.close();
        return fId;
    }

    /**
     * A SQLiteException, such as one from a missing table, counts as not found.
     */
    public boolean isIdExist(String fTable, String fId) {
        try {
            Cursor fCursor = mLocalDatabase.rawQuery("SELECT * FROM " + fTable
                    + " where " + ID + " = '" + fId.replace("'", "''") + "'", null);
            fCursor.moveToFirst();
            if (!fCursor.isAfterLast()) {
                fCursor.close();
                return true;
            }
            fCursor.close();
        } catch (SQLiteException ignored) {
        }
        return false;
    }

    /**
     * Requires an exact match on both the playlist key and the track id.
     */
    public boolean isPlayListExist(String id, String name) {
        String fId = id.replace("'", "''");
        String fName = name.replace("'", "''");
        Cursor fCursor = mLocalDatabase.rawQuery("SELECT * FROM " + PLAYLISTS
                + " where " + ID + " = '" + fId + "' and " + NAME + " = '" + fName + "'", null);
        fCursor.moveToFirst();
        if (!fCursor.isAfterLast()) {
            fCursor.close();
            return true;
        }
        fCursor.close();
        return false;
    }

    /**
     * Matches on PATH, not ID, so insertFav cannot store the same file twice.
     */
    public boolean isFavExist(String fPath) {
        Cursor fCursor = mLocalDatabase.rawQuery("SELECT * FROM " + FAVOURITE
                + " where " + PATH + " = '" + fPath.replace("'", "''") + "'", null);
        fCursor.moveToFirst();
        if (!fCursor.isAfterLast()) {
            fCursor.close();
            return true;
        }
        fCursor.close();
        return false;
    }

    public void deleteFav(String fId) {
        mLocalDatabase.delete(FAVOURITE, ID + " = " + fId, null);
    }

    public void deleteTable(String fTable, String fId) {
        mLocalDatabase.delete(fTable, ID + " = '" + fId.replace("'", "''") + "'", null);
    }

    /**
     * style names the MUSIC column to match, e.g. FOLDER with a directory path removes every track
     * stored under that folder value.
     */
    public void deleteStyle(String style, String fId) {
        mLocalDatabase.delete(MUSIC, style + " = '" + fId.replace("'", "''") + "'", null);
    }

    public void deletePlaylist(String fId, String name) {
        String fWhere = ID + " = '" + fId.replace("'", "''") + "' and " + NAME + " = '" + name.replace("'", "''") + "'";
        // The name ALL removes every member row of the playlist instead of a single pair.
        if (name.equals("ALL")) {
            fWhere = ID + " = '" + fId.replace("'", "''") + "'";
        }
        mLocalDatabase.delete(PLAYLISTS, fWhere, null);
    }

    /**
     * Rows are matched on col and then have fType set to fName, e.g. renaming an artist across all
     * of its tracks. A renamed folder also moves its tracks' paths, which the read loops test on
     * disk.
     */
    public void updateRename(String col, String fId, String fType, String fName) {
        // Runs before the column update below, because it selects tracks by their old FOLDER
        // value, which that update may overwrite. substr is 1-based, so for fId /a/b (length 4) it
        // keeps the path from character 5: /a/b/x.mp3 becomes fName followed by /x.mp3.
        if (col.equals(FOLDER))
            mLocalDatabase.execSQL("UPDATE " + MUSIC + " SET " + ID + " = ? || substr(" + ID + ", ?) WHERE " + FOLDER + " = ?",
                    new Object[]{fName, fId.length() + 1, fId});
        ContentValues fValues = new ContentValues();
        fValues.put(fType, fName);
        mLocalDatabase.update(MUSIC, fValues, col + " = '" + fId.replace("'", "''") + "'", null);
    }

    /**
     * Renames a playlist by rewriting the ID of all its member rows; the track ids in NAME are
     * left untouched.
     */
    public void updateRenamePlaylist(String fId,String fName) {
        ContentValues fValues = new ContentValues();
        fValues.put(ID, fName);
        mLocalDatabase.update(PLAYLISTS, fValues, ID + " = '" + fId.replace("'", "''") + "'", null);
    }
}
