/*
 * Builds and wires the main library screen on a given activity. The constructor inflates the
 * layout, looks up the controls, sets up the tabbed ViewPager and restores the shuffle, repeat and
 * hide states from preferences. It then picks the current song and stores it in Globals. It
 * prefers a file passed in the launching intent, then the saved song path, then the first database
 * item. onClick cycles the shuffle and repeat preferences or toggles hide, then calls initSongRand
 * or initHide so icons and visibility match the stored values. The ad view is attached last.
 */
package com.synelix.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.synelix.adapter.SampleFragmentPagerAdapter;
import com.synelix.libs.utils.InterfaceUtils;
import com.synelix.libs.utils.KeyWordUtils;
import com.synelix.libs.utils.TouchEffectUtils;
import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.AdsUtils;
import com.synelix.utils.ExplorerUtils;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import java.io.File;
import java.util.ArrayList;

public class LibraryView extends InterfaceUtils implements View.OnClickListener {
	public ViewPager viewPager;
	public SampleFragmentPagerAdapter mFragmentAdapter;

	public PagerSlidingTabStrip tabsStrip;
	private AppCompatActivity mActivity;
	public EditText etName;

	public ImageView imgMenu;

	public FrameLayout ads;

	public LinearLayout llSelect;
	public ImageView imgSelect;
	public RelativeLayout rlBottom;
	public FloatingActionButton imgAddToFavorite;
	public FloatingActionButton imgAddToPlaylist;
	public FloatingActionButton imgDelete;
	public FloatingActionButton imgShare;
	public FloatingActionButton imgSelectAll;
	public RelativeLayout rlSetting;
	public RelativeLayout rlMiniPlay;
	public RelativeLayout rlTopBar;

	private ImageView imgRandom;
	private ImageView imgRepeat;

	public TextView tvTime;
	public TextView tvTotalTime;
	public SeekBar sbMain;

	public ImageView imgThump;
	public TextView tvSongName;
	public TextView tvArtist;

	public ImageView imgPre;
	public ImageView imgPlay;
	public ImageView imgNext;

	public ImageView imgBackgroundSong;
	public ImageView imgLove;
	public VisualizerView waveformView;

	public TextView tvHide;
	public ImageView imgBackgroundTop;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	public FrameLayout fLAds;

	/**
	 * setContentView must run first, because every findViewById below searches the layout it
	 * inflates.
	 */
	public LibraryView(AppCompatActivity activity) {
		mActivity = activity;
		activity.setContentView(R.layout.activity_library);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		etName = activity.findViewById(R.id.tvName);
		imgMenu = activity.findViewById(R.id.imgMenu);
		ads = activity.findViewById(R.id.ads);
		llSelect = activity.findViewById(R.id.llSelect);
		imgSelect = activity.findViewById(R.id.imgSelect);
		rlBottom = activity.findViewById(R.id.rlBottom);
		imgAddToFavorite = activity.findViewById(R.id.imgAddToFavorite);
		imgAddToPlaylist = activity.findViewById(R.id.imgAddToPlaylist);
		imgDelete = activity.findViewById(R.id.imgDelete);
		imgShare = activity.findViewById(R.id.imgShare);
		imgSelectAll = activity.findViewById(R.id.imgSelectAll);
		rlSetting = activity.findViewById(R.id.rlSetting);
		rlMiniPlay = activity.findViewById(R.id.rlMiniPlay);
		rlTopBar = activity.findViewById(R.id.rlTopBar);
		imgRandom = activity.findViewById(R.id.imgRandom);
		imgRepeat = activity.findViewById(R.id.imgRepeat);
		tvTime = activity.findViewById(R.id.tvTime);
		tvTotalTime = activity.findViewById(R.id.tvTotalTime);
		sbMain = activity.findViewById(R.id.sbMain);
		imgThump = activity.findViewById(R.id.imgThump);
		tvSongName = activity.findViewById(R.id.tvSongName);
		tvArtist = activity.findViewById(R.id.tvArtist);
		imgPre = activity.findViewById(R.id.imgPre);
		imgPlay = activity.findViewById(R.id.imgPlay);
		imgNext = activity.findViewById(R.id.imgNext);
		imgBackgroundSong = activity.findViewById(R.id.imgBackgroundSong);
		imgLove = activity.findViewById(R.id.imgFav);
		waveformView = activity.findViewById(R.id.waveformView);
		tvHide = activity.findViewById(R.id.tvHide);
		imgBackgroundTop = activity.findViewById(R.id.imgBackgroundTop);
		mSwipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);

		// Marks the title selected, which TextView requires for marquee scrolling when its layout
		// asks for it. Only random, repeat and hide get click handlers here.
		tvSongName.setSelected(true);
		imgRandom.setOnClickListener(this);
		imgRepeat.setOnClickListener(this);
		tvHide.setOnClickListener(this);

		TouchEffectUtils.attach(imgSelect);
		TouchEffectUtils.attach(imgMenu);
		TouchEffectUtils.attach(imgRandom);
		TouchEffectUtils.attach(imgRepeat);
		TouchEffectUtils.attach(imgPre);
		TouchEffectUtils.attach(imgPlay);
		TouchEffectUtils.attach(imgNext);
		TouchEffectUtils.attach(imgLove);
		TouchEffectUtils.attach(tvHide);

		// An empty stored colour falls back to 0; any other non-numeric text makes parseInt throw
		// NumberFormatException. initSongRand can run here because imgRandom and imgRepeat are
		// already bound.
		String cl = Utils.getStringPreferences(mActivity.getApplicationContext(), KeyWordUtils.COLOR);
		if (cl.equals("")) cl = "0";
		Globals.sColor = Integer.parseInt(cl);
		initTabHost();
		initSongRand();

		// For a file passed in by the intent, its details are inserted only if the path exists.
		// The path is saved as SAVE_SONG either way, so the lookup below tries it first.
		Intent intent = mActivity.getIntent();
		Uri mLink = intent.getData();
		if (mLink != null) {
			File fFile = new File(mLink.getPath());
			if (fFile.exists()) {
				ExplorerUtils.insertAudioDetails(fFile);
			}
			Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, mLink.getPath());
		}
		// Uses the saved path if the database knows it, otherwise the first item of getMusics. If
		// that list is empty, mCurrentItem and SAVE_SONG stay as they were. The found item's mDir
		// is written back so the preference matches the database entry.
		ItemModel fItem = Globals.getInstance().mDatabase.getMusic(Utils.getStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG));
		if (fItem != null) {
			Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, fItem.mDir);
			Globals.getInstance().mCurrentItem = fItem;
		} else {
			ArrayList<ItemModel> fItems = Globals.getInstance().mDatabase.getMusics("");
			if (fItems.size() > 0) {
				ItemModel fItem1 = fItems.get(0);
				Utils.setStringPreferences(mActivity.getApplicationContext(), KeyUtils.SAVE_SONG, fItem1.mDir);
				Globals.getInstance().mCurrentItem = fItem1;
			}
		}

		// The ad container is emptied before adding, so it holds only the view returned by
		// AdsUtils.
		initHide();
		fLAds = AdsUtils.getView(activity);
		ads.removeAllViews();
		ads.addView(fLAds);
	}

	/**
	 * The tab strip is given the pager after the adapter is set. The saved CUR_PAGE index then
	 * chooses the opening tab.
	 */
	private void initTabHost() {
		viewPager = mActivity.findViewById(R.id.viewpager);
		mFragmentAdapter = new SampleFragmentPagerAdapter(this.mActivity.getSupportFragmentManager());
		viewPager.setAdapter(mFragmentAdapter);

		tabsStrip = mActivity.findViewById(R.id.tabs);
		// Attach the view pager to the tab strip
		tabsStrip.setViewPager(viewPager);
		tabsStrip.setTypeface(null, Typeface.NORMAL);
		viewPager.setCurrentItem(Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.CUR_PAGE));
	}

	@Override
	public void onClick(View v) {
		// Shuffle toggles RANDOM between 0 and 1 and replaces mPastSongs with an empty list. A
		// stored value other than 0 or 1 is left unchanged.
		if (v == imgRandom) {
			Globals.getInstance().mPastSongs = new ArrayList<>();
			if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.RANDOM) == 0) {
				Utils.setIntPreferences(mActivity.getApplicationContext(), KeyUtils.RANDOM, 1);
			} else if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.RANDOM) == 1) {
				Utils.setIntPreferences(mActivity.getApplicationContext(), KeyUtils.RANDOM, 0);
			}
			initSongRand();
		} else if (v == imgRepeat) {
			if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT) == 0) {
				Utils.setIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT, 1);
			} else if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT) == 1) {
				Utils.setIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT, 2);
			} else if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT) == 2) {
				Utils.setIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT, 0);
			}
			initSongRand();
		} else if (v == tvHide) {
			Utils.setBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.HIDE, !Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.HIDE));
			initHide();
		}
	}

	/**
	 * A true HIDE flag hides the mini player and top bar and labels the button SHOW. False shows
	 * both and labels it HIDE.
	 */
	private void initHide() {
		if (Utils.getBooleanPreferences(mActivity.getApplicationContext(), KeyUtils.HIDE)) {
			tvHide.setText("SHOW");
			rlMiniPlay.setVisibility(View.GONE);
			rlTopBar.setVisibility(View.GONE);
		} else {
			tvHide.setText("HIDE");
			rlMiniPlay.setVisibility(View.VISIBLE);
			rlTopBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * RANDOM 0 shows ic_random_press and 1 shows ic_random. REPEAT 0, 1 and 2 map to
	 * ic_repeat_all, ic_repeat_1 and ic_repeat. Any other value leaves the current icon in place.
	 */
	private void initSongRand() {
		if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.RANDOM) == 0) {
			imgRandom.setImageResource(R.drawable.ic_random_press);
		} else if (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.RANDOM) == 1) {
			imgRandom.setImageResource(R.drawable.ic_random);
		}
		switch (Utils.getIntPreferences(mActivity.getApplicationContext(), KeyUtils.REPEAT)) {
			case 0:
				imgRepeat.setImageResource(R.drawable.ic_repeat_all);
				break;
			case 1:
				imgRepeat.setImageResource(R.drawable.ic_repeat_1);
				break;
			case 2:
				imgRepeat.setImageResource(R.drawable.ic_repeat);
				break;
		}
	}
}
