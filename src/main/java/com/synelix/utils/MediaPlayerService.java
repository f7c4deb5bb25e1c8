/*
 * Runs a media session and a media-style notification for the current track. onStartCommand
 * creates the session on first use. handleIntent then sends each intent's action both to
 * Globals.sVD, through sendEvent, and to the session's transport controls. Those controls reach
 * the session callback, which rebuilds the notification and, through it, the session metadata and
 * playback state. The notification's buttons send intents back to this service, which closes the
 * loop, and hardware media buttons arrive through onMediaButtonEvent and are dispatched the same
 * way as in MediaButtonService.
 */
package com.synelix.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.synelix.libs.utils.FileUtils;
import com.synelix.libs.utils.Utils;
import com.synelix.main.SplashActivity;
import com.synelix.musicplayerpro.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPlayerService extends Service {

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PLAY2 = "ACTION_PLAY2";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PAUSE2 = "ACTION_PAUSE2";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";

    /**
     * Obtained from the session in initMediaSession. Calls on it come back to the session callback
     * set there.
     */
    private MediaControllerCompat.TransportControls mController;
    private MediaSessionCompat mSession;

    /**
     * Counts presses within the current one-second window and is reset to 0 when the delayed run
     * dispatches.
     */
    private int mPressCount = 0;
    /**
     * Created without a looper, so it posts to the looper of the thread that constructs the
     * service, which is the main thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is driven only by start intents.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mSession.release();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mSession.release();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {

        // Covers a null intent, which the system can pass when it restarts the service, and any
        // intent without an action.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();

        // Runs before the controller call, so sVD hears of the action first. ACTION_PLAY2 and
        // ACTION_PAUSE2 match none of sendEvent's keys, even ignoring case, so they reach only the
        // controller.
        sendActionEvent(intent);

        if (action.equalsIgnoreCase(ACTION_PLAY)
                || action.equalsIgnoreCase(ACTION_PLAY2)) {
            // play() and skipToNext() lead to onPlay and onSkipToNext below, which rebuild the
            // notification with a pause button. pause() leads to onPause, which rebuilds it with a
            // play button.
            mController.play();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)
                || action.equalsIgnoreCase(ACTION_PAUSE2)) {
            mController.pause();
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            mController.skipToPrevious();
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            mController.skipToNext();

        }
    }

    private void sendActionEvent(Intent intent) {
        sendEvent(intent.getAction());
    }

    private void sendEvent(String key) {
        // Mirrors MediaButtonService.sendEvent, including its codes and the library-screen
        // fallback, and an unmatched key does nothing.
        if (key.equalsIgnoreCase(ACTION_PLAY)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                String[] fData = {KeyUtils.PLAY, "0", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        } else if (key.equalsIgnoreCase(ACTION_PAUSE)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                String[] fData = {KeyUtils.PLAY, "1", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        } else if (key.equalsIgnoreCase(ACTION_PREVIOUS)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                String[] fData = {KeyUtils.PLAY, "2", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        } else if (key.equalsIgnoreCase(ACTION_NEXT)) {
            if (Globals.sVD == null) {
                ReplaceTo.libraryPage(this);
            } else {
                String[] fData = {KeyUtils.PLAY, "3", "1", "1"};
                Globals.sVD.sendData(fData);
            }
        }
    }

    private Notification.Action generateAction(int icon, String title, String intentAction) {
        // Each action targets this service, so a tap comes back through onStartCommand and
        // handleIntent. All actions share request code 1 and flags 0, yet they stay separate
        // PendingIntents because their intent actions differ. With flags 0, an existing matching
        // PendingIntent is reused unchanged.
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    private void buildNotification(Notification.Action action) {
        // Without a current item there is nothing to title the notification.
        // updateMediaSessionMetaData, which is reached only from here, reads the item's fields
        // without checking it.
        if (Globals.getInstance().mCurrentItem == null) {
            return;
        }
        Notification.MediaStyle style = new Notification.MediaStyle();

        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(ACTION_PAUSE);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_music_black2)
                .setContentTitle(Globals.getInstance().mCurrentItem.mDisplayName)
                .setContentText(Globals.getInstance().mCurrentItem.mArtist)
                .setDeleteIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setStyle(style);

        // The order fixes the button positions: previous, then the play-or-pause toggle passed in,
        // then next.
        builder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
        builder.addAction(action);
        builder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));

        Intent i = new Intent(this, SplashActivity.class);
        // Tapping the body launches SplashActivity with the clear flags, and FLAG_ONE_SHOT lets
        // this PendingIntent be used once.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pi);

        Intent intentdel = new Intent(getApplicationContext(), MediaButtonService.class);
        intentdel.setAction("delete");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intentdel, 0);
        // This replaces the delete intent set on the builder above. Dismissing the notification
        // therefore sends the "delete" broadcast, which MediaButtonService handles by pausing a
        // playing player.
        builder.setDeleteIntent(deleteIntent);

        style.setShowActionsInCompactView(0, 1, 2, 3, 4);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses id 1 every time, so each rebuild replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, builder.build());
        updateMediaSessionMetaData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The session is built lazily, on the first start command, because handleIntent needs
        // mController.
        if (mSession == null) {
            initMediaSession();
        }
        handleIntent(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    private void initMediaSession() {
        mSession = new MediaSessionCompat(getApplicationContext(), "example player session");
        mController = mSession.getController().getTransportControls();
        // These flags ask for media buttons and transport controls to be delivered to the callback
        // set below.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Lists the actions the session supports. No playback state is set until
        // updateMediaSessionMetaData runs.
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build();
        mSession.setPlaybackState(playbackStateCompat);
        // Set active so that the system routes media-button events to this session.
        mSession.setActive(true);

        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {

                super.onPlay();
                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
            }

            @Override
            public void onPause() {
                super.onPause();
                buildNotification(generateAction(android.R.drawable.ic_media_play, "Pause", ACTION_PLAY));
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
            }

            @Override
            public void onStop() {
                super.onStop();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only id 1.
                // Stopping the service then leads to onDestroy, which releases the session.
                notificationManager.cancelAll();
                Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                stopService(intent);
            }

            // Counts presses the same way as MediaButtonService, but mPressCount here is a
            // per-instance field. The event still goes to super, so the session's default key
            // handling runs as well.
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Only releases are counted, as in MediaButtonService.
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_UP) {

                        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {

                            // Count presses; one = play, two = next, three or more = previous
                            ++mPressCount;

                            Runnable r = new Runnable() {

                                @Override
                                public void run() {
                                    if (mPressCount == 1) {
                                        sendEvent(ACTION_PLAY);
                                    } else if (mPressCount == 2) {
                                        sendEvent(ACTION_NEXT);
                                    } else if (mPressCount >= 3) {
                                        sendEvent(ACTION_PREVIOUS);
                                    }
                                    mPressCount = 0;
                                }
                            };

                            // A new press replaces the pending run, so the window counts from it.
                            if (mPressCount >= 1) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(r, 1 * 1000);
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
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
    }

    private void updateMediaSessionMetaData() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Globals.getInstance().mCurrentItem.mArtist);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Globals.getInstance().mCurrentItem.mAlbum);
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Globals.getInstance().mCurrentItem.mDisplayName);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Globals.getInstance().mCurrentItem.mDisplayName);
        // The duration comes from converting the item's mTime with
        // Utils.convertMinuteToMillisecond.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Utils.convertMinuteToMillisecond(Globals.getInstance().mCurrentItem.mTime));

        Bitmap bm = FileUtils.getBitmapMedia(Globals.getInstance().mCurrentItem.mDir);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bm);

        // Defaults to paused. The state stays paused when there is no player or when isPlaying
        // throws IllegalStateException, which a player in an invalid state does.
        int state = PlaybackStateCompat.STATE_PAUSED;
        try {
            if (Globals.getInstance().mediaPlayer != null) {
                if (Globals.getInstance().mediaPlayer.isPlaying()) {
                    state = PlaybackStateCompat.STATE_PLAYING;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            state = PlaybackStateCompat.STATE_PAUSED;
        }

        // Position 0 and speed 0.0f are reported whatever the state is.
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(state, 0, 0.0f)
                .build();
        mSession.setPlaybackState(playbackStateCompat);
        // The metadata carries the album-art bitmap. An OutOfMemoryError while building it is
        // swallowed, and the session keeps its earlier metadata.
        try {
            mSession.setMetadata(builder.build());
        } catch (OutOfMemoryError e) {
        }
    }
}
