/*
 * Builds share intents for one or several files and shows them in a chooser, and hands a file back
 * as an activity's result. Both share methods turn each path into a file URI, put it under
 * EXTRA_STREAM with the given MIME type, and pass the intent to startChooser.
 */
package com.synelix.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class IntentUtils {

    public static void share(Context context, String path, String mime) {
        Intent fIntent = new Intent(Intent.ACTION_SEND);
        fIntent.setType(mime);
        fIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startChooser(context, fIntent);
    }

    public static void shareMulti(Context context, ArrayList<String> paths, String mime) {
        ArrayList<Uri> fUris = new ArrayList<>();
        for (String fPath : paths) {
            fUris.add(Uri.fromFile(new File(fPath)));
        }
        Intent fIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        fIntent.setType(mime);
        // ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a list of URIs, so the list form is used here
        // rather than a single URI.
        fIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fUris);
        startChooser(context, fIntent);
    }

    /**
     * Callers pass the application context, so the chooser needs a new task.
     */
    private static void startChooser(Context context, Intent intent) {
        Intent fChooser = Intent.createChooser(intent, "Share");
        fChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(fChooser);
    }

    /**
     * Hands the picked file back to the activity's caller as its result.
     */
    public static void backData(Activity activity, String path) {
        Intent fIntent = new Intent();
        fIntent.setData(Uri.fromFile(new File(path)));
        // setResult only stores the result; the caller receives it once the activity finishes.
        activity.setResult(Activity.RESULT_OK, fIntent);
    }
}
