package com.synelix.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class OpenFileUtils {

    /**
     * Offers the file to the apps that open its type, the type taken from the file's ending.
     */
    public static void openWith(Activity activity, String path) {
        String fExtension = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        Intent fIntent = new Intent(Intent.ACTION_VIEW);
        fIntent.setDataAndType(Uri.fromFile(new File(path)),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fExtension));
        activity.startActivity(Intent.createChooser(fIntent, "Open with"));
    }
}
