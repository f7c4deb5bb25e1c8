/*
 * Robolectric tests that drive the music player through its library screen, HelperActivity, media
 * buttons and MediaPlayerService, then check the results in the Globals singleton, the mini player
 * views, preferences, notifications and ad state. Each test calls start() first, which seeds three
 * songs and stores the launched LibraryActivity in field a, so the click, icon, text and prefs
 * helpers must run after it. Every action is followed by idle so that posted work and timers run
 * before the assertions. Service tests build MediaPlayerService directly and reach its media
 * session callback by reflection through session().
 */
package com.synelix.main;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.media.session.MediaSession;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.synelix.AppTestBase;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;
import com.synelix.utils.MediaButtonService;
import com.synelix.utils.MyNotification;
import com.synelix.utils.MediaPlayerService;
import com.synelix.view.VisualizerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** The player: playing, transport, favourite, notification and media keys, rating and ads, visualizer. */
public class PlayerTest extends AppTestBase {
    /**
     * Set only by start(); the view helpers and prefs() read it, so calling them first fails.
     */
    LibraryActivity a;

    /**
     * Tests read playback state from this shared instance: mediaPlayer, mCurrentItem, mData and
     * mDatabase.
     */
    static Globals g() {
        return Globals.getInstance();
    }

    /** Three songs in Music/, then the app started: the saved first song is loaded paused. */
    LibraryActivity start() throws Exception {
        // The last argument is the duration in ms: 180000 for b.mp3 is the 03:00 that playSong
        // reads back as the total time.
        song("Music/a.mp3", "Alpha", "Art1", "Alb", "Pop", 200000);
        song("Music/b.mp3", "Beta", "Art2", "Alb", "Pop", 180000);
        song("Music/c.mp3", "Gamma", "Art3", "Alb", "Pop", 150000);
        return a = launch();
    }

    /**
     * Index i counts the rows laid out in the song list on pager page 3, the page this method
     * opens before clicking a row's name.
     */
    void tapSong(int i) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(3);
        idle(500);
        RecyclerView list = page(a, 3).findViewById(R.id.gridView);
        // Robolectric runs no real layout pass and a RecyclerView creates its row views only
        // during layout, so the list is measured and laid out by hand before getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(i).findViewById(R.id.tvName).performClick();
        idle(500);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle(500);
    }

    /**
     * Gives the resource id the ImageView's drawable was built from, so tests can compare it with
     * R.drawable ids.
     */
    int icon(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only the file name of the current path, for example Music/b.mp3 becomes b.mp3.
     */
    static String cur() {
        return new File(g().mCurrentItem.mDir).getName();
    }

    static boolean playing() {
        return g().mediaPlayer.isPlaying();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    /**
     * Drains the queue of started-service intents and returns the newest one, or null if none;
     * later calls see only services started after this one.
     */
    static Intent lastService() {
        Intent s, last = null;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) last = s;
        return last;
    }

    /** Tapping a song row plays it, fills the mini player and recents, and posts the media notification. */
    @Test
    public void playSong() throws Exception {
        start();
        assertEquals("a.mp3", cur());
        assertEquals(R.drawable.ic_love, icon(R.id.imgFav));
        // Adding b.mp3 to Favorite before the tap lets the test see the heart change from ic_love
        // on a.mp3 to ic_love_press on b.mp3.
        g().mDatabase.insertPlaylist("Favorite", g().mData.get(1).mDir);
        tapSong(1);
        assertEquals("b.mp3", cur());
        assertTrue(playing());
        assertEquals("Beta", text(R.id.tvSongName));
        assertEquals("Art2", text(R.id.tvArtist));
        assertEquals("03:00", text(R.id.tvTotalTime));
        // Advancing the clock 2000 ms of playback makes the elapsed time read 00:02.
        idle(2000);
        assertEquals("00:02", text(R.id.tvTime));
        assertEquals("RECENT (2)", title(a, 4));
        assertEquals(R.drawable.ic_love_press, icon(R.id.imgFav));
        Intent play = lastService();
        assertEquals(MediaPlayerService.ACTION_PLAY2, play.getAction());
        // The service is built with the ACTION_PLAY2 intent the tap started, and startCommand(0,
        // 1) delivers it with flags 0 and start id 1.
        ServiceController<MediaPlayerService> sc = Robolectric.buildService(MediaPlayerService.class, play).create();
        sc.startCommand(0, 1);
        // Robolectric has no session service to carry the controller's play() to the callback: play the system's part.
        session(sc.get(), "onPlay");
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Beta", n.extras.getString(Notification.EXTRA_TITLE));
        // A controller's stop takes the notification away; the stopped service releases its session.
        session(sc.get(), "onStop");
        assertEquals(0, shadowOf(nm).size());
        // After destroy, a further onPlay posts no notification, which shows the session callback
        // no longer acts.
        sc.destroy();
        session(sc.get(), "onPlay");
        assertEquals(0, shadowOf(nm).size());
    }

    /** The system's part: the service's media session gets a command from a controller. */
    static void session(MediaPlayerService s, String command, Intent... press) {
        // Follows the service's mSession field to its framework MediaSession and on to the mCbStub
        // object, whose method named by command is then called with a caller string and two ints,
        // plus the key intent when one is given.
        Object stub = getField((MediaSession) ((MediaSessionCompat) getField(s, "mSession")).getMediaSession(), "mCbStub");
        if (press.length == 0)
            callInstanceMethod(stub, command, from(String.class, "x"), from(int.class, 0), from(int.class, 0));
        else
            callInstanceMethod(stub, command, from(String.class, "x"), from(int.class, 0), from(int.class, 0), from(Intent.class, press[0]));
        // Lets the work the callback posts run before the caller asserts.
        idle(100);
    }

    /** Play/pause, next, end of song under each repeat mode, and a phone call. */
    @Test
    public void transport() throws Exception {
        start();
        click(R.id.imgPlay);
        assertTrue(playing());
        assertEquals(R.drawable.ic_pause, icon(R.id.imgPlay));
        click(R.id.imgPlay);
        assertFalse(playing());
        assertEquals(R.drawable.ic_play, icon(R.id.imgPlay));
        click(R.id.imgNext);
        assertFalse(cur().equals("a.mp3"));
        assertTrue(playing());
        // The repeat icon seen before each click: the button cycles through three modes and the
        // fourth entry shows it back at ic_repeat_all.
        int[] icons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_1, R.drawable.ic_repeat, R.drawable.ic_repeat_all};
        String song = cur();
        for (int mode = 0; mode < 4; mode++) {
            assertEquals(icons[mode], icon(R.id.imgRepeat));
            if (mode < 3) {
                // Fires the completion listener as if the song had reached its end.
                shadowOf(g().mediaPlayer).invokeCompletionListener();
                idle(500);
                // Under mode 0 the end moves to a different song and keeps playing, under mode 1
                // the same song plays again, and under mode 2 the same song stays loaded but
                // stops.
                assertEquals(mode != 0, cur().equals(song));
                assertEquals(mode != 2, playing());
                song = cur();
            }
            click(R.id.imgRepeat);
        }
        TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // The loop left playback stopped under mode 2, so this click starts it before the call is
        // simulated.
        click(R.id.imgPlay);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(playing());
        // Paused by the user before the call, playback stays paused when the call goes back to
        // idle; only a pause caused by ringing is resumed.
        click(R.id.imgPlay);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(playing());
    }

    /** Rule backAndNext: in order it wraps both ends and previous after 30 s restarts; shuffle repeats no song until all played. */
    @Test
    public void backAndNext() throws Exception {
        start();
        // Shuffle starts on; the click turns it off and stores 1 under KeyUtils.RANDOM.
        assertEquals(R.drawable.ic_random_press, icon(R.id.imgRandom));
        click(R.id.imgRandom);
        assertEquals(R.drawable.ic_random, icon(R.id.imgRandom));
        assertEquals(1, prefs().getInt(KeyUtils.RANDOM, -1));
        String order = "";
        for (int i = 0; i < 4; i++) {
            click(R.id.imgNext);
            order += cur() + " ";
        }
        for (int i = 0; i < 4; i++) {
            click(R.id.imgPre);
            order += cur() + " ";
        }
        // From a.mp3, next gives b, c, wraps to a, then b; previous then gives a, wraps to c, then
        // b and a.
        assertEquals("b.mp3 c.mp3 a.mp3 b.mp3 a.mp3 c.mp3 b.mp3 a.mp3 ", order);
        // With more than 30 s played, previous restarts a.mp3 from the start instead of moving to
        // c.mp3.
        idle(31000);
        click(R.id.imgPre);
        assertEquals("a.mp3", cur());
        assertTrue(g().mediaPlayer.getCurrentPosition() < 1000);
        click(R.id.imgRandom);
        assertEquals(R.drawable.ic_random_press, icon(R.id.imgRandom));
        Set<String> seen = new HashSet<>();
        seen.add(cur());
        // With shuffle back on, the two nexts after a.mp3 must each bring a song not yet heard, so
        // all three songs are played.
        for (int i = 0; i < 2; i++) {
            click(R.id.imgNext);
            assertTrue(seen.add(cur()));
        }
        String last = cur();
        // Once all three are played, the only check left is that next does not repeat the last
        // song.
        click(R.id.imgNext);
        assertFalse(cur().equals(last));
    }

    /** The love button adds the current song to "Favorite" and removes it again. */
    @Test
    public void favourite() throws Exception {
        start();
        String path = g().mCurrentItem.mDir;
        click(R.id.imgFav);
        assertTrue(g().mDatabase.isPlayListExist("Favorite", path));
        assertEquals(R.drawable.ic_love_press, icon(R.id.imgFav));
        // Tab 0's title follows the count: 1 after adding the song, 0 after removing it.
        assertEquals("PLAYLISTS (1)", title(a, 0));
        click(R.id.imgFav);
        assertFalse(g().mDatabase.isPlayListExist("Favorite", path));
        assertEquals(R.drawable.ic_love, icon(R.id.imgFav));
        assertEquals("PLAYLISTS (0)", title(a, 0));
    }

    /**
     * Starts HelperActivity with the action in the DO extra, the same extra a notification button
     * sends.
     */
    static void helper(String action) {
        Robolectric.buildActivity(HelperActivity.class, new Intent().putExtra("DO", action)).create();
        idle(500);
    }

    /** Presses a key 600 ms apart: as a broadcast, or given a service, to its media session. */
    static void key(MediaPlayerService s, int code, int times) {
        for (int i = 0; i < times; i++) {
            // Each press is a single ACTION_UP KeyEvent wrapped in an ACTION_MEDIA_BUTTON intent.
            Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
            if (s == null)
                RuntimeEnvironment.getApplication().sendBroadcast(press);
            else
                session(s, "onMediaButtonFromController", press);
            // Presses 600 ms apart are read as one group, as the two-press next and three-press
            // previous checks show; the extra 1100 ms lets the group be acted on.
            idle(600);
        }
        idle(1100);
    }

    static MediaPlayerService service(String action) {
        // One start command carries the action; the instance is returned so a test can then send
        // it session commands.
        MediaPlayerService s = Robolectric.buildService(MediaPlayerService.class, new Intent(action)).create().startCommand(0, 1).get();
        idle(500);
        return s;
    }

    /** Notification buttons (HelperActivity), headset presses, media keys, dismissal and service actions reach the player. */
    @Test
    public void notificationAndKeys() throws Exception {
        start();
        // Turning shuffle off makes next and previous follow file order, so the a.mp3 and b.mp3
        // checks are fixed.
        click(R.id.imgRandom);
        helper("Play");
        assertTrue(playing());
        helper("Next");
        assertEquals("b.mp3", cur());
        helper("Pre");
        assertEquals("a.mp3", cur());
        helper("Open");
        assertEquals(LibraryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        new MyNotification(a, g().mCurrentItem, null, true);
        // The notification's RemoteViews are inflated so its text and buttons can be checked like
        // ordinary views.
        View buttons = shadowOf(nm).getNotification(548853).contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Alpha", ((TextView) buttons.findViewById(R.id.tvSongName)).getText().toString());
        // The notification's next button does not change the song itself; it starts HelperActivity
        // with DO set to Next.
        buttons.findViewById(R.id.imgNext).performClick();
        assertEquals("Next", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("DO"));
        helper("Delete");
        assertEquals(0, shadowOf(nm).size());
        // One headset press toggles and pauses the song that helper("Play") started, while the
        // pause key leaves it paused rather than toggling it.
        key(null, KeyEvent.KEYCODE_HEADSETHOOK, 1);
        assertFalse(playing());
        key(null, KeyEvent.KEYCODE_MEDIA_PAUSE, 1);
        assertFalse(playing());
        // Two headset presses mean next, and three mean previous.
        key(null, KeyEvent.KEYCODE_HEADSETHOOK, 2);
        assertEquals("b.mp3", cur());
        key(null, KeyEvent.KEYCODE_HEADSETHOOK, 3);
        assertEquals("a.mp3", cur());
        key(null, KeyEvent.KEYCODE_MEDIA_NEXT, 1);
        assertEquals("b.mp3", cur());
        key(null, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1);
        assertEquals("a.mp3", cur());
        // A "delete" broadcast sent to MediaButtonService stops playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("delete").setClass(a, MediaButtonService.class));
        idle(500);
        assertFalse(playing());
        service(MediaPlayerService.ACTION_NEXT);
        assertEquals("b.mp3", cur());
        assertTrue(playing());
        service(MediaPlayerService.ACTION_PAUSE);
        assertFalse(playing());
        MediaPlayerService s = service(MediaPlayerService.ACTION_PREVIOUS);
        assertEquals("a.mp3", cur());
        // Sent through the session, three presses still mean previous: from a.mp3 that wraps round
        // to c.mp3.
        key(s, KeyEvent.KEYCODE_HEADSETHOOK, 3);
        assertEquals("c.mp3", cur());
        // Two pause presses do not skip the way two headset presses do: the song stays c.mp3 and
        // stays paused.
        key(s, KeyEvent.KEYCODE_MEDIA_PAUSE, 2);
        assertEquals("c.mp3", cur());
        assertFalse(playing());
    }

    /** onResume asks for a rating once; the interstitial loads every third resume and shows when loaded; the banner sits in the ads frame. */
    @Test
    public void ratingAndAds() throws Exception {
        // Clears the static interstitial so an ad left by an earlier test cannot change the loaded
        // checks.
        setStaticField(Globals.class, "interstitial", null);
        start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rating app", shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.synelix.musicplayerpro", market.getDataString());
        // The first resume left the Ads_Full counter at 1.
        assertEquals(1, prefs().getInt("Ads_Full", -1));
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        for (int i = 2; i <= 4; i++) {
            in.callActivityOnPause(a);
            in.callActivityOnResume(a);
            // The counter reads 2, 0 and 1 for i = 2, 3 and 4, which is i % 3.
            assertEquals(i % 3, prefs().getInt("Ads_Full", -1));
            InterstitialAd ad = getStaticField(Globals.class, "interstitial");
            // The ad reads as loaded only after the resume that sets the counter to 0, at i = 3.
            assertEquals(i == 3, ad != null && ad.isLoaded());
        }
        // The latest dialog is still the first one, so no further resume asked for a rating.
        assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
        // The banner is the first child of a frame that is itself the first child of the ads view;
        // the text "Ad" shows loadAd ran.
        ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ads)).getChildAt(0);
        assertEquals("Ad", ((AdView) frame.getChildAt(0)).getText().toString());
    }

    /** Robolectric's Visualizer leaves the static natives unshadowed; a device reports these ranges. */
    @Implements(Visualizer.class)
    public static class VisualizerHost extends ShadowVisualizer {
        /**
         * The activity's visualizer setup calls these statics, so the shadow must supply them.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** A wave captured while a song plays is drawn by the waveform view. */
    @Test
    @Config(shadows = VisualizerHost.class)
    public void visualizer() throws Exception {
        start();
        // Captured before the tap because tapping a song gives the activity a new visualizer.
        Visualizer first = getField(a, "visualizer");
        tapSong(1);
        Visualizer v = getField(a, "visualizer");
        // The first visualizer has been released, so querying it throws IllegalStateException.
        assertThrows(IllegalStateException.class, first::getEnabled);
        ((ShadowVisualizer) Shadow.extract(v)).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] wave) {
                // Even samples are set to -128 and odd samples stay 0, so the drawn line
                // alternates between two heights.
                for (int i = 0; i < wave.length; i += 2) wave[i] = -128;
                return Visualizer.SUCCESS;
            }
        });
        ((ShadowVisualizer) Shadow.extract(v)).triggerDataCapture();
        VisualizerView view = a.findViewById(R.id.waveformView);
        float[][] lines = new float[1][];
        // The canvas keeps the points of the last drawLines call instead of drawing them.
        view.draw(new Canvas() {
            @Override
            public void drawLines(float[] pts, Paint paint) {
                lines[0] = pts;
            }
        });
        // Each segment takes four floats, so 4092 floats means 1023 segments joining the samples
        // of the wave.
        assertEquals(1023 * 4, lines[0].length);
        // The first sample, -128, is drawn at half the view's height, and the second sample, 0, is
        // drawn at y 0.
        assertEquals(view.getHeight() / 2f, lines[0][1], 0.01);
        assertEquals(0, lines[0][3], 0.01);
    }
}
