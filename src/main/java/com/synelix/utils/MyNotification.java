/*
 * Builds and posts, in its constructor, a notification with a custom layout. The layout shows the
 * item's name, artist, thumbnail and a play or pause icon. Its buttons open HelperActivity with a
 * "DO" extra that names the command. What gets posted is the inner notification field, not this
 * object itself. The notification manager it obtains is stored in Globals.
 */
package com.synelix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.synelix.main.HelperActivity;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;

@SuppressWarnings("deprecation")
public class MyNotification extends Notification {

    private Notification notification;
    private Context ctx;
    private ItemModel mItem;
    private RemoteViews contentView;
    private Bitmap mBitmap;
    private boolean mIsPlay;

    public MyNotification(Context ctx, ItemModel item, Bitmap bitmap, boolean isPlay) {
        this.ctx = ctx;
        mItem = item;
        mBitmap = bitmap;
        mIsPlay = isPlay;

        String ns = Context.NOTIFICATION_SERVICE;
        Globals.getInstance().mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

        CharSequence tickerText = "Music Player";
        long when = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Builder builder = new Notification.Builder(ctx);
            builder.setAutoCancel(true);
            builder.setOngoing(true);
            // getNotification builds the notification from the builder. The fields and flags set
            // below are then applied on top of it.
            notification = builder.getNotification();
        } else {
            notification = new Notification();
        }

        notification.when = when;
        notification.tickerText = tickerText;
        notification.icon = R.drawable.ic_launcher;

        contentView = new RemoteViews(ctx.getPackageName(), R.layout.notificationlayout);
        setListeners();
        notification.contentView = contentView;
        // These flags are OR-ed into whatever flags the builder produced.
        notification.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_INSISTENT
                | Notification.FLAG_AUTO_CANCEL;
        // Uses a fixed id, so each new instance replaces the notification posted by the one
        // before.
        Globals.getInstance().mNotificationManager.notify(548853, notification);
    }

    private void setListeners() {
        Intent i = new Intent(ctx, HelperActivity.class);
        i.putExtra("DO", "Pre");
        // Request codes 0 to 4 keep the five PendingIntents apart. The intents differ only in the
        // "DO" extra, which intent matching ignores. With one shared code and FLAG_UPDATE_CURRENT,
        // every button would carry the last extra set.
        PendingIntent pApp = PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.imgPre, pApp);

        i = new Intent(ctx, HelperActivity.class);
        i.putExtra("DO", "Play");
        pApp = PendingIntent.getActivity(ctx, 1, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.imgPlay, pApp);

        i = new Intent(ctx, HelperActivity.class);
        i.putExtra("DO", "Next");
        pApp = PendingIntent.getActivity(ctx, 2, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.imgNext, pApp);


        i = new Intent(ctx, HelperActivity.class);
        i.putExtra("DO", "Open");
        pApp = PendingIntent.getActivity(ctx, 3, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rlMedia, pApp);

        i = new Intent(ctx, HelperActivity.class);
        i.putExtra("DO", "Delete");
        pApp = PendingIntent.getActivity(ctx, 4, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.imgDelete, pApp);

        contentView.setTextViewText(R.id.tvSongName, mItem.mDisplayName);
        contentView.setTextViewText(R.id.tvArtist, mItem.mArtist);
        // Falls back to the default icon when no bitmap was given.
        if (mBitmap != null) {
            contentView.setImageViewBitmap(R.id.imgThump, mBitmap);
        } else {
            contentView.setImageViewResource(R.id.imgThump, R.drawable.ic_music_black);
        }
        // Shows the pause icon while playing and the play icon otherwise, so the button offers the
        // opposite of the current state.
        if (mIsPlay) {
            contentView.setImageViewResource(R.id.imgPlay, R.drawable.ic_pause);
        } else {
            contentView.setImageViewResource(R.id.imgPlay, R.drawable.ic_play);
        }

    }
}
