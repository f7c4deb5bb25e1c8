package com.synelix;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelix.main.LibraryActivity;
import com.synelix.musicplayerpro.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric, its Android host, as a launcher would, and prints what
 * the library screen shows. Left out of the plain test run; README names its command:
 * mvn -q test -Dtest=StartApp -Dmusic=FOLDER
 * The host's part: the audio files of FOLDER go into external storage, and each file's real tags
 * and duration (read with jaudiotagger) go to Robolectric's media stand-ins.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music", "");
        File[] files = music.isEmpty() ? null : new File(music).listFiles();
        for (File file : files == null ? new File[0] : files) {
            AudioFile audio;
            try {
                audio = AudioFileIO.read(file);
            } catch (Exception e) {
                continue;
            }
            File copy = new File(Environment.getExternalStorageDirectory(), file.getName());
            Files.copy(file.toPath(), copy.toPath());
            Tag tag = audio.getTag();
            register(copy, tag == null ? null : tag.getFirst(FieldKey.TITLE), tag == null ? null : tag.getFirst(FieldKey.ARTIST),
                    tag == null ? null : tag.getFirst(FieldKey.ALBUM), tag == null ? null : tag.getFirst(FieldKey.GENRE),
                    (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        }
        LibraryActivity library = launch();

        System.out.println("Tabs: " + String.join(" | ", texts(library.findViewById(R.id.tabs))));
        View page = library.getSupportFragmentManager().getFragments().stream()
                .filter(f -> ((com.synelix.adapter.PageFragment) f).mPage
                        == ((android.support.v4.view.ViewPager) library.findViewById(R.id.viewpager)).getCurrentItem())
                .findFirst().get().getView();
        RecyclerView list = page.findViewById(R.id.gridView);
        // Laid out at its full height, so that every row of the tab is a child, not only those on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + String.join(" ", texts(list.getChildAt(i))));
        }
        System.out.println("Playing: " + text(library, R.id.tvSongName) + " - " + text(library, R.id.tvArtist)
                + " (" + text(library, R.id.tvTotalTime) + ")");
    }

    private static String text(LibraryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
