package com.synelix;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.synelix.adapter.PageFragment;
import com.synelix.main.LibraryActivity;
import com.synelix.main.SplashActivity;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric plays the Android host: the app's process state starts anew for each test, audio
 * files live in external storage with their tags and durations known to the media stand-ins, and
 * the app's AsyncTasks run to their end where they are started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() {
        ReflectionHelpers.setStaticField(Globals.class, "sInstance", null);
        Globals.sRoot = null;
        Globals.sVD = null;
        KeyUtils.SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Writes an audio file under external storage and tells the media stand-ins its tags. */
    protected static File song(String path, String title, String artist, String album, String genre, int duration)
            throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        register(file, title, artist, album, genre, duration);
        return file;
    }

    static void register(File file, String title, String artist, String album, String genre, int duration) {
        String[] values = {title, artist, album, genre, "" + duration};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE,
                MediaMetadataRetriever.METADATA_KEY_DURATION};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), keys[i], values[i]);
            }
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Lets the main looper run for the given time, the app's timers included. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view of a page of the library screen, 0 to 7. */
    protected static View page(LibraryActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((PageFragment) fragment).mPage == page) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The title of a tab of the library screen, e.g. "SONGS (2)". */
    protected static String title(LibraryActivity activity, int page) {
        return "" + ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getPageTitle(page);
    }

    /** Starts the app as the launcher does and returns the library screen that it opens. */
    protected static LibraryActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle(1000);
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(2000);
        return library;
    }
}
