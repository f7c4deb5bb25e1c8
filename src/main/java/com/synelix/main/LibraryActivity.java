/*
 * Runs a tabbed music library with a built-in player. Background AsyncTasks fill each tab's item
 * list from the database or a storage scan, swapData redraws the matching fragment and its tab
 * title, and InitPlayerTask rebuilds the player whenever the current song changes. Toolbar clicks
 * go through clickSelect, and dialog or list results arrive in eventCompleted as String arrays
 * whose first element names the action. Most state lives in the Globals singleton: the current
 * item and song list, the shuffle history mPastSongs, the MediaPlayer, and sItemPaths, which
 * carries selected paths with a pending action key appended last. The visible tab index is kept in
 * the CUR_PAGE preference and each tab's opened group name under SAVE_PAGE plus the tab index, and
 * the loading and selection code reads both back.
 */
package com.synelix.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.synelix.adapter.PageFragment;
import com.synelix.dialog.ViewDialog;
import com.synelix.libs.custom.CustomDialog;
import com.synelix.libs.utils.FileUtils;
import com.synelix.libs.utils.IntentUtils;
import com.synelix.libs.utils.InterfaceUtils;
import com.synelix.libs.utils.TouchEffectUtils;
import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.ninexgenlibs.R;
import com.synelix.utils.AdsUtils;
import com.synelix.utils.ExplorerUtils;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;
import com.synelix.utils.MediaButtonService;
import com.synelix.utils.MediaPlayerService;
import com.synelix.utils.MyNotification;
import com.synelix.utils.OpenFileUtils;
import com.synelix.utils.ReplaceTo;
import com.synelix.view.LibraryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the EventListener for both CustomDialog and the shared ViewDialog, so their results come
 * back through eventCompleted. It is also the click and touch listener for its controls, the
 * completion listener of each MediaPlayer it creates, and the capture listener of the Visualizer.
 */
public class LibraryActivity extends AppCompatActivity implements InterfaceUtils.EventListener, View.OnClickListener,
        View.OnTouchListener, MediaPlayer.OnCompletionListener, Visualizer.OnDataCaptureListener {
    /**
     * Text-input dialog used for renaming and for naming a new playlist; it reports the typed text
     * back as element 3 of the eventCompleted array.
     */
    private CustomDialog mCustomDialog;
    /**
     * One-second debounce for the search field; each restart postpones the reload of the current
     * tab.
     */
    private CountDownTimer countDownTimer;
    private LibraryView mView;
    /**
     * Select-all toggle state. While false, the next select-all press checks every item on the
     * current tab; while true, it unchecks them.
     */
    private boolean isResetData;
    /**
     * Playback position in milliseconds. playMusic seeks here before starting; UpdateSongTime and
     * seek-bar touches update it, and onCompletion sets it back to 0. backAndNext compares it
     * against 30000 to decide between restarting and going back.
     */
    private int startTime = 0;
    /**
     * Duration of the loaded song in milliseconds, used as the seek bar maximum.
     */
    private long finalTime = 0;
    private TelephonyManager mTelephonyMgr;
    /**
     * Set only when a call starts while music is playing, so the end of the call resumes playback
     * only in that case.
     */
    private boolean isPhoneComing;
    /**
     * Bound to the current player's audio session; stays null until one is created and returns to
     * null if creation throws.
     */
    private Visualizer visualizer;

    /**
     * Builds the view, wires the listeners and starts the first full load. It then chooses how to
     * set up the player from the intent and from whether the shared player is already playing.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getPackageName().equals("com.synelix.musicplayerpro")) {
            finish();
        }
        Globals.initData(getApplicationContext());
        mView = new LibraryView(this);
        // Zero animation ids switch off the enter transition.
        overridePendingTransition(0, 0);
        mView.imgSelect.setOnClickListener(this);
        mView.imgAddToPlaylist.setOnClickListener(this);
        mView.imgAddToFavorite.setOnClickListener(this);
        mView.imgDelete.setOnClickListener(this);
        mView.imgShare.setOnClickListener(this);
        mView.imgSelectAll.setOnClickListener(this);
        mView.sbMain.setOnTouchListener(this);
        mView.imgPlay.setOnClickListener(this);
        mView.imgNext.setOnClickListener(this);
        mView.imgPre.setOnClickListener(this);
        mView.imgLove.setOnClickListener(this);
        mView.imgMenu.setOnClickListener(this);

        // Only the selection-toolbar buttons get the touch effect; the player buttons keep their
        // plain behaviour.
        TouchEffectUtils.attach(mView.imgSelectAll);
        TouchEffectUtils.attach(mView.imgSelect);
        TouchEffectUtils.attach(mView.imgAddToPlaylist);
        TouchEffectUtils.attach(mView.imgAddToFavorite);
        TouchEffectUtils.attach(mView.imgDelete);
        TouchEffectUtils.attach(mView.imgShare);

        initList();
        isPhoneComing = false;
        isResetData = false;
        // Fires onFinish 1000 ms after each start; the 1 ms tick interval has no effect because
        // onTick is empty.
        countDownTimer = new MyCountDownTimer(1000, 1);
        mCustomDialog = new CustomDialog();
        // The list dialog is stored globally so other code can reach it; like CustomDialog, it
        // reports to this activity.
        Globals.sVD = new ViewDialog();
        Globals.sVD.setListener(this);
        mCustomDialog.setListener(this);
        // mData starts empty on every creation; getPageData and TaskItem fall back to it as the
        // current song list when no tab holds songs.
        Globals.getInstance().mData = new ArrayList<>();
        // Loads every tab, then chains TaskBackgroundItem for a second pass that includes the
        // storage scan.
        new TaskItem().execute();
        mView.etName.setHint("Search...");
        // Registers the search watcher and the tab listener; this is the single call that attaches
        // them.
        search();
        Intent intent = getIntent();
        // A content-pick request is flagged globally, and this activity is stored so the pick can
        // be answered later.
        if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            Globals.sIsPickup = true;
            Globals.getInstance().mPickActivity = this;
        }
        // With a data URI, the current item is loaded and played. If the shared player is already
        // playing, it is rebuilt with isContinue, so its position and playing state carry over.
        // Otherwise the current item is loaded and left paused at 0.
        Uri mLink = intent.getData();
        if (mLink != null) {
            InitPlayer(true, false);
        } else if (Globals.getInstance().mediaPlayer != null && Globals.getInstance().mediaPlayer.isPlaying()) {
            InitPlayer(true, true);
        } else {
            InitPlayer(false, false);
        }
        // Before Lollipop, hardware media buttons are routed to MediaButtonService through the
        // AudioManager registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonService.class));
        }
        // Call-state changes pause and resume playback; the registration is cancelled in
        // onDestroy.
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null) {
            mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // The pull indicator is hidden at once, because the full reload shows its progress through
        // the spinner on imgSelect instead.
        mView.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mView.mSwipeRefreshLayout.setRefreshing(false);
                new TaskItem().execute();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The phone listener is detached so calls no longer reach this destroyed activity.
        if (mTelephonyMgr != null)
            mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Stops the 100 ms progress loop, which would otherwise keep reposting itself and writing
        // to this activity's views. The shared MediaPlayer is not released here.
        myHandler.removeCallbacks(UpdateSongTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the visualizer that onStop disabled.
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
        // Each resume may prompt for a rating, shows an interstitial, loads the next one and
        // refreshes the banner in fLAds.
        Utils.alertRating(this, "Rating app", "If you like this app would you mind take a second to rate it, thanks!");
        Globals.ShowInterstitial(getApplicationContext());
        Globals.LoadInterstitial(getApplicationContext());
        AdsUtils.refreshAd(LibraryActivity.this, mView.fLAds);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Waveform capture is paused while the activity is not visible.
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    /**
     * Attaches listeners rather than searching itself. The filtering happens in getPageData, which
     * reads the search text each time a tab is loaded.
     */
    @SuppressLint("DefaultLocale")
    public void search() {
        mView.etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit cancels and restarts the timer, so typing several characters quickly
                // causes a single reload once input has paused for a second.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();
                    // progress_bg must be an animation-list drawable, or the cast to
                    // AnimationDrawable fails.
                    mView.imgSelect.setImageResource(R.anim.progress_bg);
                    AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgSelect.getDrawable();
                    frameAnimation.start();
                }
            }
        });

        mView.tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab is stored as CUR_PAGE, and the selection actions read that
                // preference rather than the ViewPager.
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh works only while the pager is idle, so horizontal swipes cannot
                // trigger it.
                mView.mSwipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                // Any scroll state change with a filter present clears it and reloads the current
                // tab unfiltered. Clearing the text also restarts the search timer, so another
                // reload of the then-current tab follows a second later.
                if (!mView.etName.getText().toString().equals("")) {
                    mView.etName.setText("");
                    new changePageTask(mView.viewPager.getCurrentItem()).execute();
                }
            }
        });
    }

    /**
     * Shared exit path for selection mode. isHide hides the toolbar, and isResetData chooses
     * between unchecking (true) and checking (false) every item on CUR_PAGE. If sItemPaths then
     * holds at least one path plus a trailing action key from clickSelect, the key is removed and
     * the action is carried out on the collected paths.
     */
    private void resetSelect(boolean isHide, boolean isResetData) {
        if (isHide) {
            mView.imgSelect.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_check_all);
            mView.llSelect.setVisibility(View.GONE);
            mView.imgSelectAll.setVisibility(View.GONE);
        }
        int curPage = Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE);
        ArrayList<ItemModel> fItems = Globals.getInstance().getItems(curPage);
        int i;
        // Unchecking at this point does not lose the selection, because addItemPaths has already
        // copied the checked paths into sItemPaths.
        for (i = 0; i < fItems.size(); i++) {
            if (isResetData)
                fItems.get(i).mIsCheck = false;
            else
                fItems.get(i).mIsCheck = true;
        }
        swapData(curPage);
        ArrayList<ItemModel> fSelected = new ArrayList<>();
        // A size above 1 means at least one path plus the action key. A list holding only paths,
        // or nothing, leaves the method after the redraw.
        if (Globals.sItemPaths.size() > 1) {
            String fKey = Globals.sItemPaths.get(Globals.sItemPaths.size() - 1);
            Globals.sItemPaths.remove(Globals.sItemPaths.size() - 1);
            // A tab opened into a group, or a tab of the song-list types, holds song paths, which
            // are resolved to items one by one. Otherwise the entries are group names that must be
            // expanded to their songs.
            String save_page = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + curPage);
            String type = Globals.getInstance().getType(curPage);
            if (!save_page.equals("") || type.equals(KeyUtils.PLAY_SONG) || type.equals(KeyUtils.RECENTS) || type.equals(KeyUtils.MINI_TRACKS)) {
                for (i = 0; i < Globals.sItemPaths.size(); i++) {
                    fSelected.add(Globals.getInstance().mDatabase.getMusic(Globals.sItemPaths.get(i)));
                }
            } else {
                for (i = 0; i < Globals.sItemPaths.size(); i++) {
                    // Deleting keeps group entries as groups: each becomes a placeholder item with
                    // mMusicType 1, so deleteItems removes the group rather than single songs.
                    if (fKey.equals(KeyUtils.DELETE)) {
                        ItemModel fItem = new ItemModel();
                        fItem.mDir = Globals.sItemPaths.get(i);
                        fItem.mDisplayName = Globals.sItemPaths.get(i);
                        fItem.mName = Globals.sItemPaths.get(i);
                        fItem.mMusicType = 1;
                        fSelected.add(fItem);
                    } else {
                        // Playlist names are looked up in the playlist table; other group types go
                        // through getItemFromType with no filter.
                        if (type.equals(KeyUtils.PLAYLISTS))
                            fSelected.addAll(Globals.getInstance().mDatabase.getPlaylist(Globals.sItemPaths.get(i), ""));
                        else
                            fSelected.addAll(Globals.getInstance().mDatabase.getItemFromType(type, Globals.sItemPaths.get(i), ""));
                    }
                }
                // sItemPaths is rebuilt from the expanded songs, so the playlist dialog and
                // sharing later see song paths rather than group names.
                Globals.sItemPaths = new ArrayList<>();
                for (i = 0; i < fSelected.size(); i++) {
                    Globals.sItemPaths.add(fSelected.get(i).mDir);
                }
            }
            // Each selected entry is added to the playlist called Favorite; group entries expand
            // to their songs inside addToPlaylist. Tab 0 is reloaded because it lists the
            // playlists.
            if (fKey.equals(KeyUtils.FAVOURITE)) {
                for (i = 0; i < fSelected.size(); i++) {
                    addToPlaylist("Favorite", fSelected.get(i).mDir, curPage, fSelected.get(i).mMusicType);
                }
                new changePageTask(0).execute();
            } else if (fKey.equals(KeyUtils.PLAYLISTS)) {
                // sItemPaths keeps the song paths; the chosen playlist comes back as a PLAYLISTS2
                // event that adds them.
                Globals.sVD.showListDialog(LibraryActivity.this);
            } else if (fKey.equals(KeyUtils.DELETE)) {
                // Cleared because deleteItems rebuilds sItemPaths as the list of files to remove.
                Globals.sItemPaths = new ArrayList<>();
                deleteItems(fSelected, curPage);
            } else if (fKey.equals(KeyUtils.SHARE))
                IntentUtils.shareMulti(getApplicationContext(), Globals.sItemPaths, "audio/*");
        }
    }

    /**
     * All registered buttons go through clickSelect.
     */
    @Override
    public void onClick(View v) {
        clickSelect(v);
    }

    private void clickSelect(View v) {
        // imgSelect switches selection mode. On entry, the old paths are dropped and the tab is
        // redrawn with checkboxes, because swapData passes true while llSelect is visible.
        if (v == mView.imgSelect) {
            if (mView.llSelect.getVisibility() == View.GONE) {
                mView.imgSelect.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_clear);
                mView.llSelect.setVisibility(View.VISIBLE);
                mView.imgSelectAll.setVisibility(View.VISIBLE);
                Globals.sItemPaths = new ArrayList<>();
                swapData(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
            } else {
                resetSelect(true, true);
            }
        } else if (v == mView.imgSelectAll) {
            // The current flag is passed before it is flipped. The first press checks all items
            // (false means check), and the second unchecks them.
            resetSelect(false, isResetData);
            isResetData = !isResetData;
        } else if (v == mView.imgLove) {
            // Toggles the current song in the Favorite playlist and matches the heart icon, then
            // reloads tab 0 to refresh its playlist counts.
            if (Globals.getInstance().mDatabase.isPlayListExist("Favorite", Globals.getInstance().mCurrentItem.mDir)) {
                Globals.getInstance().mDatabase.deletePlaylist("Favorite", Globals.getInstance().mCurrentItem.mDir);
                mView.imgLove.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_love);
            } else {
                Globals.getInstance().mDatabase.insertPlaylist("Favorite", Globals.getInstance().mCurrentItem.mDir);
                mView.imgLove.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_love_press);
            }
            new changePageTask(0).execute();
        } else if (v == mView.imgMenu) {
            // Flips SAVE_LIST between 0 and 1; any value other than 0 becomes 0. The library
            // screen is then restarted through ReplaceTo and this instance finishes.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST) == 0) {
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 1);
            } else {
                Utils.setIntPreferences(getApplicationContext(), KeyUtils.SAVE_LIST, 0);
            }
            initList();
            ReplaceTo.libraryPage(this);
            finish();
        } else if (v == mView.imgPlay) {
            if (Globals.getInstance().mediaPlayer != null)
                playMusic(!Globals.getInstance().mediaPlayer.isPlaying());
        } else if (v == mView.imgNext) {
            backAndNext(true);
        } else if (v == mView.imgPre) {
            backAndNext(false);
        } else if (v == mView.imgAddToFavorite) {
            // Adding to favourites or to a playlist does nothing on tab 0. When no item is
            // checked, addItemPaths returns false and selection mode stays open.
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    // Appending the key after the paths is the format that resetSelect reads: all
                    // entries but the last are paths, and the last is the action.
                    Globals.sItemPaths.add(KeyUtils.FAVOURITE);
                    resetSelect(true, true);
                }
            }

        } else if (v == mView.imgAddToPlaylist) {
            if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE) != 0) {
                if (addItemPaths()) {
                    Globals.sItemPaths.add(KeyUtils.PLAYLISTS);
                    resetSelect(true, true);
                }
            }
        } else if (v == mView.imgDelete) {
            // Delete and share work on any tab, tab 0 included.
            if (addItemPaths()) {
                Globals.sItemPaths.add(KeyUtils.DELETE);
                resetSelect(true, true);
            }
        } else if (v == mView.imgShare) {
            if (addItemPaths()) {
                Globals.sItemPaths.add(KeyUtils.SHARE);
                resetSelect(true, true);
            }
        }
    }

    /**
     * Replaces sItemPaths with the mDir of each checked item on CUR_PAGE and reports whether
     * anything was checked.
     */
    private boolean addItemPaths() {
        Globals.sItemPaths = new ArrayList<>();
        ArrayList<ItemModel> fItems = Globals.getInstance().getItems(Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE));
        for (ItemModel fItem : fItems) {
            if (fItem.mIsCheck) {
                Globals.sItemPaths.add(fItem.mDir);
            }
        }
        return Globals.sItemPaths.size() > 0;
    }

    /**
     * Redraws one tab and rebuilds its title. Only a fragment already registered with the adapter
     * and carrying this page number is refreshed, but the title is updated either way. page must
     * be a valid index into both title arrays.
     */
    private void swapData(int page) {
        String title = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page);
        for (int i = 0; i < mView.mFragmentAdapter.getRegisteredFragmentCount(); i++) {
            PageFragment fPage = mView.mFragmentAdapter.getRegisteredFragment(i);
            if (fPage.mPage == page) {
                // Checkboxes are shown exactly while the selection toolbar is visible.
                if (mView.llSelect.getVisibility() == View.VISIBLE)
                    fPage.swapData(true);
                else
                    fPage.swapData(false);
                break;
            }
        }
        // With no opened group, the base tab title is used.
        if (title.equals("")) {
            title = KeyUtils.tabTitles[page];
        } else {
            if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
                // Folder keys are full paths, so only the last segment is shown; for example,
                // "/storage/music/Rock" becomes "Rock".
                title = new File(title).getName();
            }
            title = KeyUtils.tabTitles[page] + "_" + title;
            // Titles longer than 25 characters are cut to 25 and followed by "...". A 30-character
            // title therefore shows its first 25 characters plus the dots.
            if (title.length() > 25) {
                title = title.substring(0, 25) + "...";
            }
        }
        // The item count is appended in parentheses, for example "<title> (12)".
        mView.mFragmentAdapter.tabTitles[page] = title + " (" + Globals.getInstance().getItems(page).size() + ")";
        mView.mFragmentAdapter.notifyDataSetChanged();
        mView.tabsStrip.notifyDataSetChanged();
    }

    /**
     * Receives a String array whose element 0 is the action key. Element 1 is a position, or a
     * playlist name for PLAYLISTS2, element 2 is the tab index, and element 3 holds typed text
     * from a dialog. pos stays 0 when element 1 is not numeric.
     */
    @Override
    public void eventCompleted(Object result) {
        String[] fResult = (String[]) result;
        ItemModel fItem = new ItemModel();
        int pos = 0;
        int page = 0;
        if (Utils.isNumber(fResult[1])) {
            pos = Integer.parseInt(fResult[1]);
        }
        // The tab's item is looked up for every action except PLAY and PLAYLISTS2, and only when a
        // tab index was sent. A position outside the list finishes the activity.
        if (!fResult[0].equals(KeyUtils.PLAY) && !fResult[0].equals(KeyUtils.PLAYLISTS2) && fResult.length > 2) {
            page = Integer.parseInt(fResult[2]);
            try {
                fItem = Globals.getInstance().getItems(page).get(pos);
            } catch (Exception e) {
                finish();
            }
        }
        if (fResult[0].equals(KeyUtils.DELETE)) {
            ArrayList<ItemModel> fItems = new ArrayList<>();
            fItems.add(fItem);
            deleteItems(fItems, page);
        } else if (fResult[0].equals(KeyUtils.OPEN_WITH)) {
            OpenFileUtils.openWith(this, fItem.mDir);
        } else if (fResult[0].equals(KeyUtils.PROPERTIES)) {
            Globals.sVD.showPropertiesDialog(this, fItem);
        } else if (fResult[0].equals(KeyUtils.RENAME)) {
            // Sets up renaming. sItemPaths gets the old identifier (a song's path, a folder's
            // mName or another group's display name) followed by the action key. The dialog
            // reports back as RENAME2 with the new name in element 3.
            Globals.sItemPaths = new ArrayList<>();
            if (fItem.mMusicType == 0)
                Globals.sItemPaths.add(fItem.mDir);
            else {
                String name = fItem.mDisplayName;
                if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER))
                    name = fItem.mName;
                Globals.sItemPaths.add(name);
            }
            Globals.sItemPaths.add(fResult[0]);
            mCustomDialog.showEditTextDialog(this, KeyUtils.RENAME2, "Rename", fItem.mDisplayName, fItem.mDisplayName, pos, page);
        } else if (fResult[0].equals(KeyUtils.RENAME2)) {
            // Songs update their display-name column, matched through the ID key. Groups pass
            // their tab type as both the key and the column.
            if (fItem.mMusicType == 0) {
                rename(KeyUtils.ID, KeyUtils.DISPLAY_NAME, fResult[3], page);
            } else {
                rename(Globals.getInstance().getType(page), Globals.getInstance().getType(page), fResult[3], page);
            }
        } else if (fResult[0].equals(KeyUtils.SHARE)) {
            // A group is shared as the paths of all its songs; a single song is shared on its own.
            if (fItem.mMusicType == 1) {
                ArrayList<String> fPaths = new ArrayList<>();
                ArrayList<ItemModel> fItems = getItems(page, fItem.mDir);
                for (int i = 0; i < fItems.size(); i++) {
                    fPaths.add(fItems.get(i).mDir);
                }
                IntentUtils.shareMulti(getApplicationContext(), fPaths, "audio/*");
            } else {
                IntentUtils.share(getApplicationContext(), fItem.mDir, "audio/*");
            }
        } else if (fResult[0].equals(KeyUtils.PLAY_SONG)) {
            // The song is taken from mCurSongs at pos, not from the tab's list, and its path is
            // saved as SAVE_SONG.
            Globals.getInstance().mCurrentItem = Globals.getInstance().mCurSongs.get(pos);
            Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_SONG, Globals.getInstance().mCurrentItem.mDir);
            // The history is cleared once it holds as many entries as there are songs. With 3
            // songs and history [0, 2, 1], it resets before pos is added.
            if (Globals.getInstance().mPastSongs.size() >= Globals.getInstance().mCurSongs.size()) {
                Globals.getInstance().mPastSongs = new ArrayList<>();
            }
            // A position already in the history is moved to its end rather than added twice.
            if (!Globals.getInstance().mPastSongs.contains(pos)) {
                Globals.getInstance().mPastSongs.add(pos);
            } else {
                swapPos(pos);
            }
            InitPlayer(true, false);
        } else if (fResult[0].equals(KeyUtils.FOLDER)) {
            // Opens or leaves a group on the visible tab. pos -1 clears the stored group so the
            // tab lists groups again; otherwise the group's name is stored (mName on folder tabs,
            // the display name elsewhere) and the tab reloads its songs.
            int fPage = mView.viewPager.getCurrentItem();
            if (pos == -1) {
                Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + fPage,
                        "");
            } else {
                ItemModel fItems = Globals.getInstance().getItems(mView.viewPager.getCurrentItem()).get
                        (pos);
                if (Globals.getInstance().getType(fPage).equals(KeyUtils.FOLDER)) {
                    Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + fPage,
                            fItems.mName);
                } else {
                    Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + fPage,
                            fItems.mDisplayName);
                }
            }
            new changePageTask(fPage).execute();
        } else if (fResult[0].equals(KeyUtils.ADD_TO_FAVORITE)) {
            addToPlaylist("Favorite", fItem.mDir, page, fItem.mMusicType);
            new changePageTask(0).execute();
        } else if (fResult[0].equals(KeyUtils.PLAYLISTS)) {
            // The event is kept for the follow-up PLAYLISTS2. sItemPaths is emptied so that
            // PLAYLISTS2 adds this single item rather than a multi-selection.
            mResults = fResult;
            Globals.sItemPaths = new ArrayList<>();
            Globals.sVD.showListDialog(this);
        } else if (fResult[0].equals(KeyUtils.PLAYLISTS2)) {
            // This fixed value in element 1 opens the new-playlist name dialog instead of picking
            // an existing playlist. The typed name later arrives as element 3 of a new PLAYLISTS2
            // event.
            if (fResult[1].equals("Addddddddddd")) {
                Globals.sVD.mDialog.dismiss();
                mCustomDialog.showEditTextDialog(this, KeyUtils.PLAYLISTS2, "New playlist", "New playlist", "New playlist", pos, page);
            } else {
                String name = fResult[1];
                if (fResult.length > 3) {
                    name = fResult[3];
                }
                Globals.sVD.mDialog.dismiss();
                // A multi-selection from resetSelect adds each stored path as a single song (type
                // 0). Otherwise the item is recovered from the position and tab saved in mResults,
                // which must come from an earlier PLAYLISTS event.
                if (Globals.sItemPaths.size() > 0) {
                    for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                        addToPlaylist(name, Globals.sItemPaths.get(i), Utils.getIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE), 0);
                    }
                    Globals.sItemPaths = new ArrayList<>();
                } else {
                    pos = Integer.parseInt(mResults[1]);
                    page = Integer.parseInt(mResults[2]);
                    fItem = Globals.getInstance().getItems(page).get(pos);
                    addToPlaylist(name, fItem.mDir, page, fItem.mMusicType);
                }
                new changePageTask(0).execute();
            }
        } else if (fResult[0].equals(KeyUtils.PLAY)) {
            // 0: play/pause, 1: pause, 2: previous, 3: next
            switch (pos) {
                case 0:
                    if (Globals.getInstance().mediaPlayer != null)
                        playMusic(!Globals.getInstance().mediaPlayer.isPlaying());
                    break;
                case 1:
                    playMusic(false);
                    break;
                case 2:
                    backAndNext(false);
                    break;
                case 3:
                    backAndNext(true);
                    break;
            }
        } else {
            // Any other action key gets this message.
            Toast.makeText(getApplicationContext(), "Cannot use this function on libraries", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * type 0 inserts one song; any other type expands the group to its songs through getItems and
     * inserts each of them under the same playlist name.
     */
    private void addToPlaylist(String key, String dir, int page, int type) {
        if (type == 0)
            Globals.getInstance().mDatabase.insertPlaylist(key, dir);
        else {
            ArrayList<ItemModel> fItems = getItems(page, dir);
            for (int i = 0; i < fItems.size(); i++) {
                Globals.getInstance().mDatabase.insertPlaylist(key, fItems.get(i).mDir);
            }
        }
    }

    /**
     * On tab 0 only playlist records change: a song leaves the opened playlist named in
     * SAVE_PAGE0, and a playlist entry is removed with "ALL". On other tabs, song paths and every
     * song of a deleted group are collected into sItemPaths for OptionTask, which deletes the
     * files.
     */
    private void deleteItems(ArrayList<ItemModel> fItems, int page) {
        Globals.sItemPaths = new ArrayList<>();
        for (int i = 0; i < fItems.size(); i++) {
            if (page != 0) {
                if (fItems.get(i).mMusicType == 0)
                    Globals.sItemPaths.add(fItems.get(i).mDir);
                else {
                    String key = fItems.get(i).mDisplayName;
                    // Tab 5 is the folder tab (see getPageData), whose groups are identified by
                    // mName rather than by display name.
                    if (page == 5) {
                        key = fItems.get(i).mName;
                    }
                    // The group's songs are read before deleteStyle removes the group record.
                    ArrayList<ItemModel> fSongs = Globals.getInstance().mDatabase.getItemFromType
                            (Globals.getInstance().getType(page), key, "");
                    Globals.getInstance().mDatabase.deleteStyle(Globals.getInstance().getType(page), key);
                    for (int j = 0; j < fSongs.size(); j++) {
                        Globals.sItemPaths.add(fSongs.get(j).mDir);
                    }
                }
            } else {
                if (fItems.get(i).mMusicType == 0)
                    Globals.getInstance().mDatabase.deletePlaylist(Utils.getStringPreferences
                            (getApplicationContext(), KeyUtils.SAVE_PAGE + page), fItems.get(i).mDir);
                else
                    Globals.getInstance().mDatabase.deletePlaylist(fItems.get(i).mDisplayName, "ALL");
            }
        }
        // Files are removed only for tabs other than 0. The tab reload is started at the same
        // time, and OptionTask runs a full reload after deleting.
        if (page != 0)
            new OptionTask().execute();
        new changePageTask(page).execute();
    }

    /**
     * Applies a rename to every entry of sItemPaths except the last, which is the action key.
     * Folders are renamed on disk first, keeping the same parent: "/storage/music/Old" with name
     * "New" becomes "/storage/music/New", and that full path then goes to the database update.
     */
    private void rename(String key, String type, String name, int page) {
        for (int i = 0; i < Globals.sItemPaths.size() - 1; i++) {
            if (key.equals(KeyUtils.FOLDER)) {
                name = Globals.sItemPaths.get(i).substring(0, Globals
                        .sItemPaths.get(i).lastIndexOf("/")) + "/" + name;
                FileUtils.renameFile(new File(Globals.sItemPaths.get(i)), new File(name));
            }
            // Playlists have their own rename; every other key goes to updateRename with the old
            // identifier, the column type and the new value.
            if (key.equals(KeyUtils.PLAYLISTS)) {
                Globals.getInstance().mDatabase.updateRenamePlaylist(Globals.sItemPaths.get(i), name);
            } else {
                Globals.getInstance().mDatabase.updateRename(key, Globals.sItemPaths.get(i), type, name);
            }
        }
        new changePageTask(page).execute();
    }

    /**
     * Expands a group name on the given tab into its songs: playlists use the playlist table, and
     * every other type uses getItemFromType without a filter.
     */
    private ArrayList<ItemModel> getItems(int page, String dir) {
        ArrayList<ItemModel> fItems;
        if (Globals.getInstance().getType(page).equals(KeyUtils.FOLDER)) {
            fItems = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType
                    (page), dir, "");
        } else if (Globals.getInstance().getType(page).equals(KeyUtils.PLAYLISTS)) {
            fItems = Globals.getInstance().mDatabase.getPlaylist(dir, "");
        } else {
            fItems = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType
                    (page), dir, "");
        }
        return fItems;
    }

    /**
     * True for two seconds after the first back press; a second press within that window exits.
     */
    boolean doubleBackToExitPressedOnce;

    /**
     * Back first clears the search text, then leaves selection mode, and only then takes part in
     * the two-press exit.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onBackPressed() {
        if (!mView.etName.getText().toString().equals("")) {
            mView.etName.setText("");
        } else {
            if (mView.llSelect.getVisibility() != View.GONE)
                resetSelect(true, true);
            else {
                if (doubleBackToExitPressedOnce) {
                    // On exit, the stored browse path is reset to the storage root. From Jelly
                    // Bean on, finishAffinity closes every activity of this task.
                    Utils.setStringPreferences(getApplicationContext(), KeyUtils.HISTORY_PATH, KeyUtils.SDCARD_PATH);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        super.onBackPressed();
                    }
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(getApplicationContext(), "Please click BACK again to exit",
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * isPlay decides whether the new song ends up playing or paused. isContinue keeps the old
     * player's position and skips the initial pause.
     */
    private void InitPlayer(boolean isPlay, boolean isContinue) {
        // The tag stored on imgSelect under its own id is a busy flag. It is 1 while an
        // InitPlayerTask runs and back to 0 in its onPostExecute, and any load requested meanwhile
        // is dropped, not queued.
        if (mView.imgSelect.getTag(mView.imgSelect.getId()) == null || (int) mView.imgSelect.getTag(mView.imgSelect.getId()) == 0) {
            mView.imgSelect.setTag(mView.imgSelect.getId(), 1);
            new InitPlayerTask(isPlay, isContinue).execute();
        }
    }

    /**
     * Cover art of the current song from the last InitPlayerTask, passed to the notification
     * before Lollipop.
     */
    private Bitmap mBitmap;

    /**
     * Keeps the notification in step: from Lollipop on through MediaPlayerService actions, and
     * from Honeycomb to KitKat through MyNotification. Failures there are ignored so the player
     * itself is still controlled. Does nothing when no player exists.
     */
    private void playMusic(boolean isPlay) {
        if (Globals.getInstance().mediaPlayer != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
                    if (isPlay) {
                        intent.setAction("ACTION_PLAY2");
                    } else {
                        intent.setAction("ACTION_PAUSE2");
                    }
                    startService(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new MyNotification(this, Globals.getInstance().mCurrentItem, mBitmap, isPlay);
                }
            } catch (Exception ignored) {
            }
            // Any pending progress update is removed first, so repeated play calls never run two
            // polling loops at once.
            myHandler.removeCallbacks(UpdateSongTime);
            if (isPlay) {
                // Playback resumes from startTime, which the progress loop or a seek-bar touch
                // last set.
                Globals.getInstance().mediaPlayer.seekTo(startTime);
                Globals.getInstance().mediaPlayer.start();
                myHandler.postDelayed(UpdateSongTime, 100);
                mView.imgPlay.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_pause);
            } else {
                mView.imgPlay.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_play);
                Globals.getInstance().mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event on the seek bar seeks the player to the bar's progress. Returning
        // false lets the seek bar still handle the drag itself.
        if (v == mView.sbMain) {
            startTime = mView.sbMain.getProgress();
            if (Globals.getInstance().mediaPlayer != null)
                Globals.getInstance().mediaPlayer.seekTo(startTime);
        }
        return false;
    }

    /**
     * Clears the position so the next start begins at 0, then follows the REPEAT preference.
     * Values other than 0, 1 and 2 leave the player stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
        startTime = 0;
        //0: play next; 1: replay the current song; 2: reload it without playing
        int state = Utils.getIntPreferences(getApplicationContext(), KeyUtils.REPEAT);
        if (state == 2) {
            InitPlayer(false, false);
        } else if (state == 1) {
            InitPlayer(true, false);
        } else if (state == 0) {
            backAndNext(true);
        }
    }

    /**
     * With RANDOM at 1, songs advance in list order and wrap around. With RANDOM at 0, next picks
     * a random index outside the history, and previous walks the history back.
     */
    private void backAndNext(boolean isNext) {
        int pos = Globals.getInstance().getPos(Globals.getInstance().mCurSongs, Globals.getInstance().mCurrentItem.mDir);
        if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.RANDOM) == 1) {
            if (isNext) {
                pos++;
                if (pos >= Globals.getInstance().mCurSongs.size()) {
                    pos = 0;
                }
            } else {
                // Going back within the first 30 seconds moves to the previous song; later, pos is
                // unchanged and the current song restarts. At index 0 of 3 songs, 10 s in, it
                // moves to index 2.
                if (startTime < 30000) {
                    pos--;
                    if (pos < 0) {
                        pos = Globals.getInstance().mCurSongs.size() - 1;
                    }
                }
            }
        } else if (Utils.getIntPreferences(getApplicationContext(), KeyUtils.RANDOM) == 0) {
            if (isNext) {
                // A full history is cleared, then seeded with the current index, so the random
                // pick avoids the song now playing.
                if (Globals.getInstance().mPastSongs.size() >= Globals.getInstance().mCurSongs.size()) {
                    Globals.getInstance().mPastSongs = new ArrayList<>();
                }
                if (Globals.getInstance().mPastSongs.size() == 0) {
                    Globals.getInstance().mPastSongs.add(Globals.getInstance().getPos(Globals.getInstance().mCurSongs, Globals.getInstance().mCurrentItem.mDir));
                }
                // Draws an index in 0..size-1, passing the history as the exclusions, and records
                // it.
                pos = Utils.getRandomWithExclusion(0, Globals.getInstance().mCurSongs.size() - 1, Globals.getInstance().mPastSongs);
                Globals.getInstance().mPastSongs.add(pos);
            } else {
                if (startTime < 30000) {
                    // Previous returns to the second-to-last history entry and drops the last.
                    // With one entry, pos stays on the current song.
                    if (Globals.getInstance().mPastSongs.size() > 1) {
                        pos = Globals.getInstance().mPastSongs.get(Globals.getInstance().mPastSongs.size() - 2);
                        Globals.getInstance().mPastSongs.remove(Globals.getInstance().mPastSongs.size() - 1);
                    }
                }
            }
        }
        // The song is switched only when pos is within the list; otherwise nothing changes.
        if (Globals.getInstance().mCurSongs.size() > 0 && Globals.getInstance().mCurSongs.size() > pos) {
            Globals.getInstance().mCurrentItem = Globals.getInstance().mCurSongs.get(pos);
            Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_SONG, Globals.getInstance().mCurrentItem.mDir);
            InitPlayer(true, false);
        }
    }

    /**
     * Fills one tab's list and runs on task background threads. With no opened group, the tab
     * index selects the source: playlists (0), artists (1), albums (2), songs (3), recents (4),
     * folders (5), genres (6) and mini tracks (7). With an opened group, its songs are loaded. The
     * search text filters every query.
     */
    private void getPageData(int page, boolean isBackground) {
        String key = Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_PAGE + page);
        ArrayList<ItemModel> fItems = new ArrayList<>();
        if (key.equals("")) {
            switch (page) {
                case 0:
                    fItems = Globals.getInstance().mDatabase.getPlaylists(mView.etName.getText().toString());
                    break;
                case 1:
                    fItems = Globals.getInstance().mDatabase.getMusicTypes(KeyUtils.ARTIST, mView.etName.getText().toString());
                    break;
                case 2:
                    fItems = Globals.getInstance().mDatabase.getMusicTypes(KeyUtils.ALBUM, mView.etName.getText().toString());
                    break;
                case 3:
                    // In the background pass, songs come from a storage scan; in the first pass,
                    // they come from ExplorerUtils.getMusic with this context.
                    if (isBackground) {
                        fItems = ExplorerUtils.getMusicFromStorage(mView.etName.getText().toString());
                    } else
                        fItems = ExplorerUtils.getMusic(this, mView.etName.getText().toString());
                    break;
                case 4:
                    fItems = Globals.getInstance().mDatabase.getRecents(mView.etName.getText().toString());
                    break;
                case 5:
                    fItems = Globals.getInstance().mDatabase.getMusicTypes(KeyUtils.FOLDER, mView.etName.getText().toString());
                    break;
                case 6:
                    fItems = Globals.getInstance().mDatabase.getMusicTypes(KeyUtils.GENRE, mView.etName.getText().toString());
                    break;
                case 7:
                    fItems = Globals.getInstance().mDatabase.getMiniTracks(mView.etName.getText().toString());
                    break;
            }
        } else {
            if (page == 0) {
                fItems = Globals.getInstance().mDatabase.getPlaylist(key, mView.etName.getText().toString());
            } else
                fItems = Globals.getInstance().mDatabase.getItemFromType(Globals.getInstance().getType(page), key, mView.etName.getText().toString());
        }
        Globals.getInstance().setItems(page, fItems);
        // Only the visible tab sets the playing list. It is used when its first item is a song
        // (type 0); otherwise mData is used.
        if (mView.viewPager.getCurrentItem() == page) {
            if (fItems.size() > 0 && fItems.get(0).mMusicType == 0) {
                Globals.getInstance().setCurSongs(fItems);
            } else {
                Globals.getInstance().setCurSongs(Globals.getInstance().mData);
            }
        }
    }

    /**
     * The saved PLAYLISTS event. PLAYLISTS2 reads its element 1 as the position and element 2 as
     * the tab.
     */
    private String[] mResults;

    /**
     * Moves an index already in the history to its end; for example, [4, 1, 7] with pos 1 becomes
     * [4, 7, 1].
     */
    private void swapPos(int pos) {
        for (int i = 0; i < Globals.getInstance().mPastSongs.size(); i++) {
            if (Globals.getInstance().mPastSongs.get(i) == pos) {
                Globals.getInstance().mPastSongs.remove(i);
                Globals.getInstance().mPastSongs.add(pos);
                break;
            }
        }
    }

    /**
     * Capture is registered for waveform data only, so this is the single callback that does any
     * work.
     */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        mView.waveformView.updateVisualizer(waveform);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    /**
     * Puts the check-all icon back on imgSelect, replacing the progress animation that the tasks
     * show there.
     */
    private void initList() {
        mView.imgSelect.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_check_all);
    }

    /**
     * Reloads one tab off the main thread, then refreshes that tab's fragment and title.
     */
    private class changePageTask extends AsyncTask<Void, Void, Void> {
        int mPage;

        changePageTask(int page) {
            mPage = page;
        }

        @Override
        protected void onPreExecute() {
            mView.imgSelect.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgSelect.getDrawable();
            frameAnimation.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getPageData(mPage, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initList();
            swapData(mPage);
        }
    }

    /**
     * Loads the current song. The background part records it in recents and reads its cover art;
     * onPostExecute replaces the shared MediaPlayer, attaches a visualizer and fills the player
     * views.
     */
    private class InitPlayerTask extends AsyncTask<Void, Bitmap, Bitmap> {
        boolean mIsPlay;
        boolean mIsContinue;
        String mText = "";

        InitPlayerTask(boolean isPlay, boolean isContinue) {
            mIsPlay = isPlay;
            mIsContinue = isContinue;
        }

        @Override
        protected void onPreExecute() {
            // Unless the old position is being kept, the old player is paused first.
            if (!mIsContinue)
                playMusic(false);
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
            mView.imgSelect.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgSelect.getDrawable();
            frameAnimation.start();
            // The search text is read here on the main thread for use in doInBackground.
            mText = mView.etName.getText().toString();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The song is recorded in recents with the current time before the list is reloaded,
            // so the reload includes it.
            Globals.getInstance().mDatabase.insertRecent(Globals.getInstance().mCurrentItem.mDir, Calendar.getInstance().getTimeInMillis());
            Bitmap bm = FileUtils.getBitmapMedia(Globals.getInstance().mCurrentItem.mDir);
            Globals.getInstance().mRecentData = Globals.getInstance().mDatabase.getRecents(mText);
            // Beyond 30 entries, the entry at index 30 is deleted from the table and from the
            // list. Each load trims one entry, so 31 entries become 30.
            if (Globals.getInstance().mRecentData.size() > 30) {
                Globals.getInstance().mDatabase.deleteTable(KeyUtils.RECENTS, Globals.getInstance().mRecentData.get(30).mDir);
                Globals.getInstance().mRecentData.remove(30);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            mBitmap = bitmap;
            // The busy flag is cleared before anything can fail, so a failed load does not block
            // later ones.
            mView.imgSelect.setTag(mView.imgSelect.getId(), 0);
            // Duration and position are read from the old player before it is released; with
            // isContinue these values are kept.
            if (Globals.getInstance().mediaPlayer != null) {
                finalTime = Globals.getInstance().mediaPlayer.getDuration();
                startTime = Globals.getInstance().mediaPlayer.getCurrentPosition();
                Globals.getInstance().mediaPlayer.release();
            }
            try {
                // MediaPlayer.create returns null when the path cannot be played. The following
                // call then throws into the catch, which shows a message and moves to the next
                // song.
                Globals.getInstance().mediaPlayer = MediaPlayer.create(getApplicationContext(),
                        Uri.parse(Globals.getInstance().mCurrentItem.mDir));
                Globals.getInstance().mediaPlayer.setOnCompletionListener(LibraryActivity.this);
                // A fresh load takes its duration and starting position from the new player
                // instead.
                if (!mIsContinue) {
                    finalTime = Globals.getInstance().mediaPlayer.getDuration();
                    startTime = Globals.getInstance().mediaPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Cannot play " + Globals.getInstance().mCurrentItem.mDisplayName,
                        Toast.LENGTH_LONG).show();
                if (Globals.getInstance().mCurSongs.size() > 0)
                    backAndNext(true);
                return;
            }
            initList();
            if (Globals.getInstance().mediaPlayer != null && !Globals.getInstance().mCurrentItem.mDir.equals("")) {
                try {
                    // Creating a Visualizer can throw, for instance without audio-record
                    // permission. It then stays null, and every other use checks for null. The
                    // previous song's visualizer is released first.
                    if (visualizer != null)
                        visualizer.release();
                    visualizer = new Visualizer(Globals.getInstance().mediaPlayer.getAudioSessionId());
                    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                    visualizer.setDataCaptureListener(LibraryActivity.this, Visualizer.getMaxCaptureRate() / 2, true, false);
                    visualizer.setEnabled(true);
                } catch (Exception e) {
                    visualizer = null;
                }
                // Tab 4 lists recents, so it is redrawn after each play.
                swapData(4);
                mView.tvTotalTime.setText(Globals.getInstance().mCurrentItem.mTime);
                if (bitmap != null) {
                    mView.imgThump.setImageBitmap(bitmap);
                    // The cover is shown sharp, and a copy blurred with radius 20 fills both
                    // background images.
                    final Bitmap blurredBitmap = Utils.blurRenderScript(getApplicationContext(), bitmap, 20);
                    mView.imgThump.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mView.imgBackgroundSong.setVisibility(View.VISIBLE);
                    mView.imgBackgroundSong.setImageBitmap(blurredBitmap);
                    mView.imgBackgroundTop.setVisibility(View.VISIBLE);
                    mView.imgBackgroundTop.setImageBitmap(blurredBitmap);
                } else {
                    // CENTER_CROP marks that cover art was shown before, so the default icon is
                    // restored and the backgrounds hidden only once.
                    if (mView.imgThump.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                        mView.imgThump.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_music_black);
                        mView.imgThump.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mView.imgBackgroundSong.setVisibility(View.GONE);
                        mView.imgBackgroundTop.setVisibility(View.GONE);
                    }
                    // Without art, both bars take the colour from Color_Bar at the item's mColor
                    // index.
                    mView.rlTopBar.setBackgroundColor(Color.parseColor(KeyUtils.Color_Bar[Globals.getInstance().mCurrentItem.mColor]));
                    mView.rlBottom.setBackgroundColor(Color.parseColor(KeyUtils.Color_Bar[Globals.getInstance().mCurrentItem.mColor]));
                }
                mView.tvSongName.setText(Globals.getInstance().mCurrentItem.mDisplayName);
                mView.tvTime.setText("00:00");
                mView.tvArtist.setText(Globals.getInstance().mCurrentItem.mArtist);
                // The bar counts in milliseconds, from 0 to the duration.
                mView.sbMain.setMax((int) finalTime);
                mView.sbMain.setProgress(startTime);
                if (Globals.getInstance().mDatabase.isPlayListExist("Favorite", Globals.getInstance().mCurrentItem.mDir)) {
                    mView.imgLove.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_love_press);
                } else {
                    mView.imgLove.setImageResource(com.synelix.musicplayerpro.R.drawable.ic_love);
                }

                // The player is started first so that playMusic can seek it and either keep it
                // running or pause it, depending on mIsPlay.
                Globals.getInstance().mediaPlayer.start();
                playMusic(mIsPlay);
            }
        }
    }

    /**
     * Created with the activity, so its callbacks run on the main thread and may update views.
     */
    private Handler myHandler = new Handler();
    /**
     * Polls the player every 100 ms and moves the time label and seek bar. If the player throws,
     * the last position is shown again. It reposts itself until removeCallbacks in playMusic or
     * onDestroy stops it.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            try {
                startTime = Globals.getInstance().mediaPlayer.getCurrentPosition();
            } catch (Exception ignored) {
            }
            mView.tvTime.setText(Utils.convertMillisecondToHours(startTime));
            mView.sbMain.setProgress(startTime);
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Full reload: loads every tab in the first-pass mode, redraws them all and falls back to
     * mData when no songs are current, then starts the storage-scan pass.
     */
    private class TaskItem extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mView.imgSelect.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgSelect.getDrawable();
            frameAnimation.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initList();
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                swapData(i);
            }
            if (Globals.getInstance().mCurSongs.size() == 0) {
                Globals.getInstance().setCurSongs(Globals.getInstance().mData);
            }
            new TaskBackgroundItem().execute();
        }
    }

    /**
     * Second pass over every tab with the storage scan for the song tab. The tabs are redrawn only
     * when the size of mData differs from its size before the pass.
     */
    private class TaskBackgroundItem extends AsyncTask<Void, Void, Void> {
        int size = 0;

        @Override
        protected void onPreExecute() {
            size = Globals.getInstance().mData.size();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++) {
                getPageData(i, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (Globals.getInstance().mData.size() != size) {
                for (int i = 0; i < mView.mFragmentAdapter.tabTitles.length; i++)
                    swapData(i);
            }
        }
    }

    /**
     * Deletes from storage each path that deleteItems placed in sItemPaths, then starts a full
     * reload.
     */
    private class OptionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mView.imgSelect.setImageResource(R.anim.progress_bg);
            AnimationDrawable frameAnimation = (AnimationDrawable) mView.imgSelect.getDrawable();
            frameAnimation.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < Globals.sItemPaths.size(); i++) {
                FileUtils.deleteFiles(new File(Globals.sItemPaths.get(i)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initList();
            new TaskItem().execute();
        }
    }

    /**
     * Pauses when a call rings or is answered, but only if music was playing, and resumes when the
     * line goes idle, but only if the call caused the pause.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (Globals.getInstance().mediaPlayer != null && Globals.getInstance().mediaPlayer.isPlaying()) {
                        isPhoneComing = true;
                        playMusic(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isPhoneComing) {
                        isPhoneComing = false;
                        playMusic(true);
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    };

    /**
     * Debounce timer for the search field; onFinish reloads the visible tab with the current
     * search text.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onFinish() {
            new changePageTask(mView.viewPager.getCurrentItem()).execute();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
