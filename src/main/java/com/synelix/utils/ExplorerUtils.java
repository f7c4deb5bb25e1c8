package com.synelix.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Fills the MUSIC table from the media store or from the files on external storage, and turns its
 * rows and files into items.
 */
public class ExplorerUtils {

    /**
     * Inserts every audio file the media store knows, then returns the stored songs matching key.
     * A null cursor (no store) only returns what is already stored.
     */
    public static ArrayList<ItemModel> getMusic(Context context, String key) {
        Cursor fCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION}, null, null, null);
        if (fCursor != null) {
            while (fCursor.moveToNext()) {
                ItemModel fItem = new ItemModel();
                fItem.mDir = fCursor.getString(1);
                fItem.mName = fCursor.getString(2);
                fItem.mDisplayName = fCursor.getString(3);
                fItem.mAlbum = fCursor.getString(4);
                fItem.mArtist = fCursor.getString(5);
                // getLong gives 0 for a missing duration, so insertMusic can parse the text.
                fItem.mTime = "" + fCursor.getLong(6);
                // The store keeps genres apart; a song's genre is the first one listed for it.
                Cursor fGenre = context.getContentResolver().query(MediaStore.Audio.Genres
                                .getContentUriForAudioId("external", fCursor.getInt(0)),
                        new String[]{MediaStore.Audio.Genres.NAME}, null, null, null);
                if (fGenre != null) {
                    if (fGenre.moveToFirst()) {
                        fItem.mGenres = fGenre.getString(0);
                    }
                    fGenre.close();
                }
                Globals.getInstance().mDatabase.insertMusic(fItem);
            }
            fCursor.close();
        }
        return Globals.getInstance().mDatabase.getMusics(key);
    }

    /**
     * Walks the whole external storage for music files, inserts them, then returns the stored songs
     * matching key.
     */
    public static ArrayList<ItemModel> getMusicFromStorage(String key) {
        findMusic(new File(KeyUtils.SDCARD_PATH));
        return Globals.getInstance().mDatabase.getMusics(key);
    }

    private static void findMusic(File fDir) {
        // listFiles gives null for a folder that cannot be read.
        File[] fFiles = fDir.listFiles();
        if (fFiles == null) {
            return;
        }
        for (File fFile : fFiles) {
            if (fFile.isDirectory()) {
                findMusic(fFile);
            } else {
                String fName = fFile.getName().toUpperCase(Locale.US);
                for (String fType : KeyUtils.MUSIC_TYPE) {
                    if (fName.endsWith(fType)) {
                        insertAudioDetails(fFile);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the file's tags and inserts it. A missing title falls back to the file name and an
     * unreadable file or duration to "0".
     */
    public static void insertAudioDetails(File fFile) {
        ItemModel fItem = new ItemModel();
        fItem.mDir = fFile.getPath();
        fItem.mName = fFile.getName();
        fItem.mTime = "0";
        MediaMetadataRetriever fRetriever = new MediaMetadataRetriever();
        try {
            fRetriever.setDataSource(fItem.mDir);
            fItem.mDisplayName = fRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            fItem.mArtist = fRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            fItem.mAlbum = fRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            fItem.mGenres = fRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            fItem.mTime = "" + Long.parseLong(fRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ignored) {
        }
        // release declares an IOException on newer SDKs.
        try {
            fRetriever.release();
        } catch (Exception ignored) {
        }
        if (fItem.mDisplayName == null) {
            fItem.mDisplayName = fItem.mName;
        }
        Globals.getInstance().mDatabase.insertMusic(fItem);
    }

    /**
     * One MUSIC row, columns in the order of Database.createTable: path, name, display name,
     * album, artist, genre, folder, duration. It only reads the cursor, which the caller moves.
     */
    public static ItemModel getItemsFromCursor(Cursor fCursor) {
        ItemModel fItem = getItemFromFile(new File(fCursor.getString(0)));
        fItem.mName = fCursor.getString(1);
        fItem.mDisplayName = fCursor.getString(2);
        fItem.mAlbum = fCursor.getString(3);
        fItem.mArtist = fCursor.getString(4);
        fItem.mGenres = fCursor.getString(5);
        fItem.mTime = Utils.convertMillisecondToHours(fCursor.getLong(7));
        return fItem;
    }

    /**
     * A song item for the file with its size and dates, or null when the file does not exist.
     */
    public static ItemModel getItemFromFile(File fFile) {
        if (!fFile.exists()) {
            return null;
        }
        ItemModel fItem = new ItemModel();
        fItem.mMusicType = 0;
        fItem.mDir = fFile.getPath();
        fItem.mName = fFile.getName();
        fItem.mDisplayName = fFile.getName();
        fItem.mImageId = R.drawable.ic_music_black;
        fItem.mType = KeyUtils.MUSIC;
        // The colour follows the path, so a song keeps it from one list to the next.
        fItem.mColor = (fItem.mDir.hashCode() & 0x7fffffff) % KeyUtils.Color_Bar.length;
        long fLength = fFile.length();
        fItem.mSize = fLength < 1048576 ? fLength / 1024 + " KB"
                : String.format(Locale.US, "%.2f MB", fLength / 1048576f);
        // Java reads no creation date, so both dates show the last change.
        fItem.mDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(fFile.lastModified()));
        fItem.mModified = fItem.mDate;
        return fItem;
    }

    /**
     * The position of the first item for each upper-case first letter of mDisplayName, in list
     * order.
     */
    public static HashMap<String, Integer> calculateIndexesForName(ArrayList<ItemModel> fItems) {
        HashMap<String, Integer> fMapIndex = new LinkedHashMap<>();
        for (int i = 0; i < fItems.size(); i++) {
            String fName = fItems.get(i).mDisplayName;
            if (fName != null && fName.length() > 0) {
                String fIndex = fName.substring(0, 1).toUpperCase(Locale.US);
                if (!fMapIndex.containsKey(fIndex)) {
                    fMapIndex.put(fIndex, i);
                }
            }
        }
        return fMapIndex;
    }
}
