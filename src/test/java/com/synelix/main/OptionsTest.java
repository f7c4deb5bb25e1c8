/*
 * Tests the option menus of LibraryActivity rows and multi-select on a three-song library that
 * spans two artists and two folders. Each action is a chain of clicks: a long press or an icon tap
 * opens an options dialog, pick clicks an entry in the newest dialog and returns the dialog that
 * comes next, and edit fills in a name and presses OK. Results are checked on disk, in the
 * database and in a page's row names, and every click is followed by a 500 ms idle. The 2000dp
 * screen height leaves room for every row, so each row is looked up by adapter position.
 */
package com.synelix.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelix.AppTestBase;
import com.synelix.data.Database;
import com.synelix.libs.utils.Utils;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class OptionsTest extends AppTestBase {
    private LibraryActivity a;
    private File fa, fb, fc;

    @Before
    public void start() throws Exception {
        // Every song lasts 200000 ms. Alpha and Beta share artist Ann and the folder Rock, while
        // Gamma is alone in Jazz under artist Bob.
        fa = song("Music/Rock/a.mp3", "Alpha", "Ann", "X", "Pop", 200000);
        fb = song("Music/Rock/b.mp3", "Beta", "Ann", "X", "Pop", 200000);
        fc = song("Music/Jazz/c.mp3", "Gamma", "Bob", "Y", "Jazz", 200000);
        a = launch();
    }

    private static Database db() {
        return Globals.getInstance().mDatabase;
    }

    private static View row(RecyclerView list, int i) {
        // A position that has no laid-out holder gives null, so this call throws.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private View row(int page, int i) {
        return row((RecyclerView) page(a, page).findViewById(R.id.gridView), i);
    }

    /**
     * Joins every row's name with a trailing comma, for example Alpha,Beta,Gamma, on the songs
     * page.
     */
    private String names(int page) {
        RecyclerView list = page(a, page).findViewById(R.id.gridView);
        String s = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            s += ((TextView) row(list, i).findViewById(R.id.tvName)).getText() + ",";
        return s;
    }

    private void tab(int page) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
        idle(500);
    }

    private static void click(View v) {
        v.performClick();
        idle(500);
    }

    /**
     * Clicks inside the newest dialog and returns whatever dialog is newest afterwards. If nothing
     * new opened, that is the same dialog.
     */
    private Dialog pick(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
        return ShadowDialog.getLatestDialog();
    }

    private Dialog option(int page, int i, int id) {
        row(page, i).findViewById(R.id.tvName).performLongClick();
        return pick(id);
    }

    private static void edit(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.etContent)).setText(text);
        click(d.findViewById(R.id.rlOK));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Picks row i of the playlist dialog; returns the name prompt when "Add playlist" was picked. */
    private Dialog playlist(int i) {
        // The playlist chooser is read from Globals.sVD.mDialog, not from the newest dialog.
        RecyclerView list = Globals.sVD.mDialog.findViewById(R.id.gridView);
        click(row(list, i).findViewById(R.id.tvName));
        return ShadowDialog.getLatestDialog();
    }

    private static void assertIn(String list, File... files) {
        // Both the entry count and each path are checked, so extra entries fail just as missing
        // ones do.
        assertEquals(files.length, db().getPlaylist(list, "").size());
        for (File f : files) assertTrue(list, db().isPlayListExist(list, f.getPath()));
    }

    /** Open with (icon tap), share and properties of a song row; a stale position closes the screen. */
    @Test
    public void songOptions() {
        // Tapping the icon opens the options without a long press. The VIEW intent for the file is
        // carried in EXTRA_INTENT of the started intent.
        click(row(3, 0).findViewById(R.id.imgIcon));
        pick(R.id.tvOpenWith);
        Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(fa), view.getData());
        option(3, 1, R.id.tvShare);
        // Share is started from the application, so its chooser is read from the application's
        // shadow, not the activity's.
        Intent share = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(fb), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Dialog p = option(3, 2, R.id.tvProperties);
        assertEquals(fc.getPath(), text(p, R.id.tvPath));
        assertEquals("0 KB", text(p, R.id.tvSize));
        // Created and modified both show the file's last-modified time, formatted as dd/MM/yyyy
        // HH:mm.
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.US).format(fc.lastModified());
        assertEquals(date, text(p, R.id.tvCreated));
        assertEquals(date, text(p, R.id.tvModified));
        // The event array is the PROPERTIES key followed by two numbers passed as strings, here
        // values that match none of the three rows.
        a.eventCompleted(new String[]{KeyUtils.PROPERTIES, "9", "3"});
        assertTrue(a.isFinishing());
    }

    /** Rename a song's title (DB and row), then delete it: file, row and DB entry go. */
    @Test
    public void songRenameDelete() {
        Dialog d = option(3, 0, R.id.tvRename);
        assertEquals("Alpha", text(d, R.id.etContent));
        edit(d, "Zeta");
        assertEquals("Zeta", db().getMusic(fa.getPath()).mDisplayName);
        // Rows are sorted by name, so the renamed Zeta moves from first to last.
        assertEquals("Beta,Gamma,Zeta,", names(3));
        // After the rename, row 2 is Zeta, the former Alpha, so this deletes fa.
        option(3, 2, R.id.tvDelete);
        assertFalse(fa.exists());
        assertNull(db().getMusic(fa.getPath()));
        assertEquals("Beta,Gamma,", names(3));
    }

    /** On groups: rename an artist for all its songs, delete an artist's files, rename a folder on disk (its songs stay listed). */
    @Test
    public void groupOptions() {
        tab(1);
        // Renaming artist Ann rewrites both of her songs, which can then be found under Anna.
        edit(option(1, 0, R.id.tvRename), "Anna");
        assertEquals(2, db().getItemFromType(KeyUtils.ARTIST, "Anna", "").size());
        assertEquals("Anna,Bob,", names(1));
        // Row 0 is now Anna. Deleting the group removes her two files from disk and leaves
        // Gamma's.
        option(1, 0, R.id.tvDelete);
        assertFalse(fa.exists() || fb.exists());
        assertTrue(fc.exists());
        assertEquals("Bob,", names(1));
        tab(5);
        // Tab 5 is FOLDER, where only Jazz remains. Renaming it moves the directory on disk to a
        // sibling named Blues.
        edit(option(5, 0, R.id.tvRename), "Blues");
        assertFalse(fc.exists());
        assertTrue(new File(fc.getParentFile().getParentFile(), "Blues/c.mp3").exists());
        assertEquals("Blues,", names(5));
        // Opening the renamed folder still lists Gamma under its new path.
        click(row(5, 0).findViewById(R.id.tvName));
        assertEquals("Gamma,", names(5));
    }

    /** Favourites and playlists tab: add to favourite, rename the playlist, remove a song from it (file stays), back ("-1"). */
    @Test
    public void playlistOptions() {
        // Adding to favourite stores the songs in a playlist named Favorite, which is the only row
        // on tab 0.
        option(3, 0, R.id.tvAddToFavorite);
        option(3, 1, R.id.tvAddToFavorite);
        assertIn("Favorite", fa, fb);
        tab(0);
        edit(option(0, 0, R.id.tvRename), "Best");
        assertEquals("Best,", names(0));
        click(row(0, 0).findViewById(R.id.tvName));
        assertEquals("Alpha,Beta,", names(0));
        // Inside the open playlist, delete removes only the entry, so Alpha's file stays on disk.
        option(0, 0, R.id.tvDelete);
        assertTrue(fa.exists());
        assertIn("Best", fb);
        assertEquals("Beta,", names(0));
        // Back from the open playlist stores an empty string for page 0 and lists the playlists
        // again.
        click(page(a, 0).findViewById(R.id.imgBack));
        assertEquals("", Utils.getStringPreferences(a, KeyUtils.SAVE_PAGE + 0));
        assertEquals("Best,", names(0));
    }

    /** Add to playlist (after a delete, whose paths must not leak in): "Add playlist" (the "Addddddddddd" marker) asks a name; an existing one; empty name keeps "New playlist". */
    @Test
    public void addToPlaylist() {
        // Gamma is deleted first, and its path must not reach any later playlist.
        option(3, 2, R.id.tvDelete);
        option(3, 0, R.id.tvAddToPlaylist);
        // While no playlist exists, row 0 of the chooser is Add playlist. Picking it opens a name
        // prompt filled with New playlist.
        Dialog name = playlist(0);
        assertEquals("New playlist", text(name, R.id.etContent));
        edit(name, "Road");
        assertIn("Road", fa);
        option(3, 1, R.id.tvAddToPlaylist);
        // Once Road exists it takes row 0, which moves Add playlist down to row 1.
        assertEquals("Add playlist", ((TextView) row((RecyclerView) Globals.sVD.mDialog.findViewById(R.id.gridView), 1)
                .findViewById(R.id.tvName)).getText().toString());
        playlist(0);
        assertIn("Road", fa, fb);
        option(3, 1, R.id.tvAddToPlaylist);
        // An empty name falls back to New playlist.
        edit(playlist(1), "");
        assertIn("New playlist", fb);
    }

    /** Select mode, row taps, select all / none, then favourite, add to playlist, share and delete on checked rows. */
    @Test
    public void multiSelect() {
        View select = a.findViewById(R.id.imgSelect), bar = a.findViewById(R.id.llSelect);
        click(select);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // In select mode, a tap on a row toggles its check instead of opening it. Row 0 shows its
        // check icon, unchecked.
        click(row(3, 1).findViewById(R.id.tvName));
        assertEquals(View.VISIBLE, row(3, 0).findViewById(R.id.imgCheck).getVisibility());
        assertChecks("un,ic,un,");
        // imgSelectAll toggles: the first press checks all three rows and the second clears them.
        click(a.findViewById(R.id.imgSelectAll));
        assertChecks("ic,ic,ic,");
        click(a.findViewById(R.id.imgSelectAll));
        assertChecks("un,un,un,");
        selectDo(R.id.imgAddToFavorite, 0, 1);
        assertIn("Favorite", fa, fb);
        selectDo(R.id.imgAddToPlaylist, 2);
        // Row 0 of the chooser is now Favorite, so Gamma joins it.
        playlist(0);
        assertIn("Favorite", fa, fb, fc);
        selectDo(R.id.imgShare, 1, 2);
        Intent share = shadowOf(getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The shared uris follow the order of the rows, Beta then Gamma.
        assertEquals(List.of(Uri.fromFile(fb), Uri.fromFile(fc)), uris);
        // Checking rows 0 and 2 deletes fa and fc and leaves only Beta listed.
        selectDo(R.id.imgDelete, 0, 2);
        assertFalse(fa.exists() || fc.exists());
        assertEquals("Beta,", names(3));
    }

    private void selectDo(int action, int... rows) {
        // Select mode is entered only when the bar is hidden, because every finished action leaves
        // select mode.
        if (a.findViewById(R.id.llSelect).getVisibility() == View.GONE) click(a.findViewById(R.id.imgSelect));
        for (int i : rows) click(row(3, i).findViewById(R.id.tvName));
        click(a.findViewById(action));
        assertEquals(View.GONE, a.findViewById(R.id.llSelect).getVisibility());
    }

    private void assertChecks(String expected) {
        String s = "";
        for (int i = 0; i < 3; i++) {
            // Each check icon is identified by the drawable resource it was created from, and
            // anything other than the two known icons is recorded as "?".
            int id = shadowOf(((ImageView) row(3, i).findViewById(R.id.imgCheck)).getDrawable()).getCreatedFromResId();
            s += (id == R.drawable.ic_check ? "ic," : id == R.drawable.ic_un_check ? "un," : "?,");
        }
        assertEquals(expected, s);
    }
}
