package com.synelix.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class FileUtils {

    /**
     * The picture embedded in the audio file, or null when it has none or cannot be read.
     */
    public static Bitmap getBitmapMedia(String path) {
        MediaMetadataRetriever fRetriever = new MediaMetadataRetriever();
        try {
            fRetriever.setDataSource(path);
            byte[] fArt = fRetriever.getEmbeddedPicture();
            return fArt == null ? null : BitmapFactory.decodeByteArray(fArt, 0, fArt.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                fRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFiles(File file) {
        File[] fChildren = file.listFiles();
        if (fChildren != null) {
            for (File fChild : fChildren) {
                deleteFiles(fChild);
            }
        }
        file.delete();
    }

    public static boolean renameFile(File from, File to) {
        return from.renameTo(to);
    }
}
