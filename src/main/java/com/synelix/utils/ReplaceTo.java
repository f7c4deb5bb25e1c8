/*
 * Opens LibraryActivity from any context. FLAG_ACTIVITY_NEW_TASK lets receivers and services start
 * it, and CLEAR_TOP drops activities above an existing instance.
 */
package com.synelix.utils;

import android.content.Context;
import android.content.Intent;

import com.synelix.main.LibraryActivity;

public class ReplaceTo {

    public static void libraryPage(Context context) {

        Intent intent = new Intent().setClass(context, LibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
