/*
 * Runs the library's dialogs, RSS parser, package helpers and Utils inside a Robolectric activity
 * and checks what they show or return. The dialog tests read the most recent dialog, click a
 * button by view id and require the dialog to close. Listener callbacks are stored in events as
 * lists, so a whole sequence of results can be compared in one assertion. The remaining tests pass
 * fixed inputs and compare return values, covering edge cases such as empty fields, unknown
 * packages and unset preferences.
 */
package com.synelix.libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synelix.libs.custom.CustomDialog;
import com.synelix.libs.custom.LoadingDialog;
import com.synelix.libs.model.ItemModel;
import com.synelix.libs.utils.PackageUtils;
import com.synelix.libs.utils.Utils;
import com.synelix.libs.utils.XMLParser;
import com.synelix.ninexgenlibs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {
    /**
     * One built activity is the context and window for every dialog. JUnit creates a new instance
     * for each test, so events starts empty every time.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<List<Object>> events = new ArrayList<>();

    /**
     * ShadowDialog records the dialog shown last, so every helper acts on the newest one, even one
     * that has already closed.
     */
    private static Dialog last() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) last().findViewById(id)).getText().toString();
    }

    /**
     * A click must also dismiss the dialog. The dialog is returned so a caller can still inspect
     * it afterwards.
     */
    private static Dialog press(int id) {
        Dialog d = last();
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        return d;
    }

    /** Confirm (OK sends {type, data}, Cancel nothing) and edit text (empty field sends the original name). */
    @Test
    public void confirmAndEditDialogs() {
        CustomDialog dialog = new CustomDialog();
        // The listener receives an Object array. Wrapping it as a list lets equals compare whole
        // callbacks.
        dialog.setListener(r -> events.add(Arrays.asList((Object[]) r)));
        dialog.showConfirmDialog(act, "T", "D", "Title", "Body");
        // Looking up tvTitle through the library's R and through the app's R finds the same view.
        assertSame(last().findViewById(R.id.tvTitle), last().findViewById(com.synelix.musicplayerpro.R.id.tvTitle));
        assertEquals("Title", text(R.id.tvTitle));
        assertEquals("Body", text(R.id.tvContent));
        // Cancel closes the dialog without calling the listener, which is why events is still
        // empty.
        press(R.id.rlCancel);
        assertTrue(events.isEmpty());
        dialog.showConfirmDialog(act, "T", "D", "Title", "Body");
        press(R.id.rlOK);
        // The numbers 2 and 1 come back in the callback as the strings "2" and "1", placed between
        // the type and the name.
        dialog.showEditTextDialog(act, "E", "Rename", "Body", "old", 2, 1);
        assertEquals("old", text(R.id.etContent));
        ((EditText) last().findViewById(R.id.etContent)).setText("");
        press(R.id.rlOK);
        dialog.showEditTextDialog(act, "E", "Rename", "Body", "old", 2, 1);
        ((EditText) last().findViewById(R.id.etContent)).setText("new");
        press(R.id.rlOK);
        // Three callbacks are expected in total. The confirm dialog sends only its type and data,
        // and each edit sends its type, the two numbers and the resulting name.
        assertEquals(Arrays.asList(Arrays.asList("T", "D"), Arrays.asList("E", "2", "1", "old"),
                Arrays.asList("E", "2", "1", "new")), events);
    }

    /** Warning, list and exit dialogs; loading dialog with its message and running animation. */
    @Test
    public void otherDialogs() {
        CustomDialog.showWarningDialog(act, "Warn", "Careful");
        assertEquals("Careful", text(R.id.tvContent));
        // The warning dialog is static and has no listener, so OK only has to close it.
        press(R.id.rlOK);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, new String[]{"x"});
        CustomDialog.showListDialog(act, "List", adapter);
        assertEquals("List", text(R.id.tvCMCDTitle));
        assertSame(adapter, ((ListView) last().findViewById(R.id.lvCMCDContent)).getAdapter());
        // Cancel and OK each close a fresh list dialog. They use list-specific ids, not the shared
        // rlOK.
        press(R.id.rlCMCDCancel);
        CustomDialog.showListDialog(act, "List", adapter);
        press(R.id.rlOk);
        CustomDialog.showExitDialog(act, "Exit", "Leave?");
        // OK on the exit dialog starts an ACTION_MAIN intent with the HOME category, and the next
        // line reads it from the activity's shadow.
        press(R.id.rlOK);
        Intent home = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        LoadingDialog loading = new LoadingDialog(act, "Loading...");
        loading.showDialog();
        Dialog d = last();
        assertEquals("Loading...", text(R.id.tv_content_mess));
        // The background of the loading image is an AnimationDrawable, and showDialog must leave
        // it running.
        assertTrue(((AnimationDrawable) d.findViewById(R.id.imageView1).getBackground()).isRunning());
        loading.cancelDialog();
        assertFalse(d.isShowing());
    }

    /** RSS items with an image tag, with the image in the description, relative links, empty fields, the TNO marker late in the text; maxItem 0 stops after one. */
    @Test
    public void parseRss() {
        // The four items cover different cases. The first has a relative link and an image
        // element, the second has its image only inside a CDATA description, the third has an
        // empty title and description, and the fourth has text before the TNO marker.
        String feed = "<rss><channel><title>Feed</title>"
                + "<item><title>One</title><link>/n/1</link><description>Hi</description><pubDate>Mon</pubDate>"
                + "<image>http://y.com/b.png</image></item>"
                + "<item><title>Two</title><link>http://y.com/2</link>"
                + "<description><![CDATA[<img src=\"http://x.com/a.jpg\"/>Text]]></description></item>"
                + "<item><title></title><link>http://z.com/3</link><description></description></item>"
                + "<item><title>Four</title><link>http://z.com/4</link><description>Weather for the whole land (TNO) Rain</description></item>"
                + "</channel></rss>";
        // A maximum of 5 is above the item count, so all four items come back.
        List<ItemModel> items = XMLParser.parseRSS(feed, 5);
        assertEquals(4, items.size());
        // Empty elements give empty strings, not null.
        assertEquals("", items.get(2).mTitle);
        assertEquals("", items.get(2).mDescription);
        // Text before the TNO marker is dropped and the marker is kept.
        assertEquals("(TNO) Rain", items.get(3).mDescription);
        assertEquals("One", items.get(0).mTitle);
        // A link that starts with a slash gets the fixed host expected here put in front of it.
        // Absolute links, such as the second item's, stay unchanged.
        assertEquals("http://cand.com.vn/n/1", items.get(0).mLink);
        assertEquals("Mon", items.get(0).mDate);
        assertEquals("http://y.com/b.png", items.get(0).mImage);
        assertEquals("http://y.com/2", items.get(1).mLink);
        // The second item has no image element, so its image comes from the src of the img tag in
        // its description.
        assertEquals("http://x.com/a.jpg", items.get(1).mImage);
        // A maximum of zero does not mean no limit: the result holds exactly one item.
        assertEquals(1, XMLParser.parseRSS(feed, 0).size());
    }

    /** App icon, system flag and package lookup for the app's own package and an unknown one. */
    @Test
    public void packages() throws Exception {
        PackageManager pm = act.getPackageManager();
        // The host's part: the launcher icon that the manifest names, a bitmap.
        shadowOf(pm).setApplicationIcon(act.getPackageName(), act.getDrawable(com.synelix.musicplayerpro.R.drawable.ic_launcher));
        assertNotNull(PackageUtils.getAppIcon(pm, act.getPackageName()));
        // An icon that is no bitmap, such as an adaptive icon, gives null too.
        shadowOf(pm).setApplicationIcon(act.getPackageName(), new ColorDrawable(Color.RED));
        assertNull(PackageUtils.getAppIcon(pm, act.getPackageName()));
        // An unknown package gives null instead of throwing.
        assertNull(PackageUtils.getAppIcon(pm, "no.such.app"));
        // The package info is fetched once and changed in place, so the two checks differ only in
        // the FLAG_SYSTEM bit.
        PackageInfo own = pm.getPackageInfo(act.getPackageName(), 0);
        assertFalse(PackageUtils.isSystemPackage(own));
        // isSystemPackage follows the FLAG_SYSTEM bit in the applicationInfo it is given.
        own.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertTrue(PackageUtils.isSystemPackage(own));
        // The lookup works by package name: the app's own package exists and an unknown name does
        // not.
        assertTrue(PackageUtils.isPackageExisted(act, act.getPackageName()));
        assertFalse(PackageUtils.isPackageExisted(act, "no.such.app"));
    }

    /** Utils rules: time conversions both ways, isNumber, random with exclusions, unset preferences. */
    @Test
    public void utils() {
        // 65000 ms is 1 min 5 s, shown as 01:05. From one hour up an unpadded hours field appears,
        // so 3725000 ms (1 h 2 min 5 s) becomes 1:02:05.
        assertEquals("01:05", Utils.convertMillisecondToHours(65000));
        assertEquals("1:02:05", Utils.convertMillisecondToHours(3725000));
        assertEquals(65000, Utils.convertMinuteToMillisecond("01:05"));
        // The round trip shows the parser reads three fields as well as two.
        assertEquals(3725000, Utils.convertMinuteToMillisecond(Utils.convertMillisecondToHours(3725000)));
        // A leading minus sign is accepted, but a word made only of letters is rejected.
        assertTrue(Utils.isNumber("-1"));
        assertFalse(Utils.isNumber("Addddddddddd"));
        ArrayList<Integer> used = new ArrayList<>(Arrays.asList(0, 2));
        // With 0 and 2 excluded from 0 to 3, thirty draws check that every result is one of the
        // values left, 1 or 3.
        for (int i = 0; i < 30; i++) {
            int r = Utils.getRandomWithExclusion(0, 3, used);
            assertTrue(r == 1 || r == 3);
        }
        used.add(3);
        // Once 3 is excluded as well, 1 is the only value left, so the result is certain.
        assertEquals(1, Utils.getRandomWithExclusion(0, 3, used));
        // Unset keys fall back to 0, the empty string and false.
        assertEquals(0, Utils.getIntPreferences(act, "unset"));
        assertEquals("", Utils.getStringPreferences(act, "unset"));
        assertFalse(Utils.getBooleanPreferences(act, "unset"));
    }
}
