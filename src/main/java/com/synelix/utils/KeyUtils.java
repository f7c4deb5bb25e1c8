/*
 * Shared string constants: preference keys, action names, page type tags used by
 * `Globals.getType`, file-extension tables for sorting files by kind, tab titles and a colour
 * palette. The extension arrays are written upper-case with a leading dot, apart from ".7z", and
 * `DOCUMENT_TYPE` combines the web, Word, Excel, PowerPoint, Access, PDF and text extensions into
 * one list. Every field is public, static and not final, so any code can reassign one at runtime,
 * and all readers then see the new value.
 */
package com.synelix.utils;

import android.os.Environment;

public class KeyUtils {
    /**
     * Concatenating with "" turns the `File` into its path string. This is evaluated once, when
     * `KeyUtils` is first loaded, not on each access.
     */
    public static String SDCARD_PATH = "" + Environment.getExternalStorageDirectory();
    public static String PATH = "path", HISTORY_PATH = "HISTORY_PATH";
    /**
     * `VIEW` is the preference key that `Globals.initData` reads, and `DETAIL` is the value it
     * substitutes when nothing is stored.
     */
    public static String VIEW = "view", HIDE = "HIDE", DETAIL = "Detail";
    public static String VIDEOS = "Videos", PICTURES = "Pictures", MUSIC = "Music", TEXT = "Text", NONE = "None", APK = "APK", WORD = "Word", EXCEL = "Excel", POWER_POINT = "PowerPoint", WEB = "Web", ZIP = "Zip";
    public static String SHARE = "Share", DELETE = "Delete", RENAME = "Rename", RENAME2 = "Rename2", OPEN_WITH = "OPEN_WITH", ADD_TO_FAVORITE = "AddToFavorite", PROPERTIES = "Properties";
    /**
     * `ALBUM`, `ARTIST`, `GENRE`, `RECENTS`, `FOLDER` and `MINI_TRACKS` are the tags
     * `Globals.getType` returns for pages 2, 1, 6, 4, 5 and 7.
     */
    public static String NAME = "name", DISPLAY_NAME = "DISPLAY_NAME", ALBUM = "ALBUM", ARTIST = "ARTIST", GENRE = "GENRE", RECENTS = "RECENTS", FOLDER = "FOLDER", DURATION = "DURATION", MINI_TRACKS = "DURATION", FAVOURITE = "favourite", ID = "id";
    public static String RANDOM = "RANDOM", REPEAT = "REPEAT", SAVE_SONG = "SAVE_SONG", SAVE_PAGE = "SAVE_PAGE", SAVE_LIST = "SAVE_LIST";
    /**
     * `PLAY_SONG` is the tag for page 3, the songs list, and `PLAYLISTS` is the tag for page 0.
     */
    public static String PLAY_SONG = "PLAY_SONG", CUR_PAGE = "CUR_PAGE", PLAYLISTS = "PLAYLISTS", PLAYLISTS2 = "PLAYLISTS2", PLAY = "PLAY";


    //Word Extension
    public static String[] WORD_TYPE = new String[]{".DOC", ".DOCX"};
    //Excel Extension
    public static String[] EXCEL_TYPE = new String[]{".XLS", ".XLSX"};
    //PowerPoint Extension
    public static String[] POWER_POINT_TYPE = new String[]{".PPT", ".PPTX"};
    //Access Extension
    public static String ACCESS = ".ACCDB";
    //PDF Extension
    public static String PDF = ".PDF";
    //Text Extension
    public static String[] TEXT_TYPE = new String[]{".PUB", ".TIF", ".TXT"};
    //Web Extension
    public static String[] WEB_TYPE = new String[]{".HTM", ".XML", ".HTML", ".PHP"};
    //DOCUMENT Extension
    public static String[] DOCUMENT_TYPE = new String[]{".HTM", ".XML", ".HTML", ".PHP",
            ".DOC", ".DOCX", ".XLS", ".XLSX", ".PPT", ".PPTX", ".ACCDB", ".PDF", ".PUB", ".TIF", ".TXT"};
    //ZIP Extension
    public static String[] ZIP_TYPE = new String[]{".7z", ".ZIP", ".GZIP", ".BZIP2", ".TAR", ".RAR", ".CAB", ".ISO", ".ARJ", ".LZH", ".CHM", ".MSI"};

    //IMAGE Extension

    public static String[] IMAGE_TYPE = new String[]{".BMP", ".RLE", ".DIC", ".DFF", ".TDI", ".JPG", ".JPGE", ".JPE", ".PCX", ".PXR",
            ".PNG", ".TIF", ".TIFF", ".GIL", ".PBM", ".JPEG", ".GIF", ".PSD"};

    //VIDEO Extension

    public static String[] VIDEO_TYPE = new String[]{".AVI", ".FLV", ".WMV", ".3GP", ".MKV", ".MP4", ".MOV", ".MPG"};

    //MUSIC Extension

    public static String[] MUSIC_TYPE = new String[]{".MP3", ".WMA", ".WAV", ".RA", ".RAM", ".RM", ".MID",
            ".OGG", ".M4A", ".FLAC", ".AIFF", ".MIDI", ".AAC", ".MTM", ".UMX", ".MO3", ".OTA"};

    /**
     * Eight titles indexed like the pages in `Globals`: index 0 is `PLAYLISTS` and index 7 is
     * `MINI TRACKS`. Reordering them would mislabel the tabs unless `getItems`, `getType` and
     * `setItems` change to match.
     */
    public static String[] tabTitles = new String[]{"PLAYLISTS", "ARTISTS", "ALBUMS", "SONGS", "RECENT", "FOLDER",
            "GENRES", "MINI TRACKS"};

    /**
     * Palette of colours written as "#RRGGBB" hex strings, the form
     * `android.graphics.Color.parseColor` accepts.
     */
    public static String[] Color_Bar = new String[]{"#F44336", "#D32F2F", "#B71C1C", "#FF1744", "#D50000",
            "#E91E63", "#C2185B", "#880E4F", "#F50057", "#C51162", "#9C27B0", "#7B1FA2",
            "#4A148C", "#D500F9", "#AA00FF", "#673AB7", "#512DA8", "#311B92", "#651FFF",
            "#6200EA", "#3F51B5", "#303F9F", "#1A237E", "#3D5AFE", "#304FFE", "#2196F3",
            "#1976D2", "#0D47A1", "#2979FF", "#2962FF", "#03A9F4", "#0288D1", "#01579B",
            "#00B0FF", "#0091EA", "#00BCD4", "#0097A7", "#006064", "#00E5FF", "#00B8D4",
            "#009688", "#00796B", "#004D40", "#1DE9B6", "#00BFA5", "#4CAF50", "#388E3C",
            "#1B5E20", "#00E676", "#00C853", "#8BC34A", "#689F38", "#33691E", "#76FF03",
            "#64DD17", "#CDDC39", "#AFB42B", "#827717", "#C6FF00", "#AEEA00", "#FFEB3B",
            "#FBC02D", "#F57F17", "#FFEA00", "#FFD600", "#FFC107", "#FFA000", "#FF6F00",
            "#FFC400", "#FFAB00", "#FF9800", "#F57C00", "#E65100", "#FF9100", "#FF6D00",
            "#FF5722", "#E64A19", "#BF360C", "#FF3D00", "#DD2C00", "#795548", "#6D4C41",
            "#5D4037", "#4E342E", "#3E2723", "#9E9E9E", "#757575", "#616161", "#424242",
            "#212121", "#607D8B", "#546E7A", "#455A64", "#37474F", "#263238", "#7C4DFF",
            "#536DFE", "#448AFF", "#40C4FF", "#18FFFF", "#64FFDA", "#69F0AE", "#B2FF59",
            "#EEFF41", "#FFFF00", "#FFD740", "#FFAB40", "#FF6E40", "#FF7043", "#8D6E63",
            "#E53935", "#D81B60", "#8E24AA", "#5E35B1", "#3949AB", "#1E88E5", "#039BE5",
            "#00ACC1", "#00897B", "#43A047", "#7CB342", "#C0CA33", "#FDD835", "#FFB300",
            "#F4511E"};
}
