/*
 * Process-wide state for a music player, held in a lazily created singleton alongside static
 * fields: per-page item lists for eight pages, the current play queue and its history, a database
 * handle, an image loader, a view-mode preference and interstitial ad pacing. `initData` must run
 * before the list and queue methods are used, because those fields stay null until then.
 * `getItems`, `getType` and `setItems` share one page numbering, 0 to 7, and `KeyUtils.tabTitles`
 * lists the tab titles in that same order.
 */
package com.synelix.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synelix.data.Database;
import com.synelix.dialog.ViewDialog;
import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;

import java.util.ArrayList;

public class Globals {
    /**
     * Created on first `getInstance` call and kept for the life of the process, so every caller
     * sees the same lists.
     */
    private static Globals sInstance = null;
    public ArrayList<ItemModel> mData;
    public ArrayList<ItemModel> mRecentData;
    private ArrayList<ItemModel> mPlaylistData, mArtistData, mAlbumData, mGenresData, mMiniTracks, mFolderData;
    /**
     * View mode read from preferences in `initData`, falling back to `KeyUtils.DETAIL` when the
     * stored value is empty.
     */
    public static String sView;

    /**
     * Replaced by a new empty list whenever `setCurSongs` receives a list that is not equal to the
     * current queue.
     */
    public ArrayList<Integer> mPastSongs;
    public ItemModel mCurrentItem;
    public ArrayList<ItemModel> mCurSongs;

    /**
     * Synchronized so that two threads making the first call at once cannot each create an
     * instance.
     */
    public static synchronized Globals getInstance() {
        if (sInstance == null) {
            sInstance = new Globals();
        }
        return sInstance;
    }

    public Database mDatabase;

    /**
     * Two separate guards: the database is opened only while `mDatabase` is null, and the rest
     * runs while `sRoot` is null. `sRoot` is assigned last, so if an earlier step throws, the next
     * call repeats the whole block.
     */
    public static void initData(Context context) {
        if (getInstance().mDatabase == null) {
            getInstance().mDatabase = new Database();
            getInstance().mDatabase.openOrCreateLocalDatabase(context);
        }
        if (sRoot == null) {
            getInstance().mGenresData = new ArrayList<>();
            getInstance().mArtistData = new ArrayList<>();
            getInstance().mAlbumData = new ArrayList<>();
            getInstance().mData = new ArrayList<>();
            getInstance().mPlaylistData = new ArrayList<>();
            getInstance().mRecentData = new ArrayList<>();
            getInstance().mFolderData = new ArrayList<>();
            getInstance().mMiniTracks = new ArrayList<>();

            getInstance().mCurSongs = new ArrayList<>();
            getInstance().mPastSongs = new ArrayList<>();
            getInstance().mCurrentItem = new ItemModel();
            // Gives `mCurrentItem` a non-null `mDir` before any song has been chosen.
            getInstance().mCurrentItem.mDir = "";

            sView = Utils.getStringPreferences(context, KeyUtils.VIEW);
            // An empty stored value is treated as unset, and the detail view becomes the default.
            if (sView.equals("")) {
                sView = KeyUtils.DETAIL;
            }
            sImageLoader = ImageLoader.getInstance();
            sImageLoader.init(ImageLoaderConfiguration.createDefault(context));
            // One placeholder drawable covers loading, empty URI and failure. `RGB_565` uses 2
            // bytes per pixel instead of the 4 of `ARGB_8888`, halving bitmap memory but dropping
            // alpha.
            optionsNormal = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_file)
                    .showImageForEmptyUri(R.drawable.ic_file).showImageOnFail(R.drawable.ic_file)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            sRoot = new ArrayList<>();
            sItemPaths = new ArrayList<String>();
        }
    }

    public static boolean sIsPickup = false;
    public static int sColor;
    public static ImageLoader sImageLoader;
    public static DisplayImageOptions optionsNormal;
    public static ArrayList<String> sRoot;
    public static ArrayList<String> sItemPaths;
    public static ViewDialog sVD = null;
    public Activity mPickActivity;
    public NotificationManager mNotificationManager;
    public MediaPlayer mediaPlayer;


    /**
     * Returns the stored list itself, not a copy, so callers that change it change the shared
     * data. An unknown page gives a fresh empty list that is not stored, so anything added to it
     * is lost.
     */
    public ArrayList<ItemModel> getItems(int page) {
        ArrayList<ItemModel> result;
        switch (page) {
            case 0:
                result = mPlaylistData;
                break;
            case 1:
                result = mArtistData;
                break;
            case 2:
                result = mAlbumData;
                break;
            case 3:
                result = mData;
                break;
            case 4:
                result = mRecentData;
                break;
            case 5:
                result = mFolderData;
                break;
            case 6:
                result = mGenresData;
                break;
            case 7:
                result = mMiniTracks;
                break;
            default:
                result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Parallel to `getItems`: for example, page 3 maps to `mData` there and to the `PLAY_SONG` tag
     * here. Unknown pages give an empty string.
     */
    public String getType(int page) {
        String result;

        switch (page) {
            case 0:
                result = KeyUtils.PLAYLISTS;
                break;
            case 1:
                result = KeyUtils.ARTIST;
                break;
            case 2:
                result = KeyUtils.ALBUM;
                break;
            case 3:
                result = KeyUtils.PLAY_SONG;
                break;
            case 4:
                result = KeyUtils.RECENTS;
                break;
            case 5:
                result = KeyUtils.FOLDER;
                break;
            case 6:
                result = KeyUtils.GENRE;
                break;
            case 7:
                result = KeyUtils.MINI_TRACKS;
                break;
            default:
                result = "";
        }
        return result;
    }

    /**
     * Replaces only the reference for that page; a page outside 0 to 7 is ignored. A null argument
     * is stored as is and later returned by `getItems`.
     */
    public void setItems(int page, ArrayList<ItemModel> fItems) {
        switch (page) {
            case 0:
                mPlaylistData = fItems;
                break;
            case 1:
                mArtistData = fItems;
                break;
            case 2:
                mAlbumData = fItems;
                break;
            case 3:
                mData = fItems;
                break;
            case 4:
                mRecentData = fItems;
                break;
            case 5:
                mFolderData = fItems;
                break;
            case 6:
                mGenresData = fItems;
                break;
            case 7:
                mMiniTracks = fItems;
                break;
            default:
                break;
        }
    }

    /**
     * `ArrayList.equals` compares element by element with `ItemModel.equals`, so passing the same
     * contents keeps the history. Otherwise the history is cleared and the given list is adopted
     * by reference. This needs `initData` first, because `mCurSongs` starts out null.
     */
    public void setCurSongs(ArrayList<ItemModel> fItems) {
        if (!mCurSongs.equals(fItems)) {
            getInstance().mPastSongs = new ArrayList<>();
            mCurSongs = fItems;
        }
    }

    /**
     * Linear scan for the first item whose `mDir` equals `id`. For example, with `mDir` values [a,
     * b, b] and id b, the result is 1. An empty list or no match also yields 0, which looks the
     * same as a match at index 0.
     */
    public int getPos(ArrayList<ItemModel> fItems, String id) {
        int result = 0;

        for (int i = 0; i < fItems.size(); i++) {
            if (fItems.get(i).mDir.equals(id)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Shared across calls and created with the context of the first load that reaches the
     * threshold.
     */
    private static InterstitialAd interstitial;

    /**
     * Counts calls in a stored preference and requests an ad only on every third call. For
     * example, a stored 2 becomes 3, which meets the threshold, resets to 0 and triggers a load
     * unless an ad is already loaded. The new count is saved either way.
     */
    public static void LoadInterstitial(Context context) {
        int Ads_Full = Utils.getIntPreferences(context, "Ads_Full");
        if (++Ads_Full >= 3) {
            Ads_Full = 0;
            if (interstitial == null) {
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
            if (!interstitial.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        }
        Utils.setIntPreferences(context, "Ads_Full", Ads_Full);
    }

    /**
     * Does nothing until an ad has finished loading. After showing one, it resets the counter so
     * the next request waits another three `LoadInterstitial` calls.
     */
    public static void ShowInterstitial(Context context) {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            Utils.setIntPreferences(context, "Ads_Full", 0);
        }
    }
}
