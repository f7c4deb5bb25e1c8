package com.synelix.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final String RATED = "RATED";
    private static AlertDialog sRateDialog;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getIntPreferences(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * True for a whole number that Integer.parseInt reads, negative ones included ("-1").
     */
    public static boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 65000 gives "01:05"; from one hour on the hours come first, 3725000 gives "1:02:05".
     */
    public static String convertMillisecondToHours(long milliseconds) {
        long fSeconds = milliseconds / 1000;
        if (fSeconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", fSeconds / 3600, fSeconds / 60 % 60, fSeconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", fSeconds / 60, fSeconds % 60);
    }

    /**
     * The reverse of convertMillisecondToHours: "01:05" gives 65000, "1:02:05" gives 3725000.
     */
    public static long convertMinuteToMillisecond(String time) {
        long fSeconds = 0;
        for (String fPart : time.split(":")) {
            fSeconds = fSeconds * 60 + Long.parseLong(fPart.trim());
        }
        return fSeconds * 1000;
    }

    /**
     * A random whole number from start to end inclusive that is not in excluded; start when every
     * one is excluded, as with a queue of one song or none.
     */
    public static int getRandomWithExclusion(int start, int end, ArrayList<Integer> excluded) {
        ArrayList<Integer> fFree = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            if (!excluded.contains(i))
                fFree.add(i);
        }
        return fFree.isEmpty() ? start : fFree.get(new Random().nextInt(fFree.size()));
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius, across the rows and then down
     * the columns, done in Java so it also runs where RenderScript is missing.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] fPixels = new int[w * h];
        bitmap.getPixels(fPixels, 0, w, 0, 0, w, h);
        blurLines(fPixels, w, h, 1, w, radius);
        blurLines(fPixels, h, w, w, 1, radius);
        return Bitmap.createBitmap(fPixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages every pixel with the radius pixels on each side of it, the edge pixels repeating
     * past the ends. Each of the lines holds length pixels, step apart, and starts lineStep after
     * the previous one.
     */
    private static void blurLines(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        int[] fLine = new int[length];
        int[] fSum = new int[4];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                fLine[i] = pixels[l * lineStep + i * step];
            }
            fSum[0] = fSum[1] = fSum[2] = fSum[3] = 0;
            for (int i = -radius; i <= radius; i++) {
                addChannels(fSum, fLine[Math.min(Math.max(i, 0), length - 1)], 1);
            }
            for (int i = 0; i < length; i++) {
                int fColor = 0;
                for (int c = 0; c < 4; c++) {
                    fColor |= fSum[c] / (2 * radius + 1) << (c * 8);
                }
                pixels[l * lineStep + i * step] = fColor;
                addChannels(fSum, fLine[Math.min(i + radius + 1, length - 1)], 1);
                addChannels(fSum, fLine[Math.max(i - radius, 0)], -1);
            }
        }
    }

    private static void addChannels(int[] sum, int color, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * (color >>> (c * 8) & 0xff);
        }
    }

    /**
     * Asks the user to rate the app until either button is pressed. Rate opens this package's page
     * in the store. A dialog still showing in the same activity is not shown twice.
     */
    public static void alertRating(final Activity activity, String title, String message) {
        if (getBooleanPreferences(activity, RATED)
                || sRateDialog != null && sRateDialog.isShowing() && sRateDialog.getOwnerActivity() == activity)
            return;
        sRateDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setBooleanPreferences(activity, RATED, true);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setBooleanPreferences(activity, RATED, true);
                    }
                })
                .create();
        // The builder wraps the activity in a themed context, so the owner is set here.
        sRateDialog.setOwnerActivity(activity);
        sRateDialog.show();
    }
}
