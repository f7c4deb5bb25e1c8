/*
 * Drives LibraryActivity end to end under Robolectric. Each test writes song files, launches the
 * screen and then acts as a user would, by clicking, typing, changing tabs, sending intents or
 * pressing back. It then checks tab titles, row texts, preferences and the database. Timed steps
 * advance through idle calls of set lengths, so a check before and after a given delay shows when
 * something happens. Small helpers read a page's list, a view's text and the paths of items, and
 * two() builds the two-song library that most tests start from.
 */
package com.synelix.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synelix.AppTestBase;
import com.synelix.data.Database;
import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTestBase {

    /**
     * Every test reads the same Database held by Globals.
     */
    private static Database db() {
        return Globals.getInstance().mDatabase;
    }

    /**
     * mDir holds the full file path, so this gives the paths of the returned items in order.
     */
    private static List<String> paths(List<ItemModel> items) {
        List<String> out = new ArrayList<>();
        for (ItemModel i : items) out.add(i.mDir);
        return out;
    }

    /**
     * Every page has its own list under the id gridView, so the lookup is scoped to that page's
     * view.
     */
    private static RecyclerView list(LibraryActivity a, int page) {
        return page(a, page).findViewById(R.id.gridView);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Alpha is in the Music folder and Beta is in a sub-folder with an upper-case name and
     * extension, so the scan must recurse and ignore case to find both. Beta's 90000 ms makes it
     * the only mini track.
     */
    private static File two() throws Exception {
        song("Music/a.mp3", "Alpha", "Ann", "One", "Rock", 200000);
        return song("Music/Sub/B.MP3", "Beta", "Bob", "Two", "Pop", 90000);
    }

    /** First start creates the tables, scans external storage (sub-folders, any case), restores a song. */
    @Test
    public void firstStart() throws Exception {
        File b = two();
        // A text file in the scanned folder must be skipped, because the count below stays at two.
        song("Music/note.txt", null, null, null, null, 0);
        LibraryActivity a = launch();
        // The table names are read directly from sqlite_master of explorer.db, independent of the
        // Database class.
        Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("explorer.db", 0, null)
                .rawQuery("select name from sqlite_master where type='table' and name in ('favourite','Music','RECENTS','PLAYLISTS')", null);
        assertEquals(4, c.getCount());
        assertEquals(2, db().getMusics("").size());
        assertNotNull(db().getMusic(b.getPath()));
        // The song saved at start-up must be one of the library's paths.
        String saved = Utils.getStringPreferences(a, KeyUtils.SAVE_SONG);
        assertTrue(paths(db().getMusics("")).contains(saved));
        assertFalse(a.isFinishing());
    }

    /** Tab titles with counts, song and group rows, A-Z index drawn, pull to refresh rescans. */
    @Test
    public void browse() throws Exception {
        two();
        LibraryActivity a = launch();
        // RECENT (1) shows that start-up already puts one song in the recents. ALBUMS counts One
        // and Two, and MINI TRACKS counts only Beta.
        String[] want = {"PLAYLISTS (0)", "ARTISTS (2)", "ALBUMS (2)", "SONGS (2)", "RECENT (1)", "FOLDER (2)",
                "GENRES (2)", "MINI TRACKS (1)"};
        for (int i = 0; i < 8; i++) assertEquals(want[i], title(a, i));
        RecyclerView songs = list(a, 3);
        View row = songs.getChildAt(0);
        assertEquals("Alpha", text(row, R.id.tvName));
        // 200000 ms is 3 min 20 s, so the size text reads 03:20 followed by " - ".
        assertEquals("03:20 - ", text(row, R.id.tvSize));
        assertEquals("Ann", text(row, R.id.tvDate));
        View group = list(a, 2).getChildAt(0);
        assertEquals("One", text(group, R.id.tvName));
        // On a group row, tvDate holds the song count, here the single song of album One.
        assertEquals("1", text(group, R.id.tvDate));
        final List<String> drawn = new ArrayList<>();
        // A canvas that records its drawText calls captures the index letters the list draws: A
        // and B, the first letters of Alpha and Beta.
        songs.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String t, float x, float y, Paint p) {
                drawn.add(t);
            }
        });
        assertEquals(List.of("A", "B"), drawn);
        song("Music/c.mp3", "Gamma", "Cy", "Three", "Jazz", 100000);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(a.findViewById(R.id.swipeRefreshLayout),
                "mListener")).onRefresh();
        idle(100);
        // After the rescan, the song added since launch is counted.
        assertEquals("SONGS (3)", title(a, 3));
    }

    /** The current tab reloads filtered 1 s after typing stops; changing tab clears the text. */
    @Test
    public void search() throws Exception {
        two();
        LibraryActivity a = launch();
        EditText et = a.findViewById(R.id.tvName);
        et.setText("alp");
        // At 900 ms the filter has not run and both songs are still counted. By 1100 ms only Alpha
        // matches alp.
        idle(900);
        assertEquals("SONGS (2)", title(a, 3));
        idle(200);
        assertEquals("SONGS (1)", title(a, 3));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(4);
        assertEquals("", et.getText().toString());
    }

    /** Tapping an artist lists its songs; the page's back button returns to the artists. */
    @Test
    public void openGroup() throws Exception {
        two();
        LibraryActivity a = launch();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle(100);
        list(a, 1).getChildAt(0).findViewById(R.id.tvName).performClick();
        idle(100);
        // While a group is open, the title reads the tab, an underscore and the group name,
        // followed by the group's song count.
        assertEquals("ARTISTS_Ann (1)", title(a, 1));
        View back = page(a, 1).findViewById(R.id.imgBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        idle(100);
        assertEquals("ARTISTS (2)", title(a, 1));
    }

    /** The menu flips the list style and reopens the screen, the old one's clock stopping; HIDE/SHOW toggles the bars. */
    @Test
    public void viewToggles() throws Exception {
        two();
        LibraryActivity a = launch();
        // tvHide hides both bars and changes its own label to SHOW. A second click restores both
        // bars.
        click(a, R.id.tvHide);
        assertEquals(View.GONE, a.findViewById(R.id.rlMiniPlay).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlTopBar).getVisibility());
        assertEquals("SHOW", text(a.getWindow().getDecorView(), R.id.tvHide));
        click(a, R.id.tvHide);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlMiniPlay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlTopBar).getVisibility());
        // Playback starts before the menu tap, so the old screen is destroyed while music is
        // playing.
        click(a, R.id.imgPlay);
        click(a, R.id.imgMenu);
        // The menu stores list style 1 and opens a new LibraryActivity while the current one
        // finishes.
        assertEquals(1, Utils.getIntPreferences(a, KeyUtils.SAVE_LIST));
        assertEquals(LibraryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Once destroyed, the old screen's clock stops, though the music plays on.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
        // Text is written into tvTime after destruction. A marker that survives the 300 ms idle
        // shows that nothing overwrites it.
        TextView time = a.findViewById(R.id.tvTime);
        time.setText("x");
        idle(300);
        assertEquals("x", time.getText().toString());
    }

    /** A VIEW intent with a new audio file adds it to the library and plays it. */
    @Test
    public void openFile() throws Exception {
        two();
        launch();
        // The file is created after the first launch, so only the VIEW intent can bring it into
        // the database.
        File c = song("Download/c.mp3", "Gamma", "Cy", "Three", "Jazz", 100000);
        LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(c))).setup().get();
        // The 500 ms idle gives the intent handling time to add the song and start playback before
        // the checks.
        idle(500);
        assertNotNull(db().getMusic(c.getPath()));
        assertTrue(Globals.getInstance().mediaPlayer.isPlaying());
        assertEquals("Gamma", text(a.getWindow().getDecorView(), R.id.tvSongName));
    }

    /** Another app asks for an audio file; a tapped song goes back to it as a file uri. */
    @Test
    public void pickForAnotherApp() throws Exception {
        two();
        launch();
        LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")).setup().get();
        idle(500);
        list(a, 3).getChildAt(0).findViewById(R.id.tvName).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result holds a file uri built from the song's full path under the storage root.
        assertEquals(Uri.fromFile(new File(KeyUtils.SDCARD_PATH, "Music/a.mp3")), shadowOf(a).getResultIntent().getData());
        assertTrue(a.isFinishing());
        // The pick flag is cleared once the result has been sent.
        assertFalse(Globals.sIsPickup);
    }

    /** Back clears the search, then leaves select mode, then exits only on a second press within 2 s. */
    @Test
    public void backKey() throws Exception {
        two();
        LibraryActivity a = launch();
        EditText et = a.findViewById(R.id.tvName);
        et.setText("x");
        // Each press of back undoes one layer: first the search text, then select mode.
        a.onBackPressed();
        assertEquals("", et.getText().toString());
        click(a, R.id.imgSelect);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSelect).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.llSelect).getVisibility());
        // The first plain press only shows a toast and does not finish the screen.
        a.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // The 2100 ms wait lets the 2 s window lapse. The next press then counts as a first press
        // again, and only the one after it exits.
        idle(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Recents keep the 30 newest: playing a song drops the oldest of 31. */
    @Test
    public void recentsCapped() throws Exception {
        // %02d produces names S00 to S30, which sort in creation order. Each song lasts 1000 ms.
        for (int i = 0; i < 31; i++) song("Music/s" + i + ".mp3", String.format("S%02d", i), "A", "B", "C", 1000);
        LibraryActivity a = launch();
        // The second argument decreases from 100 for s0 to 70 for s30, which makes s30 the oldest
        // of the 31 recents.
        for (int i = 0; i < 31; i++) db().insertRecent(new File(KeyUtils.SDCARD_PATH, "Music/s" + i + ".mp3").getPath(), 100 - i);
        // Row 0 of SONGS is S00, so playing it moves s0 to the top of the recents.
        list(a, 3).getChildAt(0).findViewById(R.id.tvName).performClick();
        idle(100);
        List<String> recents = paths(db().getRecents(""));
        // Replaying one song pushes the recents past their cap. Thirty remain, and s30 is the one
        // dropped.
        assertEquals(30, recents.size());
        assertEquals(Globals.getInstance().mCurrentItem.mDir, recents.get(0));
        assertTrue(recents.get(0).endsWith("s0.mp3"));
        assertFalse(recents.contains(new File(KeyUtils.SDCARD_PATH, "Music/s30.mp3").getPath()));
    }
}
