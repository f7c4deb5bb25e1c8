/*
 * Runs one action named by the "DO" extra, then finishes without showing a layout. Play, Pre and
 * Next send a PLAY command through Globals.sVD, or open the library page when sVD is null. Open
 * always opens the library page, and Delete cancels all app notifications.
 */
package com.synelix.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;
import com.synelix.utils.ReplaceTo;

public class HelperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		
		// Requires a non-null "DO" string extra; an unrecognised value does nothing before finish.
		String action = (String) getIntent().getExtras().get("DO");
		if(action.equals("Play")) {
			if(Globals.sVD == null) {
				ReplaceTo.libraryPage(this);
			}
			else {
				// The three actions differ only in the second slot: "0" for Play, "2" for Pre, "3"
				// for Next.
				String[] fData = new String[4];
				fData[0] = KeyUtils.PLAY;
				fData[1] = "0";
				fData[2] = "1";
				fData[3] = "1";
				Globals.sVD.sendData(fData);
			}
		}
		else if(action.equals("Pre")) {
			if(Globals.sVD == null) {
				ReplaceTo.libraryPage(this);
			}
			else {
				String[] fData = new String[4];
				fData[0] = KeyUtils.PLAY;
				fData[1] = "2";
				fData[2] = "1";
				fData[3] = "1";
				Globals.sVD.sendData(fData);
			}
		}
		else if(action.equals("Next")) {
			if(Globals.sVD == null) {
				ReplaceTo.libraryPage(this);
			}
			else {
				String[] fData = new String[4];
				fData[0] = KeyUtils.PLAY;
				fData[1] = "3";
				fData[2] = "1";
				fData[3] = "1";
				Globals.sVD.sendData(fData);
			}
		}
		else if(action.equals("Open")) {
			ReplaceTo.libraryPage(this);
		}
		else if(action.equals("Delete")) {
			// Filled on demand so cancelAll has a manager even if nothing set it earlier.
			if(Globals.getInstance().mNotificationManager == null) {
				Globals.getInstance().mNotificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			}
			Globals.getInstance().mNotificationManager.cancelAll();
		}
		// Reached on every path, so the activity never stays open.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
