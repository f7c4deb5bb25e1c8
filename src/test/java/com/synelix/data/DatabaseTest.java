/*
 * Checks the shared Database against real song files. setUp creates the tables, writes a two-song
 * library and scans it, and each test then calls insert, query and delete methods and compares the
 * rows they return. The names helper reduces a result list to display names, adding a group's row
 * count, so each assertion compares a short list of strings.
 */
package com.synelix.data;

import com.synelix.AppTestBase;
import com.synelix.model.ItemModel;
import com.synelix.utils.ExplorerUtils;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTestBase {
    private Database db;
    private File a, b;

    @Before
    public void setUp() throws Exception {
        Globals.initData(RuntimeEnvironment.getApplication());
        db = Globals.getInstance().mDatabase;
        // The order is tables, then files, then the scan, so the scan stores both songs that the
        // queries test later expects.
        db.createTable();
        // The last argument is a duration in milliseconds. 119999 is one below two minutes and
        // 120000 is exactly two minutes, so only Alpha counts as a mini track.
        a = song("Music/A/a.mp3", "Alpha", "Ann", "One", "Rock", 119999);
        b = song("Music/B/b.mp3", "Beta", "Bob", "One", "Pop", 120000);
        ExplorerUtils.getMusicFromStorage("");
    }

    private static List<String> names(List<ItemModel> items) {
        List<String> out = new ArrayList<>();
        // Rows with mMusicType 1 are group rows whose mSize holds their count, so artist Ann with
        // one song becomes Ann:1. Song rows give the bare name.
        for (ItemModel i : items) out.add(i.mDisplayName + (i.mMusicType == 1 ? ":" + i.mSize : ""));
        return out;
    }

    /** A favourite path is stored once, found, listed as an item built from its file, removed. */
    @Test
    public void favourites() {
        db.insertFav(a.getPath(), "a");
        // The repeated insert checks that a path already stored is not added a second time.
        db.insertFav(a.getPath(), "a");
        // This path has no file behind it, so getFav leaves it out and returns a single entry.
        db.insertFav(new File(a.getParent(), "gone.mp3").getPath(), "gone");
        assertTrue(db.isFavExist(a.getPath()));
        ArrayList<ItemModel> favs = db.getFav(RuntimeEnvironment.getApplication());
        assertEquals(1, favs.size());
        assertEquals(a.getPath(), favs.get(0).mDir);
        assertEquals("a.mp3", favs.get(0).mName);
        assertEquals(KeyUtils.MUSIC, favs.get(0).mType);
        // Deletion uses the row id from getFav, not the path.
        db.deleteFav(favs.get(0).mId);
        assertFalse(db.isFavExist(a.getPath()));
        assertEquals(0, db.getFav(RuntimeEnvironment.getApplication()).size());
    }

    /** Groups count their rows (FOLDER shows the last segment), mini tracks are under 2 min, reads prune missing files, group delete. */
    @Test
    public void queries() {
        assertEquals(List.of("Ann:1", "Bob:1"), names(db.getMusicTypes(KeyUtils.ARTIST, "")));
        assertEquals(List.of("One:2"), names(db.getMusicTypes(KeyUtils.ALBUM, "")));
        List<ItemModel> folders = db.getMusicTypes(KeyUtils.FOLDER, "");
        assertEquals(List.of("A:1", "B:1"), names(folders));
        assertEquals(a.getParent(), folders.get(0).mDir);
        assertEquals(List.of("Alpha"), names(db.getMiniTracks("")));
        // The filter matches part of a name: et matches Beta and not Alpha.
        assertEquals(List.of("Beta"), names(db.getMusics("et")));
        // Only the file is removed and the database is left alone, so the reads that follow show
        // that songs with missing files are pruned.
        assertTrue(b.delete());
        assertEquals(List.of("Alpha"), names(db.getMusics("")));
        assertEquals(List.of("Ann:1"), names(db.getMusicTypes(KeyUtils.ARTIST, "")));
        // After the prune Ann's song is the only one left, so deleting her group empties the
        // library.
        db.deleteStyle(KeyUtils.ARTIST, "Ann");
        assertEquals(0, db.getMusics("").size());
    }

    /** Playlists: no duplicate entries, remove one, rename, remove ALL. */
    @Test
    public void playlists() {
        db.insertPlaylist("P", a.getPath());
        db.insertPlaylist("P", a.getPath());
        db.insertPlaylist("P", b.getPath());
        db.insertPlaylist("Q", a.getPath());
        // P counts 2 because the repeated a is ignored and b is added. Names come back sorted.
        assertEquals(List.of("P:2", "Q:1"), names(db.getPlaylists("")));
        assertEquals(List.of("Alpha", "Beta"), names(db.getPlaylist("P", "")));
        db.deletePlaylist("P", a.getPath());
        assertEquals(List.of("Beta"), names(db.getPlaylist("P", "")));
        db.updateRenamePlaylist("P", "R");
        assertEquals(List.of("Q:1", "R:1"), names(db.getPlaylists("")));
        // The ALL path removes the whole playlist instead of one entry.
        db.deletePlaylist("R", "ALL");
        assertEquals(List.of("Q:1"), names(db.getPlaylists("")));
    }
}
