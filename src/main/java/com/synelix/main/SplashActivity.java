/*
 * Shows a splash layout and, after a short delay, initialises shared Globals data. On first run it
 * seeds the music database, then restores the last saved song and hands over to the library page.
 * onResume schedules replaceActivity on a Handler and onPause cancels it, so the switch happens
 * only while the activity stays in the foreground.
 */
package com.synelix.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.ExplorerUtils;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;
import com.synelix.utils.ReplaceTo;

public class SplashActivity extends Activity {
	/**
	 * Bound to the looper of the thread that constructs the activity, so the delayed run happens
	 * on that thread.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_page);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	public void replaceActivity() {
		// Must run first, since the steps below read Globals.getInstance().mDatabase.
		Globals.initData(getApplicationContext());
		
		// First run with no data: create the table, set the current page to 3, then scan for
		// music.
		if(!Globals.getInstance().mDatabase.isDataExist()) {
			Globals.getInstance().mDatabase.createTable();
			Utils.setIntPreferences(getApplicationContext(), KeyUtils.CUR_PAGE, 3);
			ExplorerUtils.getMusic(this, "");
			ExplorerUtils.getMusicFromStorage("");
		}
		
		// The saved-song preference is the lookup key; when a song is found, the key is rewritten
		// with its mDir and it becomes the current item.
		ItemModel fItemModel = Globals.getInstance().mDatabase.getMusic(Utils.getStringPreferences(getApplicationContext(), KeyUtils.SAVE_SONG));
		if(fItemModel != null) {
			Utils.setStringPreferences(getApplicationContext(), KeyUtils.SAVE_SONG, fItemModel.mDir);
			Globals.getInstance().mCurrentItem = fItemModel;
		}
		
		ReplaceTo.libraryPage(this);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Delay before switching, in milliseconds.
		int SPLASH_DISPLAY_LENGTH = 100;
		// Each onResume posts a delayed run, and onPause removes one that has not run yet.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				replaceActivity();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A null token removes every pending callback and message on this handler.
		mHandler.removeCallbacksAndMessages(null);
	}
}
