/*
 * Receives media-button broadcasts and a "delete" broadcast, and turns key releases into play,
 * pause, next or previous commands. sendEvent hands these commands to Globals.sVD, or opens the
 * library screen when sVD is null. Headset-hook and play keys are counted and resolved one second
 * after the last press. The counter and handler that do this are static and shared, so presses
 * that reach separate receiver instances still add up.
 */
package com.synelix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

public class MediaButtonService extends BroadcastReceiver {

    /**
     * Set on each onReceive. sendEvent uses it, including from a delayed run, to open the library
     * screen.
     */
    private Context mContext;
    /**
     * Static because each broadcast may reach a new receiver instance. The run resets it to 0
     * after it dispatches.
     */
    static int sPressCount = 0;
    /** Shared too, so that a press cancels the run that the press before it posted. */
    static final Handler sHandler = new Handler(Looper.getMainLooper());

    public final String ACTION_PLAY = "action_play";
    public final String ACTION_PAUSE = "action_pause";
    public final String ACTION_NEXT = "action_next";
    public final String ACTION_PREVIOUS = "action_previous";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String intentAction = intent.getAction();
        // Any intent that is not a media button returns here, before abortBroadcast. The "delete"
        // action is sent when MediaPlayerService's notification is dismissed, and it only pauses a
        // player that is playing.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            if (intentAction.equals("delete")) {
                if (Globals.getInstance().mediaPlayer != null) {
                    if (Globals.getInstance().mediaPlayer.isPlaying()) {
                        Globals.getInstance().mediaPlayer.pause();
                    }
                }
            }
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // Only key releases act, so one press counts once instead of once for down and again for
        // up.
        if (action == KeyEvent.ACTION_UP) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {

                // Count presses; one = play, two = next, three or more = previous
                ++sPressCount;

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        // Reads sPressCount one second after the last press, so presses less than
                        // a second apart are included: two taps give sPressCount = 2 and send next.
                        if (sPressCount == 1) {
                            sendEvent(ACTION_PLAY);
                        } else if (sPressCount == 2) {
                            sendEvent(ACTION_NEXT);
                        } else if (sPressCount >= 3) {
                            sendEvent(ACTION_PREVIOUS);
                        }
                        sPressCount = 0;
                    }
                };

                if (sPressCount >= 1) {
                    // Each press drops whatever is pending on the shared handler and posts a fresh
                    // run, so the one-second window restarts from the latest press. Taps at 0 s
                    // and 0.6 s give one run at 1.6 s with a count of 2, which sends next. Taps at
                    // 0 s and 1.5 s give two runs, each with a count of 1, which send play twice.
                    sHandler.removeCallbacksAndMessages(null);
                    sHandler.postDelayed(r, 1 * 1000);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                sendEvent(ACTION_PAUSE);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {

                sendEvent(ACTION_NEXT);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {

                sendEvent(ACTION_PREVIOUS);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                sendEvent(ACTION_PLAY);
            }
        }
        // Reached for down and up events alike, so an ordered media-button broadcast goes no
        // further than this receiver.
        abortBroadcast();
    }

    /**
     * Without Globals.sVD the library screen opens instead. The second field is 0, 1, 2 or 3 for
     * play, pause, previous and next.
     */
    private void sendEvent(String key) {
        // Keys are matched ignoring case, and any other key does nothing.
        if (key.equalsIgnoreCase(ACTION_PLAY)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                String[] fData = {KeyUtils.PLAY, "0", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        } else if (key.equalsIgnoreCase(ACTION_PAUSE)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                String[] fData = {KeyUtils.PLAY, "1", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        } else if (key.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                String[] fData = {KeyUtils.PLAY, "2", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        } else if (key.equalsIgnoreCase(ACTION_NEXT)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(mContext);
            } else {
                String[] fData = {KeyUtils.PLAY, "3", "1", "1"};
                Globals.sVD.sendData(fData);
            }

        }
    }

}
